/*
 * Lets the user view and change stored display and workflow options, and re-download form
 * definitions. onCreate loads every option from shared preferences into fields, applies the stored
 * colors, and fills the checkboxes and the theme spinner from those fields. The save handler
 * writes the widget states back and closes the screen. The refresh handler downloads forms on a
 * worker thread behind a progress dialog, guarded by a download flag on ServiceSingleton, and on
 * success clicks save itself, so refreshing also saves the current choices.
 */
package com.drataro.pellefen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.pellefen.utilities.DataSpinner;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.ServiceSingleton;

public class OptionsActivity extends Activity {

	protected PelleFenApplication app;

	/**
	 * Widgets are bound in onCreate and read again only by the save handler, so they hold what the
	 * user has changed since loading.
	 */
	private CheckBox checkConfirmTransfer;
	private CheckBox checkSeveralElementsPerLine;
	private CheckBox checkBackToMain;
	private CheckBox checkBackToReception;
	private CheckBox checkAutoRefresh;
	private CheckBox checktoDoAfterDraftDoneOptionEnabled;
	private Spinner selectTheme;

	private int textColor;
	private int backgroundColor;
	private boolean confirmTransfer;
	private boolean backToMain;
	private boolean backToReception;
	private boolean autoRefresh;
	private boolean severalElementsPerLineAllowed;
	private boolean toDoAfterDraftDoneOptionEnabled;

	private SharedPreferences settings;

	/**
	 * Stored as longs but cast to int here; passed as strings to the form download.
	 */
	private int customerId;
	private int userId;
	private String displayLogo;
	private String theme;
	private boolean forceStyle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (PelleFenApplication) getApplication();

		PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.options, this.getString(R.string.format));
		final Button saveOptions = (Button) findViewById(R.id.submit_options);

		settings = DrataroLibrary.getSharedPreferences(this);
		customerId = (int) settings.getLong("customerId", 0);
		userId = (int) settings.getLong("userId", 0);
		confirmTransfer = settings.getBoolean("confirmTransfer", true);
		backToMain = settings.getBoolean("backToMain", false);
		backToReception = settings.getBoolean("backToReception", false);
		autoRefresh = settings.getBoolean("autoRefresh", true);
		severalElementsPerLineAllowed = settings.getBoolean("severalElementsPerLineAllowed", false);
		// Both colors are stored as longs and cast to int before use.
		backgroundColor = (int) settings.getLong("backgroundColor", -1);
		textColor = (int) settings.getLong("textColor", -16777216);
		// A stored text color of -1 is replaced by the same default used when nothing is stored.
		if (textColor == -1)
			textColor = -16777216;
		displayLogo = settings.getString("displayLogo", "N");
		// With no stored theme, the default depends on the brand name string: "green" for DRATARO,
		// "blue" otherwise.
		theme = settings.getString("theme", this.getString(R.string.brandName).equals("DRATARO") ? "green" : "blue");
		forceStyle = settings.getBoolean("forceStyle", false);
		toDoAfterDraftDoneOptionEnabled = settings.getBoolean("toDoAfterDraftDoneOptionEnabled", false);

		LinearLayout main_layout = (LinearLayout) findViewById(R.id.main_layout);
		main_layout.setBackgroundColor(backgroundColor);

		setTextViewTextColor(R.id.ask_confirm_transfer);
		setTextViewTextColor(R.id.textBackToMain);
		setTextViewTextColor(R.id.textBackToReception);
		setTextViewTextColor(R.id.textAutoRefresh);
		setTextViewTextColor(R.id.textSeveralElementsPerLine);
		setTextViewTextColor(R.id.textTheme);

		checkConfirmTransfer = (CheckBox) findViewById(R.id.confirm_transfer);
		checkConfirmTransfer.setChecked(confirmTransfer);

		checkBackToMain = (CheckBox) findViewById(R.id.checkBackToMain);
		checkBackToMain.setChecked(backToMain);

		checkBackToReception = (CheckBox) findViewById(R.id.checkBackToReception);
		checkBackToReception.setChecked(backToReception);

		checkAutoRefresh = (CheckBox) findViewById(R.id.checkAutoRefresh);
		checkAutoRefresh.setChecked(autoRefresh);

		checkSeveralElementsPerLine = (CheckBox) findViewById(R.id.checkSeveralElementsPerLine);
		checkSeveralElementsPerLine.setChecked(severalElementsPerLineAllowed);

		checktoDoAfterDraftDoneOptionEnabled = (CheckBox) findViewById(R.id.checkAdvancedDraft);
		checktoDoAfterDraftDoneOptionEnabled.setChecked(toDoAfterDraftDoneOptionEnabled);

		// The sixth entry, with an empty key, is a placeholder selected when the stored theme
		// matches none of the five named ones.
		DataSpinner d1 = new DataSpinner(getString(R.string.theme_green), "green");
		DataSpinner d2 = new DataSpinner(getString(R.string.theme_orange), "orange");
		DataSpinner d3 = new DataSpinner(getString(R.string.theme_blue), "blue");
		DataSpinner d4 = new DataSpinner(getString(R.string.theme_pink), "pink");
		DataSpinner d5 = new DataSpinner(getString(R.string.theme_red), "red");
		DataSpinner d6 = new DataSpinner("", "");

		DataSpinner[] tableauDeN = new DataSpinner[] {d1, d2, d3, d4, d5, d6};
		// Maps the stored theme to its spinner position; for example "pink" gives 3, and an
		// unknown value such as "purple" leaves -1, which selects the empty entry below.
		int index = -1;

		if (theme.equals("green"))
			index = 0;
		else if (theme.equals("orange"))
			index = 1;
		else if (theme.equals("blue"))
			index = 2;
		else if (theme.equals("pink"))
			index = 3;
		else if (theme.equals("red"))
			index = 4;

		ArrayAdapter<DataSpinner> adapter = new ArrayAdapter<DataSpinner>(this, android.R.layout.simple_spinner_item,
				tableauDeN);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectTheme = (Spinner) findViewById(R.id.selectTheme);
		selectTheme.setAdapter(adapter);
		if (index > -1)
			selectTheme.setSelection(index);
		else
			selectTheme.setSelection(5);
		// When a style is forced, the spinner still shows the stored theme but cannot be changed.
		if (forceStyle)
			selectTheme.setEnabled(false);

		Button refreshAll = (Button) findViewById(R.id.refresh_all);
		refreshAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ProgressDialog pd = new ProgressDialog(OptionsActivity.this);
				// One-element arrays let the anonymous dialog and thread classes share mutable
				// flags, since captured locals must be final.
				final boolean[] cancelled = new boolean[1];

				final Thread getListXmlThread = new Thread() {
					@Override
					public void run() {

						// Prepares a message queue on this worker thread so that code running on
						// it can create Handlers or toasts.
						Looper.prepare();

						// Runs the download only if no other download is flagged as in progress;
						// otherwise the body is skipped.
						if (ServiceSingleton.getInstance() == null || !ServiceSingleton.getInstance().isDownloadingForms) {
							if (ServiceSingleton.getInstance() == null)
								ServiceSingleton.initInstance();

							// Set before the download and cleared in finally, so the flag is reset
							// even when getFormsDef throws.
							ServiceSingleton.getInstance().isDownloadingForms = true;
							final boolean[] downloaded = new boolean[1];
							try {
								// If getFormsDef throws, downloaded stays false and the user later
								// sees the connection error.
								downloaded[0] = PelleFenLibrary.getFormsDef(OptionsActivity.this, String.valueOf(customerId), String.valueOf(userId),
										"0", "0", displayLogo.equals("Y"));
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								ServiceSingleton.getInstance().isDownloadingForms = false;
								// Dialogs and toasts must be touched on the UI thread, so the
								// result is posted there.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The dialog is dismissed whether or not the user
										// cancelled; a cancel only suppresses the messages and the
										// save.
										pd.dismiss();
										if (cancelled[0])
											return;
										String token = PelleFenLibrary.getToken(OptionsActivity.this);
										// An empty token only adds a session-expired toast; the
										// download result is still checked afterwards.
										if (token.equals(""))
											Toast.makeText(OptionsActivity.this, R.string.session_expired, Toast.LENGTH_LONG).show();
										// Triggers the save handler, which stores the current
										// checkbox and theme values and closes the screen once the
										// refresh succeeds.
										if (!downloaded[0])
											Toast.makeText(OptionsActivity.this, R.string.connection_unable_connect, Toast.LENGTH_LONG).show();
										else
											saveOptions.performClick();
									}
								});
							}
						}
						Looper.myLooper().quit();
						// The message loop was asked to quit above, so it returns and the thread
						// ends after the download.
						Looper.loop();
					}
				};

				pd.setMessage(getText(R.string.main_update_forms));
				pd.setCancelable(false);
				// The dialog cannot be dismissed by back or by touching outside, so this button is
				// the only way to cancel from the dialog.
				pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.form_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Interrupts the worker and sets the flag that the UI callback checks
						// before doing anything after the download.
						getListXmlThread.interrupt();
						cancelled[0] = true;

					}
				});
				pd.show();
				getListXmlThread.start();
			}
		});

		saveOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences.Editor settingsEditor = settings.edit();
				settingsEditor.putBoolean("confirmTransfer", checkConfirmTransfer.isChecked());
				settingsEditor.putBoolean("backToMain", checkBackToMain.isChecked());
				settingsEditor.putBoolean("backToReception", checkBackToReception.isChecked());
				settingsEditor.putBoolean("autoRefresh", checkAutoRefresh.isChecked());
				settingsEditor.putBoolean("severalElementsPerLineAllowed", checkSeveralElementsPerLine.isChecked());
				settingsEditor.putBoolean("toDoAfterDraftDoneOptionEnabled", checktoDoAfterDraftDoneOptionEnabled.isChecked());
				// The selected item's key is the internal theme name, not the label shown in the
				// spinner.
				theme = ((DataSpinner) selectTheme.getSelectedItem()).key;

				// Choosing the empty placeholder saves no theme, so the stored theme and the
				// current user's theme stay as they were.
				if (!theme.equals("")) {
					settingsEditor.putString("theme", theme);
					PelleFenLibrary.currentUser.theme = theme;
				}

				// commit writes synchronously, so the new values are already stored when the app
				// colors are defined next.
				settingsEditor.commit();
				// Called after the commit so that any preference reads it makes see the values
				// just saved.
				PelleFenLibrary.defineAppColors(OptionsActivity.this);
				finish();

			}
		});
		Button cancelOptions = (Button) findViewById(R.id.cancel_options);
		cancelOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Applies the loaded text color to one label. A missing view or one that is not a TextView
	 * throws inside the try, and that exception is printed and ignored, so a layout change cannot
	 * crash onCreate.
	 */
	private void setTextViewTextColor(int textViewId) {
		Log.i("OptionsActivity", "setTextViewColor, textViewId : " + String.valueOf(textViewId));

		TextView tv;
		try {
			tv = (TextView) findViewById(textViewId);
			tv.setTextColor(textColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
