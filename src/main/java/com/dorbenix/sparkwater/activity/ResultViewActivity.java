/*
 * Shows the last experiment's results as a list of element rows with its name, date and mode, and
 * lets the user rename and save it. onCreate reads the experiment from AppData and gives its
 * element array to ResultViewItemAdapter. It also wires the name edit field so that every text
 * change is copied into the testName label. onClick either closes the screen or, on save, writes
 * that label's text back as the experiment's table name, stores it through AppData and returns to
 * MainActivity.
 */
package com.dorbenix.sparkwater.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenix.sparkwater.AppData;
import com.dorbenix.sparkwater.AppDataStrip;
import com.dorbenix.sparkwater.AppSharedBuffer;
import com.dorbenix.sparkwater.R;
import com.dorbenix.sparkwater.models.ElementItem;
import com.dorbenix.sparkwater.models.Experiment;
import com.dorbenix.sparkwater.utils.utils;

public class ResultViewActivity extends AppCompatActivity implements View.OnClickListener{
	ImageView closeButton,saveButton;
	EditText testNameEdit;
	Bitmap editBmp;
	ElementItem[] data;
	ListView list;
	TextView testName,testDate,testMode;
	
	AppDataStrip stripData;
	double[] element_concentration=null;
	
	//////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_view);
		Log.d("ResultViewActivity","Create ResultView");
		
		// The last experiment must already be set in AppData before this screen opens, because
		// getElements is called on it directly.
		final Experiment ex = AppData.getLastExperiment();		
		data = ex.getElements();
		
		stripData = AppSharedBuffer.getStripData(ex.getMode());
		
		editBmp = utils.loadBitmap2(getResources(), R.drawable.edit_icon, 150, 150);

		// The adapter builds every row's chip and dot bitmaps in its constructor from this same
		// element array.
		ResultViewItemAdapter  adapter = new ResultViewItemAdapter(this,
				R.id.list,data);
		list =(ListView) findViewById(R.id.list);
		list.setAdapter(adapter);

		//get EditText field for test name
		testNameEdit = (EditText) findViewById(R.id.testNameEdit);
		testNameEdit.setOnClickListener(this);
		// Copies the edited text into the testName label after every change, because the save
		// button reads the new name from that label and not from the edit field.
		testNameEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				testName.setText(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		testNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event){

				// Only an Enter key event hides the soft keyboard and consumes the action. Editor
				// actions that arrive without a key event (event is null) return false and keep
				// the default handling.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					InputMethodManager imm = (InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
					View view = ResultViewActivity.this.getCurrentFocus();
					//hide virtual keyboard:
					imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_IMPLICIT_ONLY);
					if (view == null) {
						imm.hideSoftInputFromWindow(testNameEdit.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						imm.hideSoftInputFromWindow(view.getWindowToken(),0);
					}
					return true;
				}
				return false;
			}
		});

		//get images: closeButton, saveButton
		closeButton = (ImageView) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(this);
		saveButton = (ImageView) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);

		//test name
		testName = (TextView) findViewById(R.id.testName);
		testName.setOnClickListener(this);

		//test date
		testDate = (TextView)findViewById(R.id.testDate);
		testDate.setOnClickListener(this);

		//test mode
		testMode = (TextView)findViewById(R.id.testMode);
		testMode.setOnClickListener(this);

		// These set the label's starting text, and the text watcher overwrites it only once the
		// user types.
		testName.setText(ex.getTableName());
		testDate.setText(ex.getDate());
		testMode.setText(AppData.lastTestMode.toString());
	}

	//////////////////////////////////////////////////////////////////////////////////
	//save and close
	@Override
	public void onClick(View v) {
		// Taps on the edit field are ignored. The name, date and mode views also register this
		// listener but match no branch, so tapping them does nothing.
		if(v == testNameEdit){
			return;
		}
		else if(v == closeButton){
			this.finish();
		}
		else if(v == saveButton){
			final Experiment ex = AppData.getLastExperiment();
			
			// With no last experiment, the save is skipped and the screen stays open.
			if(ex != null){
				ex.setTableName(testName.getText().toString());
				// The renamed experiment is stored as the last experiment before
				// saveLastExperiment runs, and is then also passed to addNewExperiment.
				AppData.setLastExperiment(ex);
				Log.d("ResultViewActivity","Save Experiment " + ex.getTableName());
				AppData.saveLastExperiment();
				AppData.addNewExperiment(ex);
				
				Log.d("ResultViewActivity","Experiment " + ex.getTableName() + " saved");
				
				finish(); // closes this Activity and returns to main page
				startActivity(new Intent(getApplicationContext(),MainActivity.class));
			}
		}
	}
}
