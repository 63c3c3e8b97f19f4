/*
 * Shows an introductory slide show from a bundled HTML page in a WebView and connects it to native
 * screens. load() enables JavaScript, registers a GetStartedAppInterface under the name "Android",
 * and loads the page with the device language as a query parameter. The page then calls back into
 * activityStartLogin, activityStartDemo or activityFinishAndExit. The back key and a cancelled
 * connection screen run JavaScript functions on the page, so both need load() to have run first.
 * The connection screen's result code is passed on to this activity's own caller.
 */
package com.drataro.pellefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.util.Locale;

public class GetStartedActivity extends Activity {


	/**
	 * One request code serves both the menu entry and the page's login call, so onActivityResult
	 * treats them the same way.
	 */
	private static final int activityConnection = 0;

	/**
	 * Set only once the page has finished loading; init() does nothing while it is false.
	 */
	private boolean wvIsReady = false;
	private WebView wv;

	GetStartedAppInterface getStartedAppInterface;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		PelleFenLibrary.defineAppColors(GetStartedActivity.this);
		PelleFenLibrary.setContentViewBarColorsAndTitle(GetStartedActivity.this, R.layout.get_started_webview, "");

		// The action bar exists from Honeycomb on; its icon is replaced with a transparent
		// drawable so no icon is drawn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int color = getResources().getColor(android.R.color.transparent);
			Drawable drawable = new ColorDrawable(color);
			android.app.ActionBar bar = getActionBar();
			bar.setIcon(drawable);
		}

		load();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Of the inflated items, only the fourth and sixth are shown. These indices need main_menu
		// to hold at least seven items, or getItem throws.
		menu.getItem(0).setVisible(false);
		menu.getItem(1).setVisible(false);
		menu.getItem(2).setVisible(false);
		menu.getItem(3).setVisible(true);
		menu.getItem(4).setVisible(false);
		menu.getItem(5).setVisible(true);
		menu.getItem(6).setVisible(false);

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.connection) {
			Intent i = new Intent(this, ConnectionActivity.class);
			startActivityForResult(i, activityConnection);
			return true;
		} else if (itemId == R.id.info) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.version) + " : "
					+ DrataroLibrary.getVersionName(this) + " ("
					+ String.valueOf(DrataroLibrary.getVersionCode(this)) + ")");

			builder.show();
			return true;
		} else {
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not close the activity; it asks the page to step back through
		// android_connector_prev(). Until load() has set both fields, back does nothing.
		if (getStartedAppInterface != null && wv != null) {
			wv.loadUrl("javascript:android_connector_prev()");
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public void load() {

		setContentView(R.layout.get_started_webview);

		wv = (WebView) findViewById(R.id.webview);

		// Clearing cache and history makes each load read the asset page afresh and leaves no
		// earlier page to return to.
		wv.clearCache(true);
		wv.clearHistory();

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setUseWideViewPort(true);


		wv.setWebChromeClient(new WebChromeClient() {

		});

		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url2)
			{
				// onPageFinished can fire for each page load, so init() may run more than once.
				wvIsReady = true;
				Log.i("drataro_amah", " wv onpageFinished");

				init();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url2)
			{
				// Returning false keeps every link inside this WebView instead of handing it to
				// another app.
				return false;
			}
		});

		getStartedAppInterface = new GetStartedAppInterface(this);
		// Registering before loadUrl makes window.Android available to the page's first scripts.
		wv.addJavascriptInterface(getStartedAppInterface, "Android");

		String local_lang = Locale.getDefault().getLanguage();
		Log.i("drataro_amah", "load slideMobileView local_lang = " + local_lang);

		String url;
		url = "modules/startSlides/index.html?lang=" + local_lang;

		url = "file:///android_asset/" + url;

		wv.loadUrl(url);

	}

	public void init() {
		Log.i("drataro_amah", " wv check if wsIsReady and do bou");
		if (wvIsReady) {
			Log.i("drataro_amah", " wv init " );

		}
	}


	public void activityStartLogin() {
		Intent i = new Intent(this, ConnectionActivity.class);
		startActivityForResult(i, activityConnection);
	}

	public void activityStartCreateAccount() {
	}
	public void activityStartDemo() {

		// Starts PelleFenActivity with the boolean extra startDemoCount set to true; this activity
		// stays on the stack below it.
		Intent i = new Intent(this, PelleFenActivity.class);
		i.putExtra("startDemoCount", true);
		startActivity(i);

	}

	public void activityFinishAndExit() {
		// Closes this activity and all activities below it in the task that share its affinity.
		finishAffinity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("drataro_amah", "GetStarted onActivityResult requestCode = " + requestCode);

		// The result code goes to this activity's caller for every request. After a cancelled
		// connection screen the page is told to go to (1,2); any other result closes this
		// activity.
		setResult(resultCode);
		if (requestCode == activityConnection) {
			if (resultCode == RESULT_CANCELED) {
				if (getStartedAppInterface != null && wv != null) {
					wv.loadUrl("javascript:android_connector_go_to(1,2)");
				}
			} else {
				finish();
			}
		}
	}
}
