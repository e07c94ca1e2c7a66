/*
 * Stores and reads activities in a local SQLite database, each activity being one row plus its
 * cards and a single topic in separate tables linked by the activity id. Public methods each open
 * their own database through DBOpenHelper and close it before returning. Private helpers receive
 * that open database, so an activity and its children are written or read on one connection. Reads
 * rebuild card objects from a stored type value, picking the subclass and the extra columns that
 * type needs. A separate table records liked card ids and is checked by id.
 */
package com.elravan.chuanqing.database;

import static com.elravan.chuanqing.database.DBOpenHelper.TABLE_NAME_ACTIVITYS;
import static com.elravan.chuanqing.database.DBOpenHelper.TABLE_NAME_CARDS;
import static com.elravan.chuanqing.database.DBOpenHelper.TABLE_NAME_LIKE_CARD;
import static com.elravan.chuanqing.database.DBOpenHelper.TABLE_NAME_TOPICS;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elravan.chuanqing.database.DBOpenHelper.ActivitysColumn;
import com.elravan.chuanqing.database.DBOpenHelper.AppCardColumn;
import com.elravan.chuanqing.database.DBOpenHelper.BaseCardColumn;
import com.elravan.chuanqing.database.DBOpenHelper.ImageCardColumn;
import com.elravan.chuanqing.database.DBOpenHelper.LikeCardColumn;
import com.elravan.chuanqing.database.DBOpenHelper.MusicCardColumn;
import com.elravan.chuanqing.database.DBOpenHelper.TopicCardColumn;
import com.elravan.chuanqing.database.DBOpenHelper.VideoCardColumn;
import com.elravan.chuanqing.database.DBOpenHelper.WordsCardColumn;
import com.elravan.chuanqing.v2.ui.AppCard;
import com.elravan.chuanqing.v2.ui.BaseCard;
import com.elravan.chuanqing.v2.ui.CQActivity;
import com.elravan.chuanqing.v2.ui.CQTopic;
import com.elravan.chuanqing.v2.ui.ImageCard;
import com.elravan.chuanqing.v2.ui.MusicCard;
import com.elravan.chuanqing.v2.ui.VideoCard;
import com.elravan.chuanqing.v2.ui.WordsCard;

import java.util.ArrayList;
import java.util.List;

public class ActivityDao {
	private static final String TAG = ActivityDao.class.getSimpleName();
	/**
	 * Used only to build a new DBOpenHelper on each public call; no connection is kept between
	 * calls.
	 */
	private Context context;

	public ActivityDao(Context context) {
		this.context = context;
	}

	/**
	 * Writes the activity row, then its cards, then its topic, on one writable connection closed
	 * at the end. There is no surrounding transaction, so rows written before a failure stay
	 * stored.
	 */
	public void insert(CQActivity activity) {
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		insertActivity(db, activity);
		db.close();
	}

	/**
	 * Children are keyed by activityId, not by the table's autoincrement id, so activityId must be
	 * set before this runs. cards and topic must be non-null: the for-each and the toValues call
	 * would throw NullPointerException.
	 */
	private void insertActivity(SQLiteDatabase db, CQActivity activity) {
		ContentValues values = activity.toValues();
		db.insert(TABLE_NAME_ACTIVITYS, null, values);
		insertCards(db, activity.cards, activity.activityId);
		insertTopics(db, activity.topic, activity.activityId);
	}

	/**
	 * Inserts one cards row per list entry; an empty list inserts nothing.
	 */
	private void insertCards(SQLiteDatabase db,
			List<BaseCard> contentList,int activityId) {
		for (BaseCard content : contentList) {
			ContentValues values = content.toValues();
			// put replaces any activityId already in the card's values, so the passed id is the
			// one stored.
			values.put(ActivitysColumn.ACTIVITY_ID, activityId);
			db.insert(TABLE_NAME_CARDS, null, values);
		}
	}

