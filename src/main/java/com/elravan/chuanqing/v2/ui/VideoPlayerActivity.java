/*
 * Plays one video whose address arrives in the "url" extra, starting as soon as onCreate runs with
 * the play button hidden. SuperVideoPlayer drives the page through the callback: closing stops
 * playback, shows the button and returns to portrait; switching page type flips the requested
 * orientation between portrait and landscape; finishing playback closes the activity.
 * onConfigurationChanged resizes the player to fill the screen in landscape, or to full width and
 * 230 dp high in portrait.
 */
package com.elravan.chuanqing.v2.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.elravan.chuanqing.R;

public class VideoPlayerActivity extends Activity implements View.OnClickListener {

	private String mVideoUrl = "";
	private SuperVideoPlayer mSuperVideoPlayer;
	private View mPlayBtnView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_card_video_player);
		mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
		mPlayBtnView = findViewById(R.id.play_btn);
		mPlayBtnView.setOnClickListener(this);
		mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);
		// Null when the intent has no "url" extra; the value is passed to the player as is.
		mVideoUrl = getIntent().getStringExtra("url");
		// Hidden while playing; only onCloseVideo makes it visible again.
		mPlayBtnView.setVisibility(View.GONE);
		mSuperVideoPlayer.setVisibility(View.VISIBLE);
		mSuperVideoPlayer.loadAndPlay(mVideoUrl, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Playback already starts in onCreate.
	}

	/**
	 * 90度翻转
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mSuperVideoPlayer != null) {
			// Checks the current resources configuration rather than newConfig.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().getDecorView().invalidate();
				// The player fills the rotated screen.
				float width = DensityUtil.getWidthInPx(this);
				float height = DensityUtil.getHeightInPx(this);
				mSuperVideoPlayer.getLayoutParams().height = (int) height;
				mSuperVideoPlayer.getLayoutParams().width = (int) width;
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				WindowManager.LayoutParams attr = getWindow().getAttributes();
				// Clears just the FULLSCREEN bit and keeps every other window flag.
				attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attr);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				float width = DensityUtil.getWidthInPx(this);
				// Portrait height is a fixed 230 dp turned into pixels, for example 460 px on a
				// screen with density 2.
				float height = DensityUtil.dip2px(this, 230);
				mSuperVideoPlayer.getLayoutParams().height = (int) height;
				mSuperVideoPlayer.getLayoutParams().width = (int) width;
			}
		}
	}

	private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
		@Override
		public void onCloseVideo() {
			mSuperVideoPlayer.stopPlay();
			mPlayBtnView.setVisibility(View.VISIBLE);
			mSuperVideoPlayer.setVisibility(View.GONE);
			resetPageToPortrait();
		}

		@Override
		public void onSwitchPageType() {
			// Decides by the requested orientation, not the actual one, so if landscape was never
			// requested the first switch goes to landscape.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
			}
		}

		@Override
		public void onPlayFinish() {
			// Reaching the end of the video closes the player page.
			VideoPlayerActivity.this.finish();
		}
	};

	private void resetPageToPortrait() {
		// Acts only when landscape was requested; in any other state nothing changes.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
		}
	}
}
