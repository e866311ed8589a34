/*
 * Robolectric tests that drive the group screens and check the results against a server reached
 * through Stub.post: port 20030 for user, friend and notice paths, port 20040 for chat-group
 * paths, and a chat socket on port 20050. Before each test, A is logged into the app, and B and C
 * are logged in only on the server. Both B and C become A's friends through a request that the
 * receiver then agrees to. Tests start screens with Users.start and tap their views. They then
 * compare the screen with the server's own record of the group, read with group and members.
 * Helpers that read lists first wait with Users.waitFor, because rows arrive asynchronously.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.teacher.ImSocketService;
import com.veltera.im.MainActivity;
import com.veltera.im.R;
import com.veltera.im.activity.share.GroupListActivity;
import com.veltera.im.activity.share.ShareChatListAvtivity;
import com.veltera.im.activity.share.ShareUserListActivity;
import com.veltera.im.model.GroupInfoEntity;
import com.veltera.im.view.SwitchButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import testutil.Stub;
import testutil.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups with three users: A (logged in on the app), and friends B and C. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    UserInfo a, b, c;

    @Before
    public void users() throws Exception {
        // The suffix is nanoTime modulo 1000, so A's name ends in a number from 0 to 999.
        a = Users.loggedIn("甲" + System.nanoTime() % 1000);
        // B and C are never logged into the app here, but befriend needs their ids and tokens to
        // act for them.
        b = server(Users.create("乙"));
        c = server(Users.create("丙"));
        // Each befriend call is a two-sided step: A asks, then the friend agrees, so both
        // directions exist on the server.
        befriend(a, b);
        befriend(a, c);
    }

    /** Logs the user in on the server only, for its id and token. */
    static UserInfo server(UserInfo u) throws Exception {
        // The login answer's "user" object supplies the id and the token that later requests send.
        JSONObject user = Stub.post(20030, "user/loginByPassword", "phone", u.phone, "password", u.password).getJSONObject("user");
        u.id = user.getString("id");
        u.token = user.getString("token");
        return u;
    }

    static void befriend(UserInfo from, UserInfo f) throws Exception {
        Stub.post(20030, "friends/addFriends", "token", from.token, "friendId", f.id);
        // Reads the first notice on the friend's first page of up to 8 notices, where the request
        // just sent is expected to be.
        String nid = Stub.post(20030, "notice/friendsNoticePager", "token", f.token, "cursor", "0", "size", "8")
                .getJSONArray("data").getJSONObject(0).getString("id");
        Stub.post(20030, "notice/agreeNotice", "token", f.token, "nid", nid);
    }

    static JSONObject group(String token, String cgid) throws Exception {
        // The token decides whose view of the group is loaded; the test returns only the "data"
        // object.
        return Stub.post(20040, "chat/loadChatGroupInfo", "token", token, "cgid", cgid).getJSONObject("data");
    }

    static List<String> members(String token, String cgid) throws Exception {
        List<String> ids = new ArrayList<>();
        // Collects only member ids, in the server's order, so callers can test membership with
        // contains.
        JSONArray users = group(token, cgid).getJSONArray("userList");
        for (int i = 0; i < users.length(); i++) ids.add(users.getJSONObject(i).getString("id"));
        return ids;
    }

    /** Waits for the list to show the user, then taps it. */
    static void pick(final ListView list, final String name) throws Exception {
        // The adapter fills asynchronously, so the position is looked up again after the wait
        // instead of being kept from the poll.
        Users.waitFor(() -> position(list, name) >= 0);
        // The click passes a null view and id 0; only the position matters to the list's item
        // listener.
        list.performItemClick(null, position(list, name), 0);
    }

    static int position(ListView list, String name) {
        // The count includes header and footer rows, and those items fail the UserInfo check, so
        // they are skipped; the first name match wins and -1 means no match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UserInfo && name.equals(((UserInfo) item).getName())) return i;
        }
        return -1;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Intent chatOpened(Activity from) {
        // Skips other started screens until an IMChatActivity appears, then requires that it was
        // opened as a group chat.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (!next.getComponent().getClassName().endsWith("IMChatActivity")) next = shadowOf(from).getNextStartedActivity();
        assertEquals("group", next.getStringExtra("chat_type"));
        return next;
    }

    /** The first group row of ChatGroupNewActivity's section list. */
    static View groupRow(final Activity screen) throws Exception {
        // The section list nests a RecyclerView (R.id.recyclerView) inside each section row, and
        // both levels must have laid out children before the first group row exists.
        final RecyclerView sections = (RecyclerView) screen.findViewById(R.id.itemImage);
        Users.waitFor(() -> sections.getChildCount() > 0
                && ((RecyclerView) sections.getChildAt(0).findViewById(R.id.recyclerView)).getChildCount() > 0);
        return ((RecyclerView) sections.getChildAt(0).findViewById(R.id.recyclerView)).getChildAt(0);
    }

    @Test
    public void createdGroupIsListedForBothAndOpensAsGroupChat() throws Exception {
        // The "uid" button starts CreateGroupActivity in "type_group" mode; the test starts that
        // screen itself from the intent it recorded.
        ChatGroupNewActivity groups = Users.start(ChatGroupNewActivity.class, null);
        groups.findViewById(R.id.uid).performClick();
        Intent next = shadowOf(groups).getNextStartedActivity();
        assertEquals("type_group", next.getStringExtra("type"));
        final CreateGroupActivity create = Users.start(CreateGroupActivity.class, next);
        ListView list = (ListView) create.findViewById(R.id.list);
        ((EditText) create.findViewById(R.id.emptyView)).setText("周末群");
        tap(create.findViewById(R.id.containerView));        // nobody picked: nothing happens
        assertFalse(create.isFinishing());
        // The ignored tap must not create a group on the server either.
        assertEquals(0, Stub.post(20040, "chat/getChatGroupList", "token", a.token).getJSONArray("data").length());
        pick(list, "丙");
        // The confirm button counts the picks, so one pick reads "确定(1)".
        assertEquals("确定(1)", text(create, R.id.containerView));
        pick(list, "丙");                                   // nobody picked again
        assertEquals("确定", text(create, R.id.containerView));
        // With no pick the button is disabled, which is why this test taps it with touch events
        // rather than performClick.
        assertFalse(create.findViewById(R.id.containerView).isEnabled());
        pick(list, "乙");
        // After this click B stays the only pick, so the group gets B and not C.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);   // the footer row picks nobody
        assertEquals("确定(1)", text(create, R.id.containerView));
        tap(create.findViewById(R.id.containerView));
        Users.waitFor(() -> create.isFinishing());
        // The new group's id comes back as the chat's "chat_friend" extra.
        String cgid = chatOpened(create).getStringExtra("chat_friend");
        assertTrue(members(a.token, cgid).contains(b.id));
        assertFalse(members(a.token, cgid).contains(c.id));

        // A fresh screen must load the new group from the server, with the name typed above.
        ChatGroupNewActivity mine = Users.start(ChatGroupNewActivity.class, null);
        View row = groupRow(mine);
        assertEquals("周末群", ((TextView) row.findViewById(R.id.groupName)).getText().toString());
        row.performClick();
        assertEquals(cgid, chatOpened(mine).getStringExtra("chat_friend"));
        // search_plate is tapped on the first ChatGroupNewActivity instance, which must then
        // finish.
        groups.findViewById(R.id.search_plate).performClick();
        assertTrue(groups.isFinishing());

        // The app switches to B, the invited member, to check that the group reaches a member who
        // did not create it.
        Users.login(b);
        final MainActivity main = Users.start(MainActivity.class, null);
        main.findViewById(R.id.tab_group).performClick();
        final ListView joined = (ListView) main.findViewById(R.id.listView);
        // B's group tab must list exactly this one group.
        Users.waitFor(() -> joined.getCount() == 1);
        joined.performItemClick(null, 0, 0);
        assertEquals(cgid, chatOpened(main).getStringExtra("chat_friend"));
        assertEquals("周末群", ((TextView) groupRow(Users.start(ChatGroupNewActivity.class, null)).findViewById(R.id.groupName)).getText().toString());
    }

    /** A finger's tap, which a disabled view ignores. */
    static void tap(View view) {
        // Down and up at (1, 1) form a click only on an enabled view; idling the main looper runs
        // the click that the up event posts.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String newGroup(String name, String uids) throws Exception {
        // Creates the group on the server as A, bypassing the screens; uids lists the first
        // members.
        return Stub.post(20040, "chat/createChatGroup", "token", a.token, "name", name, "uids", uids).getString("groupId");
    }

    /** CreateGroupActivity in a mode on the group, as the group chat's menu opens it. */
    CreateGroupActivity picker(String type, String token, String cgid) throws Exception {
        // Builds the intent from the server's current group info, so the "check" flag matches the
        // server at the moment of the call.
        GroupInfoEntity info = GroupInfoEntity.getInstanceFromJsonInfn(group(token, cgid));
        Intent intent = new Intent().putExtra("type", type).putExtra("cgid", cgid).putExtra("check", info.check).putExtra("groupInfo", info);
        return Users.start(CreateGroupActivity.class, intent);
    }

    void confirm(final CreateGroupActivity screen, String name) throws Exception {
        // Uses performClick, so the confirm button must already be enabled by the pick.
        pick((ListView) screen.findViewById(R.id.list), name);
        screen.findViewById(R.id.containerView).performClick();
        Users.waitFor(() -> screen.isFinishing());
    }

    @Test
    public void creatorInvitesAndRemoves() throws Exception {
        String cgid = newGroup("周末群", b.id);
        // In "type_join" mode the list offers A's friends to invite.
        CreateGroupActivity invite = picker("type_join", a.token, cgid);
        confirm(invite, "丙");
        // B is already a member, so B is not offered for invitation.
        assertEquals(-1, position((ListView) invite.findViewById(R.id.list), "乙"));
        assertTrue(members(a.token, cgid).contains(c.id));
        // The newest stored group message records the invitation with the inviter's name.
        assertEquals(a.name + "邀请丙加入了群",
                IMChatManager.getInstance(invite).getChatMessages(a.id, "group", cgid, 0, 9).get(0).getContent());

        // In "type_exit" mode the screen lists members for removal under the title "聊天成员".
        CreateGroupActivity remove = picker("type_exit", a.token, cgid);
        assertEquals("聊天成员", text(remove, R.id.textinput_counter));
        confirm(remove, "乙");
        assertFalse(members(a.token, cgid).contains(b.id));
        assertTrue(members(a.token, cgid).contains(c.id));
    }

    @Test
    public void checkJoinOnAndOff() throws Exception {
        String cgid = newGroup("周末群", b.id);
        // The screen starts with check "0", so the switch must start off.
        final GroupManagerActivity manager = Users.start(GroupManagerActivity.class, new Intent().putExtra("cgid", cgid).putExtra("check", "0"));
        final SwitchButton check = (SwitchButton) manager.findViewById(R.id.rv_contacts);
        assertFalse(check.isSwitchOpen());
        check.performClick();
        Users.waitFor(() -> check.isSwitchOpen());
        // The switch tap is saved on the server as check "1".
        assertEquals("1", group(a.token, cgid).getString("check"));

        // C must be B's friend to appear in B's invitation list.
        befriend(c, b);
        UserInfo member = Users.login(b);                  // on: a member's invitation waits for the creator
        final CreateGroupActivity ask = picker("type_join", member.token, cgid);
        pick((ListView) ask.findViewById(R.id.list), "丙");
        ask.findViewById(R.id.containerView).performClick();
        // With checking on, confirming opens a dialog that asks for a message to the creator.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("一起聊");
        dialog.findViewById(R.id.sendMsg).performClick();
        Users.waitFor(() -> ask.isFinishing());
        // The invitation only waits for the creator's answer, so C is not a member yet.
        assertFalse(members(member.token, cgid).contains(c.id));

        // Checking is turned off on the server directly; the next picker reads check "0" from the
        // server.
        Stub.post(20040, "chat/setCheckJoin", "token", a.token, "cgid", cgid, "check", "0");
        confirm(picker("type_join", member.token, cgid), "丙");   // off: added at once
        assertTrue(members(member.token, cgid).contains(c.id));
    }

    @Test
    public void creatorPublishesAnnouncementAndRenames() throws Exception {
        String cgid = newGroup("周末群", b.id);
        JSONObject info = group(a.token, cgid);
        // The group's creator, taken from "creatUser", is passed on so the announcement screen
        // allows editing.
        UserInfo creator = UserInfo.getInstanceFromJson(info.getJSONObject("creatUser"));
        final GroupaAnnounActivity announ = Users.start(GroupaAnnounActivity.class,
                new Intent().putExtra("cgid", cgid).putExtra("announ", "").putExtra("creatUser", creator));
        ((EditText) announ.findViewById(R.id.rl_location)).setText("周六聚餐");
        announ.findViewById(R.id.containerView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Users.waitFor(() -> announ.isFinishing());
        // The new announcement goes back in the result intent and is stored on the server as
        // "notice".
        assertEquals("周六聚餐", shadowOf(announ).getResultIntent().getStringExtra("announ"));
        assertEquals("周六聚餐", group(a.token, cgid).getString("notice"));

        // Entry 1 of userList is passed as a user other than the creator.
        UserInfo other = UserInfo.getInstanceFromJson(info.getJSONArray("userList").getJSONObject(1));
        GroupaAnnounActivity shown = Users.start(GroupaAnnounActivity.class,
                new Intent().putExtra("cgid", cgid).putExtra("announ", "周六聚餐").putExtra("creatUser", other));
        // For a non-creator, indexBar is hidden and the announcement is only shown.
        assertEquals(View.GONE, shown.findViewById(R.id.indexBar).getVisibility());
        assertEquals("周六聚餐", text(shown, R.id.tvSideBarHint));

        final IMChatActivity chat = Users.start(IMChatActivity.class, new Intent().putExtra("master", a.id)
                .putExtra("chat_type", "group").putExtra("chat_friend", cgid).putExtra("chat_friendNick", "周末群"));
        // Waits until the chat has loaded its private groupInfo field before opening the title
        // menu.
        Users.waitFor(() -> ReflectionHelpers.getField(chat, "groupInfo") != null);
        chat.findViewById(R.id.chat_menu).performClick();       // the group chat's title menu: 修改群名
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with item id 5, the rename entry.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(5));
        Intent renaming = shadowOf(chat).getNextStartedActivityForResult().intent;
        final UpdateInfoActivity rename = Users.start(UpdateInfoActivity.class, renaming);
        ((EditText) rename.findViewById(R.id.rl_location)).setText("周六群");
        rename.findViewById(R.id.containerView).performClick();
        Users.waitFor(() -> rename.isFinishing());
        assertEquals("周六群", group(a.token, cgid).getString("name"));
        // Feeds the rename result back to the chat, which then shows the new name in its title.
        shadowOf(chat).receiveResult(renaming, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("周六群", text(chat, R.id.chat_title));
    }

    @Test
    public void creatorConfirmsInvitation() throws Exception {
        String cgid = newGroup("周末群", b.id);
        // Builds the invitation as InviteInfoActivity reads it: B invites C's id (OtherList) into
        // A's group (GMid), state "0".
        JSONObject invite = new JSONObject().put("uid", b.id).put("name", "乙").put("OtherList", c.id)
                .put("GMid", a.id).put("info", "一起聊").put("state", "0");
        final InviteInfoActivity info = Users.start(InviteInfoActivity.class, new Intent()
                .putExtra("inviteInfo", invite.toString()).putExtra("cgid", cgid).putExtra("messageId", "7"));
        // OtherList holds one id, so the header counts one invited friend.
        assertEquals("邀请1位好友进群", text(info, R.id.bt_send_code));
        final RecyclerView invited = (RecyclerView) info.findViewById(R.id.itemImage);
        Users.waitFor(() -> invited.getAdapter() != null && invited.getAdapter().getItemCount() == 1);
        // The group owner's name (A) is shown.
        assertEquals(a.name, text(info, R.id.rl_video));
        // Agreeing adds C on the server.
        info.findViewById(R.id.consentJoin).performClick();
        Users.waitFor(() -> info.isFinishing());
        assertTrue(members(a.token, cgid).contains(c.id));
    }

    /** The next chat message the server gives the user on the chat socket. */
    static JSONObject received(UserInfo u) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();            // the forward's broadcast reaches the chat socket
        // Each call opens its own socket; reads that stay idle for 10 seconds throw, failing the
        // test instead of hanging.
        try (Socket socket = new Socket(Stub.HOST, 20050)) {
            socket.setSoTimeout(10000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // Frames are a 4-byte big-endian length from writeInt followed by UTF-8 JSON; type 10
            // logs the user in.
            byte[] login = new JSONObject().put("type", 10).put("uid", u.id).put("token", u.token).toString().getBytes("UTF-8");
            out.writeInt(login.length);
            out.write(login);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Skips every frame until one of type 11, whose "message" is the chat message.
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                JSONObject json = new JSONObject(new String(frame, "UTF-8"));
                if (json.getInt("type") == 11) return json.getJSONObject("message");
            }
        }
    }

    /** Forward from ShareChatListAvtivity through the picker behind the entry. */
    <T extends Activity> T forward(Intent start, int entry, Class<T> picker, String name) throws Exception {
        // The same start intent can be reused, because each call starts a new share screen.
        ShareChatListAvtivity share = Users.start(ShareChatListAvtivity.class, start);
        share.findViewById(entry).performClick();
        // The entry button starts the picker; the test starts it itself from the recorded intent.
        Intent pick = shadowOf(share).getNextStartedActivity();
        T screen = Users.start(picker, pick);
        ListView list = (ListView) screen.findViewById(R.id.list);
        pick(list, name);
        screen.findViewById(R.id.containerView).performClick();
        // The picker's result is handed back to the share screen, which must then finish.
        shadowOf(share).receiveResult(pick, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(share.isFinishing());
        return screen;
    }

    @Test
    public void forwardsMessageToFriendAndGroup() throws Exception {
        String cgid = newGroup("周末群", c.id);
        // The socket service must be connected, with its dos field set, before forwarding, or the
        // message would not reach the server.
        final ServiceController<ImSocketService> socket = Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1);
        Users.waitFor(() -> ReflectionHelpers.getField(socket.get(), "dos") != null);
        ChatMessage msg = new ChatMessage();
        msg.setContentType("txt");
        msg.setContent("周末见");
        // "type_zhuanfa" puts the share screens in forward mode, with the message to send as an
        // extra.
        Intent start = new Intent().putExtra("type", "type_zhuanfa").putExtra("ChatMessage", msg);
        try {
            forward(start, R.id.share_friends, ShareUserListActivity.class, "丙");
            // C receives it as a friend message from A.
            JSONObject got = received(c);
            assertEquals("friend", got.getString("type"));
            assertEquals(a.id, got.getString("fromuser"));
            assertEquals("周末见", got.getString("content"));

            forward(start, R.id.share_groups, GroupListActivity.class, "周末群");
            got = received(c);
            assertEquals("group", got.getString("type"));
            // Sent to the group, the message arrives with the group's id as "touser".
            assertEquals(cgid, got.getString("touser"));
            assertEquals("周末见", got.getString("content"));
        } finally {
            // The service is destroyed even when an assertion fails.
            socket.destroy();
        }
    }

    @Test
    public void groupPickerNeedsAPick() throws Exception {
        newGroup("周末群", b.id);
        // The "userList" extra holds one element, an empty list of users.
        ArrayList picked = new ArrayList();
        picked.add(new ArrayList<UserInfo>());
        Bundle extras = new Bundle();
        extras.putString("type", "type_zhuanfa");
        extras.putParcelableArrayList("userList", picked);
        ActivityController<GroupListActivity> screen = Robolectric.buildActivity(GroupListActivity.class, new Intent().putExtras(extras)).setup();
        GroupListActivity groups = screen.get();
        ListView list = (ListView) groups.findViewById(R.id.list);
        Users.waitFor(() -> position(list, "周末群") >= 0);
        // Pause then resume makes the screen load the group list again.
        screen.pause().resume();                                  // back from another screen: loads again
        // The sleep and idle give that reload time to land before the count is read.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A single row after the reload shows that the rows were replaced and not appended.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("确定", text(groups, R.id.containerView));
        assertFalse(groups.findViewById(R.id.containerView).isEnabled());
        pick(list, "周末群");
        assertEquals("确定(1)", text(groups, R.id.containerView));
    }
}
