/*
 * Base class for the main screen's fragments, giving them the application's current user and a way
 * to start an activity, with optional extras, from the host activity.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veltera.baseim.BaseApplication;
import com.veltera.baseim.model.UserInfo;

/**
 * The base of the main screen's tabs.
 */
public class BaseFragment extends Fragment {

    /** The logged-in user, never null. */
    public UserInfo getUserInfo() {
        return BaseApplication.getUserInfo();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        // getActivity() is the host activity, which is null while the fragment is not attached.
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
