/*
 * Caches the panels of the "layout" table in a static list and keeps their sync records in
 * "synclayout". getPanelStore loads the cache on first use. addDbPanel, deletePanel and
 * updateDbPanel write to the table and then drop the cache, so the next getPanelStore call rereads
 * it. addDbSyncPanel records a state change together with the panel's fingerprint.
 */
package idv.xunqun.navier.v2.content;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.utils.Utility;

/**
 * The panels of the table "layout" and their sync records in "synclayout".
 */
public class PanelStore {

	/**
	 * Null means the cache is stale; getPanelStore rebuilds it on demand.
	 */
	private static ArrayList<Panel> sPanels;

	public static Iterable<Panel> getPanelStore(Context context) {
		if (sPanels == null)
			notifyLayoutSetChange(context);
		return sPanels;
	}

	// reload the panels from the db
	public static void notifyLayoutSetChange(Context context) {
		ArrayList<Panel> panels = new ArrayList<Panel>();
		String[] columns = { "_ID", "layout", "fingerprint" };
		// Reads all rows, with no filter or order, so panels come in the database's row order.
		Cursor c = MyDBOpenHelper.getDb(context).query("layout", columns, null, null, null, null, null);
		while (c.moveToNext()) {
			Panel p = new Panel();
			p._isStored = true;
			p._isEditable = true;
			p.LAYOUT_ID = c.getLong(c.getColumnIndex("_ID"));
			p.LAYOUT_JSONSTR = c.getString(c.getColumnIndex("layout"));
			// The name and type are read out of the layout JSON itself rather than from table
			// columns.
			p.LAYOUT_NAME = Utility.getLayoutName(p.LAYOUT_JSONSTR);
			p.LAYOUT_TYPE = Utility.getLayoutType(p.LAYOUT_JSONSTR);
			p.LAYOUT_FINGERPRINT = c.getString(c.getColumnIndex("fingerprint"));
			panels.add(p);
		}
		c.close();
		// The cache is swapped in only after the cursor is fully read, so readers never see a
		// half-filled list.
		sPanels = panels;
	}

	public static void deletePanel(Context context, Panel p) {
		// Deletes by id but records the kill under the panel's fingerprint, which identifies the
		// panel for the sync after its row is gone.
		MyDBOpenHelper.getDb(context).delete("layout", "_ID=?", new String[] { String.valueOf(p.LAYOUT_ID) });
		addDbSyncPanel(context, p.LAYOUT_ID, MyDBOpenHelper.STATE_KILLED, p.LAYOUT_FINGERPRINT);
		sPanels = null;
	}

	// the timestamp is also the fingerprint of the new panel
	public static long addDbPanel(Context context, String json, String timestamp) {
		ContentValues values = new ContentValues();
		values.put("layout", json);
		// A new panel's fingerprint equals its timestamp.
		values.put("fingerprint", timestamp);
		values.put("timestamp", timestamp);
		long id = MyDBOpenHelper.getDb(context).insert("layout", null, values);
		sPanels = null;
		return id;
	}

	public static void addDbSyncPanel(Context context, long layoutId, String state, String fingerprint) {
		ContentValues values = new ContentValues();
		values.put("layout_id", layoutId);
		values.put("sync_state", state);
		values.put("fingerprint", fingerprint);
		MyDBOpenHelper.getDb(context).insert("synclayout", null, values);
	}

	public static void updateDbPanel(Context context, String json, String fingerprint) {
		ContentValues values = new ContentValues();
		values.put("layout", json);
		// Matches rows by fingerprint, not by id, so every row with that fingerprint is updated.
		MyDBOpenHelper.getDb(context).update("layout", values, "fingerprint=?", new String[] { fingerprint });
		sPanels = null;
	}
}
