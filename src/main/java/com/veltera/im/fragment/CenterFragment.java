/*
 * Shows the signed-in user's profile header and a menu of entries that open other activities.
 * onCreateView inflates the layout, lets ButterKnife fill the package-private view fields through
 * CenterFragment_ViewBinding, looks up two text views by hand and then attaches the click
 * handlers. When the fragment is shown again, onHiddenChanged starts Account.refreshUserInfo on a
 * background thread. onResume is the only place the header views are written: it fills them from
 * getUserInfo(), so refreshed data reaches the screen only on a later resume.
 */
package com.veltera.im.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvorio.xq.teacher.R;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.Account;
import com.veltera.im.OnClickListener;
import com.veltera.im.activity.BaseFragment;
import com.veltera.im.activity.BlockFriendsActivity;
import com.veltera.im.activity.ChatCollectActivity;
import com.veltera.im.activity.ChatGroupNewActivity;
import com.veltera.im.activity.MyEmotionActivity;
import com.veltera.im.activity.PersonalEditActivity;
import com.veltera.im.activity.SettingsActivity;
import com.veltera.im.utils.GlideLoader;

public class CenterFragment extends BaseFragment {

    private static final String TAG = "CenterFragment";
    /**
     * These fields are package-private because the generated binder in the same package assigns
     * them directly; making them private would stop that class from compiling.
     */
    ImageView avatar;
    TextView title;
    View logout;

    /**
     * Private because the binder never sets these; onCreateView finds them with findViewById, and
     * onResume writes to them.
     */
    private TextView userId;
    private TextView username;

    View center;
    View wallet;

    View block;
    View myGroup;
    View setting;
    View myCollect;

    View emotion;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's layout_ attributes are not resolved
        // against the container; the fragment manager attaches the returned view.
        View root = inflater.inflate(R.layout.fragment_center, null);
        // This must come before the listeners below, because it fills center, wallet, myGroup and
        // the other menu fields; without it they are null and setOnClickListener throws a
        // NullPointerException.
        ButterKnife.bind(this, root);

        username = root.findViewById(R.id.username);
        userId = root.findViewById(R.id.userId);

        center.setOnClickListener(new OnClickListener() {
            @Override
            public void OnClickListener(View view) {
                openActivity(PersonalEditActivity.class);
            }
        });

        wallet.setOnClickListener(new com.veltera.im.utils.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleClick()) {
                    Log.d(TAG, "onClick: ");

                }
            }
        });

        myGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void OnClickListener(View view) {
                openActivity(ChatGroupNewActivity.class);
            }
        });

        myCollect.setOnClickListener(new OnClickListener() {
            @Override
            public void OnClickListener(View view) {
                openActivity(ChatCollectActivity.class);
            }
        });

        block.setOnClickListener(new OnClickListener() {
            @Override
            public void OnClickListener(View view) {
                openActivity(BlockFriendsActivity.class);
            }
        });

        emotion.setOnClickListener(new OnClickListener() {
            @Override
            public void OnClickListener(View view) {
                openActivity(MyEmotionActivity.class);
            }
        });

        setting.setOnClickListener(new OnClickListener() {
            @Override
            public void OnClickListener(View view) {
                openActivity(SettingsActivity.class);
            }
        });

        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: "+hidden);
        // Refreshes only when the fragment becomes visible; hidden == true does nothing. The call
        // runs off the main thread, and no view is updated here.
        if(!hidden){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Account.refreshUserInfo();
                }
            }).start();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // The header is filled only when the id is not blank; otherwise the views keep their
        // layout defaults.
        if (!CommonUtil.isBlank(getUserInfo().getId())) {
            GlideLoader.LoderAvatar(getContext(), getUserInfo().getIcon(), avatar);
            // The number is preferred over the id. A number "abc" shows "鸡毛信号: abc", and a blank
            // number falls back to "ID: " followed by the id.
            if(!CommonUtil.isBlank(getUserInfo().getNumber())){
                userId.setText("鸡毛信号: "+getUserInfo().getNumber());
            }else {
                userId.setText("ID: "+getUserInfo().getId());
            }

            // The name is preferred; if it is blank, the phone is shown instead, with no further
            // check.
            if (!CommonUtil.isBlank(getUserInfo().getName())) {
                username.setText(getUserInfo().getName());
            } else {
                username.setText(getUserInfo().getPhone());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }
}
