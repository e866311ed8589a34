/*
 * Shows the details of one saved chat message taken from the launching intent's "info" extra. It
 * fills the sender, a time text and an optional label, then shows the layout for the message's
 * content type. Text is shown directly and locations as plain text. Pictures and videos are sized
 * and loaded on a background thread after a one-second delay. Audio plays through
 * PlaySoundManager, whose callbacks drive the play icon, the progress bar and the remaining-time
 * text. A label editor is started for a result, and the returned label is written back into the
 * in-memory message and the view.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvorio.xq.baselib.R;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.FileUtils;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.PermissionUtils;
import com.veltera.im.manager.PlaySoundManager;
import com.veltera.im.utils.GlideLoader;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * PlaySoundManager calls onSoundStart and onSoundProgress back once initSound registers this
 * activity as its listener.
 */
public class ChatCollectInfoActivity extends BaseActivity implements PlaySoundManager.PlaySoundProgressListener {

    private static final String TAG ="ChatCollectInfoActivity";
    /**
     * Each view field is filled by ButterKnife.bind in onCreate; which view it gets is set by the
     * id in its annotation, not by the field's name.
     */
    @BindView(R.id.takephoto)
    ImageView userAvatar;
    @BindView(com.veltera.im.R.id.rl_video)
    TextView userName;
    @BindView(R.id.rlPopup)
    TextView collectTime;
    @BindView(com.veltera.im.R.id.rl_hongbao)
    View conter;
    @BindView(R.id.imageGallery)
    View videoContainerPlay;
    @BindView(R.id.emotionLayout)
    VideoView videoView;
    @BindView(R.id.location)
    View audioContainer;
    @BindView(com.veltera.im.R.id.rl_voiceChat)
    ImageView play;
    @BindView(R.id.voiceChat)
    TextView soundTime;
    @BindView(com.veltera.im.R.id.rl_videoChat)
    ProgressBar mediaProgress;
    @BindView(R.id.hongbao)
    View txtContainer;
    @BindView(R.id.videoChat)
    View imagContainer;
    @BindView(R.id.nameCard)
    View videoContainer;
    @BindView(R.id.list)
    View locationContainer;
    @BindView(com.veltera.im.R.id.rl_location)
    TextView content;
    @BindView(R.id.video)
    TextView addLabel;
    @BindView(R.id.voice_recorder)
    ImageView attach_video;
    @BindView(com.veltera.im.R.id.rl_nameCard)
    ImageView attach_imag;
    @BindView(R.id.send)
    TextView location;
    @BindView(com.veltera.im.R.id.search_plate)
    View back;
    @BindView(com.veltera.im.R.id.textinput_counter)
    TextView title;
    /**
     * Request code used by the label editor launch in onClick; onActivityResult matches results
     * against it.
     */
    private static final int RESULR_LABEL = 100;

    /**
     * Directory for locally stored videos; initView sets it only for video messages, before
     * handleVideoData needs it.
     */
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window to a translucent pixel format before the content view is inflated; the
        // activity shows a VideoView for video messages.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(com.veltera.im.R.layout.activity_chat_collect_info);
        addActivity(this);
        ButterKnife.bind(this);

        title.setText("详情");

