/*
 * Checks ActivityDao under Robolectric, with a new DAO for each test: an issue stored and read
 * back with all five card kinds and its topic, a stored issue updated in place, queryAll limited
 * to the three highest activity ids, and the set of liked cards. Each issue is built from the same
 * JSON file, so issues differ only in the activityId set on them.
 */
package com.elravan.chuanqing.database;

import static org.junit.Assert.*;

import com.elravan.chuanqing.v2.ui.AppCard;
import com.elravan.chuanqing.v2.ui.CQActivity;
import com.elravan.chuanqing.v2.ui.ImageCard;
import com.elravan.chuanqing.v2.ui.MusicCard;
import com.elravan.chuanqing.v2.ui.VideoCard;
import com.elravan.chuanqing.v2.ui.WordsCard;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityDaoTest {
    private ActivityDao mDao;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so no rows carry over from one test to
        // the next.
        mDao = new ActivityDao(RuntimeEnvironment.getApplication());
    }

    /** The stand-in's issue 1 (five card kinds) with its topic, parsed as the app parses it. */
    static CQActivity issue(int activityId) throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8"));
        JSONObject activity = data.getJSONArray("activities").getJSONObject(0);
        // Attaches the first topic and sets the id, so one JSON entry can be stored under any
        // activityId.
        activity.put("topic", data.getJSONArray("topics").getJSONObject(0));
        activity.put("activityId", activityId);
        CQActivity result = new CQActivity();
        // parse reads the activity under a "data" key; asserting its result makes a broken file
        // fail here and not in the DAO checks.
        assertTrue(result.parse(new JSONObject().put("data", activity).toString()));
        return result;
    }

    @Test
    public void insertedIssueReadsBackWithEveryCardKindAndItsTopic() throws Exception {
        assertFalse(mDao.hasActivity(1));
        mDao.insert(issue(1));
        assertTrue(mDao.hasActivity(1));
        assertFalse(mDao.hasActivity(2));
        // An unknown id gives null, not an empty issue.
        assertNull(mDao.queryByActivityId(2));

        CQActivity a = mDao.queryByActivityId(1);
        assertEquals("A letter in spring", a.title);
        assertEquals(1718236800L, a.createTime);
        assertEquals("/images/cover1.png", a.logoUrl);
        assertEquals(5, a.cards.size());
        // Cards come back in stored order with their own types, so a cast at each position checks
        // both.
        ImageCard image = (ImageCard) a.cards.get(0);
        assertEquals(5001L, image.productId);
        assertEquals("Paper lantern", image.title);
        assertEquals("/app/sketchbook", ((AppCard) a.cards.get(1)).AndroidUrl);
        assertEquals("Tools", ((AppCard) a.cards.get(1)).category);
        assertEquals("/media/song.mp3", ((MusicCard) a.cards.get(2)).musicUrl);
        assertEquals("Anon", ((WordsCard) a.cards.get(3)).author);
        assertEquals("/media/clip.mp4", ((VideoCard) a.cards.get(4)).videoUrl);
        assertEquals("01:30", ((VideoCard) a.cards.get(4)).duration);
        assertEquals(1, a.topic.topicId);
        assertEquals("春日", a.topic.title);
        assertEquals("Spring things to give", a.topic.overview);
    }

    @Test
    public void issueStoredTwiceIsUpdatedInPlace() throws Exception {
        mDao.insert(issue(1));
        CQActivity changed = issue(1);
        changed.title = "Changed";
        changed.cards.get(0).title = "New lantern";
        // MainActivity's path: update when the issue is already stored.
        assertTrue(mDao.hasActivity(1));
        // Afterwards only one issue is stored, so update rewrote the row and its cards instead of
        // adding a second issue.
        mDao.update(changed);

        List<CQActivity> all = mDao.queryAll();
        assertEquals(1, all.size());
        assertEquals("Changed", all.get(0).title);
        assertEquals(5, all.get(0).cards.size());
        assertEquals("New lantern", all.get(0).cards.get(0).title);
    }

    @Test
    public void queryAllGivesTheNewestThreeIssues() throws Exception {
        for (int id = 1; id <= 4; id++) {
            mDao.insert(issue(id));
        }
        List<CQActivity> all = mDao.queryAll();
        // With ids 1 to 4 stored, queryAll returns 4, 3, 2: the newest first, with issue 1 left
        // out.
        assertEquals(3, all.size());
        assertEquals(4, all.get(0).activityId);
        assertEquals(2, all.get(2).activityId);
    }

    @Test
    public void likedCardIsRemembered() {
        assertFalse(mDao.hasLikeCard(101));
        mDao.insertLikeCard(101);
        assertTrue(mDao.hasLikeCard(101));
        // Likes are kept per card id, so liking 101 leaves 102 unliked.
        assertFalse(mDao.hasLikeCard(102));
    }
}
