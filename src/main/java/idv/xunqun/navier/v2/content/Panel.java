package idv.xunqun.navier.v2.content;

import idv.xunqun.navier.content.LayoutItem;

/**
 * A panel of the table "layout", as the Home tab lists it.
 */
public class Panel extends LayoutItem {

	// 1: dashboard, 2: navigation
	public int getType() {
		return LAYOUT_TYPE;
	}
}
