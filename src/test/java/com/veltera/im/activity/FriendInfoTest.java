/*
 * Checks the three switches of the friend chat-info screen. Each click must flip the switch, add
 * or remove a row for the pair in its DAO, and send a local broadcast. A receiver records each
 * "chat_extra_destroy" and "chat_extra_screen" action joined with its type extra. A second screen
 * opened with the same intent must restore the switches from storage, and deleting the chat must
 * return a result of type "type_delete".
 */
package com.veltera.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.veltera.baseim.screen.DestoryDaoImpl;
import com.veltera.baseim.screen.ScreenDaoImpl;
import com.veltera.baseim.screen.ShieldDaoImpl;
import com.veltera.baseim.screen.UserDao;
import com.veltera.im.R;
import com.veltera.im.view.SwitchButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testutil.Users;

import static com.veltera.im.activity.FriendsTest.befriend;
import static com.veltera.im.activity.FriendsTest.click;
import static com.veltera.im.activity.FriendsTest.confirm;
import static com.veltera.im.activity.FriendsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 聊天信息: the friend chat's switches, kept in the DAOs and told to the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class FriendInfoTest {

    @Test
    public void switchesAreStoredAndBroadcast() throws Exception {
        com.veltera.baseim.model.UserInfo a = Users.create("甲");
        JSONObject[] p = befriend(a, Users.create("乙"));
        // Both ids come from the server logins that befriend returns, in the order the users were
        // passed.
        String me = p[0].getString("id"), friend = p[1].getString("id");
        Users.login(a);
        final List<String> sent = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the action and type joined together, e.g. "chat_extra_screen0", so order
                // and value are checked in one string.
                sent.add(intent.getAction() + intent.getStringExtra("type"));
            }
        };
        Context app = RuntimeEnvironment.getApplication();
        // One receiver is registered under two filters, so both actions land in the same list in
        // arrival order.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("chat_extra_destroy"));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("chat_extra_screen"));
        Intent intent = new Intent().putExtra("friendId", friend);
        FriendInfoActivity f = Users.start(FriendInfoActivity.class, intent);
        // play becoming visible marks the friend's details as loaded, after which the switches are
        // ready.
        Users.waitFor(() -> f.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        assertEquals("乙", text(f, R.id.rl_video));

        // daos and ids are paired by index: collectPic with DestoryDaoImpl, video_container with
        // ScreenDaoImpl, imag_container with ShieldDaoImpl.
        UserDao[] daos = {new DestoryDaoImpl(app), new ScreenDaoImpl(app), new ShieldDaoImpl(app)};
        int[] ids = {R.id.collectPic, R.id.video_container, R.id.imag_container};
        for (int i = 0; i < 3; i++) {
            f.findViewById(ids[i]).performClick();
            assertTrue(((SwitchButton) f.findViewById(ids[i])).isSwitchOpen());
            assertEquals(1, daos[i].queryThread(me, friend).size());
        }
        // Turning the first switch off deletes its stored row.
        f.findViewById(R.id.collectPic).performClick();
        assertEquals(0, daos[0].queryThread(me, friend).size());
        // Idling the main looper delivers the queued local broadcasts before they are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The type is 0 when a switch turns on and 1 when it turns off, and the shield switch
        // sends nothing on these two actions.
        assertEquals("[chat_extra_destroy0, chat_extra_screen0, chat_extra_destroy1]", sent.toString());

        FriendInfoActivity again = Users.start(FriendInfoActivity.class, intent);
        Users.waitFor(() -> again.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        // Only the switch turned back off is closed; the other two keep their stored on state.
        assertTrue(!((SwitchButton) again.findViewById(R.id.collectPic)).isSwitchOpen());
        assertTrue(((SwitchButton) again.findViewById(R.id.video_container)).isSwitchOpen());
        assertTrue(((SwitchButton) again.findViewById(R.id.imag_container)).isSwitchOpen());

        click(again, R.id.deleteChat);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("type_delete", shadowOf(again).getResultIntent().getStringExtra("type"));
    }
}
