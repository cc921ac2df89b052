package idv.xunqun.navier.http;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** NavierAccount's check of an account's layouts on the sync server. */
@RunWith(RobolectricTestRunner.class)
public class MylayoutCheckRequesterTest {

	private StandInServer _server;

	@Before
	public void startServer() throws Exception {
		_server = StandInServer.startForApp();
	}

	@After
	public void stopServer() {
		_server.stop();
		System.clearProperty(ServerSetting.PROPERTY);
	}

	@Test
	public void returnsTheLayoutsOfThatAccountOnly() throws Exception {
		JSONObject layout = new JSONObject().put("sync_state", "new").put("id", 1).put("fingerprint", "fp1")
				.put("layout", "{\"layout\":{\"name\":\"Commute\"}}").put("timestamp", "1");
		new PushPanelTask(RuntimeEnvironment.getApplication(), null, "driver@gmail.com").sentMyPanelHttpPost(
				new JSONObject().put("user", "driver@gmail.com").put("mylayouts", new JSONArray().put(layout)).toString());

		JSONArray mine = new JSONObject(new MylayoutCheckRequester("driver@gmail.com",
				RuntimeEnvironment.getApplication()).sentHttpRequest()).getJSONArray("mylayouts");
		assertEquals(1, mine.length());
		assertEquals("fp1", mine.getJSONObject(0).getString("fingerprint"));
		Integer.parseInt(mine.getJSONObject(0).getString("id")); // NavierAccount needs a numeric id
		assertEquals(0, new JSONObject(new MylayoutCheckRequester("other@gmail.com",
				RuntimeEnvironment.getApplication()).sentHttpRequest()).getJSONArray("mylayouts").length());
	}
}
