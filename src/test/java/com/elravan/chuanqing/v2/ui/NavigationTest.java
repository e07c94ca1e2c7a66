/*
 * Checks navigation out of MainActivity. The cover's theme link opens TopicActivity with the
 * issue's topic id and title, the header's right image opens TopicListActivity, and that screen's
 * right image opens MyActivity. MyActivity.calculateInSampleSize is also checked directly. The
 * stub server serves the issue, and stopAll destroys the main activity only if a test created it.
 */
package com.elravan.chuanqing.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.ui.MyActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {
    private StubServer mServer;
    private ActivityController<MainActivity> mMain;

    @Before
    public void startServer() throws Exception {
        mServer = StubServer.start(0, new File("stubs/server"));
        System.setProperty("chuanqing.server", mServer.url());
    }

    @After
    public void stopAll() {
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
        mServer.stop();
    }

    @Test
    public void coverLinkOpensTheIssuesTopicAndHeaderOpensTopicsThenProfile() throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mMain.get();
        ViewPager pager = DetailAndLoadingTest.awaitPages(main, 7);
        // Child 0 is the cover page, because the filled pager still stands at its first item.
        pager.getChildAt(0).findViewById(R.id.text_card_theme_name).performClick();
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        // -1 is the default value, so a missing extra fails the test.
        assertEquals(1, topic.getIntExtra("topicId", -1));
        assertEquals("春日", topic.getStringExtra("title"));

        main.findViewById(R.id.image_right).performClick();
        Intent topics = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), topics.getComponent().getClassName());
        // TopicListActivity is built from the intent that main started.
        TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class, topics).setup().get();
        list.findViewById(R.id.image_right).performClick();
        assertEquals(MyActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inSampleSizeIsTheLargerRoundedRatioAndOneWhenTheImageFits() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 2000;
        options.outHeight = 1000;
        // 2000x1000 into 500x500 gives ratios 4 and 2, and 4, the larger, is expected; at exactly
        // 2000x1000 the result is 1.
        assertEquals(4, MyActivity.calculateInSampleSize(options, 500, 500));
        assertEquals(1, MyActivity.calculateInSampleSize(options, 2000, 1000));
    }
}
