/*
 * Plays one baby show video: the "videoUrl" extra in a VideoView with playback controls, under the
 * "videoName" extra as title.
 */
package com.welvorio.xq.baselib.player;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welvorio.xq.baselib.R;
import com.welvorio.xq.baselib.base.BaseActivity;

public class LiveModeActivity extends BaseActivity {

    private VideoView mVideoView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_live_mode);
        setActivityTitle(getIntent().getStringExtra("videoName"));
        mVideoView = findViewById(R.id.live_mode_vv);
        mVideoView.setMediaController(new MediaController(this));
    }

    @Override
    protected void doAnything() {
        mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
