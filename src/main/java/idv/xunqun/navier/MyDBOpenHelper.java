/*
 * Defines the SQLite schema for saved places, their sync records, layouts, layout sync records and
 * OSM nodes, and keeps one static database handle that every caller shares. getDb opens that
 * handle lazily through a new helper whenever it is null or closed, and closeDb closes and drops
 * it. clearDB empties the places table and then closes the shared handle, so later callers must go
 * through getDb again. onCreate builds all five tables when the database file has no schema yet.
 */
package idv.xunqun.navier;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBOpenHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "navier.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file; onCreate runs
	 * only when the file is new.
	 */
	public static final int DATABASE_VERSION = 1;

	// database table
	public static final String TABLE_NAME = "myplaces";
	public static final String COL_ID = "_ID";
	public static final String COL_PLACE_NAME = "place_name";
	public static final String COL_ADDRESS = "address";
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_LATITUDE = "latitude";
	public static final String COL_LONGITUDE = "longitude";
	public static final String COL_FAVERITE = "isfavorite";
	public static final String COL_TIMESTAMP = "timestamp";
	/**
	 * Declared NOT NULL below, so every insert into the places table must supply it, as it must
	 * place_name.
	 */
	public static final String COL_FINGERPRINT = "fingerprint";

	// sync table
	public static final String SYNC_TABLE_NAME = "syncstate";
	public static final String SYNC_COL_ID = "_ID";
	public static final String SYNC_COL_PLACEID = "place_id";
	public static final String SYNC_COL_FINGERPRINT = "fingerprint";
	public static final String SYNC_COL_SYNCSTATE = "sync_state";
	/**
	 * Text values for the sync_state column; nothing in this class writes them.
	 */
	public static final String STATE_NEW = "new";
	public static final String STATE_MODIFY = "modified";
	public static final String STATE_KILLED = "killed";

	// layout table
	public static final String LAYOUT_TABLE_NAME = "layout";
	public static final String LAYOUT_COL_ID = "_ID";
	public static final String LAYOUT_COL_LAYOUT = "layout";
	public static final String LAYOUT_COL_FINGERPRINT = "fingerprint";
	public static final String LAYOUT_COL_TIMESTAMP = "timestamp";

	// sync layout table
	public static final String SYNC_LAYOUT_TABLE_NAME = "synclayout";
	public static final String SYNC_LAYOUT_COL_ID = "_ID";
	public static final String SYNC_LAYOUT_LAYOUTID = "layout_id";
	public static final String SYNC_LAYOUT_SYNCSTATE = "sync_state";
	public static final String SYNC_LAYOUT_FINGERPRINT = "fingerprint";

	// OsmNode table
	public static final String OSMNODES_TABLE_NAME = "osmnode";
	public static final String OSMNODES_TABLE_COL_ID = "_ID";
	public static final String OSMNODES_TABLE_COL_LATITUDE = "latitude";
	public static final String OSMNODES_TABLE_COL_LONGITUDE = "longitude";
	public static final String OSMNODES_TABLE_COL_VISIBLE = "visible";
	public static final String OSMNODES_TABLE_COL_REFERENCE = "reference";

	/**
	 * Static shared state: set only by initDB and cleared only by closeDb, so a handle closed
	 * through one path is closed for every holder.
	 */
	private static MyDBOpenHelper helper;
	private static SQLiteDatabase db;

	// SQL commands
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " ("
			+ COL_ID
			+ " INTEGER PRIMARY KEY autoincrement,"
			+ COL_PLACE_NAME
			+ " TEXT NOT NULL, "
			+ COL_ADDRESS
			+ " TEXT, "
			+ COL_DESCRIPTION
			+ " TEXT, "
			+ COL_LATITUDE
			+ " REAL, "
			+ COL_LONGITUDE
			+ " REAL, " + COL_FAVERITE + " NUMERIC, " + COL_TIMESTAMP
			+ " NUMERIC, " + COL_FINGERPRINT + " TEXT NOT NULL);";

	/**
	 * Sync rows point at a place through place_id with no foreign key, so deleting places leaves
	 * their sync rows behind.
	 */
	private static final String SYNC_TABLE_CREATE = "CREATE TABLE "
			+ SYNC_TABLE_NAME + " (" + SYNC_COL_ID
			+ " INTEGER PRIMARY KEY autoincrement," + SYNC_COL_PLACEID
			+ " INTEGER NOT NULL," + SYNC_COL_FINGERPRINT + " TEXT NOT NULL,"
			+ SYNC_COL_SYNCSTATE + " TEXT NOT NULL );";

	public MyDBOpenHelper(Context context, CursorFactory factory) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside a transaction, so if one statement fails, none of
		// the tables are kept.
		db.execSQL(TABLE_CREATE);
		db.execSQL(SYNC_TABLE_CREATE);
		db.execSQL(LAYOUT_TABLE_CREATE);
		db.execSQL(SYNC_LAYOUT_TABLE_CREATE);
		db.execSQL(OSMNODES_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Clear all places in DB
	 * 
	 * @param context
	 *            the context
	 */
	public static void clearDB(Context context) throws NullPointerException {
		// Reopens when no handle exists yet or an earlier clearDB or closeDb closed it.
		if (db == null || !db.isOpen()) {
			initDB(context);
		}
		// With an empty where clause no filter is applied, so every row of the places table is
		// removed; the other four tables are untouched.
		db.delete(TABLE_NAME, "", new String[] {});
		// Closes the shared handle, so a database object that a caller got earlier from getDb is
		// now closed.
		db.close();
	}

	private static void initDB(Context context) {
		try {
			helper = new MyDBOpenHelper(context, null);
			db = helper.getWritableDatabase();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	public static SQLiteDatabase getDb(Context context) {
		// For example, after closeDb sets db to null, the next call opens a fresh handle.
		if (db == null || !db.isOpen()) {
			initDB(context);
		}
		return db;
	}

	public static void closeDb() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		} else if (db != null) {
			db = null;
		}
	}

	/**
	 * Layout rows store layout text with a required fingerprint and an optional timestamp.
	 */
	private static final String LAYOUT_TABLE_CREATE = "CREATE TABLE "
			+ LAYOUT_TABLE_NAME + " (" + LAYOUT_COL_ID
			+ " INTEGER PRIMARY KEY autoincrement,"
			+ LAYOUT_COL_LAYOUT + " TEXT NOT NULL,"
			+ LAYOUT_COL_FINGERPRINT + " TEXT NOT NULL,"
			+ LAYOUT_COL_TIMESTAMP + " NUMERIC);";

	private static final String DROP_LAYOUT_TABLE = "DROP TABLE IF EXISTS "
			+ LAYOUT_TABLE_NAME;

	/**
	 * Layout sync rows refer to a layout by layout_id and need both a state and a fingerprint.
	 */
	private static final String SYNC_LAYOUT_TABLE_CREATE = "CREATE TABLE "
			+ SYNC_LAYOUT_TABLE_NAME + " (" + SYNC_LAYOUT_COL_ID
			+ " INTEGER PRIMARY KEY autoincrement," + SYNC_LAYOUT_LAYOUTID
			+ " INTEGER NOT NULL," + SYNC_LAYOUT_SYNCSTATE
			+ " TEXT NOT NULL, " + SYNC_LAYOUT_FINGERPRINT
			+ "  TEXT NOT NULL);";

	/**
	 * Node rows keep coordinates as REAL, and the reference and visible values as NUMERIC.
	 */
	private static final String OSMNODES_TABLE_CREATE = "CREATE TABLE "
			+ OSMNODES_TABLE_NAME + " (" + OSMNODES_TABLE_COL_ID
			+ " INTEGER PRIMARY KEY autoincrement,"
			+ OSMNODES_TABLE_COL_LATITUDE + " REAL, "
			+ OSMNODES_TABLE_COL_LONGITUDE + " REAL, "
			+ OSMNODES_TABLE_COL_REFERENCE + " NUMERIC, "
			+ OSMNODES_TABLE_COL_VISIBLE + " NUMERIC );";

}
