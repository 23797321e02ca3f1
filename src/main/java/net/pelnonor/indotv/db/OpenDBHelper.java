/*
 * Creates the SQLite file data.db with all its tables, and rebuilds them when the schema version
 * changes. Each adapter in this package takes an instance of this helper and gets its database
 * from getWritableDatabase(). That call runs onCreate the first time and onUpgrade when the stored
 * version is lower than DATABASE_VERSION.
 */
package net.pelnonor.indotv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OpenDBHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "Open DB Helper";
	
	public static final String DATABASE_NAME = "data.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which drops every listed table, so
	 * all stored data is lost.
	 */
	private static final int DATABASE_VERSION = 19;

	public OpenDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Runs only when the database file is new. These are plain "create table" statements, so
		// each must name a table that does not yet exist.
		db.execSQL("create table station (_id integer primary key autoincrement, station text not null, selected integer default 0, type integer default 0, last_update text);");
		db.execSQL(ChannelDBAdapter.CREATE_TABLE);
		db.execSQL("create table schedule (_id integer primary key autoincrement, channel_id integer not null, date text not null, time text not null, title text not null, duration text not null);");
		db.execSQL("create table tv_schedule (_id integer primary key autoincrement, station_id integer not null, date text not null, time text not null, title text not null);");
		db.execSQL("create table user_channel (_id integer primary key autoincrement, name text not null, display_name text not null, sub_display_name text, image_name text, description text not null, selected integer default 0, type integer default 0, last_update text);");
		db.execSQL("create table user_content (_id integer primary key autoincrement, user_channel_id integer not null, label text not null, content text not null, tags text not null, type text not null);");
		db.execSQL("create table server_data (_id integer primary key autoincrement, key_var text not null, value_var text not null);");
		// Builds the FTS3 virtual table that FTSScheduleDBAdapter defines.
		db.execSQL(FTSScheduleDBAdapter.CREATE_TABLE);
		db.execSQL(AlarmDBAdapter.CREATE_TABLE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Each table created in onCreate has a matching drop here. A table created there without
		// one would still exist when onCreate runs again, and its create statement would then
		// fail.
		db.execSQL("DROP TABLE IF EXISTS station");
		db.execSQL("DROP TABLE IF EXISTS " + ChannelDBAdapter.TABLE);
		db.execSQL("DROP TABLE IF EXISTS schedule");
		db.execSQL("DROP TABLE IF EXISTS tv_schedule");
		db.execSQL("DROP TABLE IF EXISTS user_channel");
		db.execSQL("DROP TABLE IF EXISTS user_content");
		db.execSQL("DROP TABLE IF EXISTS server_data");
		db.execSQL("DROP TABLE IF EXISTS " + FTSScheduleDBAdapter.FTS_VIRTUAL_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + AlarmDBAdapter.TABLE);
		// Runs only after every drop, so the create statements find no existing tables.
		onCreate(db);
	}
}
