/*
 * Checks SplashActivity's timed hand-off and the first-run guide. launch builds a splash and shows
 * that nothing has started after 900 ms of looper time, but that by 1100 ms the splash has
 * finished and started its next screen. Called twice in one test, the first launch goes to
 * FirstTimeActivity and the second to MainActivity, so the first run's launch is remembered
 * between splashes.
 */
package com.elravan.chuanqing.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.elravan.chuanqing.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The hand-off falls between 900 and 1100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchOpensTheGuideAndLaterLaunchesTheMainScreen() {
        assertEquals(FirstTimeActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void guideShowsDotsFirstAndEnterOnTheLastPage() {
        FirstTimeActivity guide = Robolectric.buildActivity(FirstTimeActivity.class).setup().get();
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.page_indicator);
        View enter = guide.findViewById(R.id.enter);
        // There are two dots for the guide's two pages, and enter is hidden but keeps its space
        // until the last page.
        assertEquals(2, dots.getChildCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(View.INVISIBLE, enter.getVisibility());

        ((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(1);
        // On the last page the dots and the enter button swap visibility.
        assertEquals(View.INVISIBLE, dots.getVisibility());
        assertEquals(View.VISIBLE, enter.getVisibility());

        enter.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
