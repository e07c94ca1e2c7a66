package com.elravan.chuanqing.v2.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MusicCardTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, new File("stubs/server"));
        System.setProperty("chuanqing.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static View openPageWith(MainActivity activity, int id) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.guidePages);
        for (int t = 0; t < 200 && (pager.getAdapter() == null || pager.getAdapter().getCount() < 2); t++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            View v = activity.findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    @Test
    public void explore() throws Exception {
        String url = server.url() + "/media/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView status = (ImageView) openPageWith(activity, R.id.image_play_status);
        View card = (View) status.getParent();
        Application app = RuntimeEnvironment.getApplication();
        status.performClick();
        Intent play = shadowOf(app).getNextStartedService();
        System.out.println("play " + play + " " + play.getStringExtra("url"));
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.music_progress);
        System.out.println("bar " + bar.getProgress() + " " + ((TextView) activity.findViewById(R.id.text_played_time)).getText()
            + " " + ((TextView) activity.findViewById(R.id.text_total_time)).getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        System.out.println("bar " + bar.getProgress() + " stopped " + shadowOf(app).getNextStoppedService());
        service.destroy();
        status.performClick();
        Intent again = shadowOf(app).getNextStartedService();
        System.out.println("again " + again + " " + again.getStringExtra("url"));
    }
}
