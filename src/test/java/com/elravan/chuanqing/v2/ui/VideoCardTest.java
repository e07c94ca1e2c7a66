package com.elravan.chuanqing.v2.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.elravan.chuanqing.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoCardTest {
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

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void explore() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View video = MusicCardTest.openPageWith(activity, R.id.item_detail);
        System.out.println("found " + video);
    }
}
