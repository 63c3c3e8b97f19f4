/*
 * Lets the user change an integer counter for one form entry and returns it to the caller.
 * onCreate reads caption, value and position from the intent extras and colours the views with
 * FormActivity's static colours. The plus and minus buttons parse the displayed text and rewrite
 * it. Both OK and Back call sendMyData, which sets result code 1 with the position and the shown
 * text, and then finish.
 */
package com.drataro.pellefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataro.pellefen.utilities.PelleFenLibrary;

public class CounterActivity extends Activity {
	private String caption ;
	private String value ;
	private int position ;
	private TextView counterValueTv ;

	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() ;
        caption = extras.getString("caption") ;
        value = extras.getString("value") ;
        position = extras.getInt("position") ;

        PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.counter, caption);
        Button buttonOk = (Button) findViewById(R.id.button1) ;
        Button buttonMore = (Button) findViewById(R.id.buttonMore) ;
        Button buttonLess = (Button) findViewById(R.id.buttonLess) ;
        this.counterValueTv = (TextView) findViewById(R.id.counterValue) ;
        // This cast requires the counter's grandparent in the layout to be a RelativeLayout.
        RelativeLayout counterContainer = (RelativeLayout)counterValueTv.getParent().getParent() ;
        counterContainer.setBackgroundColor(FormActivity.backgroundColor) ;

        // A missing or empty value starts the counter at "0".
        if (value==null || value.length()==0) value = "0" ;
        counterValueTv.setText(value) ;
        counterValueTv.setTextColor(FormActivity.textColor) ;
        counterValueTv.setBackgroundColor(FormActivity.backgroundColor) ;
        
        
        buttonMore.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A text that is not an integer, for example the value "1.5" passed in, is left
				// unchanged. Overflow past Integer.MAX_VALUE wraps to negative.
				int value ;
				try {
					value = Integer.valueOf(counterValueTv.getText().toString()) + 1 ;
				} catch (NumberFormatException e) {
					return ;
				}
				counterValueTv.setText(String.valueOf(value)) ;
			}  });
        
        buttonLess.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int value ;
				try {
					// This works like the plus button; Integer.MIN_VALUE minus 1 wraps to
					// Integer.MAX_VALUE.
					value = Integer.valueOf(counterValueTv.getText().toString()) - 1 ;
				} catch (NumberFormatException e) {
					return ;
				}
				counterValueTv.setText(String.valueOf(value)) ;
			}  });
        
        
        buttonOk.setOnClickListener(new View.OnClickListener(){
            @Override
           public void onClick(View v) {
              sendMyData() ;
              CounterActivity.this.finish() ;
           }

        });
        
        
        
	}
	
	/**
	 * Back returns the current value just as OK does, instead of cancelling.
	 */
	@Override
	public void onBackPressed() {
		sendMyData() ;
		CounterActivity.this.finish() ;
	}
	
	/**
	 * position tells the caller which entry the value belongs to; the value is sent as the shown
	 * text, even if it does not parse as an integer.
	 */
	public void sendMyData() {
        String value = counterValueTv.getText().toString() ;
        Intent mIntent = new Intent();
        mIntent.putExtra("position", position);
        mIntent.putExtra("value", value);
        setResult(1, mIntent);

	}
}
