/*
 * Builds the launcher list from the form definition files stored on the device for the current
 * user, grouped under class headings, and starts FormActivity when an open form is tapped.
 * onCreate sets up the shared DbHelper, starts the refresh service when the autoRefresh setting
 * allows it, and loads the process-wide user. It then sends an unconnected user to
 * GetStartedActivity, or reopens a backed-up draft for a connected one. onResume redraws the
 * screen through display and may start the rating dialog. refresh downloads definitions on a
 * worker thread guarded by ServiceSingleton's isDownloadingForms flag, then reloads the user and
 * redraws on the UI thread.
 */
package com.drataro.pellefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.pellefen.adapters.FormsAdapter;
import com.drataro.pellefen.services.GetFormService;
import com.drataro.pellefen.services.StartService;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.FormDefinition;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.ServiceSingleton;
import com.pellefen.models.RowForm;
import com.pellefen.models.UserModel;
import com.pellefen.sqlite.DbHelper;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Main screen and launcher: the form definitions installed for the user, by class. It creates the
 * current user and the database, starts the services, and sends a user who is not connected to the
 * welcome slideshow.
 */
public class PelleFenActivity extends Activity {

	/**
	 * Request codes for startActivityForResult; onActivityResult handles both the same way.
	 */
	private static final int activityGetStarted = 0;
	private static final int activityConnection = 1;

	/** Set when a refresh has ended; NewReceptionActivity waits for it. */
	public volatile boolean GettingListXmlDone = false;

	/**
	 * Default shared preferences, read for autoRefresh, the four list colours and the last update
	 * times sent to the server.
	 */
	private SharedPreferences settings;
	private Typeface fontAwesome;
	/**
	 * Null while the not-connected layout is shown; the list's click listener and the search
	 * TextWatcher both read it.
	 */
	private FormsAdapter formsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set again in onResume so it points at this screen whenever the screen comes back to the
		// front.
		PelleFenLibrary.drataroFormActivityContext = this;
		// Only one DbHelper is created per process, on the application context.
		if (PelleFenLibrary.getDbHelper() == null)
			PelleFenLibrary.setDbHelper(new DbHelper(getApplicationContext()));
		settings = DrataroLibrary.getSharedPreferences(this);
		fontAwesome = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

		// The automatic refresh runs only while Options' "Refresh automatically" is on.
		if (settings.getBoolean("autoRefresh", true))
			startService(new Intent(this, GetFormService.class));
		// The broadcast goes to StartService whatever the autoRefresh setting is.
		sendBroadcast(new Intent(this, StartService.class));

