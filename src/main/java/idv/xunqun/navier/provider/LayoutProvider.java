/*
 * Exposes the layout table through Android's content provider interface, for the collection URI
 * "layouts" and the single-row URI "layouts/#". Each operation first matches the URI with the
 * static matcher and throws IllegalArgumentException for anything else. It then works on the
 * database from the helper created in onCreate. Single-row forms take the numeric id from the path
 * and AND it with any caller selection. Delete, insert and update notify the resolver, so cursors
 * tied to a URI in query can reload.
 */
package idv.xunqun.navier.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import idv.xunqun.navier.MyDBOpenHelper;
import idv.xunqun.navier.provider.LayoutProviderMetadata.LayoutTableMetadata;

import java.util.HashMap;

public class LayoutProvider extends ContentProvider {
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		//remove the records match the condition
		 SQLiteDatabase db = _openHelper.getWritableDatabase();
		 int count;
		 switch(_uriMatcher.match(uri)) {
		 	case INCOMING_LAYOUT_COLLECTION_URI_INDICATOR:
		 		count = db.delete(
		 				LayoutTableMetadata.TABLE_NAME,
		 				selection,
		 				selectionArgs
		 				);
		 		break;
		 	case INCOMING_SINGLE_LAYOUT_URI_INDICATOR:
		 		// "layouts/#" matches only digits, so segment 0 is "layouts" and segment 1 is the
		 		// numeric id.
		 		String rowId = uri.getPathSegments().get(1);
		 		// The caller's selection is wrapped in parentheses so an OR inside it stays bound
		 		// to the id; for id 5 and "a=1 OR b=2" the clause becomes "_ID=5 AND (a=1 OR
		 		// b=2)".
		 		count = db.delete(
		                 LayoutTableMetadata.TABLE_NAME,
		                 LayoutTableMetadata.LAYOUT_ID + "=" + rowId
		                 + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
		                 selectionArgs);
		 		break;
		 	default:
		 		throw new IllegalArgumentException("Unknow URI " + uri);
		 }
		 
