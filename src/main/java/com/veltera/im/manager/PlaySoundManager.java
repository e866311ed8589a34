/*
 * Plays one voice message at a time on a MediaPlayer owned by the caller. play resets the player,
 * picks the saved copy or the url, and prepares asynchronously. Once prepared, playback starts,
 * both listeners are told, and a main-thread progress loop begins, which completion, error or
 * pause stop. pauseSound toggles using the stop listener from the latest play, so play must run
 * first.
 */
package com.veltera.im.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.veltera.baseim.utils.FileUtils;

import java.io.File;

/**
 * Plays a voice message on the given MediaPlayer: the copy in the user's chat folder when there is one, otherwise its
 * url. While it plays, the progress listener hears the position every 200 ms.
 */
public class PlaySoundManager {

    public interface PlaySoundProgressListener {
        void onSoundStart();

        void onSoundProgress(int position, int duration);
    }

    public interface PlaySoundFinishedListener {
        void onSoundFinished();
    }

    public interface PlaySoundStopListener {
        void onSoundStart();

        void onSoundStop();

        void onSoundError();
    }

    private MediaPlayer mediaPlayer;
    private String master;
    private PlaySoundProgressListener progressListener;
    private PlaySoundStopListener stopListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 200 ms only while the player is playing, so it ends on its own once
     * playback stops, even if nobody removes it.
     */
    private Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                if (progressListener != null) {
                    progressListener.onSoundProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
                handler.postDelayed(this, 200);
            }
        }
    };

    public PlaySoundManager(Context context, MediaPlayer mediaPlayer, String master) {
        this.mediaPlayer = mediaPlayer;
        this.master = master;
    }

    public void setOnPlaySoundProgressListener(PlaySoundProgressListener listener) {
        this.progressListener = listener;
    }

    public void play(String url, final PlaySoundFinishedListener finishedListener, final PlaySoundStopListener stopListener) {
        this.stopListener = stopListener;
        // The file name is the url's last path segment: a url ending in /voice/abc.amr looks for
        // the chat path plus master plus /abc.amr.
        File saved = new File(FileUtils.getChatPath() + master + File.separator + url.substring(url.lastIndexOf("/") + 1));
        try {
            // reset drops the previous source and state, so the same player can be reused for the
            // next message.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(saved.exists() ? saved.getAbsolutePath() : url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    stopListener.onSoundStart();
                    if (progressListener != null) {
                        progressListener.onSoundStart();
                    }
                    handler.post(progress);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.removeCallbacks(progress);
                    finishedListener.onSoundFinished();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    handler.removeCallbacks(progress);
                    stopListener.onSoundError();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and finishedListener is not told.
                    return true;
                }
            });
            // Prepares without blocking; playback begins in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad data source fails here, before any playback, and is reported the same way as a
            // playback error.
            stopListener.onSoundError();
        }
    }

    /** Pauses a playing sound, or goes on with a paused one. */
    public void pauseSound() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progress);
            stopListener.onSoundStop();
        } else {
            // Any state other than playing is treated as paused, so start is called to resume and
            // the progress loop restarts.
            mediaPlayer.start();
            handler.post(progress);
            stopListener.onSoundStart();
        }
    }
}
