/*
 * Lets the user edit one saved place, whose name and list position arrive as intent extras, and
 * reports the chosen change back to the caller through setResult. The OK button compares the
 * edited text with the original name and reports a rename if they differ. The delete button
 * reports a deletion. Both buttons close the activity with a reply bundle holding the action flags
 * and the same position, so the caller can find the row.
 */
package idv.xunqun.navier.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import idv.xunqun.navier.R;

public class PlaceConfigureActivity extends Activity {
	private Button _btn_ok,_btn_saveasfavor,_btn_delete;
	private EditText _et_name;
	String _placeNameString;
	int _position;
	/**
	 * Accumulates ACTION_* values, which are distinct powers of two so the sum reads as bit flags;
	 * each reply path finishes the activity, so the caller sees 0 for OK with the name unchanged,
	 * 2 for a rename or 1 for a delete.
	 */
	private int _actionSum = 0;
	private Bundle _replyBundle = new Bundle();
	public static final int ACTION_DELETE = 1; 
	public static final int ACTION_RENAME = 2;
	public static final int ACTION_SAVEASFAVOR = 4; 
	public static final String EXTRA_ACTIONSUM = "action_sum";
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_PLACENAME = "placename";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_configure);
		
		//Extract the extra data
		Bundle bundle = getIntent().getExtras();
		_placeNameString = bundle.getString(EXTRA_PLACENAME);
		// The position is not used here; it is only echoed back in every reply.
		_position = bundle.getInt(EXTRA_POSITION);
		
		initViews();
	}

	
	private void initViews(){
		//Views
		_et_name = (EditText) findViewById(R.id.name);
		_et_name.setText(_placeNameString);
		
		_btn_ok = (Button) findViewById(R.id.ok);
		_btn_saveasfavor = (Button) findViewById(R.id.saveasfavor);
		_btn_delete = (Button) findViewById(R.id.delete);
		
		_btn_ok.setOnClickListener(BtnClickListener);
		_btn_delete.setOnClickListener(BtnClickListener);
		_btn_saveasfavor.setOnClickListener(BtnClickListener);
	}
	
	private View.OnClickListener BtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.equals(_btn_ok)){
				//renaming
				if(!_et_name.getText().toString().trim().equals(_placeNameString)){
					_actionSum += ACTION_RENAME;
					//do rename
					_placeNameString = _et_name.getText().toString();
					_replyBundle.putString(EXTRA_PLACENAME, _placeNameString);
				}
				
				// The action sum and position are always sent on OK, even when nothing changed, so
				// the caller can tell a plain confirm (sum 0) from a rename.
				_replyBundle.putInt(EXTRA_ACTIONSUM, _actionSum);
				_replyBundle.putInt(EXTRA_POSITION, _position);
				
				Intent it = new Intent();
				it.putExtras(_replyBundle);
				
				setResult(RESULT_OK, it);
				finish();
			}else if(v.equals(_btn_delete)){
				_actionSum += ACTION_DELETE;
				_replyBundle.putInt(EXTRA_ACTIONSUM, _actionSum);
				_replyBundle.putInt(EXTRA_POSITION, _position);
				
				Intent it = new Intent();
				it.putExtras(_replyBundle);
				
				setResult(RESULT_OK, it);
				finish();
			} else if(v.equals(_btn_saveasfavor)){
			}
		}
	};

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_place_editor, menu);
		return true;
	}

}
