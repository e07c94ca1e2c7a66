/*
 * Stand-in for the wkvideoplayer library's SuperVideoPlayer, which is not served: a VideoView
 * that plays the url from the given position, with two small controls of its own, close and
 * expand/shrink, reporting to the VideoPlayCallbackImpl.
 */
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class SuperVideoPlayer extends FrameLayout {

	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();
	}

	private VideoView mVideoView;
	private TextView mCloseView;
	private TextView mSwitchView;
	private VideoPlayCallbackImpl mCallback;

	public SuperVideoPlayer(Context context) {
		this(context, null);
	}

	public SuperVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVideoView = new VideoView(context);
		addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mCallback != null) {
					mCallback.onPlayFinish();
				}
			}
		});

		LinearLayout controls = new LinearLayout(context);
		mCloseView = new TextView(context);
		mCloseView.setText("\u2715");
		mCloseView.setContentDescription("close");
		mCloseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onCloseVideo();
				}
			}
		});
		mSwitchView = new TextView(context);
		mSwitchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onSwitchPageType();
				}
			}
		});
		controls.addView(mCloseView);
		controls.addView(mSwitchView);
		addView(controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		setPageType(MediaController.PageType.SHRINK);
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
		mCallback = callback;
	}

	/** Plays url from seekTime ms. */
	public void loadAndPlay(String url, int seekTime) {
		mVideoView.setVideoPath(url);
		mVideoView.seekTo(seekTime);
		mVideoView.start();
	}

	public void stopPlay() {
		mVideoView.stopPlayback();
	}

	/** The switch control offers the other type: shrink while expanded, expand while shrunk. */
	public void setPageType(MediaController.PageType pageType) {
		boolean expanded = pageType == MediaController.PageType.EXPAND;
		mSwitchView.setText(expanded ? "\u2199" : "\u2197");
		mSwitchView.setContentDescription(expanded ? "shrink" : "expand");
	}
}
