/*
 * Exercises the profile screen one user (甲) sees for another (乙): sending a message, saving a
 * remark, blocking, deleting and asking a stranger to be friends, plus restoring someone from the
 * block list. Each test creates fresh users, logs 甲 in and drives the UI through FriendsTest's
 * static helpers. It then cross-checks the result against the stub server and the local database.
 * profile fills the shared pair field, which later steps of the same test read for ids and tokens.
 */
package com.veltera.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.veltera.baseim.manager.DBManager;
import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Stub;
import testutil.Users;

import static com.veltera.im.activity.FriendsTest.befriend;
import static com.veltera.im.activity.FriendsTest.click;
import static com.veltera.im.activity.FriendsTest.call;
import static com.veltera.im.activity.FriendsTest.confirm;
import static com.veltera.im.activity.FriendsTest.friendNames;
import static com.veltera.im.activity.FriendsTest.notices;
import static com.veltera.im.activity.FriendsTest.text;
import static com.veltera.im.activity.FriendsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A's view of B's profile (详情资料), its menu, and the block list. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    /**
     * Server records for the two users: index 0 is the logged-in 甲 and index 1 is 乙. It is set by
     * profile and read by the steps after it.
     */
    private JSONObject[] pair;

    /** A and B (friends if asked); A logged in and looking at B's profile. */
    private UserInfoActivity profile(boolean friends) throws Exception {
        UserInfo a = Users.create("甲");
        UserInfo b = Users.create("乙");
        // Friends go through befriend, which returns the pair. Strangers only get their server
        // records from FriendsTest.server.
        pair = friends ? befriend(a, b) : new JSONObject[]{FriendsTest.server(a), FriendsTest.server(b)};
        Users.login(a);
        // The profile is keyed by 乙's server id, not by the local UserInfo.
        UserInfoActivity u = Users.start(UserInfoActivity.class, new Intent().putExtra("friendId", pair[1].getString("id")));
        // The play view turning visible is taken as the sign that 乙's data has loaded. The name
        // check below relies on this wait.
        Users.waitFor(() -> u.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        assertEquals("乙", text(u, R.id.add_emotion_up_layout));
        return u;
    }

    /**
     * Token of whoever is logged in at the time, which is 甲 after profile. It serves as the caller
     * identity in stub requests.
     */
    private static String me() {
        return com.veltera.baseim.BaseApplication.getUserInfo().getToken();
    }

    /**
     * Clicks the menu button, then clicks the item inside the latest popup window. It must
     * therefore run right after the click that created that popup.
     */
    private static void menu(UserInfoActivity u, int item) {
        click(u, R.id.ivmenu);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void sendMessageOpensChat() throws Exception {
        UserInfoActivity u = profile(true);
        click(u, R.id.sendMsg);
        Intent chat = shadowOf(u).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(pair[1].getString("id"), chat.getStringExtra("chat_friend"));
        assertEquals("friend", chat.getStringExtra("chat_type"));
    }

    @Test
    public void remarkIsSavedAndShown() throws Exception {
        UserInfoActivity u = profile(true);
        menu(u, R.id.remark);
        Intent next = shadowOf(u).getNextStartedActivity();
        assertEquals("remark", next.getStringExtra("type"));
        UpdateInfoActivity edit = Robolectric.buildActivity(UpdateInfoActivity.class, next).setup().get();
        ((EditText) edit.findViewById(R.id.rl_location)).setText("老乙");
        click(edit, R.id.containerView);
        Users.waitFor(() -> edit.isFinishing());
        // Robolectric does not pass results between activities by itself, so the editor's result
        // code and intent are fed back by hand before the shown remark is read.
        shadowOf(u).receiveResult(next, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("老乙", text(u, R.id.sendIcon));
        // Reads the remark back from the server to prove it was stored, not only displayed.
        JSONObject seen = Stub.post(20030, "user/loadOtherUserInfo", "token", me(), "uid", pair[1].getString("id"));
        assertEquals("老乙", seen.getJSONObject("user").getString("remark"));
    }

    @Test
    public void blockMovesToBlockList() throws Exception {
        UserInfoActivity u = profile(true);
        menu(u, R.id.block);
        confirm(DialogInterface.BUTTON_POSITIVE);
        toast("拉黑成功");
        assertEquals("", friendNames(me()));
        String a = pair[0].getString("id"), b = pair[1].getString("id");
        // The local blacklist must hold exactly one row for the 甲/乙 pair, in addition to the
        // server's block list naming 乙.
        assertEquals(1, DBManager.getInstance().getBlacklist().queryThread(a, b).size());
        assertEquals("乙", Stub.post(20030, "friends/getBlockList", "token", me()).getJSONArray("data").getJSONObject(0).getString("name"));
    }

    @Test
    public void deleteEndsFriendshipOnBothSides() throws Exception {
        UserInfoActivity u = profile(true);
        menu(u, R.id.delete);
        confirm(DialogInterface.BUTTON_POSITIVE);
        toast("删除成功");
        assertEquals("", friendNames(me()));
        // Querying 乙's own friend list with 乙's token shows that the deletion reached both sides.
        assertEquals("", friendNames(pair[1].getString("token")));
    }

    @Test
    public void strangerCanBeAsked() throws Exception {
        UserInfoActivity u = profile(false);
        // A stranger's profile hides the send-message button, so only the add-friend path is
        // tested.
        assertEquals(View.GONE, u.findViewById(R.id.sendMsg).getVisibility());
        click(u, R.id.addFriend);
        toast("已发送");
        // The first notice 乙 receives must carry 甲's id as its sender.
        assertEquals(pair[0].getString("id"), notices(pair[1]).getJSONObject(0).getString("otherId"));
    }

    @Test
    public void blockListRestores() throws Exception {
        UserInfo a = Users.create("甲");
        JSONObject[] p = befriend(a, Users.create("乙"));
        // The block is made directly on the server before login, so the block list screen has to
        // load it from there.
        call(p[0], "friends/blockFriends", "friendId", p[1].getString("id"));
        Users.login(a);
        BlockFriendsActivity block = Users.start(BlockFriendsActivity.class, null);
        ListView list = block.findViewById(R.id.list);
        Users.waitFor(() -> list.getChildCount() == 1);
        assertEquals("乙", text(block, R.id.name));
        list.getChildAt(0).findViewById(R.id.restore).performClick();
        toast("已移出黑名单");
        // Once the only entry is restored the list is empty, so the empty view shows and 乙 is back
        // among 甲's friends.
        assertEquals(View.VISIBLE, block.findViewById(R.id.emptyView).getVisibility());
        assertEquals("乙", friendNames(me()));
    }
}
