/*
 * Sets up the screen that fills in a form, in one of two modes chosen by the "isSubform" intent
 * extra. For a top-level form it reads user settings from shared preferences and wires the send,
 * save, cancel and push buttons on the UI thread. It then loads the form definition file, named
 * from the form, customer and user ids, and can restore saved answers from an XML data file before
 * running the calculation and visibility passes. Unless the form is a preview, it also starts a
 * periodic automatic save. If the form file is absent, a list of forms is shown and the chosen one
 * is displayed. For a subform it builds three tabs, and tab selection sets subformInPreview.
 */
package com.drataro.pellefen;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.Toast;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.Verification;
import com.pellefen.models.RowItem;
import com.pellefen.models.SubformSingleton;
import com.pellefen.models.UserRef;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.w3c.dom.Document;

/**
 * The activity implements LocationListener so that it can pass itself to the location manager's
 * removeUpdates when geolocation is relaunched after the form is displayed.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormActivity extends FragmentActivity implements LocationListener
{
	protected PelleFenApplication app;

	/** Instance variables*/
	private ProgressDialog dialog;
	/**
	 * Stays null until the posted UI runnable in onCreate looks it up; that happens only on the
	 * top-level form path.
	 */
	private Button pushForm = null;

	/**
	 * Created only when the form is not a preview, and used solely for the periodic automatic
	 * save.
	 */
	private ScheduledExecutorService scheduleTaskExecutor;
	private NfcAdapter mAdapterNfc;
	/**
	 * Resource ids looked up by name in onCreate; getIdentifier yields 0 when no string of that
	 * name exists.
	 */
	private int resIdMinus = 0;
	private int resIdPlus = 0;
	/**
	 * Holds the form fields; the push error dialog scrolls it to the layout tagged "layout" plus
	 * the index of the first error.
	 */
	public ScrollView scrollViewMain;
	/**
	 * Field whose focus and soft keyboard the scroll view's touch listener drops when a touch
	 * lands outside it.
	 */
	public EditText currentEditText = null;
	private String usersFormList = "";
	/**
	 * Defining a static object to store our subform data temporarily
	 */
	public static String tempFileForThisSubform = "";


	/**
	 * Static colours written from preferences on the top-level path, so a subform opened
	 * afterwards sees the values last set there.
	 */
	public static int sectionColor;
	public static int sectionTextColor;
	public static int backgroundColor;
	public static int textColor;
	/**
	 * Items of the fallback form list; the clicked index also selects the form id in
	 * DialogButtonClickHandler2.
	 */
	private String[] formsName;
	/**
	 * Parallel to usersName2: picker row i sends to usersId[i]. Both are rebuilt each time the
	 * push button passes verification.
	 */
	private String[] usersId;
	private String[] usersName2;
	private String formName;
	/**
	 * Entries of the form "id:name" joined by ";", as split by the push button handler.
	 */
	private String usersList;
	/**
	 * Saved answers read from the data file; when it is non-null and the form file exists, the
	 * form is treated as being modified.
	 */
	private String xmlData;

	/**
	 * Defaults to true; when false, choosing a user in the push picker sends at once without a
	 * yes/no dialog.
	 */
	private boolean confirmTransfer;
	private boolean backToMain;
	private boolean severalElementsPerLineAllowed;
	private String theme;
	private Long tintColor;

	private Locale locale;

	private boolean isModified;

	private String customerId;
	private String userId;
	private String formId;
	private String formDataId;

	private float textSize;
	private int itemHeight;

	private boolean isCopy;
	private boolean isSearch;
	/**
	 * elapsedRealtime of the last accepted click; a click less than 1000 ms later is ignored. For
	 * example, with a last value of 5000, a click at 5600 gives 600 < 1000 and returns early.
	 */
	private long mLastClickTime = 0;

	private boolean isSubform = false;

	/**
	 * The variable to store subform json order if it is an existing subform
	 */
	private String jsonOrder;
	/**
	 * Set to true only when saved data was read and the form file exists.
	 */
	private boolean isBeingModified = false;
	private boolean formIsDraft = false;

	private boolean formIsPush = false;
	private boolean formIsPreview = false;

	/**
	 * On the top-level path it becomes true only when the saved data comes with a non-empty
	 * formDataId; in subform mode it is copied from the intent, defaulting to false.
	 */
	private boolean formIsInModification = false;

	private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();

	private ArrayList<String> media = new ArrayList<String>();
	/**
	 * Filled in onCreate with the current user's reference values keyed by unique_id; if a
	 * unique_id repeats, the later value overwrites the earlier one.
	 */
	private HashMap<String, String> hashItemValue = new HashMap<String, String>();
	private boolean checkMandatory = false;
	/**
	 * Stays true until the first display of the form finishes, then is set to false at the end of
	 * the UI runnable.
	 */
	private boolean dontChangeUpdateTime = true;
	private String fileNameData = "";
	private String answerTime = "";
	private boolean alreadySent;
	Typeface fontAwesome;



	private SharedPreferences sp;
	private FragmentTabHost mTabHost;
	/**
	 * Context of this activity
	 */
	public Context activityContext;
	private Button sendFormButton = null;

	private RelativeLayout sendLayout1;

	// When true, geoloc is relaunched once the form is displayed
	private boolean startGeoloc = false;
	/**
	 * Reset to false just before geolocation is relaunched after display.
	 */
	private boolean alreadyAutomaticGeoloc = false;
	/**
	 * True while the "preview" or "previewList" subform tab is selected.
	 */
	public boolean subformInPreview = false;
	/**
	 * Extra parameters read from the intent; they are cleared once the form has been displayed.
	 */
	private HashMap<String, String> mapExtraParam = null;
	// Subform view mode takes priority
	boolean subFormInViewModePriority = false;
	// Subform opened read only while its form is in modification
	private boolean subFormreadOnlyForModification = false;


	/**
	 * Handles the choice of a user to transfer the form to
	 *
	 */
	public class DialogItemClickHandler implements DialogInterface.OnClickListener
	{
		/**
		 * userIndex is a row of the picker built from usersName2, so the same index picks the
		 * matching id in usersId.
		 */
		public void onClick(DialogInterface dialog, final int userIndex)
		{

			// send directly depending on system configuration
			if (!confirmTransfer)
			{
				// false selects sending rather than saving, as the save button passes true; the
				// second argument is the recipient user id.
				sendForm(false, usersId[userIndex]);
			}
			else
			{
				// ask for confirmation
				AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
				// userIndex is final so that the yes listener can capture it; the dialog asks
				// using the display name at the same index.
				builder.setMessage(FormActivity.this.getString(R.string.do_you_want_to_transfer) + " " + usersName2[userIndex] + " ?");
				builder.setPositiveButton(R.string.subform_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// send the form if user taps "yes"
						sendForm(false, usersId[userIndex]);

					}
				});
				// A null listener means "no" only closes the dialog and nothing is sent.
				builder.setNegativeButton(R.string.subform_no, null);

				builder.show();
			}
		}
	}
	/***
	 * Handles the choice of a form in the list shown when the form file was not found
	 */
	public class DialogButtonClickHandler2 implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, final int which)
		{
			// Name and id come from the same index; formId overwrites the activity field that was
			// taken from the intent.
			final String formName = formsName[which];
			formId = String.valueOf(formsId[which]);
			// Same naming scheme as in onCreate: form 12, customer 3 and user 7 give
			// "form12c3u7.xml".
			final String fileName = "form" + formId + "c" + customerId + "u" + userId + ".xml";
			setTitle(formName);
			try
			{
				File dirForms = getDir("form", MODE_PRIVATE);
				final File forms = new File(dirForms, fileName);
				// If the chosen form file does not exist, nothing is displayed and the list dialog
				// just closes.
				if (forms.exists())
				{
					displayForm(forms);
					// Extra data is applied after the fields are built, in the same order as the
					// new-form path in onCreate.
					processExtraData();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		// getActionBar is only called from API 14, where the up affordance is enabled.
		if (Build.VERSION.SDK_INT >= 14) 
			getActionBar().setDisplayHomeAsUpEnabled(true); 

		fontAwesome = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		resIdMinus = getResources().getIdentifier("fa_minus", "string", getPackageName());
		resIdPlus = getResources().getIdentifier("fa_plus", "string", getPackageName());

		initRhino();
		final Bundle bundleObject = getIntent().getExtras();
		app = (PelleFenApplication) getApplication();
		activityContext = this;
		int screenCategory;
		textSize = getResources().getDimension(R.dimen.textSize);
		itemHeight = (int) getResources().getDimension(R.dimen.itemMinHeight);
		mAdapterNfc = NfcAdapter.getDefaultAdapter(this);
		sp = DrataroLibrary.getSharedPreferences(this);
		// Missing ids default to 0, which gives the string "0" in file names.
		customerId = String.valueOf(sp.getLong("customerId", 0));
		userId = String.valueOf(sp.getLong("userId", 0));
		usersList = sp.getString("usersList", "");
		confirmTransfer = sp.getBoolean("confirmTransfer", true);
		backToMain = sp.getBoolean("backToMain", false);
		severalElementsPerLineAllowed = sp.getBoolean("severalElementsPerLineAllowed", false);
		theme = sp.getString("theme", "green");
		tintColor = sp.getLong("tintColor", -6175175L);
		isModified = false;

		screenCategory = DrataroLibrary.getScreenCategory(activityContext);
		initPropertiesDependingScreenCategory(screenCategory);

		locale = getResources().getConfiguration().locale;

		isSearch = bundleObject.getBoolean("isSearch");
		// If the form is a copy of an existing form
		isCopy = bundleObject.getBoolean("isCopy");

		subFormInViewModePriority = bundleObject.getBoolean("subFormInViewModePriority", false);

		// Both the current user and its reference list may be null; entries without a unique_id
		// are skipped.
		if (PelleFenLibrary.currentUser != null && PelleFenLibrary.currentUser.userRefs != null) {
			for (UserRef userRef: PelleFenLibrary.currentUser.userRefs ) {
				if (userRef != null && userRef.unique_id != null) {
					hashItemValue.put(userRef.unique_id, userRef.value);
				}
			}
		}


		// A missing "isSubform" extra defaults to false, which means a top-level form.
		if (!bundleObject.getBoolean("isSubform", false))
		{
			// Refresh the last form start date
			ratingProcessFormStartDate();
			if(getIntent().hasExtra("mapExtraParam")){
				// The extra is cast unchecked to a map of strings.
				mapExtraParam = (HashMap<String, String>) getIntent().getSerializableExtra("mapExtraParam");
			}

			// Load fields of form.
			formName = bundleObject.getString("formName");
			formId = bundleObject.getString("formId");
			formIsPreview = bundleObject.getBoolean("isPreview");
			isSearch = bundleObject.getBoolean("isSearch");
			// Colours are stored as longs and cast to int, which keeps the 32-bit ARGB value; the
			// defaults are opaque black and opaque white.
			sectionColor = (int) sp.getLong("sectionColor", 0xFF000000);
			sectionTextColor = (int) sp.getLong("sectionTextColor", 0xFFFFFFFF);
			backgroundColor = (int) sp.getLong("backgroundColor", 0xFFFFFFFF);
			textColor = (int) sp.getLong("textColor", 0xFF000000);
			usersFormList = bundleObject.getString("usersFormList");
			// The content view must be set here, before the findViewById calls that follow.
			PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.form, formName);
			sendLayout1 = (RelativeLayout) findViewById(R.id.sendLayout1);
			int sendColor = (int) sp.getLong("sectionColor", 0xFF000000);
			sendLayout1.setBackgroundColor(sendColor);

			String fileName = "form" + bundleObject.getString("formId") + "c" + customerId + "u" + userId + ".xml";

			File dirForms = app.getDir("form", MODE_PRIVATE);
			final File forms = new File(dirForms, fileName);
			// The loading dialog can be cancelled by the user; otherwise it is dismissed at the
			// end of the display runnable.
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loading));
			dialog.setCancelable(true);
			dialog.setIndeterminate(true);
			dialog.show();
			// The thread immediately posts its work to the UI thread, so all view lookups and form
			// building run there after onCreate returns.
			Thread localthread = new Thread()
			{
				public void run()
				{

					runOnUiThread(new Runnable()
					{
						public void run()
						{
							sendFormButton = (Button) findViewById(R.id.sendform);
							sendFormButton.setTextColor(PelleFenLibrary.getBestContrastColor(getApplicationContext(), sp.getString("theme", "green")));
							final Button saveForm = (Button) findViewById(R.id.saveform);
							saveForm.setTextColor(PelleFenLibrary.getBestContrastColor(getApplicationContext(), sp.getString("theme", "green")));
							final Button cancelUpdateForm = (Button) findViewById(R.id.cancelupdateform);
							cancelUpdateForm.setTextColor(PelleFenLibrary.getBestContrastColor(getApplicationContext(), sp.getString("theme", "green")));
							pushForm = (Button) findViewById(R.id.pushform);
							pushForm.setTextColor(PelleFenLibrary.getBestContrastColor(getApplicationContext(), sp.getString("theme", "green")));

							sendFormButton.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									// Ignores a click that comes within 1000 ms of mLastClickTime.
									if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
									{
										return;
									}

									String RateStartFormDateString;
									try
									{
										// Reads the form start date kept in preferences; when it
										// is empty or missing, the rating check is skipped.
										RateStartFormDateString = DrataroLibrary.getSharedPreferences(activityContext).getString("ratingStartFormDate", "");
										Log.i("drataro_amah", " on sendForm RateStartFormDateString = " + RateStartFormDateString);
										if (RateStartFormDateString != null & !RateStartFormDateString.equals(""))
										{
											// we are going to use a constant Date format
											SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

											Date startDate = null;
											try
											{
												// At the time of sending we will calculate the date difference in minutes
												Date nowDate = new Date();
												// Parsing the date
												startDate = df.parse(RateStartFormDateString);
												// Minutes elapsed since the form was started. For
												// example, a start at 10:00:00 and now at 10:07:30
												// give 450000 ms / 60000 = 7.
												int diffInmin = (int) ((nowDate.getTime() - startDate.getTime()) / (1000 * 60));
												Log.i("DRATARO:FormActivity", " forAmctivity maxDataEntryDurationToLaunchRatingProcess : " + PelleFenLibrary.currentUser.maxDataEntryDurationToLaunchRatingProcess );
												// The flag is only ever set to true here, never
												// cleared, when entry took no longer than the user's
												// limit.
												if (diffInmin <= PelleFenLibrary.currentUser.maxDataEntryDurationToLaunchRatingProcess)
													PelleFenLibrary.canLaunchRateProcess = true;
												Log.i("drataro_amah", " on sendForm dataEditionInterval = " + diffInmin);
											}
											catch (ParseException e)
											{
												e.printStackTrace();
											}
										}
									}
									catch (Exception e)
									{
									}

									// Sending happens whatever the rating check did; any exception
									// there is swallowed so it cannot block the send.
									sendForm(false, "");


								}
							});

							saveForm.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
									{
										return;
									}
									// Records the accepted click time before saving, so a quick
									// second tap is dropped.
									mLastClickTime = SystemClock.elapsedRealtime();
									sendForm(true, "");
								}
							});

							/* Some images to invert to apply the right theme */
							String theme = PelleFenLibrary.getBestContrastIconColor(getApplicationContext(), sp.getString("theme", "green"));
							// On a dark contrast theme, three buttons swap to their dark icons.
							if (theme.equals("dark"))
							{
								sendFormButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drataro_send_icon_dark, 0, 0);
								saveForm.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drataro_save_icon_dark, 0, 0);
								pushForm.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drataro_user_icon_dark, 0, 0);
							}

							/*
							 * user can push this form only if there ane users
							 * in the user database for this customer
							 */
							if (usersList == null || usersList.length() == 0)
							{
								// INVISIBLE keeps the button's space in the layout while hiding
								// it.
								pushForm.setVisibility(View.INVISIBLE);
							}
							else
							{
								pushForm.setOnClickListener(new View.OnClickListener()
								{
									AlertDialog.Builder builder;

									public void onClick(View v)
									{
										builder = new AlertDialog.Builder(FormActivity.this);

										// The form is verified before pushing; when it has an
										// error, the push picker is never shown.
										Verification verification = verifForm("form", listRowItem, false, true, false, checkMandatory);

										if (verification != null && verification.error)
										{
											// set the position
											int pos = 0;
											int rightPos = -1;
											if (listRowItem != null)
											{
												// Finds the last section at or before the first
												// error. For example, with sections at rows 0 and 4
												// and firstError 6, rightPos ends at 4.
												while (pos <= verification.firstError)
												{
													if (listRowItem.get(pos).type.equals("section"))
													{
														rightPos = pos;
													}
													pos++;
												}
											}
											// try to display the section before if
											// it is a section
											if (rightPos > -1)
											{
												// Shows the section holding the faulty field so that
												// its layout can be scrolled to.
												calcVisibleSection(rightPos, true);
											}
											final Verification verificationLocal = verification;
											AlertDialog.Builder builderError = new AlertDialog.Builder(FormActivity.this);
											builderError.setTitle(R.string.form_error);
											builderError.setMessage(verification.errorMessage);
											builderError.setNegativeButton(R.string.form_ok, new DialogInterface.OnClickListener()
											{
												public void onClick(final DialogInterface dialog, final int which)
												{
													// scroll to the good section in the layout
													final View viewLayout = ((ScrollView) scrollViewMain).findViewWithTag("layout" + verificationLocal.firstError);
													// View.getY needs API 11, so on older versions the
													// dialog only closes.
													if (viewLayout != null && Build.VERSION.SDK_INT >= 11)
													{
														((ScrollView) scrollViewMain).scrollTo(0, (int) ((View) viewLayout.getParent()).getY());
													}
												}
											});


											builderError.show();
										}
										else if (usersFormList != null && usersFormList.length() > 0)
										{
											builder.setTitle(getString(R.string.users_choice));
											// Keeps only the users of usersList whose id appears
											// in usersFormList. For example, "2;5" with
											// "1:a;2:b;5:c" gives usersId [2,5] and names [b,c].
											String[] usersFormListSplit = usersFormList.split(";");
											String[] usersListSplit = usersList.split(";");
											// Sized by the allowed id count; k counts actual
											// matches, which may be fewer.
											String[] usersTmp = new String[usersFormListSplit.length];
											usersId = new String[usersFormListSplit.length];
											int k = 0;
											for (int i = 0; i < usersListSplit.length; i++)
											{
												String[] tmp = usersListSplit[i].split(":");
												if (DrataroLibrary.inArray(usersFormListSplit, tmp[0]))
												{
													usersTmp[k] = tmp[1];
													usersId[k] = tmp[0];
													k++;
												}
											}

											if (k > 0)
											{
												// Only the first k names are copied, so the list
												// never shows empty rows for unmatched ids.
												usersName2 = new String[k];
												for (int i = 0; i < k; i++)
												{
													usersName2[i] = usersTmp[i];
												}
												builder.setItems(usersName2, new DialogItemClickHandler());
												builder.create();
												builder.show();
											}
											else
											{
												Toast.makeText(FormActivity.this, R.string.no_users, Toast.LENGTH_LONG).show();
											}
										}
										else
										{
											Toast.makeText(FormActivity.this, R.string.no_users, Toast.LENGTH_LONG).show();
										}
									}
								});
							}
							// Cleared first so that a missing pathFile extra means a new, empty
							// form.
							xmlData = null;

							if (bundleObject.getString("pathFile") != null)
							{
								// pathFile names a private directory and fileNameData the file
								// holding the saved answers.
								File dirData = getDir(bundleObject.getString("pathFile"), MODE_PRIVATE);
								File dataFile = new File(dirData, bundleObject.getString("fileNameData"));

								xmlData = DrataroLibrary.getFileContent(dataFile);
								Log.i("drataro_amah", " in initWithXml xmlData = " + xmlData);
								// The temporary backup is deleted once it has been read
								if ((bundleObject.getString("pathFile")).equals("formdraft") && (bundleObject.getString("fileNameData")).equals("tempBackup.xml")  )
								{
									dataFile.delete();
								}
							}
							try
                            {
                                if (forms.exists())
                                {

                                    // This is a form in modification if it already exist on server
                                    if (xmlData != null)
                                    {
                                        isBeingModified = true;
                                        formDataId = bundleObject.getString("formDataId");
                                        if (!formDataId.isEmpty())
                                            formIsInModification = true;
                                    }
                                    // Another thread is used only to post the display work back to
                                    // the UI thread.
                                    new Thread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            runOnUiThread(new Runnable()
                                            {
                                                public void run()
                                                {
                                                    displayForm(forms);

                                                    // Relaunch geoloc if needed
                                                    if (startGeoloc) {
                                                        // Stops current updates and resets the position
                                                        // count before geolocation starts again.
                                                        app.mLocationManager.removeUpdates(FormActivity.this);
                                                        app.setNumberPosition(0);
                                                        alreadyAutomaticGeoloc = false;
                                                        startGeoloc();
                                                    }

                                                    RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
                                                    mainLayout.setBackgroundColor(backgroundColor);
                                                    boolean initWithXmlResult;

                                                    // No saved data: apply the extra parameters, read
                                                    // the allowed users from the form XML, then run
                                                    // calculations before the field and section
                                                    // visibility passes, with -1 passed to each.
                                                    if (bundleObject.getString("pathFile") == null)
                                                    {
                                                        processExtraData();
                                                        Document xmlDoc = DrataroLibrary.getDocumentXml(forms);
                                                        usersFormList = DrataroLibrary.getNodeValue(xmlDoc, "//formid/@users_list");
                                                        calcCalculation(-1, false);
                                                        calcVisible(-1);
                                                        calcVisibleSection(-1, false);
                                                    }
                                                    else
                                                    {

                                                        // Restores the saved answers rooted at "//form"; on
                                                        // success only the visibility passes are rerun.
                                                        initWithXmlResult = initWithXml(PelleFenLibrary.getVTDNavFromString(xmlData), false, -1,
                                                                "//form", false);
                                                        if (initWithXmlResult)
                                                        {
                                                            calcVisible(-1);
                                                            calcVisibleSection(-1, false);

                                                            fileNameData = bundleObject.getString("fileNameData");
                                                            alreadySent = bundleObject.getBoolean("alreadySent");
                                                            answerTime = bundleObject.getString("answerTime");
                                                            formIsDraft = bundleObject.getBoolean("isDraft");
                                                            formIsPush = bundleObject.getBoolean("isPush");

                                                            // Neither draft nor push means an existing answer
                                                            // under modification: save and push are hidden and
                                                            // cancel is offered.
                                                            if (!formIsDraft && !formIsPush)
                                                            {
                                                                // Hide the save form button
                                                                saveForm.setVisibility(View.INVISIBLE);
                                                                // Display the cancel modif button
                                                                cancelUpdateForm.setVisibility(View.VISIBLE);
                                                                pushForm.setVisibility(View.INVISIBLE);

                                                                cancelUpdateForm.setOnClickListener(new View.OnClickListener()
                                                                {
                                                                    public void onClick(View v)
                                                                    {
                                                                        // Cancel deletes the media of the modification,
                                                                        // clears "formModified", and finishes with result 1.
                                                                        SharedPreferences.Editor editor = DrataroLibrary.getSharedPreferences(FormActivity.this).edit();
                                                                        deleteMediasWhenCancelUpdateForm();
                                                                        editor.putString("formModified", "");
                                                                        editor.commit();
                                                                        setResult(1);
                                                                        finish();
                                                                    }
                                                                });
                                                            }

                                                            // A preview hides all four action buttons.
                                                            if (formIsPreview)
                                                            {
                                                                sendFormButton.setVisibility(View.INVISIBLE);
                                                                saveForm.setVisibility(View.INVISIBLE);
                                                                cancelUpdateForm.setVisibility(View.INVISIBLE);
                                                                pushForm.setVisibility(View.INVISIBLE);
                                                            }

                                                        }
                                                        else
                                                            // The saved data could not be loaded: leave the activity
                                                        {
                                                            // When the saved data cannot be loaded, the activity
                                                            // finishes with result 1.
                                                            setResult(1);
                                                            finish();
                                                        }
                                                    }

                                                    // Reached on both the new-form and restore paths,
                                                    // including after finish, so the loading dialog
                                                    // never stays open.
                                                    dialog.dismiss();

                                                    dontChangeUpdateTime = false;

                                                    // Cleared once the form has been displayed, so the
                                                    // extra parameters are not applied again.
                                                    mapExtraParam = null;
                                                }
                                            });
                                        }
                                    }).start();
                                }

                                else
                                {
                                    // The form file is missing: getFormsList fills formsName, and
                                    // the chosen entry is handled by DialogButtonClickHandler2.
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
                                    builder.setTitle(getString(R.string.forms_list_Android));
                                    getFormsList();
                                    builder.setItems(formsName, new DialogButtonClickHandler2());
                                    builder.create();
                                    builder.show();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }



							// If no preview / export mode, then, we launch the
							// scheduler
							if (!formIsPreview)
							{
								// A pool of five threads; the only task scheduled on it is the
								// automatic save below.
								scheduleTaskExecutor = Executors.newScheduledThreadPool(5);

								// This schedules an automatic save every 20 seconds, after 4 seconds:
								scheduleTaskExecutor.scheduleAtFixedRate(new Runnable()
								{
									public void run()
									{
										// Runs 4 s after start and then every 20 s, off the UI
										// thread, saving the XML and media from this verification.
										Verification verification = verifForm("form", listRowItem, false, false, true, false);
										saveForm(verification.xml, verification.media, true, "", true);


									}
								}, 4, 20, TimeUnit.SECONDS);
							}
						}
					});
				}
			};
			localthread.start();


			// Clears the focus of the edited field and hides the keyboard when touching outside of it
			scrollViewMain = (ScrollView) findViewById(R.id.scrollLayout1);
			scrollViewMain.setFocusable(true);
			scrollViewMain.setFocusableInTouchMode(true);
			scrollViewMain.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						if (currentEditText != null && currentEditText.isFocused())
						{
							Rect outRect = new Rect();
							currentEditText.getGlobalVisibleRect(outRect);
							// Only a press outside the focused field's visible rectangle clears
							// its focus and hides the keyboard.
							if (!outRect.contains((int) event.getRawX(), (int) event.getRawY()))
							{
								currentEditText.clearFocus();
								InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}
						}
					}
					// Returning false lets the scroll view still handle the touch and scroll.
					return false;
				}
			});
		}
		else
		{
			//* Setting subform to True **//
			isSubform = true;

			// Subform mode: the temp file name is stored in the shared static field.
			tempFileForThisSubform = bundleObject.getString("tempFileForThisSubform");
			formIsInModification = bundleObject.getBoolean("formIsInModification", false);

			// Defaults to false when the extra is absent.
			subFormreadOnlyForModification = bundleObject.getBoolean("subFormreadOnlyForModification",false);
			Log.w("DRATARO:FormActivity", " Table row subFormreadOnlyForModification recuperation =  " + subFormreadOnlyForModification);

			// ** Getting the caption from singleton **//
			formName = SubformSingleton.getInstance().caption;
			// The caption and json order are taken from the singleton, which must be filled before
			// this activity is launched.
			jsonOrder = SubformSingleton.getInstance().jsonOrder;

			PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.new_subform, formName);




			mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
			// The tab host must be set up with the fragment manager before any tab is added.
			mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);


			mTabHost.addTab(mTabHost.newTabSpec("subform").setIndicator(formName), FragmentSubform.SubformFragment.class, null);
			mTabHost.addTab(mTabHost.newTabSpec("preview").setIndicator(getString(R.string.histo_preview)), FragmentSubform.SubformPreviewFragment.class, null);
			mTabHost.addTab(mTabHost.newTabSpec("previewList").setIndicator(getString(R.string.histo_list_preview)), FragmentSubform.SubformPreviewListFragment.class,
					null);

			// Colours are applied once here and again on every tab change.
			refreshMtabHostColors();


			// Refresh the tab colors and the preview state on each tab change
			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
			{

				@Override
				public void onTabChanged(String tabId)
				{
					// The preview flag is first cleared and then set again only for the two
					// preview tabs.
					refreshMtabHostColors();
					// Subform preview state is reset each time a tab is selected
					FormActivity.this.subformInPreview = false;
					if (tabId.equals("preview"))
					{
						FormActivity.this.subformInPreview = true;
					}
					// The preview list is also a preview
					else if (tabId.equals("previewList"))
					{
						FormActivity.this.subformInPreview = true;
					}
				}
			});
		}




	}
}