		 // Observers are notified even when nothing matched and count is 0.
		 getContext().getContentResolver().notifyChange(uri, null);
		 return count;
	}

	@Override
	public String getType(Uri uri) {
		String result;
		// The collection URI maps to the directory type and the single-row URI to the item type.
		switch (_uriMatcher.match(uri)) {
        case INCOMING_LAYOUT_COLLECTION_URI_INDICATOR:
            result = LayoutTableMetadata.CONTENT_TYPE;
            break;
        case INCOMING_SINGLE_LAYOUT_URI_INDICATOR:
        	result = LayoutTableMetadata.CONTENT_ITEM_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknow URI " + uri);
        }
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the collection URI is accepted, because the database assigns the new id.
		if (_uriMatcher.match(uri) != INCOMING_LAYOUT_COLLECTION_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknow URI " + uri);
		}

		// One time value serves both defaults, so a row missing both columns gets equal
		// fingerprint and timestamp.
		Long now = Long.valueOf(System.currentTimeMillis());

        // Make sure that the fields are all set
        if (values.containsKey(LayoutTableMetadata.LAYOUT_LAYOUT) == false) {
        	throw new SQLException("No LAYOUT_LAYOUT parameter.");
        }

        if (values.containsKey(LayoutTableMetadata.LAYOUT_FINGERPRINT) == false) {
            values.put(LayoutTableMetadata.LAYOUT_FINGERPRINT, now);
        }

        if (values.containsKey(LayoutTableMetadata.LAYOUT_TIMESTAMP) == false) {
            values.put(LayoutTableMetadata.LAYOUT_TIMESTAMP, now);
        }

        SQLiteDatabase db = _openHelper.getWritableDatabase();
        long rowId = db.insert(LayoutTableMetadata.TABLE_NAME, null, values);

        // If the insert succeeded, the rowId exists.
        if (rowId > 0) {
            // For row id 7 this yields CONTENT_URI + "/7", which the matcher maps back to the
            // single-row indicator.
            Uri layoutUri = ContentUris.withAppendedId(LayoutTableMetadata.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(layoutUri, null);
            return layoutUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// The helper is kept for the provider's lifetime; each operation asks it for a readable or
		// writable database.
		_openHelper = new MyDBOpenHelper(getContext(), null);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (_uriMatcher.match(uri)) {
		case INCOMING_LAYOUT_COLLECTION_URI_INDICATOR:
			qb.setTables(LayoutTableMetadata.TABLE_NAME);
			// The builder checks requested columns against this map, so only the four mapped names
			// can be projected.
			qb.setProjectionMap(layoutsProjectionMap);
			break;
		case INCOMING_SINGLE_LAYOUT_URI_INDICATOR:
			qb.setTables(LayoutTableMetadata.TABLE_NAME);
			qb.setProjectionMap(layoutsProjectionMap);
			// The builder ANDs this id condition with the caller's selection when it builds the
			// query.
			qb.appendWhere(LayoutTableMetadata.LAYOUT_ID + "="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknow URI " + uri);
		}

		if (TextUtils.isEmpty(sortOrder)) {
		}

		SQLiteDatabase db = _openHelper.getReadableDatabase();

		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null,
				sortOrder
		);

		// forces the query to run before the cursor is handed out
		c.getCount();

		// Ties the cursor to the request URI, so notifyChange calls from the write methods on that
		// URI reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		int count;
		switch (_uriMatcher.match(uri)) {
		case INCOMING_LAYOUT_COLLECTION_URI_INDICATOR:
			count = db.update(LayoutTableMetadata.TABLE_NAME, values,
					selection, selectionArgs);
			break;
		case INCOMING_SINGLE_LAYOUT_URI_INDICATOR:
			String rowId = uri.getPathSegments().get(1);
			count = db.update(LayoutTableMetadata.TABLE_NAME, values,
					LayoutTableMetadata.LAYOUT_FINGERPRINT + "=" + rowId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknow URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Codes returned by the matcher; a URI matching neither pattern yields NO_MATCH and reaches
	 * the default branches.
	 */
	private static final int INCOMING_LAYOUT_COLLECTION_URI_INDICATOR = 1;
	private static final int INCOMING_SINGLE_LAYOUT_URI_INDICATOR = 2;

	/**
	 * Each public column name maps to itself, so the map only limits which columns can be
	 * requested.
	 */
	private static HashMap<String, String> layoutsProjectionMap;
	private static final UriMatcher _uriMatcher;

	static {
		layoutsProjectionMap = new HashMap<String, String>();
		layoutsProjectionMap.put(LayoutTableMetadata.LAYOUT_ID,
				LayoutTableMetadata.LAYOUT_ID);
		layoutsProjectionMap.put(LayoutTableMetadata.LAYOUT_LAYOUT,
				LayoutTableMetadata.LAYOUT_LAYOUT);
		layoutsProjectionMap.put(LayoutTableMetadata.LAYOUT_FINGERPRINT,
				LayoutTableMetadata.LAYOUT_FINGERPRINT);
		layoutsProjectionMap.put(LayoutTableMetadata.LAYOUT_TIMESTAMP,
				LayoutTableMetadata.LAYOUT_TIMESTAMP);

		// NO_MATCH as the root code makes unregistered URIs return -1 from match.
		_uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		_uriMatcher.addURI(LayoutProviderMetadata.AUTHORITY,
				"layouts",
				INCOMING_LAYOUT_COLLECTION_URI_INDICATOR);
		_uriMatcher.addURI(LayoutProviderMetadata.AUTHORITY,
				"layouts/#",
				INCOMING_SINGLE_LAYOUT_URI_INDICATOR);
	}

	/**
	 * Null until onCreate runs; every operation uses it.
	 */
	private MyDBOpenHelper _openHelper;
}
