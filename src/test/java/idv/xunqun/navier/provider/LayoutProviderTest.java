/*
 * Drives the layout content provider only through the application's ContentResolver: one row goes
 * through insert, query, update, query and delete, and then the refused cases are tried. Query,
 * type and delete address the row by _ID in its item URI, while the update addresses it by
 * fingerprint.
 */
package idv.xunqun.navier.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import idv.xunqun.navier.provider.LayoutProviderMetadata.LayoutTableMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The layout provider through the app's ContentResolver, as NavierMenu1 uses it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutProviderTest {

	@Test
	public void insertQueryUpdateDeleteThroughTheResolver() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(LayoutTableMetadata.LAYOUT_LAYOUT, "{\"layout\":{\"name\":\"a\"}}");
		v.put(LayoutTableMetadata.LAYOUT_FINGERPRINT, "1234");
		// Insert on the collection URI returns an item URI that ends in the new id.
		Uri row = cr.insert(LayoutTableMetadata.CONTENT_URI, v);
		long id = ContentUris.parseId(row);
		assertTrue(id > 0);

		Cursor all = cr.query(LayoutTableMetadata.CONTENT_URI, new String[] { "_ID", "layout", "timestamp", "fingerprint" }, null, null, null);
		assertEquals(1, all.getCount());
		all.moveToFirst();
		assertEquals("1234", all.getString(all.getColumnIndex("fingerprint")));
		// No timestamp was supplied, so the provider must fill one in.
		assertTrue(all.getLong(all.getColumnIndex("timestamp")) > 0);
		all.close();

		// the item URI of an update names the fingerprint, as NavierMenu1's rename does
		ContentValues nv = new ContentValues();
		nv.put(LayoutTableMetadata.LAYOUT_LAYOUT, "{\"layout\":{\"name\":\"b\"}}");
		// The appended segment is the fingerprint "1234", not the _ID, and exactly one row must
		// change.
		assertEquals(1, cr.update(Uri.withAppendedPath(LayoutTableMetadata.CONTENT_URI, "1234"), nv, null, null));

		Cursor one = cr.query(row, null, null, null, null);
		assertEquals(1, one.getCount());
		one.moveToFirst();
		assertEquals("{\"layout\":{\"name\":\"b\"}}", one.getString(one.getColumnIndex("layout")));
		one.close();
		// An item URI reports the single-item MIME type.
		assertEquals(LayoutTableMetadata.CONTENT_ITEM_TYPE, cr.getType(row));

		// Deleting by item URI removes the one row and leaves the collection empty.
		assertEquals(1, cr.delete(row, null, null));
		Cursor none = cr.query(LayoutTableMetadata.CONTENT_URI, null, null, null, null);
		assertEquals(0, none.getCount());
		none.close();
	}

	@Test
	public void unknownUrisAndRowsWithoutLayoutAreRefused() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Uri unknown = Uri.parse("content://" + LayoutProviderMetadata.AUTHORITY + "/places");
		try {
			// A path the provider does not match must throw IllegalArgumentException.
			cr.query(unknown, null, null, null, null);
			fail("unknown URI queried");
		} catch (IllegalArgumentException expected) {
		}
		ContentValues v = new ContentValues();
		v.put(LayoutTableMetadata.LAYOUT_LAYOUT, "{}");
		try {
			// Inserts are only accepted on the collection URI.
			cr.insert(ContentUris.withAppendedId(LayoutTableMetadata.CONTENT_URI, 1), v);
			fail("insert on an item URI");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// A row without a layout is refused with android.database.SQLException.
			cr.insert(LayoutTableMetadata.CONTENT_URI, new ContentValues());
			fail("row without layout inserted");
		} catch (android.database.SQLException expected) {
		}
	}
}