	/**
	 * Adds exactly one topic row for the activity on each call.
	 */
	private void insertTopics(SQLiteDatabase db,
			CQTopic topic,int activityId
			) {
		
		ContentValues values = topic.toValues();
		values.put(ActivitysColumn.ACTIVITY_ID, activityId);
		db.insert(TABLE_NAME_TOPICS, null, values);
	}
	
	/**
	 * The schema has no unique constraint, so liking a card twice stores two rows; hasLikeCard
	 * still answers true either way.
	 */
	public void insertLikeCard(int cardId) {
		
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(LikeCardColumn.CARD_ID, cardId);
		db.insert(TABLE_NAME_LIKE_CARD, null, values);
		db.close();
	}

	public void delete(int id) {

	}

	/**
	 * Updates the activity row matched by activityId, then each card and the topic, on one
	 * connection. The update count is only logged: when no activity row matches, the cards and
	 * topic updates still run.
	 */
	public void update(CQActivity activityDetail) {
		final String where = ActivitysColumn.ACTIVITY_ID + "=?";
		String[] whereValue = { Integer.toString(activityDetail.activityId) };

		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		int updateCount = db.update(TABLE_NAME_ACTIVITYS,
				activityDetail.toValues(), where, whereValue);
		Log.d(TAG, "update count:" + updateCount);
		updateCards(db, activityDetail.cards, activityDetail.activityId);
		updateTopic(db, activityDetail.topic, activityDetail.activityId);
		db.close();
	}

	/**
	 * Needs an open writable database, which the caller must close. Matching on both activityId
	 * and cardId confines the update to this activity's copy of a card. A card with no matching
	 * row is logged and not inserted.
	 */
	public void updateCards(SQLiteDatabase db, List<BaseCard> contentList,
			int activityId) {
		for (BaseCard content : contentList) {
			final String where = ActivitysColumn.ACTIVITY_ID + "=? and "
					+ BaseCardColumn.ID + "=?";
			String[] whereValue = { Integer.toString(activityId),
					Integer.toString(content.cardId) };
			int updateCount = db.update(TABLE_NAME_CARDS, content.toValues(),
					where, whereValue);
			if (updateCount == 0) {
				Log.e(TAG, "cannot update " + content.toString());
			}
		}
	}

	/**
	 * Overwrites every topic row stored for the activity with this topic's values; when none
	 * exists nothing is added.
	 */
	public void updateTopic(SQLiteDatabase db, CQTopic topic, int activityId) {
		final String where = ActivitysColumn.ACTIVITY_ID + "=?";
		String[] whereValue = { Integer.toString(activityId) };
		db.update(TABLE_NAME_TOPICS, topic.toValues(), where, whereValue);
	}
	
	/**
	 * Returns at most three activities, highest activityId first, each with cards and topic filled
	 * in.
	 */
	public List<CQActivity> queryAll() {
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		List<CQActivity> actList = queryActivity(db, null, null);
		db.close();
		return actList;
	}
	
	/**
	 * Returns null when no activity has that id; otherwise the first match with its cards and
	 * topic.
	 */
	public  CQActivity queryByActivityId(int activityId) {
		CQActivity activity = null;
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		List<CQActivity> actList = queryByActivityId(db,activityId);
		db.close();
		if (actList!=null&&actList.size()>0) {
			activity = actList.get(0);
		}
		return activity;
	}

	/**
	 * Reuses queryActivity, so the same ordering and three-row limit apply to the filtered result.
	 */
	private List<CQActivity> queryByActivityId(SQLiteDatabase db,int activityId) {
		final String selection = String.format("%s=?", ActivitysColumn.ACTIVITY_ID);
		String[] selectionArgs = {String.valueOf(activityId)};
		List<CQActivity> actList = queryActivity(db,selection,selectionArgs);
		db.close();
		return actList;
	}
	
