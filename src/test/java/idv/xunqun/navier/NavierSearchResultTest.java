/*
 * Runs NavierSearchResult against a local server started before each test. Searching "coffee" near
 * a fixed point fills a ViewFlipper with one card per result and adds overlays to the MapView. The
 * test then saves the shown card as a favourite, checks the myplaces and syncstate rows written
 * for it, starts navigation, and searches again through the keyword field. The server and the
 * ServerSetting property are torn down after each test.
 */
package idv.xunqun.navier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.maps.MapView;

import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.http.ServerSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Local search: results as cards and markers; the shown one saved as a favourite or navigated to. */
@RunWith(RobolectricTestRunner.class)
public class NavierSearchResultTest {

	private StandInServer _server;

	@Before
	public void startServer() throws Exception {
		// Started before each test builds its activity.
		_server = StandInServer.startForApp();
	}

	@After
	public void stopServer() {
		_server.stop();
		System.clearProperty(ServerSetting.PROPERTY);
	}

	@Test
	public void resultsShownThenOneSavedAsFavouriteAndNavigated() throws Exception {
		Intent it = new Intent("idv.xunqun.navior.LOCALSEARCH").putExtra("keyword", "coffee")
				.putExtra("latitude", 25.0330).putExtra("longitude", 121.5654);
		final NavierSearchResult a = Robolectric.buildActivity(NavierSearchResult.class, it).setup().get();
		final ViewFlipper cards = (ViewFlipper) a.findViewById(R.id.viewFlipper1);
		// Results arrive asynchronously, so the test polls until the first card exists.
		NavierMapTest.waitUntil(() -> cards.getChildCount() > 0);

		int n = cards.getChildCount();
		TextView first = (TextView) cards.getChildAt(0).findViewById(R.id.title);
		// Cards number themselves index/total, so the first of five reads "1/5".
		assertEquals("1/" + n, ((TextView) cards.getChildAt(0).findViewById(R.id.number)).getText().toString());
		assertTrue(((MapView) a.findViewById(R.id.mapview1)).getOverlays().size() > 0);

		// Saving writes a place row with isfavorite 1 and a "new" sync row; the two are tied by
		// fingerprint, as the query below checks.
		a.findViewById(R.id.btn2_fav).performClick();
		SQLiteDatabase db = new MyDBOpenHelper(a, null).getReadableDatabase();
		Cursor c = db.query("myplaces", new String[] { "place_name", "isfavorite" }, null, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(first.getText().toString(), c.getString(0));
		assertEquals(1, c.getInt(1));
		c.close();
		c = db.query("syncstate", new String[] { "sync_state", "fingerprint" }, null, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("new", c.getString(0));
		String fingerprint = c.getString(1);
		c.close();
		// the place row carries the fingerprint its sync row names
		c = db.query("myplaces", new String[] { "place_name" }, "fingerprint=?", new String[] { fingerprint }, null, null, null);
		assertEquals(1, c.getCount());
		c.close();

		// Navigation hands the shown place as "dest" and the search origin as "curr" to
		// CusDialog_DesInfo.
		a.findViewById(R.id.btn2_nav).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CusDialog_DesInfo.class.getName(), next.getComponent().getClassName());
		assertEquals(first.getText().toString(), ((Place) next.getSerializableExtra("dest")).name);
		assertEquals(25.0330, ((Place) next.getSerializableExtra("curr")).latitude, 1E-9);

		// an empty keyword searches nothing and keeps the results
		EditText keyword = (EditText) a.findViewById(R.id.keyword);
		keyword.setText("");
		a.findViewById(R.id.btn2_search).performClick();
		// The card count is unchanged because no search ran.
		assertEquals(n, cards.getChildCount());

		// after flipping to the second result, a new search starts from its first result
		a.findViewById(R.id.btn_toright).performClick();
		keyword.setText("gas");
		a.findViewById(R.id.btn2_search).performClick();
		NavierMapTest.waitUntil(() -> cards.getChildCount() > 0);
		String shown = ((TextView) cards.getChildAt(0).findViewById(R.id.title)).getText().toString();
		a.findViewById(R.id.btn2_fav).performClick();
		// The newest place row by _ID must be the first card of the new search, which shows the
		// shown index was reset.
		c = db.query("myplaces", new String[] { "place_name" }, null, null, null, null, "_ID DESC");
		assertTrue(c.moveToFirst());
		assertEquals(shown, c.getString(0));
		c.close();
	}
}
