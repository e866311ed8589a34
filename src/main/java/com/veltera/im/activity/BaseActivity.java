/*
 * Base class of the IM screens. Subclasses call addActivity in onCreate to join a static list of
 * open screens; finishAllActivity ends the screens on that list, and onDestroy takes a screen off
 * it. Every touch first passes through a GestureDetector, and a fling from the left edge calls
 * onBackPressed. Account data is read from and written to MsgCache under fixed keys. Each screen
 * has one ProgressDialog, which is shown and hidden on the UI thread and also hidden when the
 * screen is destroyed.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.veltera.baseim.BaseApplication;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.teacher.ImSocketService;
import com.veltera.baseim.service.teacher.MsgPushService;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.PermissionUtils;
import com.veltera.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the IM screens: the logged-in user and the saved accounts, the open screens, the loading
 * dialog, permissions, and a swipe from the left edge to go back.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so the list spans every screen in the process. Entries are added only through
     * addActivity and removed in onDestroy, finishActivity or finishAllActivity.
     */
    private static final List<Activity> activities = new ArrayList<>();
    /**
     * Request code sent with every permission request from checkPermissionsAll.
     */
    private static final int REQUEST_PERMISSIONS = 300;
    private ProgressDialog loadingDialog;
    private boolean swipeBackEnable = true;
    private GestureDetector swipeBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // swipeBack is null until this point, which is why dispatchTouchEvent checks it for null.
        swipeBack = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A back swipe must start within 50 px of the left edge, move more than 200 px to
                // the right and be faster horizontally than vertically. For example, a fling from
                // x=20 to x=300 with velocityX 1500 and velocityY 300 goes back, but the same
                // fling starting at x=80 does not. e1 is null when the down event was not seen.
                if (swipeBackEnable && e1 != null && e1.getX() < 50 && e2.getX() - e1.getX() > 200
                        && Math.abs(velocityX) > Math.abs(velocityY)) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When onFling reports a back swipe, the event is consumed and is not passed on to the
        // views.
        return (swipeBack != null && swipeBack.onTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen removes itself so the static list does not keep a destroyed activity.
        activities.remove(this);
        // The dialog is dismissed so it does not outlive its window.
        hideLoadingDialog();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activities.remove(activity);
        }
    }

    public void finishAllActivity() {
        // Iterates over a copy so the list may change while screens finish. The calling screen is
        // not finished, but the clear still drops it from the list.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != this) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // With a null bundle the screen opens with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /** The logged-in user, never null. */
    public UserInfo getUserInfo() {
        return BaseApplication.getUserInfo();
    }

    public void setUserInfo(UserInfo userInfo) {
        // Stored under "user_info", the same key logoutInit removes.
        MsgCache.get(this).put("user_info", userInfo);
    }

    /** The account logged in now, with its password, as kept for switching. */
    public UserInfo getCurrentAccountInfo() {
        return account("current_account_info");
    }

    public void setCurrentAccountInfo(UserInfo userInfo) {
        MsgCache.get(this).put("current_account_info", userInfo);
    }

    /** The other saved account to switch to; an empty one when there is none. */
    public UserInfo getAccountInfo() {
        return account("account_info");
    }

    public void setAccountInfo(UserInfo userInfo) {
        MsgCache.get(this).put("account_info", userInfo);
    }

    /**
     * A missing entry yields a new, empty UserInfo rather than null, so callers need no null
     * check.
     */
    private UserInfo account(String key) {
        UserInfo user = (UserInfo) MsgCache.get(this).getAsObject(key);
        return user == null ? new UserInfo() : user;
    }

    /** Before another account logs in: the running user's chat and push connections are ended. */
    public void loginInit() {
        stopService(new Intent(this, ImSocketService.class));
        MsgPushService.stopMsgPushService(this);
    }

    /** Logs the running user out: its connections are ended and it is no longer the stored user. */
    public void logoutInit() {
        // Reuses loginInit to stop both connections before the stored user is removed.
        loginInit();
        MsgCache.get(this).remove("user_info");
    }

    /** True when the group's permissions are granted; otherwise they are asked for. */
    public boolean checkPermissionsAll(String group) {
        if (PermissionUtils.checkPermissionAllGranted(this, group)) {
            return true;
        }
        // The answer arrives later in onRequestPermissionsResult with REQUEST_PERMISSIONS. The
        // caller gets false now and must act again after the grant.
        PermissionUtils.requestPermissions(this, group, REQUEST_PERMISSIONS);
        return false;
    }

    public void showLoadingDialog() {
        showLoadingDialog(getString(R.string.str_loading_wait));
    }

    public void showLoadingDialog(final String message) {
        // Posted to the UI thread so background work can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing screen gets no dialog.
                if (isFinishing()) {
                    return;
                }
                // One dialog is made per screen and then reused, so later calls only change the
                // message.
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(BaseActivity.this);
                    loadingDialog.setCancelable(false);
                }
                loadingDialog.setMessage(message);
                loadingDialog.show();
            }
        });
    }

    public void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog was ever made or the dialog is already hidden.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
