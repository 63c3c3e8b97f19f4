/*
 * Displays one photo at a time from a semicolon-separated list of file paths given in the
 * "img_path" extra, starting at "current_position". Each photo is wrapped in a small HTML page and
 * loaded into a WebView with pinch zoom. The previous and next arrows change currentPosition and
 * call refresh(), which reloads the image and recomputes the counter and which arrows and bar are
 * shown. Colours come from shared preferences: the theme for the text and sectionColor for the
 * bar.
 */
package com.drataro.pellefen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.io.File;

public class ImageZoomActivity extends Activity{

	private static final String LOG_TAG = "ImageZoomActivity";
	private String imgPath;
	private WebView wv;
	private TextView NavigationInfos;
	private TextView nextBtn;
	private TextView prevBtn;
	private LinearLayout navigationBar;
	private int currentPosition;
	private String [] photosMultipleValues;
	private int nbPhotos = 0;
	private SharedPreferences sp;
	private ScaleGestureDetector SGD;
	Typeface fontAwesome ;
	private TextView navigationInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = DrataroLibrary.getSharedPreferences(getApplicationContext());

		setContentView(R.layout.image_zoom_webview);
		wv = (WebView)findViewById(R.id.webview);

		NavigationInfos = (TextView) findViewById(R.id.Navigation_infos);
		nextBtn = (TextView) findViewById(R.id.next_btn);
		prevBtn = (TextView) findViewById(R.id.prev_btn);

		NavigationInfos.setTextColor(PelleFenLibrary.getBestContrastColor(getApplicationContext(), sp.getString("theme", "green")));
		nextBtn.setTextColor(PelleFenLibrary.getBestContrastColor(getApplicationContext(), sp.getString("theme", "green")));
		prevBtn.setTextColor(PelleFenLibrary.getBestContrastColor(getApplicationContext(), sp.getString("theme", "green")));

		navigationBar = (LinearLayout) findViewById(R.id.navigation_bar);

		// sectionColor is stored as a long; the cast keeps its low 32 bits as an ARGB int,
		// defaulting to opaque black. Alpha 200 of 255 lets the image show faintly through the
		// bar.
		int color = (int)sp.getLong("sectionColor", 0xFF000000);
		navigationBar.setBackgroundColor(color);
		navigationBar.getBackground().setAlpha(200);

		fontAwesome = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		// Arrow glyphs are looked up by resource name; when a resource is absent getIdentifier
		// returns 0 and that button keeps its layout text and typeface.
		int fa_angle_left = getResources().getIdentifier("fa_angle_left", "string", getPackageName());
		int fa_angle_right = getResources().getIdentifier("fa_angle_right", "string", getPackageName());

		if(fa_angle_left != 0){
			prevBtn.setTypeface(fontAwesome);
			prevBtn.setText(this.getString(fa_angle_left));

		}
		if(fa_angle_right != 0){
			nextBtn.setTypeface(fontAwesome);
			nextBtn.setText(this.getString(fa_angle_right));
		}

		Intent intent = getIntent();
		imgPath = intent.getStringExtra("img_path");
		currentPosition = intent.getIntExtra("current_position", 0);

		// JavaScript is off because the page holds only an img tag. Built-in zoom enables pinch
		// gestures, while hidden zoom controls keep buttons off the image. Wide viewport and
		// overview mode are off so width:100% matches the screen width.
		wv.getSettings().setJavaScriptEnabled(false);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setDisplayZoomControls(false);
		wv.getSettings().setLoadWithOverviewMode(false);
		wv.getSettings().setUseWideViewPort(false);

		// For "/a.jpg;/b.jpg" this gives two entries and nbPhotos 2. Trailing empty pieces are
		// dropped by split, so a trailing semicolon adds no photo.
		photosMultipleValues = imgPath.split(";");
		nbPhotos = photosMultipleValues.length;

		nextBtn.setOnClickListener(new OnNavigationBtnCliskListener(true));

		prevBtn.setOnClickListener(new OnNavigationBtnCliskListener(false));

		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isDestroyed();

	}
	//show imageZoom image in webview
	public void refresh (){

		String photoPath = "";
		String htmlString = "";

		// A current_position past the end skips loading, yet the counter still shows it. A missing
		// file only logs a warning and leaves the previous image on screen.
		if(photosMultipleValues.length > currentPosition) {

			photoPath = photosMultipleValues[currentPosition];

			if (new File(photoPath).exists()) {
				htmlString = "<html><head><style type='text/css'> body{margin:0;padding:0}</style></head><body><img style='width:100%;height:auto' src='file://" + photoPath + "' /></body></html>";


				wv.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", null);
			}else {
				Log.w(LOG_TAG," file not found ");
			}

		}

		// For position 1 of 3 the counter shows "2 / 3" and both arrows are visible; at position 2
		// the next arrow is hidden.
		NavigationInfos.setText((currentPosition + 1)+" / "+ nbPhotos);

		if (currentPosition != nbPhotos-1 && nbPhotos !=0 && nbPhotos !=1 ){
			nextBtn.setVisibility(View.VISIBLE);
		}else{
			nextBtn.setVisibility(View.INVISIBLE);
		}
		if (currentPosition != 0 && nbPhotos !=0 && nbPhotos !=1 ){
			prevBtn.setVisibility(View.VISIBLE);
		}else{
			prevBtn.setVisibility(View.INVISIBLE);
		}
		// With zero or one photo the whole bar is hidden. It is never shown again, since nbPhotos
		// does not change after onCreate.
		if (nbPhotos <= 1){
			navigationBar.setVisibility(View.INVISIBLE);
		}

	}
	//moves to the next or previous image
	public class OnNavigationBtnCliskListener implements  View.OnClickListener{

		boolean isNext = false;
		public OnNavigationBtnCliskListener(boolean isNext) {
			this.isNext = isNext;
		}

		@Override
		public void onClick(View v) {

			// These bounds keep currentPosition within 0 to nbPhotos - 1 even if a hidden arrow
			// receives a click.
			if (isNext == true && currentPosition < nbPhotos - 1){
				currentPosition++;
				refresh();
			}else if (isNext == false && currentPosition > 0){
				currentPosition--;
				refresh();
			}
		}
	}


	public void next() {

	}


	public void previous() {

	}
}
