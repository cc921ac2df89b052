/*
 * Plain holder for one layout's settings: a display mode, a name, a type and the list of Parts it
 * shows. The string constants give the JSON key names for these values, and the defaults are
 * normal mode, navigation type and an empty parts list.
 */
package idv.xunqun.navier.v2.content;

import idv.xunqun.navier.v2.parts.Parts;

import java.util.ArrayList;

public class Layout {
	public static final String JSON_ROOT = "layout";
	public static final String JSON_NAME = "name";
	public static final String JSON_MODE = "mode";
	public static final String JSON_TYPE = "type";
	public static final String JSON_PARTS = "parts";
	public static final String JSON_PARTS_PART = "part";
	public static final String JSON_PARTS_PIN = "pin";

	// Display mode
	public static final int MODE_NORMAL = 1;
	/**
	 * MODE_NORMAL and MODE_HUD are the accepted values of _mode.
	 */
	public static final int MODE_HUD = 2;

	/**
	 * TYPE_DASHBOARD and TYPE_NAVIGATION are the accepted values of _type.
	 */
	public static final int TYPE_DASHBOARD = 1;
	public static final int TYPE_NAVIGATION = 2;

	/* Members */
	public int _mode = MODE_NORMAL; 
	public String _name = "Default Layout";
	public int _type = TYPE_NAVIGATION;
	public ArrayList<Parts> _parts_list = new ArrayList<Parts>();
}
