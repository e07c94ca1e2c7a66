/*
 * Defines the SQLite schema for activities, their cards and topics, and liked card ids, and opens
 * the activitys.db file. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
 * stored version is lower than DATABASE_VERSION. The upgrade drops every table and rebuilds the
 * schema, so all stored data is lost. The nested classes only hold column-name constants used by
 * the DAO in selections and when reading cursors.
 */
package com.elravan.chuanqing.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME="activitys.db";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes and recreates every
     * table.
     */
    private static final int DATABASE_VERSION=5;

    public static final String TABLE_NAME_ACTIVITYS = "activitys";
    /**
     * onCreate never creates this table; onUpgrade only drops it if present.
     */
    public static final String TABLE_NAME_CONTENTS = "contents";
    public static final String TABLE_NAME_TOPICS = "topics";
    public static final String TABLE_NAME_CARDS = "cards";
    public static final String TABLE_NAME_LIKE_CARD = "LikeCard";

    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table references another through a constraint, so creation order does not matter.
        createTableActivitys(db);
        createTableCards(db);
        createTableTopics(db);
        createTableLikeCard(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        dropTable(db,TABLE_NAME_ACTIVITYS);
        dropTable(db, TABLE_NAME_CONTENTS);
        dropTable(db,TABLE_NAME_TOPICS);
        dropTable(db, TABLE_NAME_CARDS);
        dropTable(db, TABLE_NAME_LIKE_CARD);
        // Rebuilds the empty schema after the drops above; without this call the tables would not
        // exist after an upgrade.
        onCreate(db);
    }

	private void createTableActivitys(SQLiteDatabase db) {
		// activityId is separate from the autoincrement id and is not unique, so inserting the
		// same activity twice stores two rows that both match lookups by activityId.
		String sql = "CREATE TABLE %s ("
				+ "id INTEGER primary key autoincrement, "
				+ "activityId INTEGER, " + "collected INTEGER, "
				+ "createTime text, " + "logoUrl text, " + "overview text, "
				+ "status INTEGER, " + "title text, " + "topicId INTEGER);";
		sql = String.format(sql, TABLE_NAME_ACTIVITYS);
		db.execSQL(sql);
	}

	private void createTableCards(SQLiteDatabase db) {
		// One wide table holds every card kind; columns that a row's type does not use stay null.
		// The DAO identifies a card by activityId together with cardId.
		String sql = "CREATE TABLE %s ("
				+ "id INTEGER primary key autoincrement, "
				+ "activityId INTEGER, " + "cardId INTEGER, "
				+ "cardName text, " + "overview text, " + "imgUrl text, "
				+ "title text, " + "type text, " + "webUrl text, "
				+ "liked2 INTEGER, " + "productId INTEGER, "
				+ "productUrl text, " + "AndroidUrl text, " + "category text, "
				+ "author text, " + "musicUrl text, " + "duration text, "
				+ "videoUrl text);";
		sql = String.format(sql, TABLE_NAME_CARDS);
		db.execSQL(sql);
	}

	private void createTableTopics(SQLiteDatabase db) {
		// Linked to an activity only through the activityId column; nothing limits how many topic
		// rows one activity has.
		String sql = "CREATE TABLE %s ("
				+ "id INTEGER primary key autoincrement, "
				+ "activityId INTEGER, " + "logoUrl text, " + "overview text, "
				+ "title text, " + "topicId INTEGER);";
		sql = String.format(sql, TABLE_NAME_TOPICS);
		db.execSQL(sql);
	}
	private void createTableLikeCard(SQLiteDatabase db) {
		// Holds nothing but liked card ids, one row per like.
		String sql = "CREATE TABLE %s ("
				+ "id INTEGER primary key autoincrement, "
				+ "cardId INTEGER);";
		sql = String.format(sql, TABLE_NAME_LIKE_CARD);
		db.execSQL(sql);
	}

    private void dropTable(SQLiteDatabase db,String  tableName){
        // IF EXISTS lets the upgrade succeed even when a table was never created.
        String sql = "DROP TABLE IF EXISTS %s";
        sql = String.format(sql, tableName);
        db.execSQL(sql);
    }

	/**
	 * ACTIVITY_ID also names the link column in the cards and topics tables.
	 */
	public class ActivitysColumn {
		public static final String ACTIVITY_ID = "activityId";
		public static final String LIKED = "liked";
		public static final String COLLECTED = "collected";
		public static final String CREATE_TIME = "createTime";
		public static final String TITLE = "title";
		public static final String LOGO_URL = "logoUrl";
		public static final String OVERVIEW = "overview";
		public static final String STATUS = "status";
		public static final String TOPIC_ID = "topicId";
	}

	public class BaseCardColumn {
		public static final String NAME = "cardName";
		/**
		 * Maps to the cardId column, not to the autoincrement id primary key.
		 */
		public static final String ID = "cardId";
		public static final String IMG_URL = "imgUrl";
		public static final String OVERVIEW = "overview";
		public static final String TITLE = "title";
		public static final String LIKED2 = "liked2";
		public static final String TYPE = "type";
		public static final String WEB_URL = "webUrl";

	}

	/**
	 * Read only for rows whose type is app.
	 */
	public class AppCardColumn {
		public static final String ANDROID_URL = "AndroidUrl";
		public static final String CATEGORY = "category";
	}

	public class ImageCardColumn {
		public static final String PRODUCT_ID = "productId";
		public static final String PRODUCT_URL = "productUrl";
	}

	/**
	 * AUTHOR here and in WordsCardColumn name the same column in the cards table.
	 */
	public class MusicCardColumn {
		public static final String AUTHOR = "author";
		public static final String MUSIC_URL = "musicUrl";
	}

	public class WordsCardColumn {
		public static final String AUTHOR = "author";
	}

	public class VideoCardColumn {
		public static final String DURATION = "duration";
		public static final String VIDEO_URL = "videoUrl";
	}

	/**
	 * Column names for the topics table, matched to CQTopic fields when reading.
	 */
	public class TopicCardColumn {
		public static final String CREATE_TIME = "createTime";
		public static final String TITLE = "title";
		public static final String LOGO_URL = "logoUrl";
		public static final String OVERVIEW = "overview";
		public static final String TOPIC_ID = "topicId";
	}
	/**
	 * The single data column of the LikeCard table.
	 */
	public class LikeCardColumn {
		public static final String CARD_ID = "cardId";
	}
}
