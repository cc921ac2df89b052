/*
 * Reads a saved layout into a preview description: the layout name, plus a Partnail with the part
 * name and x/y pin for each entry of the parts array. A missing key throws JSONException, which
 * stops parsing; the constructor prints the exception and keeps the parts read so far.
 */
package idv.xunqun.navier.parts;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import idv.xunqun.navier.content.Layout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewGridBoard extends View {
	public Context _context;
	public Layout _layout;

	private ArrayList<Partnail> _parts = new ArrayList<PreviewGridBoard.Partnail>();
	private String _name;
	private RelativeLayout rl;

	public PreviewGridBoard(Context context, JSONObject layoutJson) {
		super(context);
		_context = context;
		try {
			initLayout(layoutJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initLayout(JSONObject s) throws JSONException {
		_name = s.getJSONObject("layout").getString("name");

		JSONArray list = s.getJSONArray("parts");
		for (int i = 0; i < list.length(); i++) {
			// Each element must be an object with a string "part" and a "pin" object holding
			// integer x and y.
			JSONObject part = (JSONObject) list.get(i);
			Partnail nail = new Partnail();
			nail.PART = part.getString("part");
			
			nail.PIN_X = part.getJSONObject("pin").getInt("x");
			nail.PIN_Y = part.getJSONObject("pin").getInt("y");
			_parts.add(nail);
		}
	}

	public class Partnail {
		public String PART;
		public int PIN_X;
		public int PIN_Y;
	}

}
