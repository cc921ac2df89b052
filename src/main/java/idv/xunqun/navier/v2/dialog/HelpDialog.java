/*
 * Shows a three-page help carousel inside an alert dialog. onCreateDialog inflates the dialog
 * layout and finds its ViewFlipper, then setFlipers adds three title pages that use a thin font.
 * Each page has a touch listener that feeds touches to one shared GestureDetector, and that
 * detector calls back into this class. Only a horizontal fling changes the page, wrapping around
 * at both ends, while _selected tracks the visible index.
 */
package idv.xunqun.navier.v2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import idv.xunqun.navier.R;

public class HelpDialog extends DialogFragment implements GestureDetector.OnGestureListener {
	/**
	 * Index of the visible page, from 0 to 2, kept in step with the flipper by onFling.
	 */
	private int _selected = 0;
	private ViewFlipper mFlipper;
	private GestureDetector mGestureDetector;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 LayoutInflater inflater = (LayoutInflater) getActivity()
		 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final	View view = inflater.inflate(R.layout.dialog_help, null);
		mFlipper = (ViewFlipper)view.findViewById(R.id.flipper);
		
		
		setFlipers();

		builder.setView(view);

		return builder.create();
	}

	/**
	 * Needs mFlipper to be assigned first, and each call appends three more pages to the flipper.
	 */
	public void setFlipers() {
		Typeface font;
		
		try {
			 font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		} catch (Exception e) { 
			// Falls back to the default typeface if the font asset cannot be loaded, so the titles
			// still show.
			font = Typeface.DEFAULT;
			e.printStackTrace();
		}
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// A single detector serves all three pages, and its callbacks are this class's gesture
		// methods.
		mGestureDetector = new GestureDetector(getActivity(),
				this);
		//FIRST PAGE
		View view = inflater.inflate(R.layout.dialog_help_intro1, null);
		TextView title = (TextView) view.findViewById(R.id.textView1);
		title.setTypeface(font);
		View.OnTouchListener listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The value returned here decides whether the page keeps receiving the rest of the
				// gesture.
				return mGestureDetector.onTouchEvent(event);
			}
		};
		view.setOnTouchListener(listener);
		mFlipper.addView(view);

		//SECOND PAGE
		view = inflater.inflate(R.layout.dialog_help_intro2, null);
		 title = (TextView) view.findViewById(R.id.textView1);
		title.setTypeface(font);
		listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		};
		view.setOnTouchListener(listener);
		mFlipper.addView(view);

		//THIRD PAGE
		view = inflater.inflate(R.layout.dialog_help_intro3, null);
		 title = (TextView) view.findViewById(R.id.textView1);
		title.setTypeface(font);
	
		listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		};
		view.setOnTouchListener(listener);
		mFlipper.addView(view);

	}

	// ///////////////
	// GESTURE
	// ///////////////
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture at the down event, so the later move and up events
		// reach the detector and onFling can fire.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		try {
			// A leftward swipe, where the start X is greater than the end X, advances the page, so
			// from index 2 _selected wraps to 0.
			if (e1.getX() > e2.getX()) {
				// to right
					mFlipper.setInAnimation(getActivity(), R.anim.push_left_in);
					mFlipper.setOutAnimation(getActivity(), R.anim.push_left_out);
					mFlipper.showNext();
					if(_selected +1 >= 3 ){
						_selected= 0;
					}else{
						_selected++;
					}
			} else if (e1.getX() < e2.getX()) {
				// to left
					mFlipper.setInAnimation(getActivity(), R.anim.push_right_in);
					mFlipper.setOutAnimation(getActivity(), R.anim.push_right_out);
					mFlipper.showPrevious();
					// Going back from index 0 wraps _selected to 2, in step with showPrevious.
					if(_selected -1 < 0){
						_selected= 2;
					}else{
						_selected--;
					}
			} else {
				// Equal X positions give no horizontal direction, so the fling is left unhandled.
				return false;
			}

		} catch (Exception e) {
		}
		// Any exception thrown above is caught and ignored, and the fling is still reported as
		// handled.
		return true;
	}
}
