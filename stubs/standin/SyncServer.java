/*
 * Stand-in for Navier HUD's sync server (sync-server.example, sync-service.example,
 * layoutsync.example): /syncplace and /synclayout, written from what SyncManager, SyncPlaceTask,
 * PushPanelTask and PullPanelTask send and parse. It keeps each account's places or layouts (by
 * fingerprint), applies the "new" / "modified" / "killed" changes of a POST (form field "synctable")
 * and answers a POST or a GET ?user=<account> with all it holds for that account:
 * {"myplaces":[...]} or {"mylayouts":[...]}, each item with its fields and the server's "id".
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class SyncServer implements HttpHandler {

	private final String _key; // "myplaces" or "mylayouts"
	private final Map<String, Map<String, JSONObject>> _accounts = new HashMap<String, Map<String, JSONObject>>();
	private int _nextId = 1;
	// the fields every answer item has, as the clients read them with getString: "" where the upload had none
	private static final String[] PLACE_FIELDS = { "place_name", "address", "description", "latitude", "longitude",
			"isfavorite", "timestamp" };

	public SyncServer(String key) {
		_key = key;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		byte[] answer;
		int status = 200;
		try {
			String user;
			if ("POST".equals(ex.getRequestMethod())) {
				JSONObject table = new JSONObject(field(read(ex.getRequestBody()), "synctable"));
				user = table.getString("user");
				JSONArray changes = table.optJSONArray(_key);
				for (int i = 0; changes != null && i < changes.length(); i++) {
					apply(account(user), changes.getJSONObject(i));
				}
			} else {
				user = field(ex.getRequestURI().getRawQuery(), "user");
			}
			JSONArray items = new JSONArray();
			for (JSONObject item : account(user).values()) {
				items.put(item);
			}
			answer = new JSONObject().put(_key, items).toString().getBytes("UTF-8");
		} catch (Exception e) {
			status = 400;
			answer = String.valueOf(e).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}

	private Map<String, JSONObject> account(String user) {
		if (user == null) {
			throw new IllegalArgumentException("no user");
		}
		Map<String, JSONObject> items = _accounts.get(user);
		if (items == null) {
			items = new LinkedHashMap<String, JSONObject>();
			_accounts.put(user, items);
		}
		return items;
	}

	private void apply(Map<String, JSONObject> items, JSONObject change) throws JSONException {
		String state = change.getString("sync_state");
		String fingerprint = change.getString("fingerprint");
		if (state.equals("killed")) {
			items.remove(fingerprint);
		} else if (state.equals("new") || state.equals("modified")) {
			JSONObject old = items.get(fingerprint);
			JSONObject item = new JSONObject();
			for (Iterator<String> k = change.keys(); k.hasNext();) {
				String name = k.next();
				if (!name.equals("sync_state")) {
					item.put(name, change.get(name));
				}
			}
			for (String name : _key.equals("myplaces") ? PLACE_FIELDS : new String[0]) {
				if (!item.has(name)) {
					item.put(name, "");
				}
			}
			item.put("id", old != null ? old.getInt("id") : _nextId++);
			items.put(fingerprint, item);
		} else {
			throw new IllegalArgumentException("sync_state " + state);
		}
	}

	/** The value of one field of a form body or query string, URL-decoded. */
	private static String field(String form, String name) throws IOException {
		if (form != null) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}
}
