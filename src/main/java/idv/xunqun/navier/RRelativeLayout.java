package idv.xunqun.navier;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The panel's layout in HUD mode: drawn mirrored top to bottom, so that it
 * reads right when reflected in the windshield.
 */
public class RRelativeLayout extends RelativeLayout {

	public RRelativeLayout(Context context) {
		super(context);
		setScaleY(-1);
	}
}
