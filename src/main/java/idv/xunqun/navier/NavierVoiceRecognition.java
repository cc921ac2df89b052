/*
 * Lets the user pick a search keyword by speaking or typing, then hands it to the local-search
 * screen. onCreate reads the caller's coordinates and optional layout from the intent and starts
 * the platform speech recognizer right away. The recognizer's results come back in
 * onActivityResult and fill the list. Tapping a result, pressing the search button or finishing
 * the text field all go through localSearchRequest, which forwards the keyword with the stored
 * coordinates and layout. Location updates run only between onResume and onPause.
 */
package idv.xunqun.navier;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import idv.xunqun.navier.content.LayoutItem;
import idv.xunqun.navier.utils.Utility;

import java.util.ArrayList;

public class NavierVoiceRecognition extends ListActivity {
	public final static String EXTRA_LATITUDE = "latitude";
	public final static String EXTRA_LONGITUDE = "longitude";
	public final static String EXTRA_LAYOUT = "layout";

	/**
	 * onActivityResult checks this code, so only the recognizer's reply fills the list.
	 */
	private final static int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	private LayoutItem _layout = null;
	private ListView _list;
	private Button _button_voice;
	private EditText _editText_search;
	private ImageButton _button_search;
	private double _longitude, _latitude;
	/**
	 * Holds the recognizer's results and backs the list adapter; list positions in onListItemClick
	 * index into it.
	 */
	private ArrayList<String> _matches;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_recognition);
		initViews();
		Intent it = getIntent();
		// If the caller sends no coordinates they stay 0.0, and localSearchRequest forwards that
		// value unchanged.
		_latitude = it.getDoubleExtra(EXTRA_LATITUDE, 0.0);
		_longitude = it.getDoubleExtra(EXTRA_LONGITUDE, 0.0);
		// The layout is optional; without this extra it stays null and localSearchRequest leaves
		// it out.
		if (it.hasExtra(EXTRA_LAYOUT)) {
			_layout = (LayoutItem) it.getSerializableExtra(EXTRA_LAYOUT);
		}
		// Views are set up first because the recognizer's result is shown through _list.
		startVoiceRecognition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utility.requestLocationServiceUpdate(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utility.requestLocationServiceStop(this);
	}

	private void localSearchRequest(String key) {
		Intent it = new Intent(
				"idv.xunqun.navior.LOCALSEARCH");
		// An empty keyword starts nothing, so a blank search does nothing.
		if (!key.equals("")) {
			it.putExtra("keyword", key);
			it.putExtra(EXTRA_LATITUDE, _latitude);
			it.putExtra(EXTRA_LONGITUDE, _longitude);
			if (_layout != null) {
				it.putExtra(EXTRA_LAYOUT, _layout);
			}
			startActivity(it);
		}
	}

	private void startVoiceRecognition() {
		// Intent to start voice recognition(String is the long string used to
		// identify the operation)
		Intent voice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Extra information needed by the API(Just use getClass().getPackage())
		voice.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass()
				.getPackage().getName());
		voice.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition");
		// Specify the free form defines the frame work for voice
		// recognition(default language mod)
		voice.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Maximum number of results to return
		voice.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		// The reply, with up to five candidate phrases, arrives in onActivityResult under this
		// request code.
		startActivityForResult(voice, VOICE_RECOGNITION_REQUEST_CODE);
	}

	private void initViews() {
		_list = getListView();

		_button_voice = (Button) findViewById(R.id.voicebtn);
		_button_voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startVoiceRecognition();
			}
		});
		_button_search = (ImageButton) findViewById(R.id.searchbtn);
		// The text field is looked up only after this; it still works because the listener reads
		// _editText_search when clicked, not when it is set.
		_button_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				localSearchRequest(_editText_search.getText().toString());
			}
		});
		_editText_search = (EditText) findViewById(R.id.editText_search);
		_editText_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int id,
							KeyEvent event) {
						// IME_NULL covers the Enter key on a hardware keyboard. Returning false
						// leaves the editor's default handling in place.
						if (id == EditorInfo.IME_NULL
								|| id == EditorInfo.IME_ACTION_DONE) {
							Intent it = new Intent(
									"idv.xunqun.navior.LOCALSEARCH");
							localSearchRequest(_editText_search.getText().toString());
						}
						return false;
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If Voice recognition is successful then it returns RESULT_OK
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
			// If the user cancels or recognition fails, the list keeps what it showed before.
			if (resultCode == RESULT_OK) {
				_matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				_list.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, _matches));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent it = new Intent("idv.xunqun.navior.LOCALSEARCH");
		// An empty phrase is skipped here, just as localSearchRequest would skip it.
		if (!_matches.get(position).equals("")) {
			localSearchRequest(_matches.get(position));
		}
	}
}
