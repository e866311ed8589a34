package com.veltera.im.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.veltera.baseim.utils.FileUtils;
import com.veltera.im.R;

import java.io.File;

/**
 * Plays a chat video ("attachVideo"): the copy saved in the user's ("master") chat folder when there is one,
 * otherwise from its url.
 */
public class VideoPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        addActivity(this);
        String url = getIntent().getStringExtra("attachVideo");
        String master = getIntent().getStringExtra("master");
        File saved = new File(FileUtils.getChatPath() + master + File.separator + url.substring(url.lastIndexOf("/") + 1));
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(saved.exists() ? saved.getAbsolutePath() : url);
        videoView.start();
    }
}
