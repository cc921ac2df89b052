/*
 * Drives the voice-search activity end to end: it is launched with a latitude and longitude, must
 * at once ask the speech recogniser for a result, lists the returned matches, and turns a tapped
 * match into a local-search intent carrying that keyword and the same coordinates.
 */
package idv.xunqun.navier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Voice search: the recogniser's matches are listed; a match tapped starts the local search. */
@RunWith(RobolectricTestRunner.class)
public class NavierVoiceRecognitionTest {

	@Test
	public void tappedMatchStartsLocalSearchAroundTheGivenPoint() {
		Intent it = new Intent("idv.xunqun.navior.NAVVOICERECOGNITION");
		it.putExtra("latitude", 25.03);
		it.putExtra("longitude", 121.56);
		NavierVoiceRecognition a = Robolectric.buildActivity(NavierVoiceRecognition.class, it).setup().get();
		ShadowActivity sa = shadowOf(a);
		// setup() runs the activity through creation and resume, and by then it must have started
		// the recogniser; this call pops that request.
		ShadowActivity.IntentForResult speech = sa.getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());

		Intent result = new Intent();
		result.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("coffee", "copy")));
		sa.receiveResult(speech.intent, Activity.RESULT_OK, result);
		ListView list = a.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second match, so the keyword expected below is "copy", not "coffee".
		list.performItemClick(null, 1, 1);

		Intent search = sa.getNextStartedActivity();
		assertEquals("idv.xunqun.navior.LOCALSEARCH", search.getAction());
		assertEquals("copy", search.getStringExtra("keyword"));
		assertEquals(25.03, search.getDoubleExtra("latitude", 0), 0);
		assertEquals(121.56, search.getDoubleExtra("longitude", 0), 0);

		// the search button with an empty field starts nothing
		sa.clearNextStartedActivities();
		a.findViewById(R.id.searchbtn).performClick();
		assertNull(sa.getNextStartedActivity());
	}
}
