package com.elravan.chuanqing.v2.music;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elravan.chuanqing.v2.ui.MusicCard;

/**
 * Plays the music card's track in the shared Player: "play" with a "url" extra plays that
 * track, "play" without one goes on with the current track, "pause" pauses it. How playback
 * goes is broadcast back to the card.
 */
public class MusicService extends Service {
    private String TAG = MusicService.class.getSimpleName();
    private Player mPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        // The Player is shared by the whole process, so this callback replaces any callback set
        // before.
        mPlayer = Player.getInstance();
        mPlayer.setCallback(new PlayerCallback() {
            @Override
            public void setTime(int currentTime, int duration) {
                // Both times are in milliseconds, as MediaPlayer reports them.
                Intent intent = new Intent(MusicCard.ACTION_SET_TIME);
                intent.putExtra("playTime", currentTime);
                intent.putExtra("totalTime", duration);
                sendBroadcast(intent);
            }

            @Override
            public void setProgress(int percent) {
                Intent intent = new Intent(MusicCard.ACTION_SET_PROGRESS);
                intent.putExtra("progress", percent);
                sendBroadcast(intent);
            }

            @Override
            public void onFinished() {
                sendBroadcast(new Intent(MusicCard.ACTION_FINISHED));
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing.
        String action = intent == null ? null : intent.getAction();
        if ("play".equals(action)) {
            String url = intent.getStringExtra("url");
            if (url != null) {
                mPlayer.playUrl(url);
            } else {
                mPlayer.play();
            }
        } else if ("pause".equals(action)) {
            mPlayer.pause();
        }
        // The service is not restarted after its process is killed, so playback simply ends.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopping first removes the pending tick, so no report is made after the callback is
        // dropped.
        mPlayer.stop();
        mPlayer.setCallback(null);
        // A stop from outside the card (a "cancel") ends the track too: the card resets on it.
        sendBroadcast(new Intent(MusicCard.ACTION_FINISHED));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
