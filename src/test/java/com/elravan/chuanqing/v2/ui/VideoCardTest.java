/*
 * Tests the video card on the main screen and the player screen under Robolectric. The first test
 * starts the stub server and reports a mobile network, then taps the Video page's logo three
 * times. Cancelling the mobile-network dialog opens nothing, and confirming it opens
 * VideoPlayerActivity with the clip's url. On Wi-Fi the player opens with no dialog at all. The
 * second test drives VideoPlayerActivity directly through the player's controls, found by content
 * description: it checks orientation, player size and the fullscreen flag across expand and
 * shrink, the stopped state after close, and that the screen finishes when playback completes.
 */
package com.elravan.chuanqing.v2.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.elravan.chuanqing.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import server.StubServer;

/** The video card as MainActivity shows it, and VideoPlayerActivity with the player view stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCardTest {

    /**
     * Makes the shadowed ConnectivityManager report a connected active network of the given
     * ConnectivityManager type, so the app's check before playing sees a mobile or a Wi-Fi
     * connection.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps the logo and, when the dialog comes, its button; gives the url of the player opened or null. */
    private String tap(MainActivity main, View logo, int button) {
        // Clears the dialogs recorded so far, so getLatestAlertDialog below is null unless this
        // click shows one; without it a dialog from an earlier tap would be found.
        ShadowAlertDialog.reset();
        logo.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A button of 0 means no dialog is expected; any other value is a DialogInterface button
        // constant whose label is checked and which is then clicked.
        if (button != 0) {
            assertEquals("当前网络为移动网络，是否继续播放？", shadowOf(dialog).getMessage().toString());
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "确认" : "取消",
                    dialog.getButton(button).getText().toString());
            dialog.getButton(button).performClick();
            // Runs the main looper's pending tasks, so work posted by the button's handler, such
            // as starting the player, is done before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            assertNull(dialog);
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        // Null means the tap started no activity, as after cancelling.
        if (started == null) {
            return null;
        }
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("url");
    }

    @Test
    public void logoOpensThePlayerOnWifiAndOnlyAfterConfirmOtherwise() throws Exception {
        StubServer server = StubServer.start(0, new File("stubs/server"));
        try {
            System.setProperty("chuanqing.server", server.url());
            network(ConnectivityManager.TYPE_MOBILE);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            MusicCardTest.page(main, "Discount");
            View logo = MusicCardTest.page(main, "Video").findViewById(R.id.logo);
            // Drains the intents started while the main screen and its pages were set up, one per
            // call, so that in tap getNextStartedActivity sees only what the logo tap starts.
            while (shadowOf(main).getNextStartedActivity() != null) {
            }
            // The clip is expected under the stub server's base url.
            String clip = server.url() + "/media/clip.mp4";
            // The order matters: the first two taps run on the mobile network, so cancel gives
            // null and confirm gives the clip. After the switch to Wi-Fi, button 0 makes tap
            // assert that no dialog appears.
            assertNull(tap(main, logo, DialogInterface.BUTTON_NEGATIVE));
            assertEquals(clip, tap(main, logo, DialogInterface.BUTTON_POSITIVE));
            network(ConnectivityManager.TYPE_WIFI);
            assertEquals(clip, tap(main, logo, 0));
            controller.destroy();
        } finally {
            // Stopping the server in finally releases it even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Collects the views inside the player whose content description matches name. The assertion,
     * with name as its message, fails unless exactly one view matches.
     */
    private static View control(SuperVideoPlayer player, String name) {
        ArrayList<View> found = new ArrayList<View>();
        player.findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(name, 1, found.size());
        return found.get(0);
    }

    @Test
    public void playerPlaysTheUrlTurnsWithExpandAndShrinkClosesAndEnds() {
        String url = "http://localhost:8080/media/clip.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("url", url);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity screen = controller.get();
        SuperVideoPlayer player = (SuperVideoPlayer) screen.findViewById(R.id.video_player_item_1);
        View playBtn = screen.findViewById(R.id.play_btn);
        // Child 0 is taken as the player's VideoView; its shadow records the path given and the
        // play state.
        ShadowVideoView video = shadowOf((VideoView) player.getChildAt(0));
        assertEquals(url, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The play button stays hidden while the video plays.
        assertEquals(View.GONE, playBtn.getVisibility());

        control(player, "expand").performClick();
        // Expand only requests landscape. Robolectric does not turn the screen by itself, so the
        // next two lines switch the qualifiers and deliver the configuration change.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        DisplayMetrics screenSize = screen.getResources().getDisplayMetrics();
        assertTrue(screenSize.widthPixels > screenSize.heightPixels);
        // In landscape the player spans the whole display width and height.
        assertEquals(screenSize.widthPixels, player.getLayoutParams().width);
        assertEquals(screenSize.heightPixels, player.getLayoutParams().height);
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        control(player, "shrink").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(screenSize.widthPixels, player.getLayoutParams().width);
        // The portrait height is 230 dp converted to pixels with rounding. With density 1.5 it is
        // (int)(345 + 0.5) = 345; with density 2.625 it is (int)(603.75 + 0.5) = 604.
        assertEquals((int) (230 * screenSize.density + 0.5f), player.getLayoutParams().height);
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Expanding before closing checks that close also returns the screen to portrait.
        control(player, "expand").performClick();
        control(player, "close").performClick();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, playBtn.getVisibility());
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());

        // A fresh screen built from the same intent tests completion, since the first player is
        // already hidden.
        VideoPlayerActivity next = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        SuperVideoPlayer nextPlayer = (SuperVideoPlayer) next.findViewById(R.id.video_player_item_1);
        // Invokes the VideoView's completion listener directly, as the end of playback would.
        shadowOf((VideoView) nextPlayer.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        assertTrue(next.isFinishing());
    }
}
