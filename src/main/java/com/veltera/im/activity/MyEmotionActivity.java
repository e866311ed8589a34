/*
 * Lets the current user turn three emoticon sets on or off. Each set is stored per user as "0" or
 * "1" through SharedPreferencesUtils under the keys "emotion_tu", "emotion_newtu" and
 * "emotion_up". initView reads each flag and shows either that set's remove layout or its add
 * layout. Each click writes one new flag and then calls initView again, so the screen always
 * matches the stored values.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvorio.xq.baselib.R;
import com.veltera.baseim.utils.SharedPreferencesUtils;

public class MyEmotionActivity extends BaseActivity {

    @BindView(com.veltera.im.R.id.textinput_counter)
    TextView title;
    @BindView(com.veltera.im.R.id.search_plate)
    View back;

    @BindView(R.id.activity_main)
    View addNewtu;
    @BindView(R.id.consentJoin)
    View addNewLayout;
    @BindView(com.welvorio.xq.teacher.R.id.await)
    View addUp;
    @BindView(R.id.toolbar)
    View addUpLayout;
    @BindView(R.id.inviteInfo)
    View addTu;
    @BindView(R.id.friendNum)
    View addTuLayout;

    @BindView(R.id.gv_main)
    View deNewtu;
    @BindView(com.welvorio.xq.teacher.R.id.downloadPic)
    View deNewLayout;
    @BindView(R.id.preview)
    View deUp;
    @BindView(R.id.mediaType)
    View deUpLayout;
    @BindView(com.welvorio.xq.teacher.R.id.page_count)
    View deTu;
    @BindView(com.welvorio.xq.teacher.R.id.picBack)
    View deTuLayout;

    /**
     * The current user's id, used as the owner part of every emotion preference read and write.
     */
    private String master;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veltera.im.R.layout.activity_my_emotion);
        addActivity(this);
        ButterKnife.bind(this);

        title.setText("我的表情");
        master = getUserInfo().getId();
        initView();
    }

    /**
     * For each set, a stored "0" shows the add layout and hides the remove layout. Any other
     * value, such as "1", does the reverse. For example, emotion_up "1" shows deUpLayout and hides
     * addUpLayout.
     */
    private void initView(){
        if (SharedPreferencesUtils.getEmotionSP("emotion_tu",master).equals("0")){
            deTuLayout.setVisibility(View.GONE);
            addTuLayout.setVisibility(View.VISIBLE);
        }else{
            deTuLayout.setVisibility(View.VISIBLE);
            addTuLayout.setVisibility(View.GONE);
        }
        if (SharedPreferencesUtils.getEmotionSP("emotion_newtu",master).equals("0")){
            deNewLayout.setVisibility(View.GONE);
            addNewLayout.setVisibility(View.VISIBLE);
        }else{
            deNewLayout.setVisibility(View.VISIBLE);
            addNewLayout.setVisibility(View.GONE);
        }
        if (SharedPreferencesUtils.getEmotionSP("emotion_up",master).equals("0")){
            deUpLayout.setVisibility(View.GONE);
            addUpLayout.setVisibility(View.VISIBLE);
        }else{
            deUpLayout.setVisibility(View.VISIBLE);
            addUpLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Back leaves the screen. Each "de_" id stores "0" for its set and each "add_" id stores "1",
     * then the layouts are refreshed from storage.
     */
    @OnClick({com.veltera.im.R.id.back, com.veltera.im.R.id.de_emotion_tu, com.veltera.im.R.id.de_emotion_newtu, com.veltera.im.R.id.de_emotion_up, com.veltera.im.R.id.add_emotion_tu, com.veltera.im.R.id.add_emotion_newtu, com.veltera.im.R.id.add_emotion_up})
    public void onClick(View view) {
        switch (view.getId()) {
            case com.veltera.im.R.id.back:
                onBackPressed();
                break;
            case com.veltera.im.R.id.de_emotion_tu:
                SharedPreferencesUtils.setEmotionSP("emotion_tu",master,"0");
                initView();
                break;
            case com.veltera.im.R.id.de_emotion_newtu:
                SharedPreferencesUtils.setEmotionSP("emotion_newtu",master,"0");
                initView();
                break;
            case com.veltera.im.R.id.de_emotion_up:
                SharedPreferencesUtils.setEmotionSP("emotion_up",master,"0");
                initView();
                break;
            case com.veltera.im.R.id.add_emotion_tu:
                SharedPreferencesUtils.setEmotionSP("emotion_tu",master,"1");
                initView();
                break;
            case com.veltera.im.R.id.add_emotion_newtu:
                SharedPreferencesUtils.setEmotionSP("emotion_newtu",master,"1");
                initView();
                break;
            case com.veltera.im.R.id.add_emotion_up:
                SharedPreferencesUtils.setEmotionSP("emotion_up",master,"1");
                initView();
                break;
        }
    }
}