		loadUser();
		// State 0 is a user who is not connected, and the startDemoCount extra skips the welcome
		// flow. The welcome screen's result comes back in onActivityResult under
		// activityGetStarted.
		if (PelleFenLibrary.currentUser.state == 0 && !getIntent().getBooleanExtra("startDemoCount", false)) {
			startActivityForResult(new Intent(this, GetStartedActivity.class), activityGetStarted);
		} else if (PelleFenLibrary.currentUser.state == 1
				&& new File(getDir("formdraft", MODE_PRIVATE), "tempBackup.xml").exists()) {
			// A form left open when the app was stopped is opened again.
			PelleFenLibrary.openForm(this, "tempBackup.xml", PelleFenLibrary.currentUser.customerId.intValue(),
					PelleFenLibrary.currentUser.userId.intValue());
		}
	}

	/**
	 * The same UserModel object is reloaded from local save, then the app colours are defined from
	 * it.
	 */
	private void loadUser() {
		// One user for the process: what the login set and putOnEditor doesn't save (rating delays, user refs) stays.
		if (PelleFenLibrary.currentUser == null)
			PelleFenLibrary.currentUser = new UserModel();
		PelleFenLibrary.currentUser.refreshFromLocalSave(this);
		PelleFenLibrary.defineAppColors(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PelleFenLibrary.drataroFormActivityContext = this;
		display();
		// Back from a form sent soon enough after it was opened (FormActivity): a user who may rate is asked,
		// unless he chose "later" less than minReminderIntervalTolaunch days ago or the dialog is already open.
		if (PelleFenLibrary.canLaunchRateProcess && !PelleFenLibrary.rateDialogIsShowing) {
			// The user is reloaded so that the rating flags and the reminder date are current.
			UserModel user = PelleFenLibrary.currentUser;
			user.refreshFromLocalSave(this);
			// The day count is multiplied by a long literal, so the product is computed in long: 7
			// days gives 604800000 ms. If userCanRateAppLocal is false, the dialog opens without
			// waiting for the interval.
			if (user.userCanRateApp && (!user.userCanRateAppLocal || System.currentTimeMillis()
					- user.userCanRateAppLocalReminderDate.getTime() >= user.minReminderIntervalTolaunch * 86400000L))
				PelleFenLibrary.ratingDialogProcess(this, 1, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: the user is reloaded after either screen, whatever the screen
		// returned.
		if (requestCode == activityGetStarted || requestCode == activityConnection) {
			loadUser();
			// A new login asks for every definition again.
			if (PelleFenLibrary.currentUser.state == 1)
				refresh();
		}
	}

	/**
	 * The form list for a connected user, the login button otherwise.
	 */
	private void display() {
		UserModel user = PelleFenLibrary.currentUser;
		// The not-connected layout has no list, so formsAdapter is cleared and display returns
		// early.
		if (user.state == 0) {
			PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.main_noconnect, getString(R.string.app_name));
			formsAdapter = null;
			((Button) findViewById(R.id.buttonconnection)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(PelleFenActivity.this, ConnectionActivity.class), activityConnection);
				}
			});
			return;
		}
		PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.main, user.firstName + " " + user.lastName);

		File logoFile = new File(getDir("logo", MODE_PRIVATE), "logoCompany.png");
		// The logo is shown only when displayLogo is "Y" and the file exists; otherwise the view
		// keeps the visibility set in the layout.
		if ("Y".equals(user.displayLogo) && logoFile.exists()) {
			ImageView logo = (ImageView) findViewById(R.id.logo);
			logo.setImageBitmap(BitmapFactory.decodeFile(logoFile.getPath()));
			logo.setVisibility(View.VISIBLE);
		}

		ArrayList<FormDefinition> forms = readFormDefinitions(user);
		ArrayList<RowForm> rows = new ArrayList<RowForm>();
		Map<String, Integer> rubrikCountMap = new HashMap<String, Integer>();
		// classClosed holds class names separated by ";". Forms in those classes are listed, but
		// they can't be opened.
		String[] classesClosed = user.classClosed == null ? new String[0] : user.classClosed.split(";");
		String currentClass = null;
		// Headings are used only when the first sorted definition has a class. If it has none, no
		// heading row is added for any form.
		boolean hasClasses = !forms.isEmpty() && forms.get(0).formClass.length() > 0;
		for (FormDefinition form : forms) {
			boolean closed = form.formClass.length() > 0 && DrataroLibrary.inArray(classesClosed, form.formClass);
			String title = form.formClass.length() > 0 ? form.formClass : getString(R.string.not_classified);
			// A heading row is added each time the class changes in the sorted list. For example,
			// classes A, A, B give the rows heading A, form, form, heading B, form, with counts
			// A=2 and B=1.
			if (hasClasses && !form.formClass.equals(currentClass)) {
				rows.add(new RowForm(true, null, title, null, null, closed));
				rubrikCountMap.put(title, 0);
			}
			currentClass = form.formClass;
			rows.add(new RowForm(false, String.valueOf(form.id), form.name, form.usersList, form.formHelp, closed));
			if (hasClasses)
				rubrikCountMap.put(title, rubrikCountMap.get(title) + 1);
		}

		// The colours are stored as long values and cast to int ARGB. The defaults are a white
		// background and black text.
		formsAdapter = new FormsAdapter(this, rows, (int) settings.getLong("backgroundColor", 0XFFFFFFFF),
				(int) settings.getLong("textColor", 0XFF000000), (int) settings.getLong("sectionColor", 0XFFA1C639),
				(int) settings.getLong("sectionTextColor", 0XFFFFFFFF), fontAwesome, rubrikCountMap);
		ListView listForm = (ListView) findViewById(R.id.listForm);
		listForm.setAdapter(formsAdapter);
		listForm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is resolved through formsAdapter, so it follows the rows left by
				// the search filter. Heading rows and closed rows do nothing when tapped.
				RowForm row = (RowForm) formsAdapter.getItem(position);
				if (!row.isSection && !row.isClosed)
					openNewForm(row);
			}
		});
		// The noformtext view is shown only when no row was built.
		findViewById(R.id.noformtext).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);

		TextView searchIcon = (TextView) findViewById(R.id.form_search_icon);
		searchIcon.setTypeface(fontAwesome);
		// getIdentifier returns the id of the string resource fa_search. setText(int) shows that
		// string in the Font Awesome typeface.
		searchIcon.setText(getResources().getIdentifier("fa_search", "string", getPackageName()));
		((EditText) findViewById(R.id.search_form_field)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change to the text filters the adapter again.
				formsAdapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The definitions that were downloaded for this customer and user (form{id}c{customer}u{user}.xml),
	 * sorted by class, then by name.
	 */
	private ArrayList<FormDefinition> readFormDefinitions(UserModel user) {
		// For example, customerId 1 and userId 4 give the suffix "c1u4.xml", which matches
		// "form23c1u4.xml".
		final String suffix = "c" + user.customerId + "u" + user.userId + ".xml";
		String[] files = getDir("form", MODE_PRIVATE).list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("form") && name.endsWith(suffix);
			}
		});
		ArrayList<FormDefinition> forms = new ArrayList<FormDefinition>();
		// list returns null when the folder can't be read; the loop then adds nothing.
		for (int i = 0; files != null && i < files.length; i++) {
			Document document = DrataroLibrary.getDocumentXml(new File(getDir("form", MODE_PRIVATE), files[i]));
			// Files that fail to parse, or that have no formid element, are skipped.
			if (document == null || document.getElementsByTagName("formid").getLength() == 0)
				continue;
			NamedNodeMap attributes = document.getElementsByTagName("formid").item(0).getAttributes();
			forms.add(new FormDefinition(Integer.parseInt(DrataroLibrary.getAttributeValueInAttributesList(attributes, "id")),
					DrataroLibrary.getAttributeValueInAttributesList(attributes, "name"),
					DrataroLibrary.getAttributeValueInAttributesList(attributes, "users_list"),
					DrataroLibrary.getAttributeValueInAttributesList(attributes, "class"),
					DrataroLibrary.getAttributeValueInAttributesList(attributes, "help")));
		}
		Collections.sort(forms, new Comparator<FormDefinition>() {
			@Override
			public int compare(FormDefinition lhs, FormDefinition rhs) {
				return lhs.compare(rhs, Locale.getDefault());
			}
		});
		return forms;
	}

	/**
	 * row.id holds the form id as a string, set from FormDefinition.id in display.
	 */
	private void openNewForm(RowForm row) {
		Intent intent = new Intent(this, FormActivity.class);
		intent.putExtra("formName", row.title);
		intent.putExtra("formId", row.id);
		intent.putExtra("usersFormList", row.usersList);
		intent.putExtra("isPreview", false);
		intent.putExtra("isSearch", false);
		intent.putExtra("isCopy", false);
		startActivity(intent);
	}

	/**
	 * Downloads the definitions, their media and the external lists, then shows the list again.
	 */
	public void refresh() {
		final UserModel user = PelleFenLibrary.currentUser;
		// refused holds a message resource id, and 0 means the refresh may run. The checks are
		// made in order: offline, then state 2, then any state other than 1.
		int refused = 0;
		if (!DrataroLibrary.isOnline(this))
			refused = R.string.main_no_connection;
		else if (user.state == 2)
			refused = R.string.main_unauthorized_refresh_Android;
		else if (user.state != 1)
			refused = R.string.main_unconnected_refresh;
		if (refused != 0) {
			Toast.makeText(this, refused, Toast.LENGTH_LONG).show();
			// The flag is set even when the refresh is refused, so a caller waiting on it is
			// released.
			GettingListXmlDone = true;
			return;
		}

		GettingListXmlDone = false;
		final ProgressDialog dialog = ProgressDialog.show(this, "", getText(R.string.main_update_forms), true);
		final Context context = getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				// Gives this worker thread a Looper, so that Looper-bound calls made during the
				// download can run on it.
				Looper.prepare();
				ServiceSingleton.initInstance();
				// If the flag is already set, the download is skipped, but the dialog is still
				// dismissed and the list is still redrawn below.
				if (!ServiceSingleton.getInstance().isDownloadingForms) {
					ServiceSingleton.getInstance().isDownloadingForms = true;
					try {
						// The stored update times are sent, with "0" when none has been saved.
						PelleFenLibrary.getFormsDef(context, String.valueOf(user.customerId), String.valueOf(user.userId),
								settings.getString("updateTime", "0"), settings.getString("updateTimeList", "0"),
								"Y".equals(user.displayLogo));
					} finally {
						// The finally block clears the flag even when getFormsDef throws.
						ServiceSingleton.getInstance().isDownloadingForms = false;
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread: the user is reloaded from local save before the
						// list is drawn again.
						dialog.dismiss();
						loadUser();
						display();
						GettingListXmlDone = true;
					}
				});
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true; any other item goes to the superclass.
		final int itemId = item.getItemId();
		if (itemId == R.id.refresh) {
			refresh();
		} else if (itemId == R.id.history) {
			startActivity(new Intent(this, NewHistoryActivity.class));
		} else if (itemId == R.id.reception) {
			startActivity(new Intent(this, NewReceptionActivity.class));
		} else if (itemId == R.id.connection) {
			startActivityForResult(new Intent(this, ConnectionActivity.class), activityConnection);
		} else if (itemId == R.id.options) {
			startActivity(new Intent(this, OptionsActivity.class));
		} else if (itemId == R.id.info) {
			new AlertDialog.Builder(this).setMessage(getString(R.string.version) + " : "
					+ DrataroLibrary.getVersionName(this) + " ("
					+ String.valueOf(DrataroLibrary.getVersionCode(this)) + ")").show();
		} else if (itemId == R.id.quit) {
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
