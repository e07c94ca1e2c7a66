/*
 * Covers the app card's entry into DetailActivity and the delayed loading dialog that MainActivity
 * shows while it fetches an issue. Most tests use the stub server through the chuanqing.server
 * property. The slow-answer test puts a local HttpServer in front of that server, and its handler
 * holds each request on the mAnswer latch so the dialog has time to appear. slowLoading counts the
 * latch down once the dialog is seen. awaitPages and fetch are static so other tests in the
 * package can reuse them, and the activities opened by slowLoading are kept in mMains to be
 * destroyed in the finally block.
 */
package com.elravan.chuanqing.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.ui.LoginProfileTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

// NATIVE: the legacy shadow cannot draw the RGB_565 card images the screen rounds.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailAndLoadingTest {
    private StubServer mServer;
    /**
     * Marked volatile because the HTTP server's handler thread reads it while the test thread
     * replaces it on each slowLoading call.
     */
    private volatile CountDownLatch mAnswer;
    private final List<ActivityController<MainActivity>> mMains = new ArrayList<ActivityController<MainActivity>>();

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0, new File("stubs/server"));
        System.setProperty("chuanqing.server", mServer.url());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Idles the main looper until the pager holds at least count pages (cover, cards, discount). */
    static ViewPager awaitPages(Activity activity, int count) throws InterruptedException {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.guidePages);
        // The loop runs at most 200 rounds of 50 ms real sleep plus a looper idle, about 10 s; the
        // adapter is null until the first fetch has answered.
        for (int i = 0; i < 200 && (pager.getAdapter() == null
                || pager.getAdapter().getCount() < count); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pager.getAdapter().getCount() >= count);
        return pager;
    }

    /** The page at url as the server answers it; a 404 throws. */
    static String fetch(String url) throws IOException {
        // openStream throws for an HTTP error status such as 404; readAllBytes takes the whole
        // body, which is decoded as UTF-8.
        return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void appEntryOpensDetailWithItsUrlAndBackClosesIt() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = awaitPages(main.get(), 7);
        // A fast answer cancels the delayed loading dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());

        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View entry = null;
        // The pager holds several laid-out pages at once, so its children are searched for the app
        // card.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.item_category) != null) { // only the app card has one
                entry = page.findViewById(R.id.item_entry);
            }
        }
        entry.performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        String url = mServer.url() + "/app/sketchbook";
        assertEquals(url, next.getStringExtra("url"));
        assertTrue(fetch(url).contains("<h1>Sketchbook</h1>"));

        // DetailActivity is built from the very intent that main started, so it receives the same
        // url extra.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        // image_left acts as the back button here.
        detail.findViewById(R.id.image_left).performClick();
        assertTrue(detail.isFinishing());
        main.pause().stop().destroy();
    }

    /** Opens an issue against the slow server and gives the loading dialog shown after a second. */
    private Dialog slowLoading(Intent intent) {
        // A new latch is made for each call, and the slow handler blocks each request on it for up
        // to 10 s.
        mAnswer = new CountDownLatch(1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mMains.add(main);
        // 1100 ms of looper time passes the one-second delay while the request is still held by
        // the latch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertTrue(dialog.isShowing());
        // Releasing the latch lets the held request through, so the fetch can finish and close the
        // dialog.
        mAnswer.countDown();
        return dialog;
    }

    @Test
    public void slowAnswerShowsLoadingDialogUntilTheFetchEnds() throws Exception {
        HttpServer slow = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // The boolean from await is ignored: after 10 s the request goes through
                    // anyway.
                    mAnswer.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // The same path and query are forwarded to the stub server; a page it lacks makes
                // this throw, so the request for an unknown issue fails.
                byte[] body = new URL(mServer.url() + exchange.getRequestURI()).openStream()
                        .readAllBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        slow.start();
        try {
            // For this test the app is pointed at the slow server instead of the stub server.
            System.setProperty("chuanqing.server", "http://localhost:" + slow.getAddress().getPort());
            Dialog dialog = slowLoading(new Intent());
            assertEquals(R.id.tips_loading_msg, dialog.findViewById(R.id.tips_loading_msg).getId());
            // This waits until the fetch has filled the pager, after which the dialog must be
            // closed.
            awaitPages(mMains.get(0).get(), 6);
            assertFalse(dialog.isShowing());

            // A failed fetch (an issue the server does not hold) closes it too.
            final Dialog failed = slowLoading(new Intent().putExtra("activityId", 99));
            // Nothing fills the pager after a failed fetch, so the dialog is polled directly.
            LoginProfileTest.await(() -> !failed.isShowing());
        } finally {
            slow.stop(0);
            for (ActivityController<MainActivity> main : mMains) {
                main.destroy();
            }
        }
    }
}
