/*
 * Drives the app's issue, topic and offline screens under Robolectric against a StubServer that
 * each test starts on a free port, serving files from stubs/server. Activities are opened through
 * open, which keeps their controllers so stopAll can tear them down before the server stops. Work
 * that ends on background threads is waited for with await, which idles the main looper and polls
 * a Cond until it holds. openIssue builds on both and returns a MainActivity only once its pager
 * shows the expected page count, and page pulls single pages out of that pager's adapter.
 */
package com.elravan.chuanqing.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.database.ActivityDao;
import com.elravan.chuanqing.database.DBOpenHelper;
import com.elravan.chuanqing.v2.ui.BaseCard;
import com.elravan.chuanqing.v2.ui.MainActivity;
import com.elravan.chuanqing.v2.ui.SplashActivity;
import com.elravan.chuanqing.v2.ui.TopicActivity;
import com.elravan.chuanqing.v2.ui.TopicListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** What rests on the server, run through the app's own screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerScreensTest {
    /**
     * The offline test replaces this with a fresh server, so stopAll stops whichever one is
     * current when the test ends.
     */
    private StubServer mServer;
    private Context mContext;
    /**
     * Holds every controller made by open, in creation order, so stopAll can run the end of each
     * activity's lifecycle.
     */
    private List<ActivityController<?>> mControllers = new ArrayList<ActivityController<?>>();

    /**
     * The condition that await polls; an exception thrown from ok ends the wait and fails the
     * test.
     */
    private abstract static class Cond {
        abstract boolean ok() throws Exception;
    }

    /**
     * Each round drains the main looper, checks c, then sleeps 25 ms, so there are at most 400
     * rounds (about ten seconds) before it fails with "timed out". Idling before each check lets
     * callbacks posted by background work run first.
     */
    private static void await(Cond c) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.ok()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    @Before
    public void startServer() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port; url() reports the port actually chosen, so
        // the property is set from it and not from a fixed address.
        mServer = StubServer.start(0, new File("stubs/server"));
        // The property is set before any activity is built, so screens opened later in the test
        // fetch from this server.
        System.setProperty("chuanqing.server", mServer.url());
    }

    @After
    public void stopAll() {
        for (ActivityController<?> c : mControllers) {
            // open leaves each activity resumed, so pause has to come first in this teardown
            // chain.
            c.pause().stop().destroy();
        }
        mServer.stop();
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so views can be looked up as
        // soon as this returns.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        mControllers.add(c);
        return c.get();
    }

    /**
     * Opens MainActivity with intent and waits until the guidePages pager has an adapter holding
     * exactly pages pages: seven for the day's issue and two for an issue reached from a topic, as
     * the tests below use it.
     */
    private MainActivity openIssue(Intent intent, final int pages) throws Exception {
        final MainActivity a = open(MainActivity.class, intent);
        await(new Cond() {
            boolean ok() {
                ViewPager pager = (ViewPager) a.findViewById(R.id.guidePages);
                // The null check covers polls made before the pager has any adapter.
                return pager.getAdapter() != null && pager.getAdapter().getCount() == pages;
            }
        });
        return a;
    }

    /** The page view at position, taken from the pager's adapter without re-parenting it. */
    private View page(MainActivity a, int position) {
        // The single-argument addView is overridden to drop the child, so an adapter that adds its
        // page with it leaves the page unattached to this throwaway container.
        FrameLayout sink = new FrameLayout(a) {
            @Override
            public void addView(View child) {
            }
        };
        return (View) ((ViewPager) a.findViewById(R.id.guidePages)).getAdapter().instantiateItem(sink, position);
    }

    private static String text(View v, int id) {
        // A missing id or a view that is not a TextView throws, which fails the calling test.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysIssueShowsServerDataAndIsStoredOnce() throws Exception {
        MainActivity a = openIssue(new Intent(), 7);
        assertEquals("春日", text(a.getWindow().getDecorView(), R.id.title));
        assertEquals("Spring things to give", text(a.getWindow().getDecorView(), R.id.sub_title));
        assertEquals(1, a.getCQActivity().activityId);
        // Page 1 of the issue holds the product list, here with two rows.
        ListView products = (ListView) page(a, 1).findViewById(R.id.listview);
        assertEquals(2, products.getAdapter().getCount());
        View row = products.getAdapter().getView(0, null, products);
        assertEquals("Silk House·Scarf", text(row, R.id.title));
        assertEquals("¥99", text(row, R.id.cq_price));
        assertEquals("Paper lantern", text(page(a, 2), R.id.item_title));
        // The expected image URLs are the cover plus each card's imgUrl; with five cards that is
        // six URLs, and index 5 is the fifth card's image.
        final List<String> urls = new ArrayList<String>();
        urls.add(mServer.url() + "/images/cover1.png");
        for (BaseCard card : a.getCQActivity().cards) {
            urls.add(card.imgUrl);
        }
        assertEquals(mServer.url() + "/images/card_video.png", urls.get(5));
        // Waits until every URL has a bitmap in ImageLoader's memory cache, so each image was
        // fetched from the server and decoded.
        await(new Cond() {
            boolean ok() {
                for (String url : urls) {
                    if (MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                            ImageLoader.getInstance().getMemoryCache()).isEmpty()) {
                        return false;
                    }
                }
                return true;
            }
        });

        // A refetch stores the server's topic over the one kept before.
        SQLiteDatabase db = new DBOpenHelper(mContext).getWritableDatabase();
        ContentValues oldTopic = new ContentValues();
        oldTopic.put("title", "Old");
        // A null where clause updates every row in topics.
        db.update("topics", oldTopic, null, null);
        db.close();
        MainActivity again = openIssue(new Intent(), 7);
        // The reopened screen shows the server's title, not "Old".
        assertEquals("春日", text(again.getWindow().getDecorView(), R.id.title));
        db = new DBOpenHelper(mContext).getReadableDatabase();
        // One issue and five cards after two fetches means the second fetch replaced the stored
        // rows instead of adding more.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "activitys"));
        assertEquals(5, DatabaseUtils.queryNumEntries(db, "cards"));
        db.close();
    }

    @Test
    public void likeReachesServerOnceAndStaysRed() throws Exception {
        MainActivity a = openIssue(new Intent(), 7);
        // image_collect inside the first card's view is its like button.
        final ImageView heart = (ImageView) a.getCQActivity().cards.get(0).view.findViewById(R.id.image_collect);
        heart.performClick();
        final ActivityDao dao = new ActivityDao(a);
        // Both the local record of card 101 and the heart being enabled again are awaited before
        // the second tap.
        await(new Cond() {
            boolean ok() {
                return dao.hasLikeCard(101) && heart.isEnabled();
            }
        });
        // A second tap on a card that is already liked; the server's count must still be one
        // afterwards.
        heart.performClick();
        await(new Cond() {
            boolean ok() {
                return heart.isEnabled();
            }
        });
        assertEquals(1, mServer.likes(101));

        // A fresh screen must show the red heart for the liked card, while the second card, never
        // tapped, keeps the plain drawable.
        MainActivity again = openIssue(new Intent(), 7);
        final ImageView heart2 = (ImageView) again.getCQActivity().cards.get(0).view.findViewById(R.id.image_collect);
        await(new Cond() {
            boolean ok() {
                // getCreatedFromResId gives the drawable resource the ImageView was set from.
                return shadowOf(heart2.getDrawable()).getCreatedFromResId() == R.drawable.like_card_red;
            }
        });
        assertEquals(R.drawable.like_card,
                shadowOf(((ImageView) again.getCQActivity().cards.get(1).view.findViewById(R.id.image_collect))
                        .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void topicsListOneTopicsIssuesAndATapOpensTheIssue() throws Exception {
        TopicListActivity list = open(TopicListActivity.class, new Intent());
        final AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.grid_topics);
        await(new Cond() {
            boolean ok() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        // Row 1 of the two topics is the travel topic.
        assertEquals("旅行", text(grid.getAdapter().getView(1, null, grid), R.id.topic_title));
        // Robolectric records the started intent without launching it, so TopicActivity is opened
        // by hand from it below.
        grid.performItemClick(null, 0, 0);
        Intent toTopic = shadowOf(list).getNextStartedActivity();
        assertEquals(1, toTopic.getIntExtra("topicId", -1));

        TopicActivity topic = open(TopicActivity.class, toTopic);
        final ListView issues = (ListView) topic.findViewById(R.id.listview);
        await(new Cond() {
            boolean ok() {
                return issues.getAdapter() != null;
            }
        });
        assertEquals(2, issues.getAdapter().getCount());
        View row = issues.getAdapter().getView(1, null, issues);
        assertEquals("Tea for two", text(row, R.id.title));
        // The expected date is formatted in the JVM's default zone, so it matches the row whatever
        // zone the test runs in.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(1717632000000L)), text(row, R.id.create_time));
        // Position 1 is the issue with activityId 2, and fromTopic marks the launch as coming from
        // a topic.
        issues.performItemClick(null, 1, 1);
        Intent toIssue = shadowOf(topic).getNextStartedActivity();
        assertEquals(2, toIssue.getIntExtra("activityId", -1));
        assertTrue(toIssue.getBooleanExtra("fromTopic", false));
        // From a topic there is no discount page: the cover and the issue's one card.
        MainActivity issue = openIssue(toIssue, 2);
        assertEquals("Tea for two", issue.getCQActivity().title);
        // Its left button goes back, to the splash as it is the last issue screen.
        issue.findViewById(R.id.image_left).performClick();
        assertTrue(issue.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(issue).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushFromAnotherDayOpensItsIssue() throws Exception {
        // Another day with today's day of the month.
        Calendar day = Calendar.getInstance();
        // Going back a year keeps the day of the month but gives a different date even when today
        // is in January.
        day.set(Calendar.YEAR, day.get(Calendar.YEAR) - 1);
        day.set(Calendar.MONTH, Calendar.JANUARY);
        // overtime is sent in seconds, hence the millisecond time divided by 1000; the push asks
        // for issue 3.
        Intent push = new Intent().putExtra("extra_is_notification", true).putExtra("extra_notification_content",
                "{\"activityId\":3,\"overtime\":" + day.getTimeInMillis() / 1000 + "}");
        // The issue opened from this push has three pages.
        MainActivity a = openIssue(push, 3);
        assertEquals(3, a.getCQActivity().activityId);
        assertEquals("旅行", text(a.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void offlineOffersWifiSettingsAndABroadcastFetchesAgain() throws Exception {
        // With the server stopped and no active network, both the connectivity check and any
        // request fail.
        mServer.stop();
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        open(TopicListActivity.class, new Intent());
        await(new Cond() {
            boolean ok() {
                // The toast text is matched exactly.
                return "网络没有打开".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // MainActivity shows a dialog instead, whose positive button leads to the Wi-Fi settings.
        final MainActivity a = open(MainActivity.class, new Intent());
        await(new Cond() {
            boolean ok() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a main-thread Handler, so the looper is idled
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // A new server on a new free port, with the property updated because the old URL no longer
        // answers.
        mServer = StubServer.start(0, new File("stubs/server"));
        System.setProperty("chuanqing.server", mServer.url());
        // A connected Wi-Fi network followed by CONNECTIVITY_ACTION makes the MainActivity that is
        // already open fetch again without being recreated.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final ViewPager pager = (ViewPager) a.findViewById(R.id.guidePages);
        await(new Cond() {
            boolean ok() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 7;
            }
        });
        assertEquals(1, a.getCQActivity().activityId);
        // A later network change fetches nothing more.
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // There is no condition to wait for here, so the looper is drained for about a second (40
        // rounds of 25 ms) to let any extra fetch finish.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The page count is unchanged after the second broadcast.
        assertEquals(7, pager.getAdapter().getCount());
    }
}
