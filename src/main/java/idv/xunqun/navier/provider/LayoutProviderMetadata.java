/*
 * Holds the constants the provider relies on: its authority, the content URI, the MIME types
 * returned by getType, and the table and column names used in its SQL.
 */
package idv.xunqun.navier.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class LayoutProviderMetadata {
    public static final String AUTHORITY = "idv.navier.provider.layoutprovider";
    public static final String DATABASE_NAME = "navier.db";
    public static final int DATABASE_VERSION = 1;
    public static final String LAYOUT_TABLE_NAME = "layout";

    public static final class LayoutTableMetadata implements BaseColumns {
        /**
         * A private constructor keeps this a holder of constants only.
         */
        private LayoutTableMetadata() {}

        public static final String TABLE_NAME = "layout";
        public static final String CONTENT_TYPE = "vnd.navier.cursor.dir/vnd.navier.layout";
        public static final String CONTENT_ITEM_TYPE = "vnd.navier.cursor.item/vnd.navier.layout";
        /**
         * The "layouts" path matches the collection pattern the provider registers, and insert
         * appends new row ids to this URI.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/layouts");

        public static final String DEFAULT_SORT_ORDER = "fingerprint DESC";

        public static final String LAYOUT_ID = "_ID";
        public static final String LAYOUT_LAYOUT = "layout";
        public static final String LAYOUT_FINGERPRINT = "fingerprint";
        public static final String LAYOUT_TIMESTAMP = "timestamp";
    }
}
