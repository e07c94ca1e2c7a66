/*
 * Stand-in for the wkvideoplayer library's MediaController, which is not served: only the
 * PageType that the app passes to SuperVideoPlayer.setPageType.
 */
package com.android.tedcoder.wkvideoplayer.view;

public class MediaController {

	/** EXPAND: the player fills the turned screen; SHRINK: the player sits in the portrait page. */
	public enum PageType {
		EXPAND, SHRINK
	}
}
