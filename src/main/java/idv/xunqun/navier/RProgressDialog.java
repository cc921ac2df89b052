/*
 * Progress dialog subclass that only hands its context to ProgressDialog.
 */
package idv.xunqun.navier;

import android.app.ProgressDialog;
import android.content.Context;

public class RProgressDialog extends ProgressDialog {

	public RProgressDialog(Context context) {
		super(context);
	}

}
