/*
 * Plays the music card's track through MainActivity, with the Android side driven by hand. The
 * card's clicks and broadcasts start and stop MusicService, and run replays those recorded service
 * stops and starts on a ServiceController. run then advances the looper clock, so
 * ShadowMediaPlayer plays the 10 s track registered in setUp. icon, bar and times read the card's
 * play button drawable, progress bar and time text, which the tests compare after each step. page
 * is static and shared with other tests in the package.
 */
package com.elravan.chuanqing.v2.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.v2.music.MusicService;
import com.elravan.chuanqing.v2.music.Player;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StubServer;

/** The music card as MainActivity shows it, with MusicService, Player and Mp3Receiver behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicCardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * The default zone is saved so tearDown can restore it after setUp changes it.
     */
    private TimeZone zone = TimeZone.getDefault();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View card;
    private ImageView status;
    private ServiceController<MusicService> service;
    /**
     * Counts start commands so each one gets a new startId.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // A zone half an hour off: the times shown don't depend on it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        server = StubServer.start(0, new File("stubs/server"));
        System.setProperty("chuanqing.server", server.url());
        // Device stand-in: the 10 s track behind the card's musicUrl (1% is 100 ms, above the frame clock's drift).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/song.mp3"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The discount page comes last and rebuilds the pages; the user turns to the music card after.
        page(main, "Discount");
        card = page(main, "Music");
        status = (ImageView) card.findViewById(R.id.image_play_status);
    }

    @After
    public void tearDown() {
        // The leaving test destroys the activity itself, so here it is destroyed only if still
        // alive.
        if (!main.isDestroyed()) {
            controller.destroy();
        }
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** Waits for the fetches, then turns the pages to the card named cardName and gives its page. */
    static View page(MainActivity main, String cardName) throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.guidePages);
        // The loop runs at most 400 rounds with 25 ms real sleeps; each round idles the looper and
        // visits every page, since a ViewPager lays out only the pages near its current item.
        for (int t = 0; t < 400; t++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                for (int c = 0; c < pager.getChildCount(); c++) {
                    TextView name = (TextView) pager.getChildAt(c).findViewById(R.id.card_name);
                    if (name != null && cardName.equals(name.getText().toString())) {
                        // Returns the first child whose card_name matches exactly; the pages keep
                        // changing until the fetches end, hence the retries.
                        return pager.getChildAt(c);
                    }
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no page " + cardName);
    }

    /** Android's part: delivers what is posted, runs the recorded service stops and starts, lets ms pass. */
    private void run(int ms) {
        shadowOf(Looper.getMainLooper()).idle();
        // A stop is handled before new starts, so a stop followed by a start in one step creates a
        // fresh service; one stop record is consumed per call.
        if (shadowOf(app).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(MusicService.class.getName(),
                    app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
            // One controller is reused for later starts, since a running service receives repeated
            // start commands.
            if (service == null) {
                service = Robolectric.buildService(MusicService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Time passes only after the service has its commands, so playback progress follows the
        // given ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int icon() {
        // The drawable is identified by the resource id it was created from.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private int bar() {
        return ((ProgressBar) card.findViewById(R.id.music_progress)).getProgress();
    }

    private String times() {
        return ((TextView) card.findViewById(R.id.text_played_time)).getText() + "/"
                + ((TextView) card.findViewById(R.id.text_total_time)).getText();
    }

    @Test
    public void tapPlaysTheCardsTrackAndTimeAndBarFollowIt() {
        status.performClick();
        assertEquals(R.drawable.music_stop, icon());
        assertEquals(server.url() + "/media/song.mp3", shadowOf(app).peekNextStartedService().getStringExtra("url"));
        run(1000);
        assertTrue(Player.getInstance().mediaPlayer.isPlaying());
        // 1000 of 10000 ms is 10%, and the time text shows minutes and seconds, 00'01" over
        // 00'10".
        assertEquals(10, bar());
        assertEquals("00'01\"/00'10\"", times());
        run(2000);
        assertEquals(30, bar());
        assertEquals("00'03\"/00'10\"", times());
    }

    @Test
    public void tapPausesAndTapResumesTheSameTrack() {
        status.performClick();
        run(1000);
        status.performClick();
        assertEquals(R.drawable.music_play, icon());
        run(2000);
        assertFalse(Player.getInstance().mediaPlayer.isPlaying());
        // Playback paused at 1 s, so two more seconds leave the bar at 10; one more second after
        // resuming gives 20.
        assertEquals(10, bar());
        status.performClick();
        assertEquals(R.drawable.music_stop, icon());
        run(1000);
        assertEquals(20, bar());
        assertEquals("00'02\"/00'10\"", times());
    }

    @Test
    public void atTheEndTheCardResetsStopsTheServiceAndATapPlaysAgain() {
        status.performClick();
        // 11 s passes the 10 s end of the track; the bar holds 100 and the icon returns to play.
        run(11000);
        assertEquals(R.drawable.music_play, icon());
        assertEquals(100, bar());
        // run(0) handles the stop recorded at the end, which destroys the service and clears the
        // field.
        run(0);
        assertNull("service stopped", service);
        status.performClick();
        assertEquals(R.drawable.music_stop, icon());
        run(1000);
        assertEquals(10, bar());
        assertEquals("00'01\"/00'10\"", times());
    }

    @Test
    public void playPauseAndCancelBroadcastsReachMp3ReceiverAndCommandTheService() {
        status.performClick();
        run(1000);
        // Each broadcast toggles (Mp3Receiver): "play" pauses, "pause" plays.
        app.sendBroadcast(new Intent("play").setPackage(app.getPackageName()));
        run(1000);
        assertFalse(Player.getInstance().mediaPlayer.isPlaying());
        assertEquals(10, bar());
        app.sendBroadcast(new Intent("pause").setPackage(app.getPackageName()));
        run(1000);
        assertEquals(20, bar());
        // "cancel" stops the service, so the next run clears the controller.
        app.sendBroadcast(new Intent("cancel").setPackage(app.getPackageName()));
        run(0);
        assertNull("service stopped", service);
        assertFalse(Player.getInstance().mediaPlayer.isPlaying());
        // The card is told, and a tap plays the track again.
        assertEquals(R.drawable.music_play, icon());
        status.performClick();
        run(1000);
        assertEquals(10, bar());
    }

    @Test
    public void leavingTheScreenReleasesTheCardsReceiver() {
        status.performClick();
        run(1000);
        controller.pause().stop().destroy();
        // Had the receiver stayed, 5000 of 10000 would set the bar to 50; it keeps 10 from before.
        app.sendBroadcast(new Intent(MusicCard.ACTION_SET_TIME).putExtra("playTime", 5000).putExtra("totalTime", 10000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, bar());
    }

    @Test
    public void cardWithoutMusicUrlDoesNothing() {
        MusicCard empty = new MusicCard();
        // The card is built by hand with no musicUrl, inflated into the item layout with the music
        // layout added to its card_item_layout.
        empty.view = main.getLayoutInflater().inflate(R.layout.ui_card_viewpager_item, null);
        ((LinearLayout) empty.view.findViewById(R.id.card_item_layout))
                .addView(main.getLayoutInflater().inflate(R.layout.ui_card_music, null));
        empty.loadContentView(main);
        status = (ImageView) empty.view.findViewById(R.id.image_play_status);
        status.performClick();
        assertEquals(R.drawable.music_play, icon());
        // The tap requests no service start.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void timeGivesThePercentageAndAZeroTotalIsSkipped() {
        status.performClick();
        main.sendBroadcast(new Intent(MusicCard.ACTION_SET_TIME).putExtra("playTime", 30000).putExtra("totalTime", 125000));
        shadowOf(Looper.getMainLooper()).idle();
        // 30000 of 125000 ms is 24%, and 125 s shows as 02'05".
        assertEquals(24, bar());
        assertEquals("00'30\"/02'05\"", times());
        // A total of 0 is ignored, so neither the bar nor the text changes.
        main.sendBroadcast(new Intent(MusicCard.ACTION_SET_TIME).putExtra("playTime", 1000).putExtra("totalTime", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(24, bar());
        assertEquals("00'30\"/02'05\"", times());
    }
}
