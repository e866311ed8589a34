/*
 * Tests friend requests, search and the friend list, and supplies helpers that the other friends
 * tests import. server and call post straight to the stub's HTTP port 20030, with call putting the
 * caller's token pair ahead of its fields. befriend has a ask b and b accept the newest notice,
 * while notices and friendNames read server state for the assertions. The UI helpers click,
 * confirm, text and toast drive and read views, turning the main looper where a click posts work.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import testutil.Stub;
import testutil.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New friends, search and ask, the friend list; helpers shared by the other friends tests. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /** A server-only login (id, token) for setting things up; do it before the app logs the user in. */
    static JSONObject server(UserInfo u) throws Exception {
        return Stub.post(20030, "user/loginByPassword", "phone", u.phone, "password", u.password).getJSONObject("user");
    }

    static JSONObject call(JSONObject who, String path, String... fields) throws Exception {
        // The two extra slots hold the token pair, so fields {"friendId", "7"} become {"token", t,
        // "friendId", "7"}.
        String[] all = new String[fields.length + 2];
        all[0] = "token";
        all[1] = who.getString("token");
        System.arraycopy(fields, 0, all, 2, fields.length);
        return Stub.post(20030, path, all);
    }

    /** a asks b, b agrees (on the server); returns {a, b} as server logins. */
    static JSONObject[] befriend(UserInfo a, UserInfo b) throws Exception {
        JSONObject sa = server(a), sb = server(b);
        call(sa, "friends/addFriends", "friendId", sb.getString("id"));
        // Accepts the first notice in b's list, which is the request a just sent only if b has no
        // other notice listed before it.
        call(sb, "notice/agreeNotice", "nid", notices(sb).getJSONObject(0).getString("id"));
        return new JSONObject[]{sa, sb};
    }

    static JSONArray notices(JSONObject who) throws Exception {
        // Asks for the first page of at most 8 friend notices, starting at cursor 0.
        return call(who, "notice/friendsNoticePager", "size", "8", "cursor", "0").getJSONArray("data");
    }

    /** The names in the friend list the server gives the user with this token. */
    static String friendNames(String token) throws Exception {
        JSONArray list = Stub.post(20030, "friends/getFriendsList", "token", token).getJSONObject("data").getJSONArray("data");
        StringBuilder names = new StringBuilder();
        // Names are joined with spaces and trimmed, so an empty friend list gives "".
        for (int i = 0; i < list.length(); i++) names.append(list.getJSONObject(i).getString("name")).append(' ');
        return names.toString().trim();
    }

    static void toast(String text) throws Exception {
        Users.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Presses the dialog's button by its DialogInterface constant, then idles so the work its
     * listener posts runs before the test goes on.
     */
    static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click on a ButterKnife-bound view, then a turn of the main looper so the next click counts. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * An empty search is refused at once, an unknown number only after the server replies, and b's
     * number shows a result with an invite button. Inviting leaves a notice in b's list from a
     * with status "1".
     */
    @Test
    public void searchByNumberAndAsk() throws Exception {
        UserInfo b = Users.create("乙");
        UserInfo a = Users.loggedIn("甲");
        SearchResultActivity s = Users.start(SearchResultActivity.class, null);
        assertEquals("添加好友", text(s, R.id.textinput_counter));
        click(s, R.id.search);
        assertEquals("输入好友手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.forgot_password)).setText("000");
        click(s, R.id.search);
        toast("该用户不存在");
        ((EditText) s.findViewById(R.id.forgot_password)).setText(b.phone);
        click(s, R.id.search);
        Users.waitFor(() -> s.findViewById(R.id.exitUntilCollapsed).getVisibility() == View.VISIBLE);
        assertEquals("乙", text(s, R.id.name));
        assertEquals("邀请", text(s, R.id.tv_goto_regester));
        click(s, R.id.tv_goto_regester);
        toast("请求发送成功");
        JSONObject asked = notices(server(b)).getJSONObject(0);
        assertEquals(a.getId(), asked.getString("otherId"));
        assertEquals("1", asked.getString("status"));
    }

    /**
     * When the pair are already friends, the search result shows "已添加" and its button is disabled.
     */
    @Test
    public void searchShowsAlreadyFriends() throws Exception {
        UserInfo b = Users.create("乙");
        UserInfo a = Users.create("甲");
        befriend(a, b);
        Users.login(a);
        SearchResultActivity s = Users.start(SearchResultActivity.class, null);
        ((EditText) s.findViewById(R.id.forgot_password)).setText(b.phone);
        click(s, R.id.search);
        Users.waitFor(() -> "已添加".equals(text(s, R.id.tv_goto_regester)));
        assertFalse(s.findViewById(R.id.tv_goto_regester).isEnabled());
    }

    /** Opens 新的朋友 as the asked user and answers the first request with the dialog button. */
    private static ApplyFriendActivity answer(int button) throws Exception {
        // The request is made on the server before b logs into the app, so b's new-friends screen
        // loads it as its only row.
        UserInfo a = Users.create("甲");
        UserInfo b = Users.create("乙");
        call(server(a), "friends/addFriends", "friendId", server(b).getString("id"));
        Users.login(b);
        ApplyFriendActivity f = Users.start(ApplyFriendActivity.class, null);
        assertEquals("新的朋友", text(f, R.id.textinput_counter));
        RecyclerView list = f.findViewById(R.id.recyclerView);
        // Waits for the server's notice to be laid out as exactly one row.
        Users.waitFor(() -> list.getChildCount() == 1);
        assertEquals("甲", ((TextView) list.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
        // confirm on the row opens the dialog; the button passed in chooses between agreeing and
        // refusing.
        list.getChildAt(0).findViewById(R.id.confirm).performClick();
        confirm(button);
        return f;
    }

    @Test
    public void agreeMakesFriendsOnBothSides() throws Exception {
        ApplyFriendActivity f = answer(DialogInterface.BUTTON_POSITIVE);
        toast("已加为好友");
        RecyclerView list = f.findViewById(R.id.recyclerView);
        // After agreeing, the row shows agree, and the server lists a as b's only friend.
        Users.waitFor(() -> list.getChildAt(0).findViewById(R.id.agree).getVisibility() == View.VISIBLE);
        UserInfo b = com.veltera.baseim.BaseApplication.getUserInfo();
        assertEquals("甲", friendNames(b.getToken()));
    }

    @Test
    public void disagreeRefuses() throws Exception {
        ApplyFriendActivity f = answer(DialogInterface.BUTTON_NEGATIVE);
        toast("已拒绝申请");
        RecyclerView list = f.findViewById(R.id.recyclerView);
        // After refusing, the row shows disagree, and b's friend list stays empty.
        Users.waitFor(() -> list.getChildAt(0).findViewById(R.id.disagree).getVisibility() == View.VISIBLE);
        assertEquals("", friendNames(com.veltera.baseim.BaseApplication.getUserInfo().getToken()));
    }

    @Test
    public void addFriendMenuOpensSearch() throws Exception {
        // Starts the stub with no user logged in; the screen's menu entry alone is tested.
        Stub.ensureStarted();
        ApplyFriendActivity f = Users.start(ApplyFriendActivity.class, null);
        assertEquals("添加朋友", text(f, R.id.containerView));
        click(f, R.id.containerView);
        assertEquals(SearchResultActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        assertTrue(f.isFinishing());
    }

    /**
     * Cat has two friends, yet the list holds three entries, with Amy and Bob at positions 1 and
     * 2. Typing "B" into the filter leaves two entries, and clicking position 1 sets RESULT_OK
     * with Bob as the "userInfo" extra.
     */
    @Test
    public void friendListShowsFriendsSearchesAndPicks() throws Exception {
        UserInfo a = Users.create("Cat");
        UserInfo amy = Users.create("Amy");
        UserInfo bob = Users.create("Bob");
        befriend(a, bob);
        befriend(amy, a);
        Users.login(a);
        Intent intent = new Intent().putExtra("userType", "type_my_user");
        FriendListActivity f = Users.start(FriendListActivity.class, intent);
        ListView list = f.findViewById(R.id.media);
        Users.waitFor(() -> list.getCount() == 3);
        assertEquals("Amy", ((UserInfo) list.getItemAtPosition(1)).getName());
        assertEquals("Bob", ((UserInfo) list.getItemAtPosition(2)).getName());
        ((EditText) f.findViewById(R.id.record_btn)).setText("B");
        // The filter applies as soon as the text changes, with no click or looper turn needed.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        assertEquals(RESULT_OK, shadowOf(f).getResultCode());
        UserInfo picked = (UserInfo) shadowOf(f).getResultIntent().getSerializableExtra("userInfo");
        assertEquals("Bob", picked.getName());
    }

    private static final int RESULT_OK = Activity.RESULT_OK;
}
