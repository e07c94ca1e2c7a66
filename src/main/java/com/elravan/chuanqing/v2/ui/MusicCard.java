/*
 * Renders a music card and drives playback of its track by starting a service in this package with
 * "play" and "pause" intent actions. The play-status image steps through a small state machine
 * held in playerStatus. The first play also registers a receiver for the progress, time and
 * finished broadcasts, which updates the progress bar and the two time labels. The receiver
 * removes itself when the track finishes, and destroy removes it otherwise. JSON parsing and
 * ContentValues output add author and musicUrl to the base card fields.
 */
package com.elravan.chuanqing.v2.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.util.Utils;
import com.elravan.chuanqing.v2.music.MusicService;
import com.elravan.chuanqing.v2.music.Player;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicCard extends BaseCard {
    /**
     * These three action strings are the only broadcasts the receiver reacts to; senders must use
     * them exactly.
     */
    public static final String ACTION_FINISHED = "com.elravan.chuanqing.action.finished";
    public static final String ACTION_SET_PROGRESS = "com.elravan.chuanqing.action.setprogress";
    public static final String ACTION_SET_TIME = "com.elravan.chuanqing.action.settime";
    public static final int NOTI_CTRL_ID = 257;
    public String author;
    private RemoteViews contentView;
    private ImageView mImageStatus;
    private BroadcastReceiver mReceiver;
    private TextView mTextPlayerTime;
    private TextView mTextTotalTime;
    public String musicUrl;
    private Notification notification;
    public NotificationManager notManager;
    private String TAG = MusicCard.class.getSimpleName();
    /**
     * playerStatus is 0 before the first play and again once a track finishes, otherwise the
     * drawable id now shown: music_stop while playing, music_play while paused.
     */
    private int playerStatus = 0;
    private ProgressBar progressBar = null;

    public MusicCard() {
        // One receiver object is created per card and reused for every registration, so it exists
        // before the first tap.
        this.mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                int playTime;
                int totalTime;
                int progress;
                // ACTION_SET_PROGRESS carries a ready percentage, with a default of 0. The time
                // labels are then read directly from the shared Player's media player rather than
                // from the intent.
                if (action.compareTo(ACTION_SET_PROGRESS) == 0) {
                    progress = intent.getIntExtra("progress", 0);
                    MusicCard.this.setProgress(progress);
                    mTextTotalTime.setText(formatPlayTime(Player.getInstance().mediaPlayer.getDuration()));
                    mTextPlayerTime.setText(formatPlayTime(Player.getInstance().mediaPlayer.getCurrentPosition()));

                } else if (action.compareTo(ACTION_SET_TIME) == 0) {
                    playTime = intent.getIntExtra("playTime", 0);
                    totalTime = intent.getIntExtra("totalTime", 0);
                    // A zero or missing totalTime skips the update, which also avoids dividing by
                    // zero. For example, playTime 30000 and totalTime 120000 give
                    // (30000*100)/120000 = 25. The product is computed in int, so the result is
                    // only exact while playTime*100 fits in an int.
                    if (totalTime > 0) {
                        progress = (playTime * 100) / totalTime;
                        MusicCard.this.setProgress(progress);
                        mTextPlayerTime.setText(formatPlayTime(playTime));
                        mTextTotalTime.setText(formatPlayTime(totalTime));
                    }

                } else if (action.compareTo(ACTION_FINISHED) == 0) {
                    // Going back to 0 makes the next tap a fresh start that sends the url and
                    // registers again. Because the receiver has already removed itself here,
                    // destroy skips its own unregister in this state.
                    MusicCard.this.playerStatus = 0;
                    MusicCard.this.mImageStatus.setImageResource(R.drawable.music_play);
                    context.stopService(new Intent(context, MusicService.class));
                    context.unregisterReceiver(this);
                }
            }
        };
    }

    public void loadContentView(final MainActivity activity) {
        super.loadContentView(activity);
        // The view's context is captured for the click handler, which uses it to start the service
        // and to register the receiver.
        final Context context = this.view.getContext();

        ((ImageView) this.view.findViewById(R.id.image_card_type)).setImageResource(R.drawable.card_type_music_bg);
        TextView tvTypeName = (TextView) this.view.findViewById(R.id.card_name);
        Utils.applyTypeFace1(this.mContext, tvTypeName);
        tvTypeName.setText(this.cardName);
        TextView tvTitle = (TextView) this.view.findViewById(R.id.item_title);
        Utils.applyTypeFace2(this.mContext, tvTitle);
        tvTitle.setText(this.title);
        TextView tvAuthor = (TextView) this.view.findViewById(R.id.item_author);
        Utils.applyTypeFace2(this.mContext, tvAuthor);
        tvAuthor.setText(this.author);
        this.mTextPlayerTime = (TextView) this.view.findViewById(R.id.text_played_time);
        this.mTextTotalTime = (TextView) this.view.findViewById(R.id.text_total_time);
        this.progressBar = (ProgressBar) this.view.findViewById(R.id.music_progress);
        this.mImageStatus = (ImageView) this.view.findViewById(R.id.image_play_status);
        // Every load resets the card to idle with the play icon, whatever state a previous view
        // was in.
        this.playerStatus = 0;
        this.mImageStatus.setImageResource(R.drawable.music_play);
        this.mImageStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MusicCard.this.playerStatus == 0) {
                    // An empty or null URL leaves the state at 0, so nothing is started or
                    // registered and the next tap tries again.
                    if (TextUtils.isEmpty(MusicCard.this.musicUrl)) {
                        Log.e(MusicCard.this.TAG, "musicUrl is empty.");
                        return;
                    }
                    MusicCard.this.playerStatus = R.drawable.music_stop;
                    ((ImageView) v).setImageResource(R.drawable.music_stop);
                    // Only the start from idle carries the url extra; resuming from pause sends
                    // "play" without it.
                    Intent intent = new Intent("play").setPackage(context.getPackageName());
                    intent.putExtra("url", MusicCard.this.musicUrl);
                    context.startService(intent);
                    IntentFilter dynamic_filter = new IntentFilter();
                    dynamic_filter.addAction(ACTION_SET_PROGRESS);
                    dynamic_filter.addAction(ACTION_SET_TIME);
                    dynamic_filter.addAction(ACTION_FINISHED);
                    // The receiver is registered only on the first play from idle, which pairs
                    // with the single unregister when the track finishes or the screen is destroyed.
                    context.registerReceiver(MusicCard.this.mReceiver, dynamic_filter);


                } else if (MusicCard.this.playerStatus == R.drawable.music_stop) {
                    MusicCard.this.playerStatus = R.drawable.music_play;
                    ((ImageView) v).setImageResource(R.drawable.music_play);
                    // Pausing leaves the receiver registered, so updates flow again as soon as
                    // playback resumes.
                    Intent intent = new Intent("pause").setPackage(context.getPackageName());
                    context.startService(intent);
                } else if (MusicCard.this.playerStatus == R.drawable.music_play) {
                    MusicCard.this.playerStatus = R.drawable.music_stop;
                    ((ImageView) v).setImageResource(R.drawable.music_stop);
                    Intent intent = new Intent("play").setPackage(context.getPackageName());
                    context.startService(intent);
                }
            }
        });
    }

    public void setTime() {
    }

    public void setPlayStatus() {
    }

    public void setProgress(int progress) {
        this.progressBar.setProgress(progress);
    }

    public void destroy() {
        // A nonzero status means a play started and the track has not finished, which is exactly
        // when the receiver is still registered.
        if (this.playerStatus != 0) {
            this.mContext.unregisterReceiver(this.mReceiver);
        }
    }

    public String getCardLogoUrl() {
        return this.imgUrl;
    }

    public boolean parse(JSONObject jsonCard) throws JSONException {
        // author and musicUrl are required keys; if either is missing, JSONException is thrown
        // before the base parsing runs.
        this.author = jsonCard.getString("author");
        this.musicUrl = jsonCard.getString("musicUrl");
        return super.parse(jsonCard);
    }

    public ContentValues toValues() {
        // Adds the two music keys under the same names parse reads, on top of the base values.
        ContentValues result = super.toValues();
        result.put("author", this.author);
        result.put("musicUrl", this.musicUrl);
        return result;
    }

    private String formatPlayTime(long time) {
        // Formats the time as minutes''seconds"; e.g. 125000 ms gives 02'05". The Date is read in
        // UTC so that no zone offset shifts the minutes; anything past an hour wraps.
        DateFormat formatter = new SimpleDateFormat("mm''ss\"");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(time);
        return formatter.format(date);
    }
}
