/*
 * Panel fragment that reads the route, start place, destination waypoints and layout from its
 * activity's intent. It builds a navigation or dashboard grid board from the layout JSON and
 * returns the view the board hands back through its inflate callback. It then serves as the
 * board's context: it answers route and place queries, forwards speech to the host activity and
 * keeps two animation flags. Lifecycle calls, saved state, HUD mode, speed unit, colour and grid
 * toggles are passed on to the board.
 */
package idv.xunqun.navier.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import idv.xunqun.navier.BaseNavierPanelContext;
import idv.xunqun.navier.R;
import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.content.Latlng;
import idv.xunqun.navier.content.Place;
import idv.xunqun.navier.v2.content.DirectionRoute;
import idv.xunqun.navier.v2.content.Layout;
import idv.xunqun.navier.v2.parts.DashGridBoard;
import idv.xunqun.navier.v2.parts.GridBoard;
import idv.xunqun.navier.v2.parts.NavigationGridBoard;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panel of RunTimeActivity: builds the board of the layout it is given
 * and is the board's panel context.
 */
public class RuntimePanelFragment extends Fragment implements BaseNavierPanelContext {

	public static final String EXTRA_LAYOUT = "layout";
	public static final String EXTRA_PLACE_DISTINATION = "dest";
	public static final String EXTRA_PLACE_FROM = "curr";
	public static final String EXTRA_ROUTE = "route";

	/**
	 * COLORS and COLOR_ICONS run parallel to the color_prompt string array: entry i of each is the
	 * same colour, and onColorChange indexes all three by position, so order and length must
	 * match.
	 */
	private static final int[] COLORS = { Color.CYAN, Color.LTGRAY, Color.WHITE, Color.YELLOW, Color.GREEN,
			Color.BLUE, Color.rgb(255, 69, 0)/* orangered */, Color.rgb(135, 206, 235)/* skyblue */ };
	private static final int[] COLOR_ICONS = { R.drawable.color_cyan, R.drawable.color_lightgray,
			R.drawable.color_white, R.drawable.color_yellow, R.drawable.color_green, R.drawable.color_blue,
			R.drawable.color_orangered, R.drawable.color_skyblue };

	public interface RtPanelFragmentHandler {
		public void doTTS(String string);
	}

	public GridBoard _gridBoard;
	private RtPanelFragmentHandler _handler;
	private Place _destination, _current;
	private String _raw_route;
	private View _panelView;

	// used in thread sync
	private boolean _endAnim = false;
	private boolean _stopAnim = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement RtPanelFragmentHandler, or this cast throws
		// ClassCastException on attach.
		_handler = (RtPanelFragmentHandler) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cleared on each view creation, because onDestroyView sets it true.
		setIsEndAnimation(false);
		Intent it = getActivity().getIntent();
		_raw_route = it.getStringExtra(EXTRA_ROUTE);
		if (it.hasExtra(EXTRA_PLACE_FROM)) {
			Latlng curr = (Latlng) it.getSerializableExtra(EXTRA_PLACE_FROM);
			// The start place takes the Latlng's name and coordinates; its second field is left
			// empty.
			_current = new Place(curr.getName(), "");
			_current.latitude = curr.getLat();
			_current.longitude = curr.getLng();
		}
		// waypoints [{"lat":..,"lng":..}]: the destination is the last one
		try {
			if (it.hasExtra(EXTRA_PLACE_DISTINATION)) {
				JSONArray dest = new JSONArray(it.getStringExtra(EXTRA_PLACE_DISTINATION));
				// For an empty array, index -1 throws JSONException, which is caught below; a
				// parse error likewise leaves the destination unset.
				JSONObject last = dest.getJSONObject(dest.length() - 1);
				_destination = new Place();
				_destination.latitude = last.getDouble("lat");
				_destination.longitude = last.getDouble("lng");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// The layout JSON must hold layout.type: the navigation type builds a
			// NavigationGridBoard, and any other value builds a DashGridBoard.
			JSONObject layout = new JSONObject(((LayoutItem) it.getSerializableExtra(EXTRA_LAYOUT)).LAYOUT_JSONSTR);
			GridBoard.GridBoardHandler handler = new GridBoard.GridBoardHandler() {
				@Override
				public void onLayoutInflate(View g) {
					// The view returned below is whatever the board has passed here by the time
					// its constructor returns; if nothing is passed, the fragment returns null.
					_panelView = g;
				}
			};
			if (layout.getJSONObject("layout").getInt("type") == Layout.TYPE_NAVIGATION) {
				_gridBoard = new NavigationGridBoard(getActivity(), this, layout, handler);
			} else {
				_gridBoard = new DashGridBoard(getActivity(), this, layout, handler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (savedInstanceState != null) {
			// Restores board state written by onSaveInstanceState through saveInstance.
			_gridBoard.restoreInstance(savedInstanceState);
		}
		return _panelView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stop flag is cleared on resume and set on pause, next to the board's own resume and
		// pause; the end flag is set only when the view is destroyed.
		setIsStopAnimation(false);
		_gridBoard.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		setIsStopAnimation(true);
		_gridBoard.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		_gridBoard.saveInstance(outState);
	}

	@Override
	public void onDestroyView() {
		// Set before super, so the flag is already up while the view is torn down.
		setIsEndAnimation(true);
		super.onDestroyView();
	}

	/** HUD mode on or off */
	public void onModeSwitch() {
		// Switches to whichever of normal and HUD mode the board's layout is not in now.
		_gridBoard.modeSwitch((_gridBoard._layout._mode == Layout.MODE_NORMAL) ? Layout.MODE_HUD : Layout.MODE_NORMAL);
	}

	/** km/h or mph */
	public void onSpeedUnitChange() {
		// Unit codes 1 and 2 alternate; any value other than 1 switches to 1.
		_gridBoard.onSpeedUnitChangeHandler((_gridBoard.GLOBAL_SPEEDUNIT == 1) ? 2 : 1);
	}

	public void onColorChange() {
		String[] colors = getResources().getStringArray(R.array.color_prompt);
		ArrayList<HashMap<String, Object>> colorList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < colors.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", colors[i]);
			map.put("type", COLOR_ICONS[i]);
			colorList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), colorList, R.layout.color_list_item,
				new String[] { "name", "type" }, new int[] { R.id.colorname, R.id.colortype });

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.navierpanel_color));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The static colour is set as well as telling this board, so the choice is shared
				// through the class and not kept only in this board.
				GridBoard.GLOBAL_COLOR = COLORS[which];
				_gridBoard.onGlobalColorChange(COLORS[which]);
			}
		});
		builder.create().show();
	}

	public void onTogleGrid() {
		// Only flips the flag; no redraw is asked for here.
		_gridBoard._showGrid = !_gridBoard._showGrid;
	}

	@Override
	public String getRowRoute() {
		return _raw_route;
	}

	@Override
	public Place getCurrPlace() {
		return _current;
	}

	@Override
	public Place getDestPlace() {
		return _destination;
	}

	@Override
	public DirectionRoute getDirectionPlan() {
		// No parsed plan is offered; the route reaches the board as the raw intent string from
		// getRowRoute.
		return null;
	}

	@Override
	public void doTTS(String tts) {
		_handler.doTTS(tts);
	}

	public boolean getIsEndAnimation() {
		return _endAnim;
	}

	public void setIsEndAnimation(boolean value) {
		_endAnim = value;
	}

	public boolean getIsStopAnimation() {
		return _stopAnim;
	}

	public void setIsStopAnimation(boolean value) {
		_stopAnim = value;
	}
}
