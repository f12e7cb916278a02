/*
 * Stores the home screen's items as rows of one SQLite table, `favorites`, whose helper creates
 * the table with schema version 1. addOrMoveItemInDatabase copies an item's new place into the
 * object and into a row, inserting a row when the item has no id and updating it otherwise.
 * deleteItemFromDatabase removes the row and resets the id, so a later add inserts again.
 * loadItems rebuilds the objects from every row.
 */
package com.raldelio.apps.crazyhomelite;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Keeps the items of the desktops and the docks in the database crazyhomelite.db. Every call opens
 * and closes the database, since InitScreen and a settings restore replace its file.
 */
public class LauncherModel {

	static final String DATABASE_NAME = "crazyhomelite.db";
	private static final String TABLE_FAVORITES = "favorites";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Version 1 with an empty onUpgrade means the table is only ever created by onCreate,
			// when the database file is new.
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// An INTEGER PRIMARY KEY `_id` aliases SQLite's rowid, so the value db.insert returns
			// is this column.
			db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
					+ " container INTEGER, desktop INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER,"
					+ " spanX INTEGER, spanY INTEGER, itemType INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Saves the item at its new place, adding it when it has no id yet. For a dock, screen is the
	 * dock's number and cellX its slot.
	 */
	public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container, int desktop,
			int cellY, int screen, int cellX) {
		// The object is updated first, so the caller's item holds the new place whatever the write
		// does. Arguments come as desktop, cellY, screen, cellX: a drop at cell (2,3) on screen 1
		// passes cellY 3, screen 1, cellX 2.
		item.container = container;
		item.desktop = desktop;
		item.screen = screen;
		item.cellX = cellX;
		item.cellY = cellY;

		ContentValues values = new ContentValues();
		values.put("container", container);
		values.put("desktop", desktop);
		values.put("screen", screen);
		values.put("cellX", cellX);
		values.put("cellY", cellY);
		values.put("spanX", item.spanX);
		values.put("spanY", item.spanY);
		values.put("itemType", item.itemType);
		// Only shortcuts write title and intent. An inserted widget row leaves both columns NULL,
		// and an update leaves them as they were.
		if (item instanceof ShortcutInfo) {
			ShortcutInfo info = (ShortcutInfo) item;
			values.put("title", info.title == null ? null : info.title.toString());
			// loadItems reads this string back with Intent.parseUri and the same flag 0.
			values.put("intent", info.intent.toUri(0));
		}

		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		if (item.id == ItemInfo.NO_ID) {
			// The new row id becomes the item's id. A failed insert returns -1, which is stored as
			// it is.
			item.id = db.insert(TABLE_FAVORITES, null, values);
		} else {
			// When no row has this id, nothing changes and no row is added.
			db.update(TABLE_FAVORITES, values, "_id=?", new String[] { String.valueOf(item.id) });
		}
		db.close();
	}

	public static void deleteItemFromDatabase(Context context, ItemInfo item) {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		db.delete(TABLE_FAVORITES, "_id=?", new String[] { String.valueOf(item.id) });
		db.close();
		item.id = ItemInfo.NO_ID;
	}

	/**
	 * Every saved item: ShortcutInfo for apps and shortcuts, Widget for itemType 1001 to 1004.
	 */
	static ArrayList<ItemInfo> loadItems(Context context) {
		ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		// Sorting by `_id` returns items in the order their rows were inserted.
		Cursor c = db.query(TABLE_FAVORITES, null, null, null, null, null, "_id");
		while (c.moveToNext()) {
			int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
			ItemInfo item;
			switch (itemType) {
			case 1001:
				item = Widget.makeSearch();
				break;
			case 1002:
				item = Widget.makeCrazyClockLarge();
				break;
			case 1003:
				item = Widget.makeCrazyClockMedium();
				break;
			case 1004:
				item = Widget.makeCrazyClockSmall();
				break;
			default:
				ShortcutInfo info = new ShortcutInfo();
				info.title = c.getString(c.getColumnIndexOrThrow("title"));
				try {
					info.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
				} catch (Exception e) {
					Log.d(LauncherModel.class.getName(), "Skipping an item with a bad intent");
					// The row stays in the table; it is only left out of the result.
					continue;
				}
				item = info;
			}
			// Common fields are set after the switch for widgets and shortcuts alike, and itemType
			// from the row overrides whatever the constructor or factory set.
			item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
			item.itemType = itemType;
			item.container = c.getLong(c.getColumnIndexOrThrow("container"));
			item.desktop = c.getInt(c.getColumnIndexOrThrow("desktop"));
			item.screen = c.getInt(c.getColumnIndexOrThrow("screen"));
			item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
			item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
			item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
			item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
			items.add(item);
		}
		c.close();
		db.close();
		return items;
	}
}
