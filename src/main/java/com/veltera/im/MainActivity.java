/*
 * Main screen: three tab fragments share one container, and a drop-down menu leads to the friend
 * screens. onCreate starts the chat socket service and the push service, makes this activity the
 * click handler for the tabs and menu items, adds all three fragments hidden in one synchronous
 * transaction, then shows the first tab. Switching tabs shows one fragment and hides the others,
 * so fragments are not recreated. A friend picked in the friend list comes back through
 * onActivityResult and opens that user's profile.
 */
package com.veltera.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.teacher.ImSocketService;
import com.veltera.baseim.service.teacher.MsgPushService;
import com.veltera.im.activity.ApplyFriendActivity;
import com.veltera.im.activity.BaseActivity;
import com.veltera.im.activity.ContactsActivity;
import com.veltera.im.activity.FriendListActivity;
import com.veltera.im.activity.ImNoticeActivity;
import com.veltera.im.activity.UserInfoActivity;
import com.veltera.im.fragment.CenterFragment;
import com.veltera.im.fragment.GroupListFragment;
import com.veltera.im.fragment.HomeFragment;

/**
 * 主界面: three tabs (home, my groups, me) and a menu of the friend screens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult to recognize the friend-list result.
     */
    private static final int REQUEST_PICK_FRIEND = 1;
    /**
     * Index i of TABS selects fragments[i], so the two arrays must keep the same order.
     */
    private static final int[] TABS = {R.id.tab_home, R.id.tab_group, R.id.tab_center};
    private final Fragment[] fragments = new Fragment[3];
    private View menuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        addActivity(this);
        // reopening the app comes here straight from LoginActivity, so the connections start here as after login
        startService(new Intent(this, ImSocketService.class));
        MsgPushService.startMsgPushService(this);
        menuList = findViewById(R.id.main_menu_list);
        for (int id : new int[]{R.id.tab_home, R.id.tab_group, R.id.tab_center, R.id.main_menu, R.id.menu_friend_list,
                R.id.menu_apply_friend, R.id.menu_notice, R.id.menu_contacts}) {
            findViewById(id).setOnClickListener(this);
        }

        // Only GroupListFragment receives these arguments: the user's id, token and type 0.
        Bundle args = new Bundle();
        args.putString("uid", getUserInfo().getId());
        args.putString("token", getUserInfo().getToken());
        args.putInt("type", 0);
        fragments[0] = new HomeFragment();
        fragments[1] = new GroupListFragment();
        fragments[1].setArguments(args);
        fragments[2] = new CenterFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            // Each fragment is added hidden, so only showTab decides what is visible.
            transaction.add(R.id.main_content, fragment).hide(fragment);
        }
        // commitNow applies the adds and hides at once, so showTab's isHidden checks already see
        // all three fragments hidden.
        transaction.commitNow();
        showTab(0);
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else if (!fragments[i].isHidden()) {
                transaction.hide(fragments[i]);
            }
            // The selected state of each tab view marks the current tab.
            findViewById(TABS[i]).setSelected(i == index);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tab clicks return here, so they leave the menu's visibility unchanged.
        for (int i = 0; i < TABS.length; i++) {
            if (id == TABS[i]) {
                showTab(i);
                return;
            }
        }
        if (id == R.id.main_menu) {
            menuList.setVisibility(menuList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return;
        }
        // Any menu item closes the menu before opening its screen.
        menuList.setVisibility(View.GONE);
        if (id == R.id.menu_friend_list) {
            Intent intent = new Intent(this, FriendListActivity.class);
            // The "type_my_user" extra selects the user's own friends; the picked friend returns
            // with REQUEST_PICK_FRIEND.
            intent.putExtra("userType", "type_my_user");
            startActivityForResult(intent, REQUEST_PICK_FRIEND);
        } else if (id == R.id.menu_apply_friend) {
            openActivity(ApplyFriendActivity.class);
        } else if (id == R.id.menu_notice) {
            UserInfo me = getUserInfo();
            // Opens the notice conversation using the user's own id and icon, with "notice" passed
            // for two fields.
            ImNoticeActivity.startChat(this, me.getId(), me.getIcon(), "notice", "notice", "鸡毛信小助手", "");
        } else if (id == R.id.menu_contacts) {
            openActivity(ContactsActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored.
        if (requestCode == REQUEST_PICK_FRIEND && resultCode == RESULT_OK && data != null) {
            // The result must carry a Serializable UserInfo under "userInfo"; only its id is
            // passed on, as "friendId".
            UserInfo friend = (UserInfo) data.getSerializableExtra("userInfo");
            Bundle bundle = new Bundle();
            bundle.putString("friendId", friend.getId());
            openActivity(UserInfoActivity.class, bundle);
        }
    }
}