        // msg comes only from the "info" extra, so initView and every handler below depend on it
        // having been supplied.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            msg = (ChatMessage) bundle.getSerializable("info");
        }
        initView();

        txtContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                contentManager(msg);
                // Returning false leaves the long click unconsumed, so the view may still handle
                // it after the dialog opens.
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    private void initView(){
        SpannableString showSS = null;
        // Only text messages go through expression parsing; the resulting spannable is shown in
        // the branch below.
        if(msg.getContentType().equals("txt")) {
            showSS = CommonUtil.getExpressionString(getApplication(), msg.getContent());
        }

        if(msg.getContentType().equals("txt")){
            txtContainer.setVisibility(View.VISIBLE);
            content.setText(showSS);
        }else if(msg.getContentType().equals("pic")) {
            imagContainer.setVisibility(View.VISIBLE);
            // The one-second delay gives layout time to run, so conter.getWidth() in the handler
            // returns a measured width rather than 0. The work then moves to a new thread because
            // the handler loads a bitmap synchronously.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //execute the task
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handlePicData();
                        }
                    }).start();
                }
            }, 1000);

        }else if(msg.getContentType().equals("audio")) {
            audioContainer.setVisibility(View.VISIBLE);
            initSound();
        }else if(msg.getContentType().equals("video")){

            videoPath = FileUtils.getChatPath()+ getUserInfo().id +File.separator;
            // This uses the same delayed, off-thread pattern as the picture branch. videoPath is
            // set first because handleVideoData builds the local file name from it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //execute the task
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handleVideoData();
                        }
                    }).start();
                }
            }, 1000);
        }else if(msg.getContentType().equals("location")){
            // A content type that matches none of the branches leaves every content container in
            // its layout state, while the header fields below are still filled.
            locationContainer.setVisibility(View.VISIBLE);
            location.setText(""+msg.getContent());
        }

        GlideLoader.LoderAvatar(ChatCollectInfoActivity.this,msg.getUserIcon(),userAvatar);
        userName.setText(""+msg.getNickname());

        // Formats the current time in the same pattern as the message time, so getDuration
        // receives two comparable strings.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = CommonUtil.getDuration(getApplication(),msg.getTime(),df.format(new Date()));
        collectTime.setText("收藏于"+time);

        // A blank label leaves the label view with its layout text.
        if(!CommonUtil.isBlank(msg.getLabel())){
            addLabel.setText(""+msg.getLabel());
        }

    }


    /**
     * Must run before any call to stringForTime, because that method uses mFormatBuilder and
     * mFormatter, which are created here. The extra holds the length in seconds: "75" becomes
     * 75000 ms and shows as "01:15".
     */
    private void initSound() {
        mediaProgress.setMax(100);

        mediaPlayer = new MediaPlayer();
        playSoundManager = new PlaySoundManager(getApplicationContext(), mediaPlayer, getUserInfo().id);
        playSoundManager.setOnPlaySoundProgressListener(this);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mediaProgress.setProgress(0);
        soundTime.setText(""+stringForTime(Integer.parseInt(msg.getExtra())*1000));
        // The tag starts at SOUND_STATE_IN, which onClick reads as "not playing".
        play.setTag(SEND_STATE.SOUND_STATE_IN);
    }

    /**
     * Playback state kept in the play view's tag: IN means idle and the next tap starts playback,
     * OUT means playing and the next tap pauses.
     */
    private enum SEND_STATE {
        SOUND_STATE_IN,
        SOUND_STATE_OUT;
    }

    private ChatMessage msg;

    @OnClick({com.veltera.im.R.id.search_plate,com.veltera.im.R.id.rl_voiceChat,com.veltera.im.R.id.addLabel,com.veltera.im.R.id.video_container
            ,com.veltera.im.R.id.video_container_play,com.veltera.im.R.id.imag_container})
    public void onClick(View view) {

        // Handles back, audio play/pause, picture preview, the two video areas and the label
        // editor, chosen by the id of the clicked view.
        int i = view.getId();
        if (i == com.veltera.im.R.id.rl_voiceChat) {
            if (play.getTag().equals(SEND_STATE.SOUND_STATE_IN)) {
                play.setTag(SEND_STATE.SOUND_STATE_OUT);
                playSound();
                updatePausePlay();
            } else if (play.getTag().equals(SEND_STATE.SOUND_STATE_OUT)) {
                playSoundManager.pauseSound();
                updatePausePlay();
            }
        } else if (i == com.veltera.im.R.id.imag_container) {
            // Only URLs that CommonUtil.isPicture accepts open the gallery. The message is wrapped
            // in a single-item list, which is itself placed in an outer list as "data".
            if(CommonUtil.isPicture(msg.getUrl())) {
                ArrayList mlist = new ArrayList<>();
                List<ChatMessage> imagList = new ArrayList<>();
                imagList.add(msg);
                mlist.add(imagList);

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("data", mlist);
                Intent intent = new Intent(ChatCollectInfoActivity.this, IMGalleryActivity.class);
                intent.putExtras(bundle);
                // The clicked view is passed as the shared element, so the gallery animates from
                // it under the transitional_image name.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ChatCollectInfoActivity.this, view, getString(com.veltera.im.R.string.transitional_image));

                ActivityCompat.startActivity(ChatCollectInfoActivity.this, intent, options.toBundle());
            }
        } else if (i == com.veltera.im.R.id.video_container) {
            // Storage permission must be granted before the player starts; otherwise the tap does
            // nothing here.
            if(checkPermissionsAll(PermissionUtils.STORAGE)) {
                Intent intent = new Intent(ChatCollectInfoActivity.this, VideoPlayActivity.class);
                intent.putExtra("attachVideo", msg.getUrl());
                intent.putExtra("master", getUserInfo().getId());
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ChatCollectInfoActivity.this, view, getString(com.veltera.im.R.string.transitional_image));

                ActivityCompat.startActivity(ChatCollectInfoActivity.this, intent, options.toBundle());
            }
        } else if (i == com.veltera.im.R.id.video_container_play) {
            if(checkPermissionsAll(PermissionUtils.STORAGE)) {
                Intent intent = new Intent(ChatCollectInfoActivity.this, VideoPlayActivity.class);
                intent.putExtra("attachVideo", msg.getUrl());
                intent.putExtra("master", getUserInfo().getId());
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ChatCollectInfoActivity.this, view, getString(com.veltera.im.R.string.transitional_image));

                ActivityCompat.startActivity(ChatCollectInfoActivity.this, intent, options.toBundle());
            }
        } else if (i == com.veltera.im.R.id.addLabel) {
            Intent mIntent = new Intent(ChatCollectInfoActivity.this, CompileLabelActivity.class);

            Bundle bundle = new Bundle();
            // The label editor receives the whole message; its reply comes back through
            // onActivityResult with RESULR_LABEL.
            bundle.putSerializable("info",msg);

            mIntent.putExtras(bundle);
            startActivityForResult(mIntent, RESULR_LABEL);
        } else if (i == com.veltera.im.R.id.search_plate) {
            onBackPressed();
        }
    }

    private void contentManager(final ChatMessage msg){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ChatCollectInfoActivity.this);
        final android.app.AlertDialog dialog = builder.create();
        // The dialog is shown before its window's content is replaced, so the window already
        // exists when the custom layout is set on it.
        dialog.show();
        android.view.Window window = dialog.getWindow();
        window.setContentView(com.veltera.im.R.layout.view_content_dialog_alert);
        LinearLayout btn[] = new LinearLayout[6];
        btn[0] = (LinearLayout) window.findViewById(com.veltera.im.R.id.ll_content1);
        btn[1] = (LinearLayout) window.findViewById(com.veltera.im.R.id.ll_content2);
        btn[2] = (LinearLayout) window.findViewById(com.veltera.im.R.id.ll_content3);
        btn[3] = (LinearLayout) window.findViewById(com.veltera.im.R.id.ll_content4);
        btn[4] = (LinearLayout) window.findViewById(com.veltera.im.R.id.ll_content5);
        btn[5] = (LinearLayout) window.findViewById(com.veltera.im.R.id.ll_content6);

        // Row 0 is shown and rows 1 and 2 are hidden; rows 3 to 5 keep the visibility the layout
        // gives them.
        btn[0].setVisibility(View.VISIBLE);
        btn[1].setVisibility(View.GONE);
        btn[2].setVisibility(View.GONE);

        for (int i = 0; i < btn.length; i++) {
            final int finalI = i;
            btn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any row tap closes the dialog. Only row 0 has an action: copying the message
                    // through CommonUtil.contentClipboard.
                    dialog.cancel();
                    if (finalI == 0) {
                        CommonUtil.contentClipboard(getApplication(), msg);
                    } else if (finalI == 1) {
                    } else if (finalI == 2) {
                    } else if (finalI == 3) {
                    } else if (finalI == 4) {
                    } else if (finalI == 5) {
                    }
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unknown results are ignored, and a result without data leaves the label
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULR_LABEL:
                    if (data != null) {
                        String label = data.getStringExtra("label");
                        // Updates only the in-memory message and the view; nothing here persists
                        // the new label.
                        msg.setLabel(label);
                        addLabel.setText(""+label);
                    }
                    break;

            }
        }
    }


    private void playSound() {
        // Plays the message URL. On finish, the progress, remaining time, tag and icon return to
        // their idle values so the next tap starts over.
        playSoundManager.play(msg.getUrl(), new PlaySoundManager.PlaySoundFinishedListener() {

            @Override
            public void onSoundFinished() {
                mediaProgress.setProgress(0);

                soundTime.setText(""+stringForTime(Integer.parseInt(msg.getExtra())*1000));
                play.setTag(SEND_STATE.SOUND_STATE_IN);
                updatePausePlay();
            }
        }, new PlaySoundManager.PlaySoundStopListener() {
            @Override
            public void onSoundStart() {

            }

            @Override
            public void onSoundStop() {
                // A stop refreshes only the icon and leaves the tag as it was.
                updatePausePlay();
            }

            @Override
            public void onSoundError() {

            }
        });
    }


    private MediaPlayer mediaPlayer = null;
    private PlaySoundManager playSoundManager = null;


    /**
     * The icon follows the MediaPlayer's actual state, not the tag. The null check covers
     * non-audio messages and the period after onDestroy releases the player.
     */
    private void updatePausePlay() {
        if(mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                play.setImageResource(com.veltera.im.R.drawable.ic_play_btn_pause);
            } else {
                play.setImageResource(com.veltera.im.R.drawable.ic_play_btn_play);
            }
        }
    }

    @Override
    public void onSoundStart() {
        updatePausePlay();
    }

    @Override
    public void onSoundProgress(final int position, final int duration) {
        // The callback is posted to the UI thread so the views are updated there whatever thread
        // reports progress.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Multiplying by 100L keeps the math in long, so long positions cannot overflow
                // int. A duration of 0 would throw ArithmeticException. For example, position
                // 15000 and duration 60000 give 25% and show "00:45" remaining.
                long pos = 100L * position / duration;
                int progress = (int) pos;
                mediaProgress.setProgress(progress);
                soundTime.setText(""+stringForTime(duration-position));

               Log.d(TAG, "onSoundProgress: "+progress);
            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.d(TAG, "onPause: ");

        //暂停播放
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Stopping during pause halts audio when the activity leaves the foreground; the
            // player itself is released only in onDestroy.
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy: ");
        // Stops, resets and releases the player, then clears the field so later updatePausePlay
        // calls skip it.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shared buffer and formatter for stringForTime, created in initSound.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Converts milliseconds to "m:ss" style text with an hours field only when needed. For
     * example, 65000 gives "01:05" and 3725000 gives "1:02:05". Clearing the builder first stops
     * the shared formatter appending to the previous result.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format(
                "%d:%02d:%02d", hours, minutes, seconds)
                .toString() : mFormatter.format("%02d:%02d", minutes,
                seconds).toString();
    }


    /**
     * Runs on the background thread started by initView. The bitmap is used only to read its
     * aspect ratio, and the view is sized to conter's width.
     */
    private void handlePicData() {
        String url = msg.getUrl();
        if (CommonUtil.isPicture(url)) {
            Bitmap bitmap = GlideLoader.load(ChatCollectInfoActivity.this, msg.getUrl());
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Height follows from width divided by the ratio: an 800x600 image has ratio
                // 1.333, so a 1080-wide container gives 810. A null bitmap leaves the image view
                // untouched.
                float ratio = width * 1.0f / height;
                final int imageViewWidth = conter.getWidth();
                final int imageViewHeight = (int) (imageViewWidth / ratio);
                // Layout params and the Glide request must be applied on the UI thread, so they
                // are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = attach_imag.getLayoutParams();
                        params.height = imageViewHeight;
                        params.width = imageViewWidth;
                        attach_imag.setLayoutParams(params);
                        GlideLoader.LoderGalleryImage(getApplication(),msg.getUrl(), attach_imag);
                    }
                });
            }

        } else {
            //gif
            attach_imag.post(new Runnable() {
                @Override
                public void run() {
                    GlideLoader.LoderGifImage(getApplication(),msg.getUrl(), attach_imag);
                }
            });
        }
    }

    /**
     * Uses the thumbnail's aspect ratio to size either the inline player or the thumbnail, to
     * conter's width. If the thumbnail cannot be loaded, nothing is shown.
     */
    private void handleVideoData() {
        Bitmap bitmap = GlideLoader.load(ChatCollectInfoActivity.this, msg.getThumbnailUrl());
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float ratio = width * 1.0f / height;
            final int imageViewWidth = conter.getWidth();
            final int imageViewHeight = (int) (imageViewWidth / ratio);

            // The local file name is the URL's last path segment: ".../a/clip.mp4" gives
            // "clip.mp4", looked up under videoPath.
            final String videoName = msg.getUrl().substring(msg.getUrl().lastIndexOf("/") + 1);
            File videoFile = new File(videoPath + videoName);
            if (videoFile.exists()) {
                LogUtil.i(TAG, "file had downloaded, play it now");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoContainerPlay.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = videoView.getLayoutParams();
                        params.height = imageViewHeight;
                        params.width = imageViewWidth;
                        videoView.setLayoutParams(params);
                        videoView.setBackgroundColor(Color.TRANSPARENT);
                        videoView.setVideoPath(videoPath + videoName);
                        videoView.start();
                        // The inline preview is muted once prepared and restarted from the same
                        // path on completion, so it loops silently.
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.setVolume(0, 0);
                            }
                        });
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                videoView.setVideoPath(videoPath + videoName);
                                videoView.start();
                            }
                        });
                    }
                });
            } else {
                LogUtil.i(TAG, "file not found, start download...");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Without a local file, only the thumbnail is shown; tapping its container
                        // opens VideoPlayActivity through onClick.
                        videoContainer.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = attach_video.getLayoutParams();
                        params.height = imageViewHeight;
                        params.width = imageViewWidth;
                        attach_video.setLayoutParams(params);

                        GlideLoader.LoderGalleryImage(getApplication(),msg.getThumbnailUrl(),attach_video);
                    }
                });
            }
        }
    }



}