	/**
	 * A null selection reads every activity row before the limit is applied. For each row, two
	 * more queries on the same database load its cards and topic while this cursor is still open.
	 */
	private List<CQActivity> queryActivity(SQLiteDatabase db ,String selection,String[] selectionArgs) {
		List<CQActivity> contentList = new ArrayList<CQActivity>();
		final String orderBy = String.format("%s DESC",ActivitysColumn.ACTIVITY_ID);
		// Passed as a string, as SQLiteDatabase.query expects. Example: with activityIds 4, 9, 7
		// and 2 stored, the result holds 9, 7 and 4 in that order.
		int queryLimit = 3;
		Cursor c = db.query(TABLE_NAME_ACTIVITYS, null,
				selection, selectionArgs, null, null, orderBy, Integer.toString(queryLimit));
		if (c.moveToFirst()) {
			do {
				// Only activityId, createTime, logoUrl and title are copied from the row; other
				// stored columns are not read here.
				CQActivity activity = new CQActivity(); 
				activity.activityId = c.getInt(c
						.getColumnIndex(ActivitysColumn.ACTIVITY_ID));
				activity.createTime = c.getLong(c
						.getColumnIndex(ActivitysColumn.CREATE_TIME));
				activity.logoUrl = c.getString(c
						.getColumnIndex(ActivitysColumn.LOGO_URL));
				activity.title = c.getString(c
						.getColumnIndex(ActivitysColumn.TITLE));
				contentList.add(activity);
				activity.cards = queryCards(db,activity.activityId);
				activity.topic = queryTopic(db, activity.activityId);
			} while (c.moveToNext());
		}
		c.close();
		return contentList;
	}
	/**
	 * Rebuilds one activity's cards in the order the query returns them, with no sort. An activity
	 * with no card rows gets an empty list, not null.
	 */
	private List<BaseCard> queryCards(SQLiteDatabase db,int activityId) {
		List<BaseCard> contents = new ArrayList<BaseCard>();

		final String selection = String.format("%s=?",
				ActivitysColumn.ACTIVITY_ID);
		String[] selectionArgs = {String.valueOf(activityId)};
		Cursor c = db.query(TABLE_NAME_CARDS, null, selection,
				selectionArgs, null, null, null, null);

		BaseCard baseContent;
		if (c.moveToFirst()) {
			do {

				// These shared columns are read for every row before the type picks a subclass.
				final int id = c.getInt(c
						.getColumnIndex(BaseCardColumn.ID));
				final String imgUrl = c.getString(c
						.getColumnIndex(BaseCardColumn.IMG_URL));
				final String name = c.getString(c
						.getColumnIndex(BaseCardColumn.NAME));
				final String overview = c.getString(c
						.getColumnIndex(BaseCardColumn.OVERVIEW));
				final String title = c.getString(c
						.getColumnIndex(BaseCardColumn.TITLE));
				final int liked = c.getInt(c
						.getColumnIndex(BaseCardColumn.LIKED2));
				final int type = c.getInt(c
						.getColumnIndex(BaseCardColumn.TYPE));
				final String webUrl = c.getString(c
						.getColumnIndex(BaseCardColumn.WEB_URL));
				// Example: a row whose type equals CARD_TYPE_MUSIC becomes a MusicCard with
				// musicUrl and author set, then receives the shared fields below.
				if (type == BaseCard.CARD_TYPE_APP) {
					// App
					baseContent = new AppCard();
					final String AndroidUrl = c.getString(c
							.getColumnIndex(AppCardColumn.ANDROID_URL));
					final String category = c.getString(c
							.getColumnIndex(AppCardColumn.CATEGORY));

					((AppCard) baseContent).AndroidUrl = AndroidUrl;
					((AppCard) baseContent).category = category;
				} else if (type == BaseCard.CARD_TYPE_IMAGE) {
					// Image
					baseContent = new ImageCard();
					final long productId = c.getLong(c
							.getColumnIndex(ImageCardColumn.PRODUCT_ID));
					((ImageCard) baseContent).productId = productId;

					final String productUrl = c.getString(c
							.getColumnIndex(ImageCardColumn.PRODUCT_URL));
					((ImageCard) baseContent).productUrl = productUrl;

				} else if (type == BaseCard.CARD_TYPE_MUSIC) {
					// Music
					baseContent = new MusicCard();
					final String musicUrl = c.getString(c
							.getColumnIndex(MusicCardColumn.MUSIC_URL));
					((MusicCard) baseContent).musicUrl = musicUrl;
					final String author = c.getString(c
							.getColumnIndex(MusicCardColumn.AUTHOR));
					((MusicCard) baseContent).author = author;
				} else if (type == BaseCard.CARD_TYPE_WORDS) {
					// words
					baseContent = new WordsCard();
					final String author = c.getString(c
							.getColumnIndex(WordsCardColumn.AUTHOR));
					((WordsCard) baseContent).author = author;
				} else if (type == BaseCard.CARD_TYPE_VIDEO) {
					// Video
					baseContent = new VideoCard();
					final String duration = c.getString(c
							.getColumnIndex(VideoCardColumn.DURATION));
					((VideoCard) baseContent).duration = duration;
					final String videoUrl = c.getString(c
							.getColumnIndex(VideoCardColumn.VIDEO_URL));
					((VideoCard) baseContent).videoUrl = videoUrl;
				} else {
					Log.e(TAG, "cannot support type:" + type);
					// Inside a do-while, continue jumps to the moveToNext test, so a row of
					// unknown type is skipped and the loop goes on to the next row.
					continue;
				}
				// Set after the branch because each branch creates a fresh object of its own
				// subclass.
				baseContent.cardId = id;
				baseContent.cardName = name;
				baseContent.imgUrl = imgUrl;
				baseContent.overview = overview;
				baseContent.title = title;
				baseContent.type = type;
				baseContent.liked2 = liked;
				baseContent.webUrl = webUrl;

				contents.add(baseContent);
			} while (c.moveToNext());
		}
		c.close();

		return contents;
	}

