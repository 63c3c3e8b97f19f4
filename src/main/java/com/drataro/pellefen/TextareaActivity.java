/*
 * Shows a multi-line text field that is filled with the passed value and returns the edited text.
 * The capitalisation mode comes from the "auto_format" extra. The field is read-only when
 * "formIsPreview" is set or "canUpdateItem" is false; in that mode the keyboard and button are
 * hidden and back returns no result. In editable mode the button or back returns the position and
 * text with result code 1.
 */
package com.drataro.pellefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.drataro.pellefen.utilities.PelleFenLibrary;

public class TextareaActivity extends Activity {
	
	private String caption, value, autoFormat;
	private int position;
	private boolean formIsPreview = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		Bundle options = this.getIntent().getExtras();
		caption = options.getString("caption");
		value = options.getString("value");
		// Must be present; unrecognised values keep the layout's input type.
		autoFormat = options.getString("auto_format");
		position = options.getInt("position");
		formIsPreview = options.getBoolean("formIsPreview");
		// A missing "canUpdateItem" reads as false, so the field is read-only.
		if(!options.getBoolean("canUpdateItem")){
			formIsPreview = true;
		}

		PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.textarea, caption);
		EditText editText = (EditText)findViewById(R.id.editText1);
		Button b = (Button)findViewById(R.id.button1);
		((RelativeLayout)findViewById(R.id.mainLayout)).setBackgroundColor(FormActivity.backgroundColor);

		editText.setText(value);
		if(autoFormat.equals("capitalization_sentences")){
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		}else if(autoFormat.equals("capitalization_words")){
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		}else if(autoFormat.equals("capitalization_all")){
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		}
		InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(!formIsPreview){
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}else{
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		b.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View arg0) {
				sendMyData();
				finish();
			}
		});
		// In preview mode the field cannot take focus, so it cannot be edited.
		editText.setFocusable(!formIsPreview);
		editText.setFocusableInTouchMode(!formIsPreview);
		if(formIsPreview){
			b.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// In preview mode back finishes without setting a result.
		if(!formIsPreview){
			sendMyData();
		}
		finish();
	}
	
	public void sendMyData(){    		
        // Hides the keyboard before returning, when a view has focus.
        View view = this.getCurrentFocus();
        if (view != null) {  
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        
        EditText et = (EditText)findViewById(R.id.editText1);
		Intent intent = new Intent();
    	intent.putExtra("position", position);
    	intent.putExtra("value", et.getText().toString());
    	setResult(1, intent);
	}

}
