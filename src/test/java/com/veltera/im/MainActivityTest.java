/*
 * Checks the main screen of a logged-in user: its three tab fragments and the arguments they get,
 * a user refresh when the "me" tab is chosen, and the screens and extras each menu entry starts.
 * Users logs in and starts the activity, Stub changes server data, and Robolectric shadows catch
 * the started intents and deliver a result.
 */
package com.veltera.im;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.veltera.baseim.BaseApplication;
import com.veltera.baseim.model.UserInfo;
import com.veltera.im.activity.ApplyFriendActivity;
import com.veltera.im.activity.ContactsActivity;
import com.veltera.im.activity.FriendListActivity;
import com.veltera.im.activity.ImNoticeActivity;
import com.veltera.im.activity.UserInfoActivity;
import com.veltera.im.fragment.CenterFragment;
import com.veltera.im.fragment.GroupListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Stub;
import testutil.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: three tabs, the "me" tab refreshing the user, and the menu entries. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Fragment tab(MainActivity main, Class<?> cls) {
        // Returns the first fragment of the class that the activity's fragment manager holds, or
        // null when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
        return null;
    }

    private static Intent menu(Activity main, int entry) {
        main.findViewById(R.id.main_menu).performClick();
        main.findViewById(entry).performClick();
        // Each entry is clicked after opening the menu, and the helper returns the intent that the
        // click started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tabsSwitchAndMeTabRefreshesUser() throws Exception {
        UserInfo me = Users.loggedIn("主人");
        MainActivity main = Users.start(MainActivity.class, null);
        GroupListFragment groups = (GroupListFragment) tab(main, GroupListFragment.class);
        // The groups tab gets the user's id and token as "uid" and "token" arguments.
        assertEquals(me.getId(), groups.getArguments().getString("uid"));
        assertEquals(me.getToken(), groups.getArguments().getString("token"));
        // Right after start, the groups and "me" tabs are both hidden, so the home tab is the one
        // showing.
        assertTrue(groups.isHidden() && tab(main, CenterFragment.class).isHidden());
        // The name is changed on the server first, so when "新名字" reaches BaseApplication's user it
        // shows that choosing the "me" tab loaded the user again.
        Stub.post(20030, "user/updateUserInfo", "token", me.getToken(), "name", "新名字");
        main.findViewById(R.id.tab_center).performClick();
        Users.waitFor(() -> "新名字".equals(BaseApplication.getUserInfo().getName()));
        // After the switch, the "me" tab shows and the home tab is hidden.
        assertTrue(!tab(main, CenterFragment.class).isHidden() && tab(main, com.veltera.im.fragment.HomeFragment.class).isHidden());
        main.findViewById(R.id.tab_group).performClick();
        Users.waitFor(() -> !groups.isHidden());
    }

    @Test
    public void menuOpensFriendScreens() throws Exception {
        UserInfo me = Users.loggedIn("菜单");
        MainActivity main = Users.start(MainActivity.class, null);
        Intent friends = menu(main, R.id.menu_friend_list);
        assertEquals(FriendListActivity.class.getName(), friends.getComponent().getClassName());
        // The friend list opens with "type_my_user" as its user type.
        assertEquals("type_my_user", friends.getStringExtra("userType"));
        UserInfo friend = new UserInfo();
        friend.id = "12345";
        // Handing back a friend from the friend list must open that friend's info screen with the
        // friend's id as "friendId".
        shadowOf(main).receiveResult(friends, Activity.RESULT_OK, new Intent().putExtra("userInfo", friend));
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("12345", info.getStringExtra("friendId"));
        assertEquals(ApplyFriendActivity.class.getName(), menu(main, R.id.menu_apply_friend).getComponent().getClassName());
        Intent notice = menu(main, R.id.menu_notice);
        assertEquals(ImNoticeActivity.class.getName(), notice.getComponent().getClassName());
        // The notice list gets the user's id as "master".
        assertEquals(me.getId(), notice.getStringExtra("master"));
        assertEquals(ContactsActivity.class.getName(), menu(main, R.id.menu_contacts).getComponent().getClassName());
    }
}
