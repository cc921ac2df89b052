/*
 * Shows a planned route's steps as a read-only list titled with the route summary. The
 * two-argument constructor stores the route's original JSON in the fragment arguments.
 * onCreateDialog parses that JSON into a fresh DirectionRoute, so the list can be rebuilt when the
 * fragment is recreated through the empty constructor.
 */
package idv.xunqun.navier.v2.dialog;

import org.json.JSONException;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;

import idv.xunqun.navier.content.DirectionStep;
import idv.xunqun.navier.v2.content.DirectionLeg;
import idv.xunqun.navier.v2.content.DirectionRoute;

import java.util.ArrayList;

/** The route's steps: each instruction with its distance. */
public class IntroListDialog extends DialogFragment {

	private DirectionRoute mRoute;

	public IntroListDialog() {
	}

	public IntroListDialog(Context context, DirectionRoute route) {
		Bundle args = new Bundle();
		args.putString("route", route._oriJsonString);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mRoute = new DirectionRoute();
		try {
			mRoute.setJson(getArguments().getString("route"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<CharSequence> steps = new ArrayList<CharSequence>();
		for (DirectionLeg leg : mRoute._legList) {
			for (DirectionStep step : leg._stepList) {
				// Each row joins the step's HTML instruction and its distance text in brackets,
				// rendered as styled text. Legs and their steps keep route order.
				steps.add(Html.fromHtml(step.html_instructions + " (" + step.distance_text + ")"));
			}
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(mRoute.mSummary)
				.setItems(steps.toArray(new CharSequence[steps.size()]), null)
				.create();
	}
}