	/**
	 * Visits every topic row for the activity, but each pass replaces topic, so the last row read
	 * wins. Returns null when the activity has no topic row.
	 */
	private CQTopic queryTopic(SQLiteDatabase db,int activityId) {

		CQTopic topic = null;
		final String selection = String.format("%s=?",
				ActivitysColumn.ACTIVITY_ID);
		String[] selectionArgs = {String.valueOf(activityId)};
		Cursor c = db.query(TABLE_NAME_TOPICS, null, selection,
				selectionArgs, null, null, null, null);
		String title;
		int topicId;
		if (c.moveToFirst()) {
			do {
				
				title = c.getString(c
						.getColumnIndex(TopicCardColumn.TITLE));
				topicId = c
						.getInt(c.getColumnIndex(TopicCardColumn.TOPIC_ID));
				
				topic = new CQTopic();
				topic.title = title;
				topic.topicId = topicId;
				topic.overview = c.getString(c.getColumnIndex(TopicCardColumn.OVERVIEW));
			} while (c.moveToNext());
		}
		c.close();
		return topic;
	}

	/**
	 * True when at least one activity row has this id; only existence is checked, not the row's
	 * contents. Opens and closes its own connection.
	 */
	public boolean hasActivity(int activityId) {
		boolean bHaved = false;
		final String selection = String.format("%s=?",
				ActivitysColumn.ACTIVITY_ID);
		String[] selectionArgs = {String.valueOf(activityId)};
		DBOpenHelper dbOpen = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpen.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME_ACTIVITYS, null, selection,
				selectionArgs, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			bHaved  = true;
		}
		c.close();
		db.close();
		return bHaved;
	}
	
	/**
	 * True when any like row holds this card id, so duplicate like rows give the same answer.
	 */
	public boolean hasLikeCard(int cardId) {
		boolean bHaved = false;
		final String selection = String.format("%s=?",
				LikeCardColumn.CARD_ID);
		String[] selectionArgs = {String.valueOf(cardId)};
		DBOpenHelper dbOpen = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpen.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME_LIKE_CARD, null, selection,
				selectionArgs, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			bHaved  = true;
		}
		c.close();
		db.close();
		return bHaved;
	}
}
