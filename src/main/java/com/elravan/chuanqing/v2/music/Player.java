package com.elravan.chuanqing.v2.music;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The one shared player: plays a track through MediaPlayer and, while it plays, reports the
 * time and the progress to its PlayerCallback once a second.
 */
public class Player {
    private static final int TICK_MS = 1000;
    /**
     * The single instance is created lazily under the class lock in getInstance.
     */
    private static Player sInstance;
    public MediaPlayer mediaPlayer;
    private boolean mPrepared = false;
    private PlayerCallback mCallback;
    /**
     * Ticks run on the main looper, so the callback is called on the UI thread whatever thread
     * called play.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String TAG = Player.class.getSimpleName();

    private Runnable mTick = new Runnable() {
        public void run() {
            // The chain ends by itself once playback stops, e.g. after a pause or at completion.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                report();
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    private Player() {
    }

    public static synchronized Player getInstance() {
        if (sInstance == null) {
            sInstance = new Player();
        }
        return sInstance;
    }

    public void setCallback(PlayerCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Plays the track at url from its start, dropping the one before.
     */
    public void playUrl(String url) {
        // Stopping removes the pending tick and resets mPrepared before the old player is
        // released.
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Until onPrepared runs, play, pause and stop leave the new player alone.
        mPrepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mTick);
                report();
                if (mCallback != null) {
                    mCallback.onFinished();
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                // Playback starts as soon as preparation ends, so playUrl needs no separate play.
                play();
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + url, e);
        }
    }

    /**
     * Goes on with the current track.
     */
    public void play() {
        if (!mPrepared) {
            return;
        }
        mediaPlayer.start();
        // Removing first keeps a single tick chain even when play is called twice.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void pause() {
        mHandler.removeCallbacks(mTick);
        if (mPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops the track but keeps the player, which MusicCard still reads for the times; it is
     * released when the next track is played.
     */
    public void stop() {
        mHandler.removeCallbacks(mTick);
        if (mPrepared) {
            mediaPlayer.stop();
            mPrepared = false;
        }
    }

    private void report() {
        if (mCallback == null) {
            return;
        }
        // getDuration gives -1 while the length is unknown, which percent turns into 0.
        int duration = mediaPlayer.getDuration();
        int position = mediaPlayer.getCurrentPosition();
        mCallback.setTime(position, duration);
        mCallback.setProgress(percent(position, duration));
    }

    /**
     * Share of the track played, in percent; 0 while the length is unknown.
     */
    static int percent(int position, int duration) {
        if (duration <= 0) {
            return 0;
        }
        // long arithmetic avoids overflow: 30000000 ms times 100 exceeds int. For example, 45000
        // of 180000 ms gives 25.
        return (int) ((long) position * 100 / duration);
    }
}
