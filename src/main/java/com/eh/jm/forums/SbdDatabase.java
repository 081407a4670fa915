package com.eh.jm.forums;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The store of unpublished forum posts (drafts): type 0 is a new topic, type 1 a reply. A draft
 * is a map from column name to value; id and dateCreated are Long, type and folderIdIndex Integer,
 * the rest String. Absent values are left out of the map.
 */
public class SbdDatabase extends SQLiteOpenHelper {

	private static final String TABLE = "drafts";
	private static final String[] LONG_COLUMNS = { "id", "dateCreated" };
	private static final String[] INT_COLUMNS = { "type", "folderIdIndex" };
	private static final String[] TEXT_COLUMNS = { "creator", "folderIds", "folderNames", "folderDisplayNames",
			"topicName", "body", "link", "module", "parentId", "repliedTo", "author" };

	public SbdDatabase(Context context) {
		super(context, "forum_drafts.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE drafts (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, "
				+ "dateCreated INTEGER, folderIdIndex INTEGER, creator TEXT, folderIds TEXT, folderNames TEXT, "
				+ "folderDisplayNames TEXT, topicName TEXT, body TEXT, link TEXT, module TEXT, parentId TEXT, "
				+ "repliedTo TEXT, author TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The drafts of that type, or of all types for -1, the newest first. */
	public ArrayList<Map<String, Object>> getDrafts(int type) {
		ArrayList<Map<String, Object>> drafts = new ArrayList<Map<String, Object>>();
		Cursor c = getReadableDatabase().query(TABLE, null, type == -1 ? null : "type = ?",
				type == -1 ? null : new String[] { String.valueOf(type) }, null, null, "dateCreated DESC, id DESC");
		try {
			while (c.moveToNext()) {
				Map<String, Object> draft = new HashMap<String, Object>();
				for (String column : LONG_COLUMNS) {
					int i = c.getColumnIndexOrThrow(column);
					if (!c.isNull(i)) draft.put(column, c.getLong(i));
				}
				for (String column : INT_COLUMNS) {
					int i = c.getColumnIndexOrThrow(column);
					if (!c.isNull(i)) draft.put(column, c.getInt(i));
				}
				for (String column : TEXT_COLUMNS) {
					int i = c.getColumnIndexOrThrow(column);
					if (!c.isNull(i)) draft.put(column, c.getString(i));
				}
				drafts.add(draft);
			}
		} finally {
			c.close();
		}
		return drafts;
	}

	/** Stores a new draft and puts its id in the map, so a later save of the same map updates it. */
	public long insertDraft(Map<String, Object> draft) {
		long id = getWritableDatabase().insert(TABLE, null, values(draft));
		if (id != -1) {
			draft.put("id", id);
		}
		return id;
	}

	/** Rewrites the draft whose id the map holds; returns whether there was one. */
	public boolean updateDraft(Map<String, Object> draft) {
		return getWritableDatabase().update(TABLE, values(draft), "id = ?",
				new String[] { String.valueOf(draft.get("id")) }) > 0;
	}

	public boolean deleteDraft(long id) {
		return getWritableDatabase().delete(TABLE, "id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	private static ContentValues values(Map<String, Object> draft) {
		ContentValues values = new ContentValues();
		for (String column : LONG_COLUMNS) {
			if (!column.equals("id")) values.put(column, (Long) draft.get(column));
		}
		for (String column : INT_COLUMNS) {
			values.put(column, (Integer) draft.get(column));
		}
		for (String column : TEXT_COLUMNS) {
			values.put(column, (String) draft.get(column));
		}
		return values;
	}
}
