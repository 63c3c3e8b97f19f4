/*
 * Holds the state of one form-filling screen: form identity, display colours, subform lines and
 * their media, signature positions, custom-rule data and request codes for the input windows. The
 * click listener serves the subform lines tab (tab 1) and the recap tab (tab 2). It reads a
 * clicked row's stored and displayed numbers into subformRowPosition and
 * subformRowPositionVisible. Unless the form is a preview, read-only for modification, or another
 * row is already being updated, it offers to update, delete or copy that row. Update and copy set
 * flags and switch to tab 0. Delete edits the shared lists and both adapters in step, then
 * triggers a backup.
 */
package com.drataro.pellefen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.shapes.RectShape;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.drataro.pellefen.adapters.ChoiceAdapter;
import com.drataro.pellefen.adapters.SubFormListViewAdapter;
import com.drataro.pellefen.adapters.SubformLinesAdapter;
import com.drataro.pellefen.listeners.OnImageViewCliskListener;
import com.drataro.pellefen.utilities.BottomBorderDrawable;
import com.drataro.pellefen.utilities.ChoiceList;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.NdefMessageParser;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.SelectSingleton;
import com.drataro.pellefen.utilities.SummaryMenu;
import com.drataro.pellefen.utilities.Verification;
import com.pellefen.models.ItemCalculation;
import com.pellefen.models.ItemVisible;
import com.pellefen.models.RowItem;
import com.pellefen.models.RowSubform;
import com.pellefen.models.SchemaModel;
import com.pellefen.models.SubformSingleton;
import com.pellefen.models.UserRef;
import com.ximpleware.AutoPilot;
import com.ximpleware.VTDNav;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.sourceforge.jeval.EvaluationException;
import net.sourceforge.jeval.Evaluator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The annotation only tells lint that the class may call API level 11 methods without warnings; it
 * adds no runtime version check.
 */
@TargetApi(11)
public class FormActivity extends FragmentActivity implements LocationListener {
   
    /**
     * Tab host whose current index selects the listener's mode: index 1 means the lines tab, any
     * other index is treated as the recap tab, and index 0 is where update, copy and preview
     * clicks lead.
     */
    private FragmentTabHost mTabHost;

    public Context activityContext;

    private String comeFrom;
  
    /**
     * formName is also the title of the dialog that refuses a copy when the line limit is reached.
     */
    private String formName, formId, formDataId, userId, jsonOrder, xmlData, customerId;
  
    private String[] usersId, usersName2, formsName, itemsKey;
  
    private String usersList;

    private Verification currentVerif;  // Verification object of the input (field, subform or signature)
  
    private boolean severalElementsPerLineAllowed;

    private NfcAdapter mAdapterNfc;

    private static AlertDialog mAlertDialogNfc;

    private AlertDialog mAlertDialogWriteTagNFC;

    private boolean isModified=false;

    /**
     * Static, so the value is shared by every instance of this activity and survives while the
     * process lives.
     */
    public static String currentSubformID = "";
    public static String smsNumber = "";
    public EditText currentEditText=null;
    LinearLayout currentLayoutItemContainer=null;
    public ListView listViewSubFormLines;
    public ListView listViewSubFormLinesListTab;
    public ScrollView scrollViewMain;
    private Button addLine;
    protected View handler;
    private String theme;
    private Long tintColor;
    private float textSize;
  
    private int itemHeight;   // height of an item  

    public static int backgroundColor;
    public static int sectionColor;
    public static int textColor;
    public static int sectionTextColor;

    // Icons for subform fields
    private int iconRequiredFilledId = R.drawable.required_grey;  // icon for filled field (subform onglet)
    private int iconRequiredEmptyId = R.drawable.required_red;    // icon for empty field  (subform onglet)

    /**
     * Each item is an array whose element 0 caption holds the stored row number, 1-based here, and
     * whose element 2 caption holds the displayed row number.
     */
    public SubformLinesAdapter subformLinesAdapter; // Adapter to manage subform lines (tab lines)
    /**
     * Same item layout as the lines adapter, but the captions are already 0-based, so no 1 is
     * subtracted when they are read.
     */
    public SubFormListViewAdapter subformListAdapter; // Adapter to manage subform lines (tab recap)

    // Arrays that contain the supervised Signatures positions
    private ArrayList<Integer> listRowHeight = new ArrayList<Integer>(); // Row (ListView item) heights and position,
    private ArrayList<Integer> listSignaturesPosition = new ArrayList<Integer>(); // Signatures position,
    private ArrayList<Integer> listSubformsPositionWithSignature = new ArrayList<Integer>(); // Subforms positions for which there is at least one signature
    private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>(); // ListView format only for the adapter totarget a line of the ListView with its item
    private Map<String,RowItem> mapListRowItem = new HashMap<String,RowItem>(); // ListView format only for the Map subformValue
    private ArrayList<RowItem> listRowItemSubformTmp = new ArrayList<RowItem>();
    private ArrayList<ArrayList<RowItem>> listRowItemSubform=new ArrayList<ArrayList<RowItem>>(); // ListView format for my ListView
    public static String tempFileForThisSubform=""; // name of the current temporary file created for subform
   
    /**
     * One entry per subform line, indexed like SubformSingleton's valueSubformToDisplay; deleting
     * a line removes the same index from both lists so they stay aligned, and its size is compared
     * against maxNbLines.
     */
    private ArrayList<String> subformValue = new ArrayList<String>();  // Row from subform as format key:value;key:value;...
  
    /**
     * Deleting a line removes each of that line's media names from this list by value, one
     * occurrence per name.
     */
    private ArrayList<String> media = new ArrayList<String>(); // All media stored in a subform (photo, painting, annotation, signature)
    private ArrayList<String> mediaToDelete = new ArrayList<String>(); // media Fields subform that were modified and which photos should be removed
    private ArrayList<String> mediaBeforeUpdate = new ArrayList<String>(); // media Fields subform that were modified and which photos should be removed
    private ArrayList<String> itemLaunchVisible = new ArrayList<String>(); // Items with CustomRule
    private ArrayList<ItemVisible> itemWithVisibleProp = new ArrayList<ItemVisible>(); // Classes of items and its visible dependencies
    private ArrayList<String> itemLaunchCalculation = new ArrayList<String>();  // Items in the custom rules calculation
    private ArrayList<ItemCalculation> itemWithCalculationProp = new ArrayList<ItemCalculation>(); // Classes of items and its visible dependencies
    private ArrayList<SummaryMenu> itemSummaryMenu = new ArrayList<SummaryMenu>(); // Items in the summary menu
    private HashMap<String, String> hashItemValue = new HashMap<String, String>();   // Value for every item key. Used in the custom rules
    private HashMap<String, String> hashItemSum = new HashMap<String, String>();   // Sum of subforms item fields. Used in the custom rules
    private HashMap<String, String> hashItemColumns = new HashMap<String, String>();   // Column of subforms item fields. Used in the custom rules
    /**
     * SparseArray keys are ints, so subform positions map without boxing; -1 is the key for
     * signatures outside any subform.
     */
    private SparseArray<ArrayList<Integer>> hashSignaturesSubform = new SparseArray<ArrayList<Integer>>();  // Signatures from subforms, key=position of the subform (-1 if no subform), value=array of the positions of signatures
    private long mLastClickTime = 0;   // to manage delay when click on pushForm button
    private String fileNameData = "";
    private String answerTime = "";
    private String usersFormList = "";
    private int positionTagnfc=-1;   // Position of the item from tagnfcBeforeSave feature 
    /**
     * -1 means no row is being edited. While it is above -1, clicks on lines neither refresh the
     * row positions nor open the dialog; they only show a toast.
     */
    private int positionRowUpdated=-1;   // row of subform (only one) selected in the subforms button (ADD or UPDATE)
    private int nbSignatures=0;   // Number of Signatures in non subform to update green icon
    private int prevNbSignatures=0;   // Number of Signatures in non subform before a modification to update green icon
    private int nbSignaturesSubform=0;   // Number of Signatures in subform to update green icon
    private int nbSignaturesSubformBegin=0;   // Number of Signatures subform in subforms tab begins to create green icon
    private int nbSignaturesNotInSubform=0;   // Number of Signatures in subform tab begins to create green icon
    private boolean isSubform=false;
    private boolean isBeingModified=false;
    private boolean formIsDraft=false;
    private boolean formIsPush=false;
    private boolean formIsPreview=false;
    private boolean formIsInModification=false;  // true if we edit a form in server or in backup data
    private boolean checkMandatory=false;
    private Uri uriImage;
    private String pathImage;
    private boolean alreadySent;  // Detect that the same key has already been sent

    protected PelleFenApplication app;
    private boolean dontChangeUpdateTime=true; // Don't change updateTime except if modification
    private boolean secure=false;
    private boolean deleteAllFormSignatures=false;
    boolean deleteSignaturesDialogIsOpen=false;
    private int nbColsToDisplay; // to display Title or not in the subform overview

    private ScheduledExecutorService scheduleTaskExecutor;
    private boolean startGeoloc=false;
    private boolean alreadyAutomaticGeoloc=false; // Don't relaunch geoloc if click on valid button for signature

    /**
     * 0-based index into subformValue and valueSubformToDisplay, set from element 0 of the clicked
     * item and used by delete.
     */
    private int subformRowPosition=-1; // row number in subform of the clicked line
    /**
     * Number taken from element 2 of the clicked item; it is used to remove the row from each
     * adapter and to build the line number shown in the dialog.
     */
    private int subformRowPositionVisible=-1; // displayed row number in subform of the clicked line
    public boolean clickOnLineSubform=false;
    public boolean clickOnLineSubformForCopy=false;
    protected static final int WIN_GEOLOC = 2;
    private int resIdMinus=0;  // ID from minus button
    private int resIdPlus=0;  // ID from plus button
    private boolean tagnfcBeforeSave=false;
    private String tagnfcContent="";
    private boolean tagnfcReadyToWrite=false; // false while no writing on a tagnfc has been asked (avoid to write on a random tagnfc)
    public boolean subformInPreview=false; // to handle backColor of subform items
    private HashMap<String, String> mapExtraParam = null;  // extra parameters when subform is lauched as SubFormFiche
    /**
     * Set to the tab (1 or 2) from which Update was pressed, only when no other row is already
     * being updated, so the original trigger is not overwritten.
     */
    private int mTabHostTabEDitTrigger=-1; //id of tab (ADD|UPDATE) that pops the window edition form
    boolean continueEditingFormAfterDraft=false; //Continue to edit form after save as draft
    String continueEditingFormAfterDraftFileName=null;
    boolean subFormInViewModePriority=false;
    private boolean subFormreadOnlyForModification=false;
    private boolean fieldsValuesAreInitWithXmlState=false; //to force form field values init during first start only
  
    private AutoPilot currentXmlAp;
    private VTDNav currentNavDocFormDefinition;


    private int formsId[];

    // Instance of SimpleDateFormat to format date and time in compliance with the locale
    private SimpleDateFormat displayDateTimeFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM,SimpleDateFormat.SHORT);
    private SimpleDateFormat displayDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
    private SimpleDateFormat displayTimeFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT); 
    private SimpleDateFormat dateTimeFormatYYYY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateTimeFormatDD = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private SimpleDateFormat dateFormatDD = new SimpleDateFormat("dd/MM/yyyy");
    private SimpleDateFormat timeFormatHH = new SimpleDateFormat("HH:mm");
    
    private static final String LOG_TAG = "DRATARO:FormActivity";

    private Locale locale;
    /**
     * Rhino JavaScript scope and context held together; a scope is only usable with a context that
     * has been entered.
     */
    Scriptable scopeRhino;
    org.mozilla.javascript.Context rhino;
  
    /**
     * Each of these request codes has a distinct value, with WIN_GEOLOC = 2 declared above and
     * WIN_SELECT = 17 placed last out of numeric order.
     */
    protected static final int WIN_TEXTAREA = 1;
    protected static final int WIN_CONTACT = 3;
    protected static final int WIN_PHOTO_SIMPLE_TAKE = 4;
    protected static final int WIN_PHOTO_SIMPLE_CHOSE = 5;
    protected static final int WIN_ADDRESS = 6;
    protected static final int WIN_PHOTO_MULTIPLE = 7;
    protected static final int WIN_BARCODE = 8;
    protected static final int WIN_AUDIO = 9;
    protected static final int WIN_PAINT_SINGLE = 10;
    protected static final int WIN_PAINT_MULTIPLE = 11;
    protected static final int WIN_SIGNATURE = 12;
    protected static final int WIN_SUBFORM = 13; 
    protected static final int HISTORY = 14; 
    protected static final int SEE_PHOTO = 15; 
    protected static final int WIN_COUNTER = 18;
    protected static final int WIN_TEXT_SUGGESTIONS = 19;
    protected static final int WIN_ATTACHED_SIMPLE = 20;
    protected static final int WIN_ATTACHED_MULTIPLE = 21;
    protected static final int WIN_SCHEMA = 22;
    protected static final int WIN_SCHEMA_MULTIPLE = 23;
    protected static final int WIN_SELECT = 17;
 
    Typeface fontAwesome;
    private boolean backToMain;
    private boolean confirmTransfer;
    private boolean isCopy;
    private boolean isSearch;
    private Button pushForm=null;
    private Button sendFormButton=null;
    private RelativeLayout sendLayout1;
    private int positionBarcode;
    private int positionImage;
    private int positionDialog;
    private int positionSubform;  // position of subform associated to the Dialog to = listRowItem.size()+1
    private ProgressDialog dialog;
    private AlertDialog.Builder adbSubForm;
    private SharedPreferences sp;
    /**
     * Only a value above 0 acts as a limit; with 0 both the copy refusal and the re-showing of
     * addLine after a delete are skipped.
     */
    private int maxNbLines; // limits the number of lines of a subform
    private int nbPicturesToDisplay; // max number of Pictures to display in the mini gallery

    // Click on a subform line (tab lines = 1, tab recap = 2): update, delete or copy the line
    AdapterView.OnItemClickListener listViewSubFormLinesListner = new AdapterView.OnItemClickListener() {
        // Both subform ListViews share this listener, so every branch first works out which tab
        // fired the click.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
            // For example, a click while tab 1 is showing gives mode 1; a click on tab 2, or on
            // any other tab, gives mode 2.
            final int typePreview = (mTabHost.getCurrentTab() == 1) ? 1 : 2;
            // In the lines tab position 0 is ignored, so only positions from 1 up act; in the
            // recap tab position 0 is a real row.
            if (position > 0 || (typePreview == 2 && position >= 0)) {
                int offset = (typePreview == 2) ? 1 : 0;
                // Row positions are refreshed only when no update is in progress, so a row already
                // being edited keeps its index.
                if (typePreview == 1 && positionRowUpdated == -1) {
                    if (subformLinesAdapter != null && subformLinesAdapter.getItem(position) != null) {
                        // Integer.valueOf throws NumberFormatException if the caption is not a
                        // plain integer. For example, caption "3" in element 0 gives row index 2.
                        subformRowPosition = Integer.valueOf(subformLinesAdapter.getItem(position)[0].caption) - 1;
                        subformRowPositionVisible = Integer.valueOf(subformLinesAdapter.getItem(position)[2].caption) - offset;
                    }
                } else if (typePreview == 2 && positionRowUpdated == -1
                        && subformListAdapter != null && subformListAdapter.getItem(position) != null) {
                    subformRowPosition = Integer.valueOf(subformListAdapter.getItem(position)[0].caption);
                    subformRowPositionVisible = Integer.valueOf(subformListAdapter.getItem(position)[2].caption);
                }

                // In preview mode there is no dialog; the flag is set and the view jumps straight
                // to tab 0.
                if (formIsPreview) {
                    clickOnLineSubform = true;
                    mTabHost.setCurrentTab(0);
                } else if (formIsInModification && subFormreadOnlyForModification) {
                    Log.i("drataro_log", " subformRow clicked in readOnlyForModification Mode");
                } else if (positionRowUpdated > -1) {
                    Toast.makeText(FormActivity.this, R.string.row_being_updated_Android, Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
                    int lineNumber = (typePreview == 1) ? subformRowPositionVisible : subformRowPositionVisible + 1;
                    builder.setMessage(String.format(getString(R.string.form_update_line_question_Android), Integer.valueOf(lineNumber)));

                    // Update the line
                    builder.setNeutralButton(R.string.button_update2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            clickOnLineSubform = true;
                            // Recording the trigger only when no row is being updated keeps the
                            // first source tab if Update is pressed again.
                            if (positionRowUpdated == -1) {
                                mTabHostTabEDitTrigger = typePreview;
                            }
                            mTabHost.setCurrentTab(0);
                            // The tab host is switched to tab 0 before
                            // enableMTabHostViewTab(false) is called, so that call acts after the
                            // switch.
                            enableMTabHostViewTab(false);
                        }
                    });

                    // Delete the line and its media
                    builder.setPositiveButton(R.string.form_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // When canUpdateItem(false, false) returns false the delete is
                            // abandoned before any list or adapter is touched.
                            if (!canUpdateItem(false, false)) {
                                return;
                            }
                            // The row's data and media are removed only when the singleton holds
                            // displayed rows; otherwise only the adapters are updated.
                            if (SubformSingleton.getInstance().valueSubformToDisplay != null
                                    && SubformSingleton.getInstance().valueSubformToDisplay.size() > 0) {
                                // The row's stored value is passed through verifForm so that its
                                // verification.media lists the media names belonging to that line.
                                Verification verification = verifForm("line",
                                        SubformSingleton.getInstance().valueSubformToDisplay.get(subformRowPosition),
                                        true, false, false, false);
                                int nbMedia = verification.media.size();
                                for (int j = 0; j < nbMedia; j++) {
                                    // indexOf matches by equals, so one occurrence of each name is
                                    // removed per media entry of the row.
                                    int mediaIndex = media.indexOf(verification.media.get(j));
                                    media.remove(mediaIndex);
                                }
                                // The same index is removed from both lists so that subformValue
                                // and valueSubformToDisplay keep matching row for row.
                                subformValue.remove(subformRowPosition);
                                SubformSingleton.getInstance().valueSubformToDisplay.remove(subformRowPosition);
                            }
                            if (subformLinesAdapter != null) {
                                // The lines adapter index is the recap index plus one. For
                                // example, recap row 0 is item 1 in the lines adapter.
                                if (typePreview == 1) {
                                    subformLinesAdapter.removeItem(subformRowPositionVisible);
                                } else if (typePreview == 2) {
                                    subformLinesAdapter.removeItem(subformRowPositionVisible + 1);
                                }
                                // The current filter is re-applied so the filtered view is rebuilt
                                // without the removed row before the adapter is notified.
                                subformLinesAdapter.getFilter().filter(subformLinesAdapter.getCurrentFilter());
                                subformLinesAdapter.notifyDataSetChanged();
                            }
                            if (subformListAdapter != null) {
                                if (typePreview == 1) {
                                    // The mapping runs the other way here: lines row 2 becomes
                                    // recap item 1.
                                    subformListAdapter.removeItem(subformRowPositionVisible - 1);
                                } else if (typePreview == 2) {
                                    subformListAdapter.removeItem(subformRowPositionVisible);
                                }
                                subformListAdapter.getFilter().filter(subformListAdapter.getCurrentFilter());
                                subformListAdapter.notifyDataSetChanged();
                            }
                            // Backup runs after every list and adapter has dropped the row, so the
                            // saved data has no trace of it.
                            sendMyDataForBackup();
                            // For example, with maxNbLines 5 and 4 lines left after the delete,
                            // the add button is shown again.
                            if (maxNbLines > 0 && maxNbLines > subformValue.size()) {
                                addLine.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // Copy the line
                    builder.setNegativeButton(R.string.histo_copy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // For example, with maxNbLines 3 and three lines already present, the
                            // copy is refused and a dialog shows the limit.
                            if (maxNbLines > 0 && maxNbLines <= subformValue.size()) {
                                AlertDialog.Builder maxLinesBuilder = new AlertDialog.Builder(FormActivity.this);
                                maxLinesBuilder.setTitle(formName);
                                maxLinesBuilder.setMessage(String.format(getString(R.string.subform_error_maxlines_field),
                                        getString(R.string.subform_maxlines_copy), Integer.valueOf(maxNbLines)));
                                maxLinesBuilder.setNegativeButton(R.string.form_ok, null);
                                maxLinesBuilder.show();
                            } else {
                                // A copy is marked by setting both flags before switching to tab
                                // 0; only clickOnLineSubformForCopy tells it apart from an update.
                                clickOnLineSubform = true;
                                clickOnLineSubformForCopy = true;
                                mTabHost.setCurrentTab(0);
                            }
                        }
                    });
                    // The dialog can be dismissed with back, which leaves all state unchanged.
                    builder.setCancelable(true);
                    builder.show();
                }
            }
        }
    };

    // Store the date at which the form was started (used for the rating process)
    public void ratingProcessFormStartDate() {
        // The current time is written under the key "ratingStartFormDate" in the preferences
        // returned by DrataroLibrary.getSharedPreferences for activityContext.
        Date now = new Date();
        SharedPreferences.Editor editor = DrataroLibrary.getSharedPreferences(activityContext).edit();
        // The pattern uses slashes and the default locale, unlike dateTimeFormatYYYY, so anything
        // parsing this value must use the same slash pattern.
        editor.putString("ratingStartFormDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(now));
        // commit writes to disk synchronously on the calling thread and returns a success flag,
        // which is ignored here; apply would write in the background.
        editor.commit();
    }

    /*
     * Sets up the screen that fills in a form, in one of two modes chosen by the "isSubform" intent
     * extra. For a top-level form it reads user settings from shared preferences and wires the send,
     * save, cancel and push buttons on the UI thread. It then loads the form definition file, named
     * from the form, customer and user ids, and can restore saved answers from an XML data file before
     * running the calculation and visibility passes. Unless the form is a preview, it also starts a
     * periodic automatic save. If the form file is absent, a list of forms is shown and the chosen one
     * is displayed. For a subform it builds three tabs, and tab selection sets subformInPreview.
     */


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
									mLastClickTime = SystemClock.elapsedRealtime();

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
										// Runs 4 s after start and then every 20 s; the save itself
										// runs on the UI thread, which owns the views and the rows.
										runOnUiThread(new Runnable()
										{
											public void run()
											{
												Verification verification = verifForm("form", listRowItem, false, false, true, false);
												saveForm(verification.xml, verification.media, true, "", true);
											}
										});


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

    /*
     * Hosts a form being filled in and takes in the results that child screens return for each form
     * item. Each result arrives in onActivityResult under a numeric request code. It carries the
     * item's row index as the "position" extra, or uses a row index stored in a field. The handler
     * writes the new value into the matching RowItem in listRowItem and mirrors it into hashItemValue
     * under the item id. It then redraws the item's view, found by a tag such as "tv", "iv" or "et"
     * plus the row index, and re-checks the item's required state. Photo and attachment results are
     * copied on a worker thread behind a progress dialog, then finished on the UI thread. NFC
     * foreground dispatch is switched on in onResume and off in onPause, and two helpers recolour and
     * enable the tab bar.
     */

	/**
	 * Paints every tab: the current tab gets sectionColor, the others get the stored "barColor"
	 * preference. That preference is stored as a long and cast to int, and falls back to
	 * sectionColor when absent. Every title gets the contrast colour for the "theme" preference,
	 * defaulting to "green".
	 */
	public void refreshMtabHostColors() {
		for( int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++ ) {
			if( mTabHost.getCurrentTab() != i) {
				mTabHost.getTabWidget().getChildAt(i).setBackgroundColor((int) sp.getLong("barColor", sectionColor));
			}
			else {
				mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(sectionColor);
			}

			TextView tabTitle = (TextView)mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			tabTitle.setTextColor(PelleFenLibrary.getBestContrastColor(activityContext,sp.getString("theme", "green")));
		}
	}

	/**
	 * Enables or disables tabs 1 and 2 and greys their titles. When enabling, it copies tab 0's
	 * title colour so the three titles match, so the tab bar needs at least three tabs. Does
	 * nothing before mTabHost exists.
	 */
	public void enableMTabHostViewTab(boolean enable) {
		if( mTabHost != null ) {
			View tabView = mTabHost.getTabWidget().getChildTabViewAt(1);
			tabView.setEnabled(enable);
			tabView = mTabHost.getTabWidget().getChildTabViewAt(2);
			tabView.setEnabled(enable);

			int color = (((TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title))).getCurrentTextColor();
			if( !enable ) {
				color = activityContext.getResources().getColor(R.color.greyLight2);
			}
			for( int i = 1; i <= 2; i++ ) {
				(((TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title))).setTextColor(color);				
			}
		}
	}

	//NFC
	@Override
	protected void onResume() {
		// Routes NFC tag intents to this screen while it is in front. The SINGLE_TOP PendingIntent
		// re-delivers them to the running instance instead of starting a new one, and the null
		// filter and tech lists accept every tag.
		super.onResume();
		if( mAdapterNfc != null && mAdapterNfc.isEnabled() ) {
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, 
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			mAdapterNfc.enableForegroundDispatch(this, pendingIntent, null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Foreground dispatch may only stay enabled while the activity is resumed, so it is turned
		// off here to pair with onResume.
		if( mAdapterNfc != null ) {
			mAdapterNfc.disableForegroundDispatch(this);
		}
	}

	/**
	 * Dispatches on requestCode. Most codes follow one pattern: read position and value, update
	 * the RowItem and hashItemValue, redraw the view, and call checkIfRequiredItemIsFilled. Some
	 * codes then run calcVisible or calcCalculation when the item id is in itemLaunchVisible or
	 * itemLaunchCalculation.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, final Intent dataThread) {

		// Taken once on entry, so timestamps record when the result arrived, even when the photo
		// copy finishes later on a worker thread.
		GregorianCalendar gc = new GregorianCalendar();

		int position;
		String value;
		ImageView imageView;
		LinearLayout displayXml;
		TextView textView;

		isModified = true;

		// Any exception in a branch, for example a missing extra or a view tag that is not found,
		// is printed and the rest of that branch is skipped; the activity keeps running.
		try {			
			switch (requestCode) {
			
			// Plain text result: the returned value is shown as is.
			case 1:
			    position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));
				value = dataThread.getStringExtra("value");
				listRowItem.get(position).value = value;
				textView.setText(value);
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);
				break;
				
			// value is "latitude;longitude"
			case 2:
				// The location value is "latitude;longitude". An empty value clears updateTime,
				// and any non-empty value, even ";", stamps it.
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));
				value = dataThread.getStringExtra("value");
				listRowItem.get(position).value = value;
				if( listRowItem.get(position).value != null && listRowItem.get(position).value.length() > 0 ) {
					listRowItem.get(position).updateTime = dateTimeFormatYYYY.format(gc.getTime());
				}
				else {
					listRowItem.get(position).updateTime = null;
				}
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				// ";" means both coordinates are empty and shows a blank. Otherwise, for example,
				// "45.1;5.7" is split and shown as the latitude label " : 45.1" on one line and
				// the longitude label " : 5.7" on the next.
				if (!listRowItem.get(position).value.equals(";")) {
					String[] arrayLatLng = value.split(";");
					textView.setText(getText(R.string.form_latitude).toString() + " : " + arrayLatLng[0] + "\n"
							+ getText(R.string.form_longitude).toString() + " : " + arrayLatLng[1]);
				} else {
					textView.setText("");
				}
				break;
				
			case 3:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));
				value = dataThread.getStringExtra("value");
				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);
				// Semicolon-separated value shown with spaces, e.g. "a;b;" is displayed as "a b".
				textView.setText(value.replace(";", " ").trim());
				break;				
			
			// photo taken with the camera
			case 4:
				// Camera result: ignored unless RESULT_OK. The picture is expected at pathImage.
				if (resultCode == RESULT_OK) {
					Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE");
					final ProgressDialog pd = new ProgressDialog(this);
	                pd.setMessage(getText(R.string.form_is_recording));
	                pd.show();
				
					// Resizing and copying run off the UI thread while the dialog shows.
					// Looper.prepare lets this thread create handlers, and loop() keeps it
					// processing messages after the UI work is posted.
					new Thread() {
						@Override
						public void run() {
							Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE Thread run");
							Looper.prepare();

							Bitmap bmp;
							try {
								Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE Thread run try");
								File f = new File(pathImage);
								if (f.exists()) {
									Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE Thread run try file exist");
									// Downscaled to the item's max_dim_for_photo before being
									// stored.
									bmp = DrataroLibrary.resizeImage(pathImage, listRowItem.get(positionImage).max_dim_for_photo);
									
									// Defaults to normal orientation; if the EXIF read fails the
									// default is kept and the copy still goes ahead.
									String exifOrientation = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
									try {
										Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE Thread run try file exist try_exif");
										ExifInterface exif = new ExifInterface(pathImage);
										exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);										
										Log.i("FormActivity", "onActivityResult, prise photo, exifOrientation : "+exifOrientation);										
									} catch (Exception e) {
										Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE exifOrientation failed");
										e.printStackTrace();
									}

									// copyImage stores the bitmap with the "p" prefix, the
									// original file size and the orientation, and its return value
									// becomes the item's value.
									listRowItem.get(positionImage).value = copyImage(bmp, "p", positionImage, f.length(), exifOrientation);
									listRowItem.get(positionImage).updateTime = dateTimeFormatYYYY.format(gc.getTime());
									// Items flagged for geolocation also record the application's
									// current coordinates at capture time.
									if( listRowItem.get(positionImage).get_geolocation_special_fields ) {
										// for special geolocalisation fields
										listRowItem.get(positionImage).latitude = app.getCurrentLatitude();
										listRowItem.get(positionImage).longitude = app.getCurrentLongitude();
									}
									hashItemValue.put(listRowItem.get(positionImage).id, listRowItem.get(positionImage).value);
									
									// From KitKat the single new file is scanned. Older versions
									// get a MEDIA_MOUNTED broadcast for the app's external folder,
									// a broadcast apps may no longer send from KitKat on.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									    final Uri contentUri = Uri.fromFile(f);
									    mediaScanIntent.setData(contentUri);
									    sendBroadcast(mediaScanIntent);
									}
									else {
										sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
										Uri.parse("file://" + Environment.getExternalStorageDirectory()+"/PelleFenApp")));
									}

									// Bitmap memory is released once copyImage has written it.
									bmp.recycle();
								}
								else {
									Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE File(pathImage)");
								}
							} catch (Exception ex) {
								Log.w("FormActivity","onActivityResult WIN_PHOTO_SIMPLE_TAKE try failed");
								ex.printStackTrace();
							}
							
							// View updates and dismissing the dialog must happen on the UI thread.
							// This runs even when the copy failed, so the dialog always closes.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.w("FormActivity","onActivityResult checkIfRequiredItemIsFilled is running");
	                                checkIfRequiredItemIsFilled(positionImage, (LinearLayout) findViewById(R.id.displayXml));
	                                pd.dismiss();
	                            }
	                        });
							Looper.loop();
						}
					}.start();
				}
				break;
			// photo picked from the gallery
			case 5:
				// Gallery result: the picked Uri is resolved to a file path, and an empty or
				// missing file shows the wrong-image toast, which works on this thread because of
				// Looper.prepare.
				if (resultCode == RESULT_OK) {

					final ProgressDialog pd = new ProgressDialog(this);
	                pd.setMessage(getText(R.string.form_is_recording));
	                pd.show();

					new Thread() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							Looper.prepare();

							Bitmap bmp;
							try {
								// Local path shadows the pathImage field; the camera path is left
								// untouched.
								String pathImage = DrataroLibrary.getPath(
										dataThread.getData(), FormActivity.this);

								File f = new File(pathImage);
								if (f.length() > 0) {

									Date d = new Date(f.lastModified());

									bmp = DrataroLibrary.resizeImage(pathImage, listRowItem.get(positionImage).max_dim_for_photo);
									String exifOrientation = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
									try {
										ExifInterface exif = new ExifInterface(pathImage);
										exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
									} catch (Exception e) {
										e.printStackTrace();
									}
									listRowItem.get(positionImage).value = copyImage(bmp, "p", positionImage, f.length(), exifOrientation);
									// Unlike the camera case, updateTime here is the picked file's
									// last-modified time, not the current time.
									listRowItem.get(positionImage).updateTime = dateTimeFormatYYYY.format(d);
									if( listRowItem.get(positionImage).get_geolocation_special_fields ) {
										// for special geolocalisation fields
										listRowItem.get(positionImage).latitude = app.getCurrentLatitude();
										listRowItem.get(positionImage).longitude = app.getCurrentLongitude();
									}
									hashItemValue.put(listRowItem.get(positionImage).id, listRowItem.get(positionImage).value);
									bmp.recycle();
								}
								else {
									Toast.makeText(getApplicationContext(), getApplication().getResources().getString(R.string.wrong_image),Toast.LENGTH_SHORT).show();
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
	                                checkIfRequiredItemIsFilled(positionImage, (LinearLayout) findViewById(R.id.displayXml));
	                                pd.dismiss();
	                            }
	                        });
							Looper.loop();
						}
					}.start();

				}
				break;
			case 6:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));
				value = dataThread.getStringExtra("value");
				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);
				textView.setText(value.replace(";", " ").trim());
				break;
			case 7:
				// Multiple photos: value, latitude and longitude are parallel semicolon lists, so
				// the i-th coordinate belongs to the i-th image name. A null intent, which a
				// cancelled screen can return, is skipped.
				if( dataThread != null ) {
					position = dataThread.getIntExtra("position", -1);
					displayXml = (LinearLayout) findViewById(R.id.displayXml);
					textView = (TextView) displayXml.findViewWithTag("tv" + String.valueOf(position));
					imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));

					value = dataThread.getStringExtra("value");
					String latitude = dataThread.getStringExtra("latitude");
					String longitude = dataThread.getStringExtra("longitude");

					String[] jsonValuesArray = value.split(";");
					
					// for special geolocalisation fields
					String[] jsonLatitudesArray = null;
					if( latitude != null ) {
						jsonLatitudesArray = latitude.split(";");
					}
					String[] jsonLongitudesArray = null;
					if( longitude != null ) {
						jsonLongitudesArray = longitude.split(";");
					}
					
					// Returns the checked lists as [values, latitudes, longitudes]; these replace
					// the returned strings before anything is stored.
					String[] results = ImagesValuesAfterCheckingExistence(jsonValuesArray, jsonLatitudesArray, jsonLongitudesArray);
					
					value = results[0];
					latitude = results[1];
					longitude = results[2];

					listRowItem.get(position).value = value;
					listRowItem.get(position).updateTime = dataThread.getStringExtra("updateTime");
					// for special geolocalisation fields
					if( listRowItem.get(position).get_geolocation_special_fields ) {
						listRowItem.get(position).latitude = latitude;
						listRowItem.get(position).longitude = longitude;
					}
					hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
					checkIfRequiredItemIsFilled(position, displayXml);

					//for deleting medias
					mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

					setPhotoMultiplePaintMultipleImage(value, position, R.drawable.photomultiple_vintage, R.string.form_photo_singular, R.string.form_photo_plural);
					// Gets both the checked list and the list as returned, so it can compare their
					// entries and alert on a mismatch.
					disaplayAlertIfImageSavingFailed(position, value.split(";"), jsonValuesArray);
				}
				break;
			// barcode scan result
			case 8:
				// Barcode scan: only the text of the "et" field at positionBarcode changes;
				// listRowItem and hashItemValue are not updated in this branch.
				LinearLayout displayXmlBarcode = (LinearLayout) findViewById(R.id.displayXml);
				TextView textViewBarcode = (TextView) displayXmlBarcode.findViewWithTag("et" + String.valueOf(positionBarcode));				
				String valueBarcode = dataThread.getStringExtra("SCAN_RESULT");
				textViewBarcode.setText(valueBarcode);				
				break;
			// Audio result: any non-empty value is shown as the recorded label, and an empty one
			// clears the text.
			case 9:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv" + String.valueOf(position));
				value = dataThread.getStringExtra("value");

				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				if (value.length() > 0) {
					textView.setText(R.string.form_audio_recorded);
				} else {
					textView.setText("");
				}
				break;
			// Single drawing: the image list goes through the same existence check as photos,
			// without coordinates.
			case 10:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));

				value = dataThread.getStringExtra("value");
				String[] jsonValueArray = value.split(";");
				String[] results = ImagesValuesAfterCheckingExistence(jsonValueArray, null, null);			
				value = results[0];

				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				setPaintSingleSignatureImage(value, position, R.drawable.paint_vintage);
				disaplayAlertIfImageSavingFailed(position, value.split(";"), jsonValueArray);
				break;
			case 22:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));

				value = dataThread.getStringExtra("value");
				// Optional schema data file. A missing or empty name leaves drataroSchemaData as "",
				// otherwise it is parsed from that file.
				String drataroSchemaDataJsonFileNameWithoutExtension = dataThread.getStringExtra("drataroSchemaDataJsonFileNameWithoutExtension");
								
				String xmlValue = "";
				if( drataroSchemaDataJsonFileNameWithoutExtension != null && !drataroSchemaDataJsonFileNameWithoutExtension.equals("") ) {
					xmlValue = SchemaModel.parseDataJsonFromFile(FormActivity.this, drataroSchemaDataJsonFileNameWithoutExtension);
				}

				listRowItem.get(position).value = value;
				listRowItem.get(position).drataroSchemaData = xmlValue;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				setPaintSingleSignatureImage(value, position, R.drawable.paint_vintage);
				break;
			// Multiple drawings; code 23 below is handled the same way.
			case 11:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv" + String.valueOf(position));
				imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));

				value = dataThread.getStringExtra("value");
				jsonValueArray = value.split(";");
				results = ImagesValuesAfterCheckingExistence(jsonValueArray, null, null);			
				value = results[0];
				
				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				setPhotoMultiplePaintMultipleImage(value, position, R.drawable.paintmultiple_vintage, R.string.form_drawing_singular, R.string.form_drawing_plural);
				disaplayAlertIfImageSavingFailed(position, value.split(";"), jsonValueArray);
				break;
			case 23:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv" + String.valueOf(position));
				imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));

				value = dataThread.getStringExtra("value");
				jsonValueArray = value.split(";");
				results = ImagesValuesAfterCheckingExistence(jsonValueArray, null, null);			
				value = results[0];

				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				setPhotoMultiplePaintMultipleImage(value, position, R.drawable.paintmultiple_vintage, R.string.form_drawing_singular, R.string.form_drawing_plural);
				disaplayAlertIfImageSavingFailed(position, value.split(";"), jsonValueArray);
				break;
			// signature
			case 12:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));

				value = dataThread.getStringExtra("value");

				if( value.length() == 0 && listRowItem.get(position).value.length() > 0 ) {
					incrementNbSignature(-1);
				}
				else if( value.length() > 0 && listRowItem.get(position).value.length() == 0 ) {
					incrementNbSignature(1);
				}

				listRowItem.get(position).value = value;
				// A cleared signature also drops its timestamp and coordinates; a new one stamps
				// the time and, for geolocation items, the current position.
				if( value != null && value.length() > 0 ) {
					listRowItem.get(position).updateTime = dateTimeFormatYYYY.format(gc.getTime());
					if( listRowItem.get(position).get_geolocation_special_fields ) {
						// for special geolocalisation fields
						listRowItem.get(position).latitude = app.getCurrentLatitude();
						listRowItem.get(position).longitude = app.getCurrentLongitude();
					}
				}
				else {
					listRowItem.get(position).updateTime = null;
					listRowItem.get(position).latitude = null;
					listRowItem.get(position).longitude = null;
				}
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				setPaintSingleSignatureImage(value, position, R.drawable.signature_vintage);

				// Signatures only trigger visibility rules, not calculations.
				if( itemLaunchVisible.contains(listRowItem.get(position).id) ) {
					calcVisible(position);
				}
				break;
			// subform
			case 13:
				// Reset before the null check, so a cancelled subform also clears the shared
				// subform state.
				currentSubformID = "";
				tempFileForThisSubform = "";
				if( dataThread == null ) {
					return;
				}
				position = dataThread.getIntExtra("position", -1);
				int nbLines = dataThread.getIntExtra("nbLine", 0);

				displayXml = (LinearLayout) findViewById(R.id.displayXml);
                textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));

				// the subform JSON value is passed through a temp file
				File tempFile = new File(dataThread.getStringExtra("valueTmpFile"));

				StringBuilder textBuilder = new StringBuilder();
				try {
					FileReader fileReader = new FileReader(tempFile);
					BufferedReader br = new BufferedReader(fileReader);
					String line;
					int nbLine = 0;
					while ((line = br.readLine()) != null) {
						if (nbLine > 0) {
							textBuilder.append('\n');
						}
						textBuilder.append(line);
						nbLine++;
					}
					br.close();

					tempFile.delete();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// If reading failed, value is whatever was read before the error, possibly "".
				value = textBuilder.toString();

				// Signatures counted inside the subform are added to this form's total.
				int ownerNbSignatures = dataThread.getIntExtra("nbSignatures", 0);
				incrementNbSignature(ownerNbSignatures);				

				// Display text is taken from the singleton and then cleared, so a later subform
				// cannot pick up this one's text.
				listRowItem.get(position).valueSubformToDisplay = SubformSingleton.getInstance().valueSubformToDisplay;

				SubformSingleton.getInstance().valueSubformToDisplay = null;

				listRowItem.get(position).value = value;

				listRowItem.get(position).media = (ArrayList) dataThread.getSerializableExtra("media");

				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias in the subform
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				//for deleting signatures in the subform
				boolean anySubformDeletionOccurred = dataThread.getBooleanExtra("deleteSignature", false);
				// The subform reports deleted signatures through this flag, and this form's
				// signature bookkeeping for the row is then redone.
				if( anySubformDeletionOccurred ) {
					deleteSignatures(true, position);
				}

				// Order matters: the row is redrawn and its sums refreshed before calcCalculation
				// runs on the new values.
				this.displaySubformValue(position, null);
				calculateSubformSums(position);
				calcCalculation(position);
				break;
			case 17:
				// Choice selection: the chosen value, path and columns come from the selection
				// singleton rather than from the intent. The label shown is built from all
				// selected items.
				if( dataThread != null ) {
					position = dataThread.getIntExtra("position", -1);
					displayXml = (LinearLayout) findViewById(R.id.displayXml);
					textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));

					HashMap<String,String> values = PelleFenLibrary.SelectSingletonValuesToSelectValues();
					listRowItem.get(position).value = values.get("value");
					listRowItem.get(position).pathValue = values.get("pathValue");					
					textView.setText(listRowItem.get(position).getAllItemLabels(this));
					hashItemValue.put(listRowItem.get(position).id, values.get("value"));

					listRowItem.get(position).columns = values.get("columns");
					// Columns are mirrored by item id, like values, so later lookups see the same
					// selection.
					hashItemColumns.put(listRowItem.get(position).id, values.get("columns"));

					checkIfRequiredItemIsFilled(position, displayXml);

					//for calculate
					if( itemLaunchVisible.contains(listRowItem.get(position).id) ) {
						calcVisible(position);
					}
					if( itemLaunchCalculation.contains(listRowItem.get(position).id) ) {
						calcCalculation(position);
					}
				}
				break;				
			// Value returned by a library picker, written straight into the item's edit field.
			case 18:
				position = dataThread.getIntExtra("position", -1);

				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				EditText editTextDrataroLibrary = (EditText) displayXml.findViewWithTag("et" + String.valueOf(position));
				value = dataThread.getStringExtra("value");

				listRowItem.get(position).value = value;
				editTextDrataroLibrary.setText(value);

				//for calculate
				if( itemLaunchVisible.contains(listRowItem.get(position).id) ) {
					calcVisible(position);
				}
				if( itemLaunchCalculation.contains(listRowItem.get(position).id) ) {
					calcCalculation(position);
				}
				hashItemValue.put(listRowItem.get(position).id, value);
				checkIfRequiredItemIsFilled(position, displayXml);
				break;
			case 19:
				// Selection copied into an edit field, which then takes focus so the user can keep
				// typing.
				if( dataThread != null ) {
					position = dataThread.getIntExtra("position", -1);
					displayXml = (LinearLayout) findViewById(R.id.displayXml);
					EditText editText = (EditText) displayXml.findViewWithTag("et" + String.valueOf(position));

					HashMap<String,String> values = PelleFenLibrary.SelectSingletonValuesToSelectValues();
					listRowItem.get(position).value = values.get("value");
					editText.setText(values.get("value"));
					editText.requestFocus();

					hashItemValue.put(listRowItem.get(position).id, values.get("value"));

					checkIfRequiredItemIsFilled(position, displayXml);

					//for calculate
					if( itemLaunchVisible.contains(listRowItem.get(position).id) ) {
						calcVisible(position);
					}
					if( itemLaunchCalculation.contains(listRowItem.get(position).id) ) {
						calcCalculation(position);
					}
				}
				break;
			// file picked as attachment
			case 20:
				// Attachment: the picked file is copied into the private "medias" directory on a
				// worker thread.
				if (resultCode == RESULT_OK) {					
					final ProgressDialog pd = new ProgressDialog(this);
	                pd.setMessage(getText(R.string.form_is_recording));
	                pd.show();
	                
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								Uri uri = dataThread.getData();
								String sourcePath = DrataroLibrary.getPath(uri, FormActivity.this);
								
								GregorianCalendar c = new GregorianCalendar();
								final SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss");						
								
								String fileExtension = "";
								// The extension is taken from the last dot, e.g.
								// "/sdcard/doc/report.v2.pdf" gives ".pdf"; a path without a dot
								// gets none.
								if( sourcePath != null && sourcePath.indexOf(".") > -1 ) {
									fileExtension = sourcePath.substring(sourcePath.lastIndexOf("."));
								}
								
								// Stored name is
								// "c<customer>f<form>fu<user>_<yyyyMMddHHmmss><ext>", e.g.
								// customer 12, form 34, user 56 gives
								// "c12f34fu56_<timestamp>.pdf". Two picks in the same second would
								// share a name.
								String distPath = "c" + customerId +
										"f" + formId +
										"fu" + userId +
										'_' + date_format.format(c.getTime()) + fileExtension;

								File f = getDir("medias", MODE_PRIVATE);								
						        File dist = new File(f, distPath);	

						        // Without a path, the name is the last segment of the Uri.
						        File source = new File(sourcePath == null ? uri.getPath() : sourcePath);
						        String originalName = source.getName();
						        
								// documents and non-local paths are read through the content resolver
								if ((DrataroLibrary.isExternalStorageDocument(uri)) || sourcePath == null || !sourcePath.substring(0, 1).equals("/")) {
									InputStream in = getContentResolver().openInputStream(uri);
									OutputStream outStream = new FileOutputStream(dist);
									byte[] buffer = new byte[8192];
									int read;
									while ((read = in.read(buffer)) != -1) {
										outStream.write(buffer, 0, read);
									}
									outStream.close();
									
									listRowItem.get(positionImage).value = distPath;
									listRowItem.get(positionImage).original_name = originalName;
									hashItemValue.put(listRowItem.get(positionImage).id, distPath);
								}
								else {									
									// On the file path, the item is updated only if copyFile
									// reports success.
									if( DrataroLibrary.copyFile(source, dist) ) {
										listRowItem.get(positionImage).value = distPath;
										listRowItem.get(positionImage).original_name = originalName;
										hashItemValue.put(listRowItem.get(positionImage).id, distPath);
									}
								}
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LinearLayout displayXml = (LinearLayout) findViewById(R.id.displayXml);
										// Attachment views use the "1iv" and "1tv" tag prefixes,
										// unlike the "iv" and "tv" used by other items.
										ImageView imageView = (ImageView) displayXml.findViewWithTag("1iv"+String.valueOf(positionImage));
		                                TextView textView = (TextView) displayXml.findViewWithTag("1tv"+String.valueOf(positionImage));

		                                imageView.setImageResource(R.drawable.ic_menu_attachment);
		                                textView.setText(listRowItem.get(positionImage).original_name);
		                                checkIfRequiredItemIsFilled(positionImage, displayXml);
		                                pd.dismiss();
		                            }
		                        });
								
								Looper.loop();
							} catch (Exception e) {
								// On failure the dialog is closed from here, because the UI-thread
								// block that normally closes it was never posted.
								e.printStackTrace();
								pd.dismiss();
							}
						}
					}.start();
				}
				break;
			// Attachment edited on another screen: the value, original file name and removed media
			// come back as extras.
			case 21:
				position = dataThread.getIntExtra("position", -1);
				displayXml = (LinearLayout) findViewById(R.id.displayXml);
				textView = (TextView) displayXml.findViewWithTag("tv"+String.valueOf(position));
				imageView = (ImageView) displayXml.findViewWithTag("iv" + String.valueOf(position));
				value = dataThread.getStringExtra("value");				

				listRowItem.get(position).value = value;
				hashItemValue.put(listRowItem.get(position).id, listRowItem.get(position).value);
				listRowItem.get(position).original_name = dataThread.getStringExtra("originalName");
				
				checkIfRequiredItemIsFilled(position, displayXml);

				//for deleting medias
				mediaToDelete.addAll((ArrayList<String>) dataThread.getSerializableExtra("mediaToDelete"));

				setAttachedImage(value, listRowItem.get(position).original_name, true, position);
				break;
			default:
				// Unknown request codes do not count as a change to the form.
				isModified = false;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /*
     * Builds a form screen from an XML form definition and offers two helpers for image values.
     * displayForm reads the root "form" element's attributes into colour, push, NFC, mandatory-check,
     * secure and SMS settings, and shows or hides the push and send buttons. It then walks the root's
     * child nodes, creating RowItem entries kept index-aligned in listRowItem and listRowItemSubform,
     * and indexed by id in mapListRowItem. Subform children with visibility rules or signatures are
     * recorded against the parent's child-node index. The image helpers rely on activityContext being
     * set, and alert titles rely on listRowItem already being filled by displayForm.
     */
	/**
	 * Keeps each index whose "<index>.jpg" exists in the private medias directory, along with the
	 * A and B values at the same position, each list joined with ";". For example, Indexes
	 * {"1","2","3"} with only 1.jpg and 3.jpg present and As {"a","b","c"} gives "1;3" and "a;c".
	 * Null or shorter As/Bs simply contribute nothing for those positions. The result is always
	 * {indexes, As, Bs}, with empty strings when nothing is kept.
	 */
	public String[] ImagesValuesAfterCheckingExistence(String[] Indexes, String[] As,String[] Bs) {
		String ImagesValuesAfterExistChecking[] = new String[3];
		
		//We check if the Indexes exist in the folder of the app
		String 	validImageArray = "";
		String 	validAsArray	= "";
		String 	validBsArray	= "";
		File medias = null;
		// Skips getDir entirely for an empty index array, leaving all three results empty.
		if(Indexes.length > 0)
		{
			medias = activityContext.getDir("medias", Context.MODE_PRIVATE);
			for(int i=0; i<Indexes.length;i++)
			{
				// The index string itself is the file name, with ".jpg" appended.
				File mediaRoot = new File(medias,Indexes[i]+".jpg");
				//If we find the media we register it in the table valid
				if(mediaRoot.exists())
				{
					//We add the index
					if(!validImageArray.equals(""))validImageArray+=";";
					// The separator is only added once the string is non-empty, so results never
					// start with ";".
					validImageArray+= Indexes[i];
					
					//We add the A value if it exist
					if(As!=null && i<As.length)
					{
						// Each list tracks its own separator, because A or B values can be absent
						// for some kept indexes.
						if(!validAsArray.equals(""))validAsArray+=";";
						validAsArray+=As[i];
					}
					//We add the B value if it exist 
					if(Bs!=null && i<Bs.length)
					{
						if(!validBsArray.equals(""))validBsArray+=";";
						validBsArray+=Bs[i];
					}
					
				}
			}
		}
		ImagesValuesAfterExistChecking[0] = validImageArray;
		ImagesValuesAfterExistChecking[1] = validAsArray;
		ImagesValuesAfterExistChecking[2] = validBsArray;
		
		return ImagesValuesAfterExistChecking;
	}

	/**
	 * Warns when fewer images were kept than requested, using the length difference as the count.
	 * For example, 5 entries in Indexes2 against 3 in Indexes shows "2 …". A null Indexes shows
	 * nothing, and position must be a valid listRowItem index because its caption becomes the
	 * title.
	 */
	public void disaplayAlertIfImageSavingFailed(final int position,String[] Indexes, String[] Indexes2) {
		
		if( Indexes != null && Indexes.length != Indexes2.length){
            
			final int nbImagesFailed = Indexes2.length - Indexes.length;
			AlertDialog.Builder saveFailedDialog = new AlertDialog.Builder(activityContext);
			saveFailedDialog.setTitle(listRowItem.get(position).caption);
			saveFailedDialog.setIcon(android.R.drawable.ic_dialog_alert);
			saveFailedDialog.setMessage(nbImagesFailed+ " " + getText(R.string.images_saving_failed_while_editing));
			// The dialog can only be closed with the OK button, whose listener does nothing beyond
			// the dialog's own dismissal.
			saveFailedDialog.setCancelable(false);
			
			saveFailedDialog.setPositiveButton(R.string.form_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{

				}
			});
			
			saveFailedDialog.show();
        }
	}
    
    /******************************************************************/
    /**********DISPLAYING FORM FROM XML FORM DEFINITION****************/
    /****************************************************************/
    private void displayForm(File xmlFormDef)
    {
        //Link the current doc with the autopilot, this one allow us to filter pieces from the xml file
        currentNavDocFormDefinition = PelleFenLibrary.getVTDNavFromFile(xmlFormDef);
        // The lists and map below are only appended to, never cleared, so each call adds to
        // whatever earlier calls built. A bind failure is only logged and leaves currentXmlAp
        // unbound.
        currentXmlAp = new AutoPilot();
        try {
            currentXmlAp.bind(currentNavDocFormDefinition);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        
        
        //We will loop through all the rows of the form
        try {
		    //Got the root of the form
		    Node rootForm = DrataroLibrary.getDocumentXml(xmlFormDef).getElementsByTagName("form").item(0);
		    // The file is parsed a second time as a DOM document and only the first "form" element
		    // is used. If there is none, the resulting exception lands in the outer catch.
		    NamedNodeMap attributeCardSpec = rootForm.getAttributes();
		    
		    //We are looking for all the data from the attribute of the root
		    boolean pushInRoot = false;
		    // pushOnly can only become true when allow_push is also true.
		    boolean pushOnly = false;
	        // With no root attributes, every flag keeps its earlier value, while the local push
	        // flags stay false for the button logic below.
	        if(attributeCardSpec.getLength() > 0)
	        {
		        //Get the color of the background
		        String colorValue = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec,"background_color");
		        if(colorValue.length() > 0)backgroundColor = (int) DrataroLibrary.getColor(colorValue, true,this);
		        
		        //Get the color of the text of the form
		        String colorValueText = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec,"text_color");
		        if(colorValueText.length() > 0)textColor = (int) DrataroLibrary.getColor(colorValueText, true,this);
		        
		        //Get the info if we allow push grouping
		        String pushGroup = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "allow_push");
		        // Only the exact string "true" enables a flag; any other value, including a
		        // missing attribute, disables it.
		        if(pushGroup.equals("true"))pushInRoot=true;
		        else pushInRoot=false;
		        
		        //Get the info if we need a tag at the beginning
		        String sTagnfcBeforeSave = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "tagnfc_before_save");
		        if(sTagnfcBeforeSave.equals("true"))tagnfcBeforeSave=true;
		        else tagnfcBeforeSave=false;
		        
		        //Get the tag content we are expecting at start
		        tagnfcContent = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "tagnfc_content");
		        // Checked after tagnfc_before_save is read, so an empty content always overrides
		        // it.
		        if(tagnfcContent.isEmpty()){
		        	tagnfcBeforeSave = false;
		        } 
		        
		        //Get the check field value
		        String checkMandatoryString = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "check_mandatory");
		        if(checkMandatoryString.equals("true"))checkMandatory=true;
		        else checkMandatory = false;
		        
		        //Get the secure value
		        String secureString = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "secure");
		        if(secureString.equals("true"))secure=true;
		        else secure = false;
		        
		        //While push is true and push only we hide the send button
		        if (pushInRoot)
		        {
		        	String pushOnlyString = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "push_only");
		        	if (pushOnlyString.equals("true"))
		        	{
		        		pushOnly = true;
		        	}
		        }

		        //Get the sms number if any
		        smsNumber = DrataroLibrary.getAttributeValueInAttributesList(attributeCardSpec, "sms_number");
	        }
	        
	        
	        // INVISIBLE hides the button but keeps its layout space.
	        if (pushForm != null)
        	{
	        	if (pushInRoot)
	    		{
	        		pushForm.setVisibility(View.VISIBLE);
				}
				else
				{
					pushForm.setVisibility(View.INVISIBLE);
				}
	    	}
	        
	        if (sendFormButton != null)
        	{
	        	// The send button is only ever hidden here, never made visible again.
	        	if (pushOnly)
	        	{
	        		sendFormButton.setVisibility(View.INVISIBLE);
	        	}
	    	}
	        
	        // Child nodes can include non-element nodes. The loop index i counts every child node,
	        // so signature keys and ItemVisible parent positions are child-node indexes, not
	        // listRowItem positions.
	        NodeList nodes = rootForm.getChildNodes();
	        int sectionNumber = 0;
	        for(int i = 0; i < nodes.getLength(); i++){
	        	Node currentNode = nodes.item(i); 
	        	//If it is an input we create a new field into the form
	        	if(currentNode.getNodeName().equals("input"))
	        	{
	        		//Add en new row
	        		RowItem newItem = new RowItem(currentNode,mapExtraParam);
	        		listRowItem.add(newItem);
	        		// A repeated id replaces the map entry while the list keeps both rows.
	        		mapListRowItem.put(newItem.id, newItem);
	        		if(newItem.type.equals("subform"))
	        		{
	        			ArrayList<RowItem> listRowItemOfThisSubform = new ArrayList<RowItem>();
	        			//Contient les positions des signatures de ce subform
	        			ArrayList<Integer> subformSignaturepositionArrayList = new ArrayList<Integer>(); 
	        			
	        			NodeList nodeInput = currentNode.getChildNodes();
	        			//We loop into the subform to add all the row manually
	        			for(int j = 0; j < nodeInput.getLength(); j++)
	                	{
	        				// Every child node of the subform becomes a RowItem without checking
	        				// its name, and j is its position among those children.
	        				currentNode = nodeInput.item(j);
	        				RowItem subItem = new RowItem(currentNode,null);
	        				listRowItemOfThisSubform.add(subItem);
	        				mapListRowItem.put(subItem.id, subItem);
	        				//itemLaunchVisible
	        				String[] visibleArray = DrataroLibrary.getVisibleArray(subItem.visible);
	        				// A rule can come either from the visible attribute array or from
	        				// visible_json; the JSON form takes precedence when present.
	        				if((visibleArray!=null && visibleArray.length>0) || !subItem.visible_json.isEmpty()){
	        					//New ItemVisible in the table
	        					if(subItem.visible_json.isEmpty())
	        					{
		        					// Only the first entry of the visible array is queued as a
		        					// launching item.
		        					itemLaunchVisible.add(visibleArray[0]);
		        					// The final false marks a plain visible expression rather than
		        					// a formula built from JSON.
		        					itemWithVisibleProp.add(new ItemVisible(subItem.id, subItem.visible,j,i,newItem.id, false));
	        					}
		        				else
		        				{
		        					try {
		        						String jsonVisibleProp = subItem.visible_json;
										JSONObject jsonObject = new JSONObject(jsonVisibleProp);
										// The JSON is turned into a formula string. Malformed JSON
										// is only logged, and that child then gets no visibility
										// entry.
										String formulaString = processFormulaVisibleJSON(jsonObject);
					        			itemWithVisibleProp.add(new ItemVisible(subItem.id, formulaString,j,i,newItem.id, true));
									} catch (JSONException e) {
										e.printStackTrace();
									}
		        					
		        				}
	        					
	        					
	        				}
	        				//Si on a une signature
	        				if (subItem.type.equals("signature"))
	        				{
	        					subformSignaturepositionArrayList.add(j);
	        				}
	        				
	        			
	                	}
	        			// Exactly one entry is added per input, which keeps this list aligned with
	        			// listRowItem.
	        			listRowItemSubform.add(listRowItemOfThisSubform);
	        			//Save signatures position and itemIndex in the form
	        			if(subformSignaturepositionArrayList.size()>0){
	        				// Only subforms holding at least one signature are recorded, keyed by
	        				// their child-node index i, with the signature positions j inside
	        				// them.
	        				listSubformsPositionWithSignature.add(i);
	        				int key = i; //Index of the subform which contains the signature
	        				hashSignaturesSubform.append(key, subformSignaturepositionArrayList);
	        			}
	        			// Requests a garbage collection after each subform has been built.
	        			System.gc(); 
	        		}
	        		else
	        		{
	        			// The null placeholder preserves alignment with listRowItem for
	        			// non-subform inputs.
	        			listRowItemSubform.add(null);
	        		}
	        	}
	        	//it is a section
	        	else if (currentNode.getNodeName().equals("section"))
	        	{
	        		
	        		RowItem newItem = new RowItem(currentNode,null);
	        		// Sections are numbered among themselves, starting at 0 and independent of i.
	        		newItem.sectionIndex = sectionNumber;
	        		listRowItem.add(newItem);
	        		mapListRowItem.put(newItem.id, newItem);
	        		listRowItemSubform.add(null);
	        		
	        		Node nextSiblingNode = null;
	        		Node siblingType = null;
	        		
	        		if(i+1 < nodes.getLength()){
	        			nextSiblingNode = nodes.item(i + 1);
	        			NamedNodeMap attributeSiblingNode = nextSiblingNode.getAttributes();
	        			// The type attribute of the following child node decides whether this
	        			// section gets expand/collapse controls.
	        			siblingType = attributeSiblingNode.getNamedItem("type");
	        		}
	        		
	        		// Because && binds tighter than ||, this reads as "last child, or the next
	        		// node's type is section". Either case removes the plus/minus control.
	        		if (i+1 >= nodes.getLength() || (i+1 < nodes.getLength()) && (siblingType != null) && (siblingType.getNodeValue().equals("section")) )
	        		{
	        			newItem.sectionHasPlusMinus = false;
	        		}
	        		sectionNumber++;
	        			
	        	}
	        }
	        // We are adding all fields contained in the table to the ListView
	        displayRow();
            
            // New updating style for Android 3.0+
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) invalidateOptionsMenu();
        
        
		} catch (Exception e1) {
			// Any failure stops the build; rows added so far stay in the lists, but displayRow and
			// the menu refresh are skipped.
			e1.printStackTrace();
		} 
    }

    /*
     * Builds the scrolling form screen from a list of RowItem models and keeps every field in sync
     * with that model. displayRow walks listRowItem once. It groups items into horizontal rows, builds
     * a view for each item type, and tags each view with its index so listeners can find their item
     * again. Edits go from listeners into listRowItem and hashItemValue, then trigger visibility and
     * calculation updates through itemLaunchVisible and itemLaunchCalculation. Pickers, media capture
     * and subforms run in other activities started with startActivityForResult, using one request code
     * per item type; fields such as positionImage and positionDialog record which item the result
     * belongs to.
     */


    /**
     * Click handler shared by an NFC item's icon, copy label and sub layout.
     */
    class clickListenerTagnfc implements View.OnClickListener {

        private int position;

        /**
         * The view argument is not kept; only the item index is needed.
         */
        public clickListenerTagnfc(View view, int position) {
            this.position = position;
        }

        /**
         * Stores the index in positionTagnfc so the tag read can be routed back to this item. If
         * the item is editable, it starts geolocation when needed and then starts tag reading
         * labelled with the item caption.
         */
        public void onClick(View view) {
            FormActivity.this.positionTagnfc = position;
            if (canUpdateItem(false, listRowItem.get(positionTagnfc).read_only_for_modification)) {
                if (startGeoloc) {
                    startGeoloc();
                }
                ActionTagNfc(listRowItem.get(position).caption);
            }
        }
    }

    /**
     * Opens or closes a section when its header band is tapped.
     */
    class clickListenerPlus implements View.OnClickListener {

        TextView plus;
        private int position;

        public clickListenerPlus(View view, int position) {
            // The view must be the toggle TextView; its label is read on every click.
            this.plus = (TextView) view;
            this.position = position;
        }

        /**
         * Passes the section index to calcVisibleSection together with the result of comparing the
         * toggle's text with the expand string from resIdPlus.
         */
        public void onClick(View view) {
            calcVisibleSection(position, plus.getText().toString().equals(getString(resIdPlus)));
        }
    }

    /**
     * Rebuilds the form's views from listRowItem. Each item is cloned for reading, its visibility
     * rule and value are registered, and a view is built for its type and added to the current
     * row; each row is moved into displayXml when the next one starts. Only the views are cleared
     * here. The registration lists such as itemWithVisibleProp, itemLaunchCalculation and
     * itemSummaryMenu are appended to and not reset.
     */
    private void displayRow() {

        View view;
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout.LayoutParams rowParams;
        RelativeLayout.LayoutParams params;
        LinearLayout displayLayout = (LinearLayout) findViewById(R.id.displayXml);
        LinearLayout rowLayout = null;
        // Default equal-weight params; each item below replaces them with params that use its own
        // weight.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        // Only child views are removed; the model and the registration lists are left as they are.
        if (displayLayout.getChildCount() > 0) {
            displayLayout.removeAllViews();
        }

        // firstIn stays true until the first non-section item, which decides whether the top of
        // the main layout is made focusable.
        boolean firstIn = true;
        // an item following a section (or the first item) always starts a new row
        boolean previousIsSection = true;

        // Layout reads a clone of each item, while listeners and later writes go to
        // listRowItem.get(i). Edits therefore land on the model, not on the copy.
        for (int i = 0; listRowItem != null && i < listRowItem.size(); i++) {
            RowItem rewRowItem = (RowItem) listRowItem.get(i).clone();
            // Any single item that uses automatic or special-field geolocation turns on
            // startGeoloc for the whole form, except in preview.
            if (!formIsPreview && (rewRowItem.get_geolocation_special_fields || rewRowItem.automatic_geolocation)) {
                startGeoloc = true;
            }
            String[] visibleArray = DrataroLibrary.getVisibleArray(rewRowItem.visible);

            // Adds a placeholder height so listRowHeight keeps one entry per item.
            listRowHeight.add(0);
            ViewGroup layoutItem = null;
            TableLayout valueTable = null;

            // Width by weight: a row with items of weight 1 and 2 gives the first a third of the
            // width and the second two thirds.
            itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, rewRowItem.weight);

            // There are three rule forms. A plain expression has its first array element
            // registered as a trigger id. The literal "false" is stored as the always-false rule
            // "1==2". A JSON rule is turned into an expression by processFormulaVisibleJSON. The
            // JSON is parsed once before that conversion, so malformed JSON is only logged and the
            // item gets no rule.
            if (visibleArray != null && visibleArray.length > 0 || !rewRowItem.visible_json.isEmpty()) {

                if (rewRowItem.visible_json.isEmpty()) {
                    String k = visibleArray[0];
                    itemLaunchVisible.add(k);
                    itemWithVisibleProp.add(new ItemVisible(rewRowItem.id, rewRowItem.visible, i, rewRowItem.sectionIndex, false));
                } else if (rewRowItem.visible_json.equals("false")) {
                    itemWithVisibleProp.add(new ItemVisible(rewRowItem.id, "1==2", i, rewRowItem.sectionIndex, true));
                } else {
                    try {
                        new JSONObject(rewRowItem.visible_json);
                        String k = processFormulaVisibleJSON(new JSONObject(rewRowItem.visible_json));
                        itemWithVisibleProp.add(new ItemVisible(rewRowItem.id, k, i, rewRowItem.sectionIndex, true));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Sections carry no value, so they stay out of hashItemValue. Slider items overwrite
            // their entry later, once their default is resolved.
            if (!rewRowItem.type.equals("section")) {
                hashItemValue.put(rewRowItem.id, rewRowItem.value);
            }
            // Starts a new row unless several items per line are allowed, the previous item was
            // not a section, and this item asks for the same line. Items A, B (sameLine) and C
            // give the rows [A, B] and [C]. A finished row is attached only when the next one
            // begins; the last row is attached after the loop.
            if (!severalElementsPerLineAllowed || previousIsSection || !rewRowItem.sameLine) {
                if (rowLayout != null) {
                    displayLayout.addView(rowLayout);
                }
                rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            }



            // A section is a header band of icon, caption and optional toggle, inflated without
            // being attached so that rowLayout adds it at the end of the loop.
            if (rewRowItem.type.equals("section")) {
                layoutItem = (LinearLayout) inflater.inflate(R.layout.itemsection, rowLayout, false);


                // Scales the header text: 1.2 for large bands, 0.9 for small ones, 1 otherwise.
                double sizeHeader = 1;

                TextView iconTitle = (TextView) layoutItem.findViewById(R.id.icon);
                iconTitle.setTypeface(fontAwesome);

                TextView plus = (TextView) layoutItem.findViewById(R.id.plus);
                plus.setTypeface(fontAwesome);

                TextView titleForm = (TextView) layoutItem.findViewById(R.id.caption);

                // Minimum height follows backgroundHeight. With a sectionHeight of 48 px, large
                // gives 72 px and small gives 32 px. Caption, icon and toggle share the height so
                // the band stays even.
                if (rewRowItem.backgroundHeight.equals("large")) {
                    titleForm.setMinHeight((int) (1.5 * getResources().getDimension(R.dimen.sectionHeight)));
                    iconTitle.setMinHeight((int) (1.5 * getResources().getDimension(R.dimen.sectionHeight)));
                    plus.setMinHeight((int) (1.5 * getResources().getDimension(R.dimen.sectionHeight)));
                    sizeHeader = 1.2;
                } else if (rewRowItem.backgroundHeight.equals("small")) {
                    titleForm.setMinHeight((int) (getResources().getDimension(R.dimen.sectionHeight) / 1.5));
                    iconTitle.setMinHeight((int) (getResources().getDimension(R.dimen.sectionHeight) / 1.5));
                    plus.setMinHeight((int) (getResources().getDimension(R.dimen.sectionHeight) / 1.5));
                    sizeHeader = 0.9;
                } else {
                    titleForm.setMinHeight((int) getResources().getDimension(R.dimen.sectionHeight));
                    iconTitle.setMinHeight((int) getResources().getDimension(R.dimen.sectionHeight));
                    plus.setMinHeight((int) getResources().getDimension(R.dimen.sectionHeight));
                }

                titleForm.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sizeHeader * getResources().getDimension(R.dimen.sectionFormTextSize)));
                iconTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sizeHeader * getResources().getDimension(R.dimen.sectionFormTextSize)));
                plus.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sizeHeader * getResources().getDimension(R.dimen.sectionFormTextSize)));

                // Captions wrap to at most two lines and end with an ellipsis if longer.
                titleForm.setEllipsize(TextUtils.TruncateAt.END);
                titleForm.setSingleLine(false);
                titleForm.setMaxLines(2);

                titleForm.setText(rewRowItem.caption);
                // The icon name is looked up as a string resource. An unknown name gives 0, and
                // the icon then stays blank.
                if (!rewRowItem.icon.isEmpty()) {
                    int imageResource = getResources().getIdentifier(rewRowItem.icon, "string", getPackageName());
                    if (imageResource != 0) {
                        String icon = getString(imageResource);
                        iconTitle.setText(icon);
                    }
                }

                Log.e("DRATARO JD caption section", rewRowItem.caption + " " + rewRowItem.sectionHasPlusMinus);

                // A section that starts closed shows the expand label, and an open one shows the
                // collapse label; without a toggle the label is left as inflated.
                if (rewRowItem.sectionHasPlusMinus) {
                    if (rewRowItem.sectionClosedOnOpen) {
                        if (resIdPlus != 0) {
                            String textMoins = getString(resIdPlus);
                            plus.setText(textMoins);
                        }

                    } else {
                        if (resIdMinus != 0) {
                            String textMoins = getString(resIdMinus);
                            plus.setText(textMoins);
                        }
                    }
                }

                // The "tv"+i and "plus"+i tags and the id i let visibility code find this header
                // by its index.
                titleForm.setTag("tv" + String.valueOf(i));
                plus.setTag("plus" + String.valueOf(i));

                titleForm.setId(i);

                // A per-section background colour overrides sectionColor; Color.parseColor throws
                // on text it cannot parse.
                if (rewRowItem.backgroundSection.isEmpty()) {
                    titleForm.setBackgroundColor(sectionColor);
                    iconTitle.setBackgroundColor(sectionColor);
                    plus.setBackgroundColor(sectionColor);
                } else {
                    titleForm.setBackgroundColor(Color.parseColor(rewRowItem.backgroundSection));
                    iconTitle.setBackgroundColor(Color.parseColor(rewRowItem.backgroundSection));
                    plus.setBackgroundColor(Color.parseColor(rewRowItem.backgroundSection));
                }
                titleForm.setTextColor(sectionTextColor);
                iconTitle.setTextColor(sectionTextColor);
                plus.setTextColor(sectionTextColor);

                // Every section, with or without a toggle, gets an entry in the summary menu.
                itemSummaryMenu.add(new SummaryMenu(i, rewRowItem.caption));


                // The click is set on the toggle's parent, so the whole header band responds, not
                // just the label.
                if( rewRowItem.sectionHasPlusMinus ) {
                    clickListenerPlus plusListener = new clickListenerPlus(plus, i);

                    View parent = (View) plus.getParent();

                    parent.setOnClickListener(plusListener);
                }



            } else if (rewRowItem.type.equals("text")) {

                // A text item is an auto-complete field with a right-hand ellipsis icon that opens
                // a list picker.
                layoutItem = initLayoutItem(rewRowItem, i);
                RelativeLayout iconContainer = (RelativeLayout) layoutItem.findViewWithTag("relative" + rewRowItem.id);

                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);

                // The container takes focus before its children, so focus can rest on it instead
                // of moving into the edit field.
                iconContainer.setFocusableInTouchMode(true);
                iconContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                RelativeLayout iconContainerText = (RelativeLayout) layoutItem.findViewWithTag("iconContainer" + rewRowItem.id);
                // The icon is always added. It is hidden with INVISIBLE further down when no
                // picker applies, so it still keeps its space.
                String imageName = "ellipsis";
                int canList = 1;

                ImageView iconContainerRight = constructRightImage(canList, true, imageName, rewRowItem.id);
                iconContainerText.addView(iconContainerRight);

                int margin = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);


                AutoCompleteTextView editText = new AutoCompleteTextView(this);

                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMargins(margin, margin, margin, margin);

                editText.setLayoutParams(params);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                editText.setHint(R.string.enter);
                editText.setImeOptions(268435462);
                editText.setText(rewRowItem.value);

                editText.setTag("et" + String.valueOf(i));

                iconContainer.addView(editText);

                // With autoComplete on, stored suggestions for this customer, user, form and item
                // appear after one typed character.
                if (rewRowItem.autoComplete) {
                    ArrayAdapter<String> caseAutoCompleteAdapter = new ArrayAdapter<>(this, R.layout.suggestion_textview,
                            PelleFenLibrary.getAutoCompleteSuggestions(this, customerId, userId, formId, rewRowItem.id));
                    editText.setAdapter(caseAutoCompleteAdapter);
                    editText.setThreshold(1);
                } else {
                    editText.clearListSelection();
                }

                // The subtype chooses the keyboard. "int" allows signed whole numbers and "double"
                // also allows decimals. "tel", "mail" and "url" use their dedicated variants. A
                // text subtype may add sentence, word or all-caps capitalisation from auto_format.
                if (rewRowItem.subtype.equals("text")) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (rewRowItem.auto_format.equals("capitalization_sentences")) {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    } else if (rewRowItem.auto_format.equals("capitalization_words")) {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    } else if (rewRowItem.auto_format.equals("capitalization_all")) {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    }
                } else if (rewRowItem.subtype.equals("int")) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                } else if (rewRowItem.subtype.equals("double")) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else if (rewRowItem.subtype.equals("tel")) {
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                } else if (rewRowItem.subtype.equals("mail")) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else if (rewRowItem.subtype.equals("url")) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                }

                // viewOnTopIfFocus receives both the field and its row.
                viewOnTopIfFocus(editText, rowLayout);

                // Final copy of the loop index for the watcher; the item is always looked up in
                // listRowItem by this index.
                final int editTextNumber = i;
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        currentLayoutItemContainer = null;
                        // Editable: the model and hashItemValue take the new text, then the
                        // required marker, visibility and calculations are refreshed when this id
                        // is a trigger. Read-only: the field is reset to the stored value. That
                        // setText fires this watcher again, which now finds both texts equal and
                        // stops.
                        if (canUpdateItem(false, listRowItem.get(editTextNumber).read_only_for_modification)) {
                            String itemId = listRowItem.get(editTextNumber).id;
                            isModified = true;
                            listRowItem.get(editTextNumber).value = s.toString();
                            hashItemValue.put(itemId, s.toString());

                            LinearLayout displayXml = (LinearLayout) findViewById(R.id.displayXml);
                            checkIfRequiredItemIsFilled(editTextNumber, displayXml);

                            if (itemLaunchVisible.contains(itemId))
                                calcVisible(editTextNumber);

                            if (itemLaunchCalculation.contains(itemId)) {
                                calcCalculation(editTextNumber);
                            }
                        } else {
                            RowItem currentRowItem = listRowItem.get(editTextNumber);

                            if (!currentRowItem.value.equals(s.toString())) {
                                LinearLayout displayXml = (LinearLayout) findViewById(R.id.displayXml);
                                EditText editText = (EditText) displayXml.findViewWithTag("et" + String.valueOf(editTextNumber));
                                editText.setText(currentRowItem.value);
                            }
                        }
                    }
                });


                // List picker results come back with request code 19. The position is parsed from
                // the "bu" tag, so "bu4" gives 4.
                if (!rewRowItem.subtype.equals("int") && !rewRowItem.subtype.equals("double") && !formIsPreview
                        && (!rewRowItem.items.equals("") || !rewRowItem.listId.equals(""))) {
                    iconContainerRight.setTag("bu" + String.valueOf(i));
                    iconContainerRight.setOnClickListener(new View.OnClickListener() {

                        @SuppressWarnings("unused")
                        public void onClick(View v) {
                            Integer position = Integer.valueOf(((String) v.getTag()).substring(2));
                            if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification)) {
                                initAndStartIntentForTextareaSelectText(position, SelectActivity.class, 19);
                            }
                        }
                    });
                } else {
                    iconContainerRight.setVisibility(View.INVISIBLE);
                }

                // Read-only text fields are disabled and lose their hint, so an empty one shows
                // nothing.
                editText.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));
                if (!canUpdateItem(false, rewRowItem.read_only_for_modification)) {
                    editText.setHint("");
                }

            } else if (rewRowItem.type.equals("textarea")) {
                // Textarea editing runs in its own activity, whose result comes back with request
                // code 1.
                layoutItem = initItemTextareaSelectDatetime(rewRowItem, i, TextareaActivity.class, 1);
            } else if (rewRowItem.type.equals("select")) {
                // Select items store their columns at display time so calculations can use them
                // before any change.
                hashItemColumns.put(rewRowItem.id, rewRowItem.columns);
                layoutItem = initItemTextareaSelectDatetime(rewRowItem, i, SelectActivity.class, 17);
                layoutItem.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));
            } else if (rewRowItem.type.equals("checkbox")) {
                layoutItem = initLayoutItem(rewRowItem, i);
                RelativeLayout contractLayout = (RelativeLayout) layoutItem.findViewWithTag("relative" + rewRowItem.id);

                // Tapping anywhere in the container forwards a click to the first CheckBox child
                // (before API 16) or Switch child. performClick toggles it and runs its listener.
                contractLayout.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        for (int a = 0; a < ((ViewGroup) v).getChildCount(); a++) {
                            View view = (View) ((ViewGroup) v).getChildAt(a);
                            if (Build.VERSION.SDK_INT < 16) {
                                if (view instanceof CheckBox) {
                                    view.performClick();
                                    return;
                                }
                            } else {
                                if (view instanceof Switch) {
                                    view.performClick();
                                    return;
                                }
                            }
                        }
                    }
                });
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // A CheckBox is used before API 16 and a Switch from API 16 on; both store the
                // value as the string "true" or "false".
                if (Build.VERSION.SDK_INT < 16) {
                    view = new CheckBox(activityContext);
                    ((CheckBox) view).setChecked(Boolean.valueOf(rewRowItem.value));
                    ((CheckBox) view).setOnClickListener(new View.OnClickListener() {

                        @SuppressWarnings("unused")
                        public void onClick(View v) {
                            CheckBox cb = (CheckBox) v;
                            Boolean checked = cb.isChecked();
                            // The position comes from the "ch" tag set below, so "ch6" gives 6.
                            Integer position = Integer.valueOf(v.getTag().toString().substring(2));
                            // Editable: store the new state and refresh dependent items.
                            // Read-only: undo the toggle by restoring the stored state.
                            if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification)) {
                                isModified = true;
                                String id = listRowItem.get(position).id;
                                listRowItem.get(position).value = checked.toString();
                                hashItemValue.put(id, checked.toString());
                                if (itemLaunchVisible.contains(id)) {
                                    Log.w("kizeoamah", " calc visible avec la position : " + position);
                                    calcVisible(position);
                                }
                                if (itemLaunchCalculation.contains(id)) {
                                    calcCalculation(position);
                                }
                            } else {
                                if (!listRowItem.get(position).value.equals(checked.toString())) {
                                    ((CheckBox) v).setChecked(Boolean.valueOf(listRowItem.get(position).value));
                                }
                            }
                        }
                    });
                } else {
                    // The switch gets blank on and off texts and custom thumb and track drawables.
                    // The track is tinted with tintColor using SRC_IN, which keeps the drawable's
                    // shape and replaces its colour.
                    view = new Switch(activityContext);
                    ((Switch) view).setChecked(Boolean.valueOf(rewRowItem.value));
                    ((Switch) view).setTextOn("     ");
                    ((Switch) view).setTextOff("     ");

                    ((Switch) view).setThumbResource(R.drawable.customswitchselector);
                    ((Switch) view).setTrackResource(R.drawable.custom_track);
                    ((Switch) view).getTrackDrawable().setColorFilter(new PorterDuffColorFilter((int) tintColor.longValue(), PorterDuff.Mode.SRC_IN));

                    ((Switch) view).setSwitchMinWidth((int) activityContext.getResources().getDimension(R.dimen.switchMinWidth));

                    ((Switch) view).setOnClickListener(new View.OnClickListener() {

                        @SuppressWarnings("unused")
                        public void onClick(View v) {
                            CompoundButton cb = (CompoundButton) v;
                            String valueCb = "false";
                            if (cb.isChecked()) {
                                valueCb = "true";
                            }
                            // Same tag parsing and the same store-or-restore logic as the CheckBox
                            // listener above.
                            Integer position = Integer.valueOf(v.getTag().toString().substring(2));
                            if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification)) {
                                isModified = true;
                                String id = listRowItem.get(position).id;
                                listRowItem.get(position).value = valueCb;
                                hashItemValue.put(id, valueCb);
                                if (itemLaunchVisible.contains(id)) {
                                    StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
                                    StackTraceElement e = stacktrace[2];
                                    Log.w("kizeoamah", " calc visible " + "[ " + e.getLineNumber() + " ]");
                                    calcVisible(position);
                                }
                                if (itemLaunchCalculation.contains(id)) {
                                    calcCalculation(position);
                                }
                            } else {
                                if (!listRowItem.get(position).value.equals(valueCb)) {
                                    ((CompoundButton) v).setChecked(Boolean.valueOf(listRowItem.get(position).value));
                                }
                            }
                        }
                    });

                    // Set after the listener, since setting a listener makes a view clickable.
                    // Direct touches therefore do not toggle the switch; toggling goes through the
                    // container's performClick.
                    view.setClickable(false);
                }
                view.setLayoutParams(params);
                // The "ch" tag carries the index read by both listeners.
                view.setTag("ch" + String.valueOf(i));
                view.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));

                contractLayout.addView(view);

            } else if (rewRowItem.type.equals("datetime")) {
                // No activity is launched for datetime items; a click opens a date/time dialog
                // instead.
                layoutItem = initItemTextareaSelectDatetime(rewRowItem, i, null, -1);

                layoutItem.setOnClickListener(new View.OnClickListener() {

                    @SuppressWarnings("unused")
                    public void onClick(final View view) {
                        // The "layout"+i tag set at the end of the loop is parsed from index 6, so
                        // "layout12" gives 12.
                        Integer position = Integer.valueOf(((String) view.getTag()).substring(6));
                        if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification)) {
                            // The form counts as modified as soon as the dialog opens, even if it
                            // is then cancelled.
                            isModified = true;
                            String subtype = listRowItem.get(position).subtype;
                            String caption = listRowItem.get(position).caption;
                            // Saved in a field because the button callbacks read positionDialog,
                            // not the local position.
                            positionDialog = position;

                            try {
                                View viev = LayoutInflater.from(FormActivity.this).inflate(R.layout.itemdatetime, null);
                                AlertDialog builder = new AlertDialog.Builder(FormActivity.this).create();

                                final TimePicker timePickerr = (TimePicker) viev.findViewById(R.id.timePicker1);
                                timePickerr.setIs24HourView(true);

                                // A date-only item hides the time picker and shrinks it to zero
                                // height; a time-only item gets the same treatment for the date
                                // picker further down.
                                if (subtype.equals("date")) {
                                    timePickerr.setVisibility(View.INVISIBLE);
                                    timePickerr.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
                                }

                                final DatePicker datePickerr = (DatePicker) viev.findViewById(R.id.datePicker1);
                                if (Build.VERSION.SDK_INT >= 11) {
                                    datePickerr.setCalendarViewShown(true);
                                }
                                // The pickers start at the stored date when there is one. Months
                                // are zero-based both in Calendar and in the picker, so March is
                                // 2.
                                if (listRowItem.get(position).valueDate != null) {
                                    int day = listRowItem.get(position).valueDate.get(Calendar.DATE);
                                    int month = listRowItem.get(position).valueDate.get(Calendar.MONTH);
                                    int year = listRowItem.get(position).valueDate.get(Calendar.YEAR);
                                    int hour = listRowItem.get(position).valueDate.get(Calendar.HOUR_OF_DAY);
                                    int minute = listRowItem.get(position).valueDate.get(Calendar.MINUTE);

                                    timePickerr.setCurrentHour(hour);
                                    timePickerr.setCurrentMinute(minute);
                                    datePickerr.init(year, month, day, null);
                                }
                                if (subtype.equals("time")) {
                                    datePickerr.setVisibility(View.INVISIBLE);
                                    datePickerr.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
                                }

                                builder.setView(viev);
                                builder.setTitle(caption);


                                builder.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.form_ok).toString(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Moving focus between the pickers before reading them
                                        // ends any keyboard entry still in progress, so its value
                                        // is the one read.
                                        if (timePickerr.hasFocus()) {
                                            datePickerr.requestFocus();
                                        } else {
                                            timePickerr.requestFocus();
                                        }
                                        int day = datePickerr.getDayOfMonth();
                                        int month = datePickerr.getMonth();
                                        int year = datePickerr.getYear();
                                        int hour = timePickerr.getCurrentHour();
                                        int minute = timePickerr.getCurrentMinute();

                                        // This calendar only feeds the log lines; the saved value
                                        // comes from the raw fields passed to updateDatetimeItem.
                                        Calendar calendar = Calendar.getInstance(Locale.US);
                                        calendar.set(year, month, day, hour, minute, 0);
                                        Date dateCal = new Date(calendar.getTimeInMillis());
                                        Log.v("log", "Date calendar formatter " + dateCal);
                                        Log.v("log", "Date calendar formatter Y = " + calendar.get(Calendar.YEAR) + " M = " + calendar.get(Calendar.MONTH) + " cal Mvalue = " + month + " D = " + calendar.get(Calendar.DATE));

                                        updateDatetimeItem(positionDialog, year, month, day, hour, minute, false);
                                    }

                                });



                                // The neutral button fills the item with the current local date
                                // and time.
                                builder.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.to_now), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        GregorianCalendar calendar = new GregorianCalendar();
                                        int year = calendar.get(Calendar.YEAR);
                                        int month = calendar.get(Calendar.MONTH);
                                        int day = calendar.get(Calendar.DATE);
                                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                        int minute = calendar.get(Calendar.MINUTE);
                                        Log.v("log", "Date calendar formatter Y = " + calendar.get(Calendar.YEAR) + " M = " + calendar.get(Calendar.MONTH) + " cal Mvalue = " + month + " D = " + calendar.get(Calendar.DATE));
                                        updateDatetimeItem(positionDialog, year, month, day, hour, minute, false);
                                    }
                                });

                                // The negative button reads Cancel on an empty item and
                                // Cancel/Erase otherwise. On an empty item it calls
                                // updateDatetimeItem with the clear flag straight away; on a
                                // filled one it first asks for confirmation.
                                builder.setButton(AlertDialog.BUTTON_NEGATIVE, listRowItem.get(positionDialog).value.isEmpty() ? getText(R.string.form_cancel).toString() : getText(R.string.cancel_or_erase).toString(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        RowItem rii = listRowItem.get(positionDialog);

                                        if (rii.value.isEmpty()) {
                                            updateDatetimeItem(positionDialog, 0, 0, 0, 0, 0, true);
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
                                            builder.setTitle(R.string.button_erase);
                                            builder.setMessage(R.string.erase_date);
                                            builder.setPositiveButton(R.string.form_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    updateDatetimeItem(positionDialog, 0, 0, 0, 0, 0, true);
                                                }
                                            });
                                            builder.setNegativeButton(R.string.form_cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                }
                                            });
                                            builder.show();

                                        }
                                    }
                                });
                                builder.show();
                            } catch (Exception npe) {
                                npe.printStackTrace();
                            }
                        }
                    }


                });
                layoutItem.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));
            } else if (rewRowItem.type.equals("calculation")) {
                // Calculation items start from the shared textarea/select/datetime layout with no
                // activity attached.
                layoutItem = initItemTextareaSelectDatetime(rewRowItem, i, null, -1);
                RelativeLayout layoutcontainer = (RelativeLayout) layoutItem.findViewWithTag("relative" + rewRowItem.id);
                // Editable calculations get an EditText the user can overwrite. Other calculations
                // get a TextView that only shows results.
                if (listRowItem.get(i).type.equals("calculation") && listRowItem.get(i).editable) {

                    EditText editText = (EditText) layoutcontainer.findViewWithTag("tv" + String.valueOf(i));
                    editText.setText(listRowItem.get(i).value);

                    viewOnTopIfFocus(editText, rowLayout);
                    final int itemPos = i;
                    // On focus or click the keyboard follows the current value: a number gets the
                    // phone keypad and anything else a text keyboard. Any failure leaves the input
                    // type unchanged.
                    try {
                        final TextView calculationLabel = editText;
                        ((EditText) calculationLabel).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {

                                    try {
                                        if (PelleFenLibrary.isNumberDrataro(listRowItem.get(itemPos).value)) {

                                            ((EditText) calculationLabel).setInputType(InputType.TYPE_CLASS_PHONE);
                                        } else {
                                            ((EditText) calculationLabel).setInputType(InputType.TYPE_CLASS_TEXT);
                                        }

                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                        ((EditText) calculationLabel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    if (PelleFenLibrary.isNumberDrataro(listRowItem.get(itemPos).value)) {

                                        ((EditText) calculationLabel).setInputType(InputType.TYPE_CLASS_PHONE);
                                    } else {
                                        ((EditText) calculationLabel).setInputType(InputType.TYPE_CLASS_TEXT);
                                    }

                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                    }

                    // Unlike the text item's watcher, this one does not set isModified, does not
                    // check the required marker and does not revert edits on read-only items.
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            currentLayoutItemContainer = null;
                            String itemId;
                            if (canUpdateItem(false, listRowItem.get(itemPos).read_only_for_modification)) {
                                itemId = listRowItem.get(itemPos).id;
                                listRowItem.get(itemPos).value = s.toString();
                                hashItemValue.put(itemId, s.toString());
                                if (itemLaunchVisible.contains(itemId)) {
                                    calcVisible(itemPos);
                                }
                                if (itemLaunchCalculation.contains(itemId)) {
                                    calcCalculation(itemPos);
                                }
                            }
                        }
                    });

                    editText.setEnabled(canUpdateItem(false, listRowItem.get(i).read_only_for_modification));
                    view = editText;

                } else {
                    // A null originalType is treated as an empty string.
                    String currentRowItemOriginalType = rewRowItem.originalType != null ? rewRowItem.originalType : "";

                    final TextView calculationLabel = (TextView) layoutcontainer.findViewWithTag("tv" + String.valueOf(i));
                    final RelativeLayout iconContainer = (RelativeLayout) layoutItem.findViewWithTag("iconContainer" + rewRowItem.id);

                    final String currentRowItemOriginalTypeF = currentRowItemOriginalType;
                    final int calculationRowPosition = i;
                    calculationLabel.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            currentLayoutItemContainer = null;
                            // Email addresses are linked first. Because of the ||, web URLs are
                            // linked only when no email was found. A linked value gets an arrow
                            // icon, hidden on read-only items, and the icon area then opens the
                            // shown text as a URL.
                            boolean isLinkified = Linkify.addLinks((TextView) calculationLabel, Linkify.EMAIL_ADDRESSES);
                            isLinkified = isLinkified || Linkify.addLinks((TextView) calculationLabel, Linkify.WEB_URLS);
                            if (isLinkified) {
                                ImageView iconContainerRight = constructRightImage(1, true, "arrowright", listRowItem.get(calculationRowPosition).id);
                                if (!canUpdateItem(false, listRowItem.get(calculationRowPosition).read_only_for_modification)) {
                                    iconContainerRight.setVisibility(View.INVISIBLE);
                                }
                                iconContainer.addView(iconContainerRight);
                                iconContainer.setOnClickListener(new openUrlListener(((TextView) calculationLabel).getText().toString()));
                            } else if (currentRowItemOriginalTypeF != null && currentRowItemOriginalTypeF.equals("reference")) {
                                try {
                                    isLinkified = Linkify.addLinks((TextView) calculationLabel, Linkify.PHONE_NUMBERS);
                                    if (!isLinkified) {
                                        iconContainer.removeAllViews();
                                        iconContainer.setOnClickListener(null);
                                    }
                                } catch (Exception ee) {
                                    iconContainer.removeAllViews();
                                    iconContainer.setOnClickListener(null);
                                }
                            } else {
                                iconContainer.removeAllViews();
                                iconContainer.setOnClickListener(null);
                            }
                        }
                    });
                    view = calculationLabel;
                }
                // Ids the formula depends on, found through the form definition.
                ArrayList<String> calculationFieldsList = DrataroLibrary.getCalculationFieldsList(rewRowItem.calculation,
                        isSubform , currentNavDocFormDefinition, currentXmlAp);


                // Each referenced id becomes a trigger once. A formula using fields a and b
                // registers both, so an edit to either one recomputes this result.
                if (calculationFieldsList != null && calculationFieldsList.size() > 0) {

                    for (int k = 0; k < calculationFieldsList.size(); k++) {
                        if (!itemLaunchCalculation.contains(calculationFieldsList.get(k))) {
                            itemLaunchCalculation.add(calculationFieldsList.get(k));
                        }
                    }
                    ItemCalculation item = new ItemCalculation(rewRowItem.id, rewRowItem.calculation,
                            rewRowItem.decimals, rewRowItem.result_type, i, isSubform);
                    item.itemRefCalculation = calculationFieldsList;
                    item.theView = view;
                    itemWithCalculationProp.add(item);
                } else {
                    // A formula with no references that contains $UNIQUE_ID$ is computed once for
                    // new or copied forms and stored in both the model and hashItemValue. On a
                    // form being modified it is registered like any other calculation, so the
                    // existing value is kept.
                    if ((!isBeingModified || isCopy) && rewRowItem.calculation.indexOf("$UNIQUE_ID$") > -1) {
                        String newResult = DrataroLibrary.ComputeCalculationOneShot(rewRowItem, userId);
                        ((TextView) view).setText(newResult);
                        listRowItem.get(i).value = newResult;
                        try {
                            String itemId = listRowItem.get(i).id;
                            hashItemValue.put(itemId, newResult);
                        } catch (Exception ce) {
                        }
                    } else {
                        ItemCalculation item = new ItemCalculation(rewRowItem.id, rewRowItem.calculation,
                                rewRowItem.decimals, rewRowItem.result_type, i, isSubform);
                        item.itemRefCalculation = calculationFieldsList;
                        item.theView = view;
                        itemWithCalculationProp.add(item);

                    }
                }
            } else if (rewRowItem.type.equals("geoloc")) {
                // An empty geolocation value is stored as ";" in the model, while hashItemValue
                // already holds the value taken from the clone.
                if (rewRowItem.value.equals(""))
                    listRowItem.get(i).value = ";";
                // Geolocation results return with request code 2; contacts below use 3.
                layoutItem = initItemContactAddressAudioGeoloc(rewRowItem, i, "geoloc", GeolocActivity.class, 2);
                layoutItem.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));

            } else if (rewRowItem.type.equals("contact")) {
                layoutItem = initItemContactAddressAudioGeoloc(rewRowItem, i, "contact", ContactActivity.class, 3);
            } else if (rewRowItem.type.equals("photo")) {
                // A single photo opens a choice dialog on click; multiple photos go to
                // PhotoActivity.
                if (!rewRowItem.multiple) {
                    layoutItem = initItemPhotoPaintSignature(rewRowItem, i, "photo", null, -1);
                    layoutItem.setOnClickListener(new View.OnClickListener() {

                        @SuppressWarnings("unused")
                        public void onClick(View v) {

                            // From API 23 the three permissions are checked on each click. If any
                            // is missing they are requested with code 1 and the click ends, so the
                            // user must tap again after granting them.
                            if (Build.VERSION.SDK_INT >= 23) {
                                String[] permissions = {
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA,
                                };
                                if (!PelleFenLibrary.hasPermissions(activityContext, permissions)) {
                                    ActivityCompat.requestPermissions(FormActivity.this, permissions, 1);
                                    return;
                                }
                            }
                            // Same "layout" tag parsing as the datetime item.
                            Integer position = Integer.valueOf(((String) v.getTag()).substring(6));
                            if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification)) {
                                if (startGeoloc) {
                                    startGeoloc();
                                }
                                removeFocusFromEditText(v);

                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("caption", listRowItem.get(position).caption);
                                    bundle.putString("value", listRowItem.get(position).value);
                                    bundle.putInt("position", position);

                                    // Records which item the camera or gallery result is for.
                                    positionImage = position;
                                    final AlertDialog.Builder adb = new AlertDialog.Builder(FormActivity.this);
                                    adb.setTitle(listRowItem.get(position).caption);
                                    adb.setMessage(R.string.form_choose_photo);
                                    adb.setPositiveButton(R.string.form_take_photo_Android, new DialogInterface.OnClickListener() {

                                        @SuppressWarnings("unused")
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // The camera writes to a new file
                                                // IMG_<yyyyMMddHHmmss>.jpg in a folder on external
                                                // storage, created if absent. pathImage and uriImage
                                                // keep its location for the result with request code
                                                // 4; any failure is only logged.
                                                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                                String formatDate = "yyyyMMddHHmmss";
                                                String timeStamp = new SimpleDateFormat(
                                                        formatDate).format(new Date());
                                                File dir;

                                                String imageFileName = "IMG_" + timeStamp + ".jpg";


                                                dir = new File(
                                                        Environment.getExternalStorageDirectory(),
                                                        "PelleFenApp");
                                                if (!dir.exists()) {
                                                    dir.mkdir();
                                                }

                                                File image = new File(dir, imageFileName);

                                                image.createNewFile();

                                                pathImage = image.getAbsolutePath();
                                                uriImage = Uri.fromFile(image);

                                                i.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);

                                                startActivityForResult(i, 4);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                    // Gallery picks return with request code 5.
                                    adb.setNeutralButton(R.string.button_gallery, new DialogInterface.OnClickListener() {

                                        @SuppressWarnings("unused")
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setType("image/*");
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 5);

                                        }
                                    });
                                    adb.setNegativeButton(R.string.form_cancel, null);
                                    // An existing photo on an editable item first offers replace,
                                    // delete or view. In preview the photo is shown zoomed.
                                    // Otherwise the capture dialog opens straight away.
                                    if (listRowItem.get(position).value != null && listRowItem.get(position).value.length() > 0
                                            && canUpdateItem(false, listRowItem.get(position).read_only_for_modification)) {
                                        final AlertDialog.Builder replaceReplactOne = new AlertDialog.Builder(FormActivity.this);
                                        replaceReplactOne.setTitle(listRowItem.get(position).caption);
                                        replaceReplactOne.setMessage(R.string.form_dialog_title);
                                        // Replace queues the old "<value>.jpg" for deletion,
                                        // clears the value, refreshes the required marker and then
                                        // shows the capture dialog.
                                        replaceReplactOne.setPositiveButton(R.string.button_replace_Android, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                String medianame = listRowItem.get(position).value + ".jpg";
                                                mediaToDelete.add(medianame);
                                                listRowItem.get(position).value = "";
                                                LinearLayout displayLayout = (LinearLayout) findViewById(R.id.displayXml);
                                                hashItemValue.put(listRowItem.get(position).id, "");
                                                checkIfRequiredItemIsFilled(position, displayLayout);
                                                adb.show();
                                            }
                                        });
                                        // Delete also clears the update time and coordinates, and
                                        // swaps the thumbnail for the placeholder that matches the
                                        // theme.
                                        replaceReplactOne.setNeutralButton(R.string.button_delete, new DialogInterface.OnClickListener() {

                                            @SuppressWarnings("unused")
                                            public void onClick(DialogInterface dialog, int which) {
                                                String medianame = listRowItem.get(position).value + ".jpg";
                                                mediaToDelete.add(medianame);
                                                listRowItem.get(position).value = "";
                                                listRowItem.get(position).updateTime = null;
                                                listRowItem.get(position).latitude = null;
                                                listRowItem.get(position).longitude = null;
                                                LinearLayout displayLayout = (LinearLayout) findViewById(R.id.displayXml);
                                                ImageView imageView = ((ImageView) displayLayout.findViewWithTag("iv" + String.valueOf(position)));
                                                hashItemValue.put(listRowItem.get(position).id, "");
                                                checkIfRequiredItemIsFilled(position, displayLayout);
                                                if (theme.equals("old") || theme.equals("vintage")) {
                                                    imageView.setImageResource(R.drawable.photo_vintage);
                                                } else {
                                                    imageView.setImageResource(getImageResourceWhenNoPhoto());
                                                }

                                            }
                                        });

                                        // Saved photos are kept as <value>.jpg in the app's
                                        // private "medias" directory.
                                        File dir = activityContext.getDir("medias", MODE_PRIVATE);
                                        File file = new File(dir, listRowItem.get(position).value + ".jpg");

                                        replaceReplactOne.setNegativeButton(R.string.see_data, new OnImageViewCliskListener(activityContext, file.getAbsolutePath(), 0));
                                        replaceReplactOne.show();
                                    } else if (listRowItem.get(position).value != null && listRowItem.get(position).value.length() > 0 && formIsPreview) {
                                        File dir = activityContext.getDir("medias", MODE_PRIVATE);
                                        File file2 = new File(dir, listRowItem.get(position).value + ".jpg");
                                        PelleFenLibrary.startImageZoomActivity(getApplicationContext(), file2.getAbsolutePath(), 0);
                                    } else {
                                        adb.show();
                                    }

                                } catch (Exception npe) {
                                    npe.printStackTrace();
                                }
                            } else {
                                // When the item cannot be updated, the stored photo can still be
                                // shown, and only in preview.
                                if (listRowItem.get(position).value != null && listRowItem.get(position).value.length() > 0 && formIsPreview) {
                                    File dir = activityContext.getDir("medias", MODE_PRIVATE);
                                    File file2 = new File(dir, listRowItem.get(position).value + ".jpg");
                                    PelleFenLibrary.startImageZoomActivity(getApplicationContext(), file2.getAbsolutePath(), 0);
                                }
                            }
                        }
                    });
                } else {
                    // Multiple photos are handled by PhotoActivity with request code 7.
                    layoutItem = initItemPhotoMultiplePaintMultiple(rewRowItem, i, "photomultiple", PhotoActivity.class, 7);
                }
            } else if (rewRowItem.type.equals("attached")) {
                if (!rewRowItem.multiple) {
                    layoutItem = initItemAttached(rewRowItem, i, "arrowright", null, -1);
                    layoutItem.setOnClickListener(new View.OnClickListener() {

                        @SuppressWarnings("unused")
                        public void onClick(View v) {
                            // Storage permissions are checked the same way as for photos,
                            // including ending the click when they are missing.
                            if (Build.VERSION.SDK_INT >= 23) {
                                String[] permissions = {
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                };
                                if (!PelleFenLibrary.hasPermissions(getApplicationContext(), permissions)) {
                                    ActivityCompat.requestPermissions(FormActivity.this, permissions, 1);
                                    return;
                                }
                            }
                            Integer position = Integer.valueOf(((String) v.getTag()).substring(6));
                            if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification)) {
                                removeFocusFromEditText(v);
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("caption", listRowItem.get(position).caption);
                                    bundle.putString("value", listRowItem.get(position).value);
                                    bundle.putInt("position", position);

                                    positionImage = position;
                                    final AlertDialog.Builder adb = new AlertDialog.Builder(FormActivity.this);
                                    adb.setTitle(listRowItem.get(position).caption);
                                    adb.setMessage(R.string.form_choose_photo);
                                    // An existing file on an editable item offers delete or view.
                                    // In preview the photo viewer opens with ".jpg" appended.
                                    // Otherwise a file picker opens with request code 20.
                                    if (listRowItem.get(position).value != null && listRowItem.get(position).value.length() > 0
                                            && canUpdateItem(false, listRowItem.get(position).read_only_for_modification)) {
                                        final AlertDialog.Builder replaceReplactOne = new AlertDialog.Builder(FormActivity.this);
                                        replaceReplactOne.setTitle(listRowItem.get(position).caption);
                                        replaceReplactOne.setMessage(R.string.form_dialog_title);
                                        replaceReplactOne.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {

                                            @SuppressWarnings("unused")
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Attached names are queued for deletion exactly as
                                                // stored, without a suffix, and the "1iv"/"1tv"
                                                // views are blanked.
                                                String medianame = listRowItem.get(position).value;
                                                mediaToDelete.add(medianame);
                                                listRowItem.get(position).value = "";
                                                LinearLayout displayLayout = (LinearLayout) findViewById(R.id.displayXml);
                                                ImageView imageView = ((ImageView) displayLayout.findViewWithTag("1iv" + String.valueOf(position)));
                                                TextView textView = ((TextView) displayLayout.findViewWithTag("1tv" + String.valueOf(position)));
                                                hashItemValue.put(listRowItem.get(position).id, "");
                                                checkIfRequiredItemIsFilled(position, displayLayout);

                                                imageView.setImageResource(0);
                                                textView.setText("");
                                            }
                                        });
                                        replaceReplactOne.setNegativeButton(R.string.see_data, new DialogInterface.OnClickListener() {

                                            @SuppressWarnings("unused")
                                            public void onClick(DialogInterface dialog, int which) {
                                                String medianame = listRowItem.get(position).value;
                                                File dir = getDir("medias", MODE_PRIVATE);
                                                File file = new File(dir, medianame);
                                                File file2 = new File(file.getAbsolutePath());

                                                // Viewing copies the file from private storage to
                                                // the external folder once and reuses that copy
                                                // later, then opens it. A failed copy opens nothing,
                                                // and a missing source file does nothing.
                                                if (file2.exists()) {
                                                    File dir2 = new File(Environment.getExternalStorageDirectory(), "PelleFenApp");
                                                    File file3 = new File(dir2, medianame);
                                                    File file4 = new File(file3.getAbsolutePath());
                                                    try {
                                                        if (!file4.exists()) {
                                                            boolean copy = DrataroLibrary.copyFile(file2, file4);
                                                            if (copy) {
                                                                DrataroLibrary.openFile(FormActivity.this, file4);
                                                            }
                                                        } else {
                                                            DrataroLibrary.openFile(FormActivity.this, file4);
                                                        }
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        replaceReplactOne.show();
                                    } else if (listRowItem.get(position).value != null && listRowItem.get(position).value.length() > 0 && formIsPreview) {
                                        String medianame = listRowItem.get(position).value + ".jpg";
                                        PelleFenLibrary.startSeePhotoActivity(listRowItem.get(position).caption, medianame, FormActivity.this);
                                    } else {
                                        startActivityForResult(DrataroLibrary.getIntentFormPickFile(), 20);
                                    }

                                } catch (Exception npe) {
                                    npe.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    // Multiple attachments are handled by AttachedActivity with request code 21.
                    layoutItem = initItemAttached(rewRowItem, i, "arrowright", AttachedActivity.class, 21);
                }
            } else if (rewRowItem.type.equals("slider")) {
                layoutItem = initLayoutItem(rewRowItem, i);
                RelativeLayout iconContainer = (RelativeLayout) layoutItem.findViewWithTag("relative" + rewRowItem.id);
                int marginVertical = PelleFenLibrary.getDimInInt(activityContext, R.dimen.sliderTopBottomMargin);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.setMargins(0, marginVertical, 0, 0);


                final TextView textViewSlider = new TextView(activityContext);
                textViewSlider.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textViewSlider.setLayoutParams(params);
                textViewSlider.setTextColor(textColor);
                textViewSlider.setTag("tv" + String.valueOf(i));
                textViewSlider.setGravity(Gravity.CENTER_HORIZONTAL);
                // Id 1 lets the seek bar be placed BELOW this label.
                textViewSlider.setId(1);
                iconContainer.addView(textViewSlider);


                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.BELOW, 1);

                SeekBar seekBar = new SeekBar(activityContext);
                seekBar.setLayoutParams(params);
                iconContainer.addView(seekBar);
                seekBar.setTag("sb" + i);


                // Integer slider: progress runs from 0 to max - min, and value = progress + min.
                // With min 10, max 20 and default "15", the bar has max 10, starts at 5 and shows
                // 15. With no default the value is min.
                if (rewRowItem.subtype.equals("int")) {
                    int cursor = 0;
                    int value = (int) (rewRowItem.max - rewRowItem.min);

                    if (rewRowItem.defaut.length() > 0) {
                        cursor = Integer.valueOf(rewRowItem.defaut) - (int) rewRowItem.min;
                        listRowItem.get(i).value = String.valueOf(Integer.valueOf(rewRowItem.defaut));
                    } else {
                        listRowItem.get(i).value = String.valueOf((int) rewRowItem.min);
                    }
                    textViewSlider.setText(String.valueOf((int) rewRowItem.min + cursor));
                    seekBar.setMax(value);
                    seekBar.setProgress(cursor);


                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            Integer position = Integer.valueOf(((String) seekBar.getTag()).substring(2));
                            // isModified is set only for user drags, since setProgress calls from
                            // code pass fromUser as false.
                            if (fromUser) {
                                isModified = true;
                            }
                            int value = (int) (progress + listRowItem.get(position).min);

                            // The label updates while dragging on editable items and for changes
                            // made by code. A user drag on a read-only item snaps back to the
                            // stored value.
                            if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification) || !fromUser) {

                                LinearLayout displayXml = (LinearLayout) findViewById(R.id.displayXml);
                                TextView textView = ((TextView) displayXml.findViewWithTag("tv" + position));
                                textView.setText(String.valueOf(value));
                            } else {
                                if (!listRowItem.get(position).value.equals(String.valueOf(value))) {
                                    seekBar.setProgress((int) (Integer.valueOf(listRowItem.get(position).value) - listRowItem.get(position).min));
                                }
                            }
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        // The value is saved only when the drag ends, so visibility and
                        // calculations run once per gesture rather than on every step.
                        public void onStopTrackingTouch(SeekBar seekBar) {

                            Integer position = Integer.valueOf(((String) seekBar.getTag()).substring(2));
                            int value = (int) (seekBar.getProgress() + listRowItem.get(position).min);

                            if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification)) {
                                String itemId = listRowItem.get(position).id;

                                listRowItem.get(position).value = String.valueOf(value);
                                hashItemValue.put(itemId, String.valueOf(value));
                                if (itemLaunchVisible.contains(itemId))
                                    calcVisible(position);
                                if (itemLaunchCalculation.contains(itemId)) {
                                    calcCalculation(position);
                                }
                            } else {
                                if (!listRowItem.get(position).value.equals(String.valueOf(value))) {
                                    seekBar.setProgress((int) (Integer.valueOf(listRowItem.get(position).value) - listRowItem.get(position).min));
                                }
                            }
                        }
                    });
                } else {
                    // List slider, with one step per code. With codes [a, b, c] and default "b",
                    // the bar has max 2 and starts at 1. An unknown default falls back to step 0
                    // and code a. No default leaves the value empty while the first label is still
                    // shown.
                    int nbMax = rewRowItem.itemsCode.length - 1;
                    int cursor = 0;
                    if (rewRowItem.defaut.length() > 0) {
                        cursor = DrataroLibrary.searchArray(rewRowItem.itemsCode, rewRowItem.defaut);
                        listRowItem.get(i).value = rewRowItem.defaut;
                        if (cursor == -1) {
                            cursor = 0;
                            listRowItem.get(i).value = rewRowItem.itemsCode[cursor];
                        }
                    } else {
                        listRowItem.get(i).value = "";
                    }
                    textViewSlider.setText(String.valueOf(rewRowItem.itemsLabelArray[cursor]));
                    seekBar.setMax(nbMax);
                    seekBar.setProgress(cursor);

                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            if (fromUser) {
                                isModified = true;
                            }
                            Integer position = Integer.valueOf(((String) seekBar.getTag()).substring(2));
                            // A user drag on a read-only item moves back to the stored code's
                            // step. Otherwise the label follows the step's label.
                            if (!canUpdateItem(false, listRowItem.get(position).read_only_for_modification) && fromUser) {
                                if (!listRowItem.get(position).value.equals(listRowItem.get(position).itemsCode[progress])) {
                                    seekBar.setProgress(DrataroLibrary.searchArray(listRowItem.get(position).itemsCode, listRowItem.get(position).value));
                                }
                            } else {

                                LinearLayout displayXml = (LinearLayout) findViewById(R.id.displayXml);
                                TextView textView = ((TextView) displayXml.findViewWithTag("tv" + position));
                                textView.setText(listRowItem.get(position).itemsLabelArray[progress]);
                            }
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        // Saves the code at the final step and refreshes dependent items, or
                        // restores the stored step on read-only items.
                        public void onStopTrackingTouch(SeekBar seekBar) {

                            Integer position = Integer.valueOf(((String) seekBar.getTag()).substring(2));
                            int progress = seekBar.getProgress();
                            String value = listRowItem.get(position).id;
                            if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification)) {

                                listRowItem.get(position).value = listRowItem.get(position).itemsCode[progress];
                                hashItemValue.put(value, listRowItem.get(position).itemsCode[progress]);
                                if (itemLaunchVisible.contains(value))
                                    calcVisible(position);
                                if (itemLaunchCalculation.contains(value)) {
                                    calcCalculation(position);
                                }
                            } else {
                                if (!listRowItem.get(position).value.equals(listRowItem.get(position).itemsCode[progress])) {
                                    seekBar.setProgress(DrataroLibrary.searchArray(listRowItem.get(position).itemsCode, listRowItem.get(position).value));
                                }
                            }
                        }
                    });
                }


                seekBar.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));

                // Registers the value chosen above, which can differ from the one stored in
                // hashItemValue before the type branch.
                hashItemValue.put(listRowItem.get(i).id, listRowItem.get(i).value);

            } else if (rewRowItem.type.equals("address")) {
                // Address results return with request code 6.
                layoutItem = initItemContactAddressAudioGeoloc(rewRowItem, i, "address", AddressActivity.class, 6);

            } else if (rewRowItem.type.equals("barcode")) {
                // A barcode item is a text field with a scan icon; scanned or typed text flows
                // through the watcher below.
                layoutItem = initLayoutItem(rewRowItem, i);
                RelativeLayout iconContainer = (RelativeLayout) layoutItem.findViewWithTag("relative" + rewRowItem.id);
                ImageView iconConstruct = constructRightImage(1, true, "barcode", rewRowItem.id);
                RelativeLayout iconContainerBarcode = (RelativeLayout) layoutItem.findViewWithTag("iconContainer" + rewRowItem.id);
                iconContainerBarcode.addView(iconConstruct);
                int margin = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);


                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, margin, margin, margin);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                // The scan icon is hidden on read-only items.
                if (!canUpdateItem(false, rewRowItem.read_only_for_modification)) {
                    iconConstruct.setVisibility(View.INVISIBLE);
                }

                // One listener serves the scan icon, the copy label and the sub layout, so tapping
                // any of them starts a scan.
                clickListenerBarcode barcode = new clickListenerBarcode(iconContainerBarcode, i);
                iconContainerBarcode.setOnClickListener(barcode);

                final EditText editText = new EditText(activityContext);
                editText.setLayoutParams(params);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                editText.setText(rewRowItem.value);

                editText.setTag("et" + String.valueOf(i));
                editText.setImeOptions(268435462);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);

                iconContainer.addView(editText);

                TextView tvCopy = (TextView) layoutItem.findViewWithTag("cp" + String.valueOf(i));

                tvCopy.setOnClickListener(barcode);
                LinearLayout layoutCopy = (LinearLayout) layoutItem.findViewWithTag("layoutSub" + rewRowItem.id);
                layoutCopy.setOnClickListener(barcode);
                tvCopy.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));

                viewOnTopIfFocus(editText, rowLayout);
                final int editTextNumber = i;
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Ignored while fields are being filled from stored state.
                        if (!fieldsValuesAreInitWithXmlState) {
                            currentLayoutItemContainer = null;
                            isModified = true;
                            // While dontChangeUpdateTime is true, the watcher stops here after
                            // flagging the form modified, and the stored value stays unchanged.
                            if (dontChangeUpdateTime) {
                                return;
                            }

                            // Editable: records the value, a timestamp and, when the item asks for
                            // it, the current coordinates. An empty value clears all three.
                            if (canUpdateItem(false, listRowItem.get(editTextNumber).read_only_for_modification)) {
                                GregorianCalendar calendar = new GregorianCalendar();
                                listRowItem.get(editTextNumber).value = s.toString();
                                if (s != null && s.length() > 0) {
                                    listRowItem.get(editTextNumber).updateTime = dateTimeFormatYYYY.format(calendar.getTime());
                                    if (listRowItem.get(editTextNumber).get_geolocation_special_fields) {
                                        listRowItem.get(editTextNumber).latitude = app.getCurrentLatitude();
                                        listRowItem.get(editTextNumber).longitude = app.getCurrentLongitude();
                                    }
                                } else {
                                    listRowItem.get(editTextNumber).updateTime = null;
                                    listRowItem.get(editTextNumber).latitude = null;
                                    listRowItem.get(editTextNumber).longitude = null;
                                }

                                hashItemValue.put(listRowItem.get(editTextNumber).id, s.toString());
                                LinearLayout displayXml = (LinearLayout) findViewById(R.id.displayXml);
                                checkIfRequiredItemIsFilled(editTextNumber, displayXml);

                                if (itemLaunchVisible.contains(listRowItem.get(editTextNumber).id))
                                    calcVisible(editTextNumber);

                                // Only the part before the first '|' is used to look up list
                                // columns, so "A12|blue" looks up "A12".
                                String columnValue = s.toString();
                                if (columnValue.contains("|")) {
                                    String[] tab = columnValue.split("\\|", -1);
                                    columnValue = tab[0];
                                }

                                Map<?, ?> map = PelleFenLibrary.getColumnsForCalculation(listRowItem.get(editTextNumber).listId, columnValue);

                                listRowItem.get(editTextNumber).columns = (String) map.get("columns");

                                hashItemColumns.put(listRowItem.get(editTextNumber).id, listRowItem.get(editTextNumber).columns);

                                // Calculations run only for a non-empty value; visibility is
                                // refreshed either way.
                                if (s != null && s.length() > 0) {
                                    if (itemLaunchCalculation.contains(listRowItem.get(editTextNumber).id)) {
                                        calcCalculation(editTextNumber);
                                    }
                                }
                            } else if (!listRowItem.get(editTextNumber).value.equals(s.toString())) {
                                LinearLayout displayXml = (LinearLayout) findViewById(R.id.displayXml);
                                EditText editText = (EditText) displayXml.findViewWithTag("et" + String.valueOf(editTextNumber));
                                editText.setText(listRowItem.get(editTextNumber).value);
                            }
                        }
                    }
                });

                editText.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));
                // A barcode item marked not editable stays disabled even when updates are allowed.
                if (rewRowItem.editable == false && editText.isEnabled()) {
                    editText.setEnabled(false);
                }

                layoutItem.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));

            } else if (rewRowItem.type.equals("tagnfc")) {

                // An NFC tag item is a text field with a tag icon, built the same way as the
                // barcode item.
                layoutItem = initLayoutItem(rewRowItem, i);
                RelativeLayout iconContainer = (RelativeLayout) layoutItem.findViewWithTag("relative" + rewRowItem.id);

                String imageName = "tagnfc";
                int canList = 1;

                ImageView iconConstruct = constructRightImage(canList, true, imageName, rewRowItem.id);
                RelativeLayout iconContainerTagnfc = (RelativeLayout) layoutItem.findViewWithTag("iconContainer" + rewRowItem.id);
                iconContainerTagnfc.addView(iconConstruct);
                int margin = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);


                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, margin, margin, margin);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                // One listener serves the tag icon, the copy label and the sub layout.
                clickListenerTagnfc BarcodeTagnfc = new clickListenerTagnfc(iconContainerTagnfc, i);
                iconContainerTagnfc.setOnClickListener(BarcodeTagnfc);

                final EditText editText = new EditText(activityContext);
                editText.setLayoutParams(params);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                editText.setText(rewRowItem.value);

                editText.setTag("et" + String.valueOf(i));
                editText.setImeOptions(268435462);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);


                iconContainer.addView(editText);

                TextView tvCopy = (TextView) layoutItem.findViewWithTag("cp" + String.valueOf(i));

                tvCopy.setOnClickListener(BarcodeTagnfc);
                LinearLayout layoutCopy = (LinearLayout) layoutItem.findViewWithTag("layoutSub" + rewRowItem.id);
                layoutCopy.setOnClickListener(BarcodeTagnfc);
                tvCopy.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));

                viewOnTopIfFocus(editText, rowLayout);
                final int editTextNumber = i;
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Same flow as the barcode watcher, except that it has no
                        // dontChangeUpdateTime stop, does not revert edits on read-only items and
                        // runs calculations even for empty text.
                        if (!fieldsValuesAreInitWithXmlState) {
                            currentLayoutItemContainer = null;
                            isModified = true;
                            if (canUpdateItem(false, listRowItem.get(editTextNumber).read_only_for_modification)) {
                                GregorianCalendar calendar = new GregorianCalendar();
                                listRowItem.get(editTextNumber).value = s.toString();
                                if (s != null && s.length() > 0) {
                                    listRowItem.get(editTextNumber).updateTime = dateTimeFormatYYYY.format(calendar.getTime());

                                    if (listRowItem.get(editTextNumber).get_geolocation_special_fields) {
                                        listRowItem.get(editTextNumber).latitude = app.getCurrentLatitude();
                                        listRowItem.get(editTextNumber).longitude = app.getCurrentLongitude();
                                    }
                                } else {
                                    listRowItem.get(editTextNumber).updateTime = null;
                                    listRowItem.get(editTextNumber).latitude = null;
                                    listRowItem.get(editTextNumber).longitude = null;
                                }
                                hashItemValue.put(listRowItem.get(editTextNumber).id, s.toString());
                                LinearLayout displayXml = (LinearLayout) findViewById(R.id.displayXml);
                                checkIfRequiredItemIsFilled(editTextNumber, displayXml);

                                if (itemLaunchVisible.contains(listRowItem.get(editTextNumber).id))
                                    calcVisible(editTextNumber);

                                String columnValue = s.toString();
                                if (columnValue.contains("|")) {
                                    String[] tab = columnValue.split("\\|", -1);
                                    columnValue = tab[0];
                                }


                                Map<?, ?> map = PelleFenLibrary.getColumnsForCalculation(listRowItem.get(editTextNumber).listId, columnValue);

                                listRowItem.get(editTextNumber).columns = (String) map.get("columns");
                                hashItemColumns.put(listRowItem.get(editTextNumber).id, listRowItem.get(editTextNumber).columns);

                                if (itemLaunchCalculation.contains(listRowItem.get(editTextNumber).id)) {
                                    calcCalculation(editTextNumber);
                                }
                            }
                        }
                    }
                });

                editText.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));
                if (rewRowItem.editable == false && editText.isEnabled()) {
                    editText.setEnabled(false);
                }

                layoutItem.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));


            } else if (rewRowItem.type.equals("audio")) {
                // Audio results return with request code 9.
                layoutItem = initItemContactAddressAudioGeoloc(rewRowItem, i, "audio", AudioActivity.class, 9);

            } else if (rewRowItem.type.equals("paint")) {
                // Single drawings use PaintActivity (code 10); multiple drawings use
                // PaintMultipleActivity (code 11).
                if (!rewRowItem.multiple) {
                    layoutItem = initItemPhotoPaintSignature(rewRowItem, i, "paint", PaintActivity.class, 10);
                } else {
                    layoutItem = initItemPhotoMultiplePaintMultiple(rewRowItem, i, "paintmultiple", PaintMultipleActivity.class, 11);
                }
            } else if (rewRowItem.type.equals("schema")) {
                // Schemas reuse the paint layouts but open SchemaActivity (code 22) or
                // SchemaMultipleActivity (code 23).
                if (!rewRowItem.multiple) {
                    layoutItem = initItemPhotoPaintSignature(rewRowItem, i, "paint", SchemaActivity.class, 22);
                } else {
                    layoutItem = initItemPhotoMultiplePaintMultiple(rewRowItem, i, "paintmultiple", SchemaMultipleActivity.class, 23);
                }
            } else if (rewRowItem.type.equals("signature")) {
                // Signatures return with request code 12, and their positions are collected in
                // listSignaturesPosition.
                layoutItem = initItemPhotoPaintSignature(rewRowItem, i, "signature", SignatureActivity.class, 12);
                listSignaturesPosition.add(i);

            } else if (rewRowItem.type.equals("subform")) {
                Log.i("drataro_amah", "not init_with_xml but  displayForm subform ");
                // The old and vintage themes show a summary line starting at zero lines; other
                // themes show a table of subform values.
                if (theme.equals("old") || theme.equals("vintage")) {
                    layoutItem = initItemTextareaSelectDatetime(rewRowItem, i, null, -1);
                    TextView textView = (TextView) layoutItem.findViewWithTag("tv" + String.valueOf(i));
                    textView.setText("0" + " " + getText(R.string.form_line_singular).toString() + ", " + getText(R.string.form_click_subform).toString());
                } else {
                    layoutItem = initLayoutItem(rewRowItem, i);
                    RelativeLayout layoutcontainerSubform = (RelativeLayout) layoutItem.findViewWithTag("relative" + rewRowItem.id);
                    RelativeLayout iconContainer = (RelativeLayout) layoutItem.findViewWithTag("iconContainer" + rewRowItem.id);
                    ImageView iconContainerRight = constructRightImage(1, true, "arrowright", rewRowItem.id);
                    iconContainerRight.setImageResource(R.drawable.arrowright_color);

                    iconContainer.addView(iconContainerRight);

                    int marginL = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);
                    // The table sits LEFT_OF the view with id 1.
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.LEFT_OF, 1);
                    valueTable = new TableLayout(activityContext);
                    valueTable.setLayoutParams(params);
                    valueTable.setPadding(marginL, marginL, marginL, marginL);
                    valueTable.setTag("valueTl" + String.valueOf(i));
                    layoutcontainerSubform.addView(valueTable);

                    // The value table is filled now only for items without a visibility rule.
                    if (rewRowItem.visible.length() == 0) {

                        displaySubformValue(i, valueTable);
                    }

                }

                // The click listener parses this "layout" tag from index 6.
                layoutItem.setTag("layout" + String.valueOf(i));
                Log.i("drataro_amah", " layoutItem tableau " + String.valueOf(i) + " = " + layoutItem);
                layoutItem.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        Log.w("DRATARO:FormActivity", " Table row clicked ! ");

                        // Preview opens the subform without the update check. Otherwise the
                        // three-argument canUpdateItem decides, and a refusal ends the click.
                        Integer position = Integer.valueOf(((String) view.getTag()).substring(6));
                        if (!formIsPreview) {
                            Log.w("DRATARO:FormActivity", " var FIP = 0 ");
                            boolean readOnlyModification = listRowItem.get(position).read_only_for_modification;
                            boolean canUpdate = canUpdateItem(false, readOnlyModification, true);

                            if (!formIsPreview && !canUpdate) {
                                Log.e("DRATARO JD", "ok");
                                return;
                            }
                        }

                        removeFocusFromEditText(view);
                        Bundle bundle;
                        try {
                            bundle = new Bundle();
                            bundle.putBoolean("isSubform", true);
                            bundle.putBoolean("subFormInViewModePriority", subFormInViewModePriority);
                            bundle.putBoolean("subFormreadOnlyForModification", listRowItem.get(position).read_only_for_modification);
                            Log.w("DRATARO:FormActivity", " Table row subFormreadOnlyForModification edition =  " + listRowItem.get(position).read_only_for_modification);
                            currentSubformID = listRowItem.get(position).id;
                            // State goes through static fields and SubformSingleton rather than
                            // the extras. A new temp file, named after the position, is created on
                            // each opening.
                            tempFileForThisSubform = File.createTempFile("tempfilesubformvalue" + position, ".tmp").getAbsolutePath();
                            bundle.putString("tempFileForThisSubform", tempFileForThisSubform);
                            SubformSingleton.getInstance().caption = listRowItem.get(position).caption;
                            SubformSingleton.getInstance().value = listRowItem.get(position).value;
                            SubformSingleton.getInstance().formId = formId;
                            // ArrayList.clone and HashMap.clone are shallow. The subform gets its
                            // own lists and map but shares the RowItem objects, and mapListRowItem
                            // is not copied at all.
                            SubformSingleton.getInstance().listRowItem = (ArrayList<RowItem>) listRowItemSubform.get(position).clone();
                            SubformSingleton.getInstance().mapListRowItem = mapListRowItem;
                            SubformSingleton.getInstance().valueSubformToDisplay = (ArrayList) listRowItem.get(position).valueSubformToDisplay.clone();
                            SubformSingleton.getInstance().position = position;
                            SubformSingleton.getInstance().isPreview = formIsPreview;
                            SubformSingleton.getInstance().secure = secure;
                            SubformSingleton.getInstance().nbSignatures = nbSignatures;
                            SubformSingleton.getInstance().maxNbLines = listRowItem.get(position).maxNbLines;

                            SubformSingleton.getInstance().jsonOrder = listRowItem.get(position).jsonOrder;
                            bundle.putBoolean("formIsInModification", formIsInModification);
                            SubformSingleton.getInstance().hashItemValue = (HashMap<String, String>) hashItemValue.clone();

                            Intent ni = new Intent(FormActivity.this,
                                    FormActivity.class);
                            ni.putExtras(bundle);

                            // The subform's result returns with request code 13.
                            startActivityForResult(ni, 13);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
                // Runs for every subform item, whichever theme built the view.
                calculateSubformSums(i);

            } else if (rewRowItem.type.equals("counter")) {
                // A counter item is a signed number field with a counter icon that opens
                // CounterActivity.
                layoutItem = initLayoutItem(rewRowItem, i);
                RelativeLayout iconContainer = (RelativeLayout) layoutItem.findViewWithTag("relative" + rewRowItem.id);
                RelativeLayout iconContainerCounter = (RelativeLayout) layoutItem.findViewWithTag("iconContainer" + rewRowItem.id);

                ImageView iconConstruct = constructRightImage(1, true, "counter", rewRowItem.id);
                iconContainerCounter.addView(iconConstruct);
                int margin = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);


                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, margin, margin, margin);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                // The field sits LEFT_OF the view with id 1.
                params.addRule(RelativeLayout.LEFT_OF, 1);

                final EditText editText = new EditText(activityContext);
                editText.setLayoutParams(params);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                editText.setText(rewRowItem.value);

                editText.setImeOptions(268435462);
                editText.setTag("et" + String.valueOf(i));
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

                iconContainer.addView(editText);

                viewOnTopIfFocus(editText, rowLayout);

                final int editTextNumber = i;
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        currentLayoutItemContainer = null;

                        String itemId;
                        // Same store-or-restore logic as the text item's watcher.
                        if (canUpdateItem(false, listRowItem.get(editTextNumber).read_only_for_modification)) {
                            itemId = listRowItem.get(editTextNumber).id;
                            isModified = true;
                            listRowItem.get(editTextNumber).value = s.toString();
                            hashItemValue.put(itemId, s.toString());
                            LinearLayout displayXml = (LinearLayout) findViewById(R.id.displayXml);

                            checkIfRequiredItemIsFilled(editTextNumber, displayXml);

                            if (itemLaunchVisible.contains(itemId))
                                calcVisible(editTextNumber);
                            if (itemLaunchCalculation.contains(itemId)) {
                                calcCalculation(editTextNumber);
                            }
                        } else {
                            if (!listRowItem.get(editTextNumber).value.equals(s.toString())) {
                                LinearLayout displayXml = (LinearLayout) findViewById(R.id.displayXml);
                                EditText editText = (EditText) displayXml.findViewWithTag("et" + String.valueOf(editTextNumber));
                                editText.setText(listRowItem.get(editTextNumber).value);
                            }
                        }
                    }
                });

                editText.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));
                // Tapping the item opens CounterActivity with the caption, value and position. The
                // result returns with request code 18, and read-only items ignore the tap.
                layoutItem.setOnClickListener(new View.OnClickListener() {

                    @SuppressWarnings("unused")
                    public void onClick(final View view) {
                        Integer position = Integer.valueOf(((String) view.getTag()).substring(6));
                        if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification)) {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("caption", listRowItem.get(position).caption);
                                bundle.putString("value", listRowItem.get(position).value);
                                bundle.putInt("position", position);

                                Intent ni = new Intent(FormActivity.this,
                                        CounterActivity.class);
                                ni.putExtras(bundle);

                                startActivityForResult(ni, 18);
                            } catch (Exception npe) {
                                npe.printStackTrace();
                            }
                        }
                    }
                });
                layoutItem.setEnabled(canUpdateItem(false, rewRowItem.read_only_for_modification));

                // The counter icon is hidden on read-only items.
                if (!canUpdateItem(false, rewRowItem.read_only_for_modification)) {
                    iconConstruct.setVisibility(View.INVISIBLE);
                }




            }

            else if (rewRowItem.type.equals("fixed_text")) {
                // Fixed text is a caption with all link types detected, indented 100 px from the
                // left. A per-item colour overrides textColor.
                rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutItem = new RelativeLayout(this);
                layoutItem.setMinimumHeight(itemHeight);
                layoutItem.setLayoutParams(rowParams);
                layoutItem.setPadding(100, 0, 0, 0);
                layoutItem.setBackgroundDrawable(getBackgroundItemDrawable());


                RelativeLayout.LayoutParams textParms = null;
                TextView textView;
                textParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textView = new TextView(this);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                if (!rewRowItem.color.isEmpty()) {
                    textView.setTextColor(Color.parseColor(rewRowItem.color));
                } else {
                    textView.setTextColor(textColor);
                }
                textView.setAutoLinkMask(Linkify.ALL);
                textView.setText(rewRowItem.caption);
                textView.setTag("cp" + i);
                textView.setPadding(10, 10, 10, 10);
                textView.setLayoutParams(textParms);

                layoutItem.addView(textView);

            } else if (rewRowItem.type.equals("fixed_attached")) {
                // The file named in defaut is read from the private "mediaForm" directory, copied
                // to the external folder on first use and opened as a PDF. An empty name shows a
                // not-found toast, and a missing source file does nothing.
                layoutItem = initItemTextareaSelectDatetime(rewRowItem, i, null, -1);
                final String filename = rewRowItem.defaut;
                layoutItem.setOnClickListener(new View.OnClickListener() {

                    @SuppressWarnings("unused")
                    public void onClick(View v) {
                        // Only read permission is needed here, requested with code 1 like the
                        // others.
                        if (Build.VERSION.SDK_INT >= 23) {
                            String[] permissions = {
                                    Manifest.permission.READ_EXTERNAL_STORAGE,

                            };
                            if (!PelleFenLibrary.hasPermissions(getApplicationContext(), permissions)) {
                                ActivityCompat.requestPermissions(FormActivity.this, permissions, 1);
                                return;
                            }
                        }
                        if (filename.isEmpty()) {
                            Toast.makeText(FormActivity.this, R.string.history_file_not_found_Android, Toast.LENGTH_LONG).show();
                        } else {
                            File dir = FormActivity.this.getDir("mediaForm", MODE_PRIVATE);

                            File file = new File(dir, filename);
                            File file2 = new File(file.getAbsolutePath());
                            if (file2.exists()) {

                                File dir2 = new File(Environment.getExternalStorageDirectory(), "PelleFenApp");
                                File file3 = new File(dir2, filename);
                                File file4 = new File(file3.getAbsolutePath());
                                try {
                                    if (!file4.exists()) {
                                        boolean copy = DrataroLibrary.copyFile(file2, file4);
                                        if (copy) {
                                            DrataroLibrary.openFilePDF(FormActivity.this, file4);
                                        }
                                    } else {
                                        DrataroLibrary.openFilePDF(FormActivity.this, file4);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } else if (rewRowItem.type.equals("fixed_image")) {
                // A fixed image is read from "mediaForm" and decoded through shrinkBitmap with
                // itemFixedImgSize. A decoding failure is logged and leaves the view empty.
                RelativeLayout.LayoutParams imageRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                int imgSize = PelleFenLibrary.getDimInInt(activityContext, R.dimen.itemFixedImgSize);
                int imgMargin = PelleFenLibrary.getDimInInt(activityContext, R.dimen.itemFixedImgMargin);

                layoutItem = new RelativeLayout(this);
                // Leaves room for the image plus its margin.
                layoutItem.setMinimumHeight(imgMargin + imgSize);
                layoutItem.setLayoutParams(imageRowParams);
                layoutItem.setPadding(10, 10, 10, 10);
                layoutItem.setBackgroundDrawable(getBackgroundItemDrawable());
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                ImageView imageView = new ImageView(activityContext);
                imageView.setLayoutParams(params);
                layoutItem.addView(imageView);

                File dir = FormActivity.this.getDir("mediaForm", MODE_PRIVATE);
                String resFilepath = new File(dir, rewRowItem.value).getAbsolutePath();
                try {
                    Bitmap bitmap = DrataroLibrary.shrinkBitmap(resFilepath, 0, imgSize, 0);
                    imageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.i("debug_fixedimage", "fixedImage zoomable = " + rewRowItem.zoomable);
                // Zoomable images open full size on tap.
                if (rewRowItem.zoomable) {
                    String url = dir + "/" + rewRowItem.value;
                    layoutItem.setOnClickListener(new OnImageViewCliskListener(activityContext, url));
                }
            } else if (rewRowItem.type.equals("choice")) {
                Log.w("kizeoamah", " List choice 2 ");
                // Choice items are built entirely by initChoice.
                layoutItem = initChoice(rewRowItem, i);

            } else {
                // Any unknown type gets a placeholder row with a fixed message.
                layoutItem = initItemTextareaSelectDatetime(rewRowItem, i, null, -1);
                TextView textView = (TextView) layoutItem.findViewWithTag("tv" + String.valueOf(i));
                textView.setText("El\u00c3\u00a9ment non encore pris en compte");
            }

            // Decides whether the next item must start a new row.
            previousIsSection = rewRowItem.type.equals("section");

            // Every item view gets its weighted params and the "layout"+i tag here; the datetime,
            // photo, attached, subform and counter listeners rely on this tag. The required marker
            // is then set from the initial value.
            if (layoutItem != null) {
                layoutItem.setLayoutParams(itemParams);
                rowLayout.addView(layoutItem);
                layoutItem.setTag("layout" + i);
                checkIfRequiredItemIsFilled(i, layoutItem);

            }

            // When the first non-section item is not a text field, the first child of mainLayout
            // becomes focusable in touch mode, so focus can rest at the top of the screen.
            if (firstIn && !rewRowItem.type.equals("text") && !rewRowItem.type.equals("section")) {
                firstIn = false;

                RelativeLayout displayXml = (RelativeLayout) findViewById(R.id.mainLayout);
                View firstItem = displayXml.getChildAt(0);

                firstItem.setFocusable(true);
                firstItem.setFocusableInTouchMode(true);
            }

            // The first non-section item of any type clears firstIn, so only that item is tested
            // above.
            if (firstIn && !rewRowItem.type.equals("section")) {
                firstIn = false;
            }

        }

        // The last row is never moved by the loop, so it is attached here.
        if (rowLayout != null) {
            displayLayout.addView(rowLayout);
        }

        // A blank spacer one third of the screen height closes the list, leaving empty scroll room
        // below the last field: on a 1920 px tall screen it is 640 px.
        LinearLayout ll = new LinearLayout(this);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollLayout1);
        DisplayMetrics dm = scrollView.getResources().getDisplayMetrics();
        int finalheight = dm.heightPixels / 3;
        ll.setLayoutParams(new LinearLayout.LayoutParams(0, finalheight));
        displayLayout.addView(ll);

    }

    /*
     * Sizes the subform list view to fit its rows, and saves a bitmap as a JPEG in app-private
     * storage, then shows a small copy of it in a tagged ImageView. The customer, form and user ids
     * are shared state that copyImage puts into each file name, so they must be set before it runs.
     * copyImage writes the file, sets its EXIF orientation, picks a power-of-two sample size from the
     * file's bounds, and hands the decoded thumbnail to the UI thread.
     */

	    /**
	     * Rows are not measured: every row is taken to be the minimum row height. For example, a
	     * 48px row, 2px divider and 3 items give (48+2)*3-2 = 148. With zero items the result is
	     * minus one divider height.
	     */
	    private void resizeListViewSubFormLines(SubformLinesAdapter adapter){
	        int listItemCount = adapter.getCount(); //get the number of items in the list
	        /* Compute the total height of the list view : (item height
	        * + divider height) * nbItem */
	        int totalHeight = ((int) getResources().getDimension(R.dimen.subformRowMinHeight) + listViewSubFormLines.getDividerHeight()) * (listItemCount);
	        //As the last divider (invisible) isn't disabled, remove it
	        totalHeight -= listViewSubFormLines.getDividerHeight();
	        //Set the height of the ListView
	        ViewGroup.LayoutParams listViewParams = listViewSubFormLines.getLayoutParams();
	        // getLayoutParams returns the object already held in listViewParams, so this sets its
	        // height, and passing it back makes the view lay out again.
	        listViewSubFormLines.getLayoutParams().height = totalHeight;
	        listViewSubFormLines.setLayoutParams(listViewParams);
	    }
	    
	    @SuppressWarnings("deprecation")
		private String copyImage(final Bitmap bm, String idElt, int i, long idMedia, String orientation){
	        
	        String imgTitle = "";

	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        GregorianCalendar cal = new GregorianCalendar();
	        SimpleDateFormat dt = new SimpleDateFormat("yyyyMMddHHmmss");
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        
	        try{
	            
	            // The whole JPEG is built in memory at full quality before any file exists.
	            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	                
	            LinearLayout ll = (LinearLayout)findViewById(R.id.displayXml);
	            final ImageView iv = (ImageView)ll.findViewWithTag("iv"+i);
	                
	            // The timestamp has one-second resolution, so the name is unique only per second
	            // for a given element.
	            imgTitle = "c" + customerId + "f" + formId + idElt + "u" + userId + "_" + dt.format(cal.getTime());
	            File dir = getDir("medias", MODE_PRIVATE);
	            
	            File newfile = new File(dir, imgTitle+".jpg");
	            newfile.createNewFile();
	            FileOutputStream fos = new FileOutputStream(newfile);
	            fos.write(baos.toByteArray());
	            fos.close();

	            // The caller's bitmap is recycled on success and on IOException, so it can't be
	            // used after this call.
	            bm.recycle();
	            
	            ExifInterface exif = new ExifInterface(newfile.getAbsolutePath());
	            if(orientation != null)
		            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
	            exif.saveAttributes();
	            
	            o.inJustDecodeBounds = true;
	            BitmapFactory.decodeFile(dir + File.separator + imgTitle+".jpg", o);
	            //The new size we want to scale to
	            final int REQUIRED_SIZE=70;
	                // Find the correct scale value. It should be the power of 2.
	            int scale=1;
	            // For example, a 1000x800 file: scale goes 1→2→4→8 and stops when 1000/8/2 = 62 <
	            // 70, which decodes about 125x100.
	            while(o.outWidth/scale/2>=REQUIRED_SIZE && o.outHeight/scale/2>=REQUIRED_SIZE) {
	            scale*=2;
	            }
	            options.inSampleSize = scale;
	                
	            final Bitmap bb = BitmapFactory.decodeFile(dir + File.separator + imgTitle+".jpg", options);
	                
	            // The ImageView can only be changed on the UI thread. A null iv from the tag
	            // lookup is caught inside run.
	            runOnUiThread(new Runnable(){
	                
	                public void run(){
	                    try{
	                        iv.setImageBitmap(bb);
	                    }
	                    catch(Exception e){
	                        e.printStackTrace();
	                    }
	                }
	                
	            });

	        } catch(IOException e){
	            bm.recycle();
	            e.printStackTrace();
	        }
	        
	        // Returns the base name without ".jpg". It is assigned before any step that can throw
	        // IOException, so it is returned even when writing fails.
	        return imgTitle;
	        
	    } 

    /*
     * Validates the rows of a form and serializes them into one XML document in a single pass.
     * verifForm walks the rows in order and handles each by its type. Each row becomes one or more
     * child elements of the root. Required, numeric and format checks run along the way. The pass
     * stops at the first failing row. Along with the XML it gathers the media file names to send, an
     * SMS summary of flagged rows, and an error message with the index of the failing row. A subform's
     * latest content is handed over through two static fields that hold a row id and a temp file path.
     * verifForm reads that file and then deletes it.
     */


    /**
     * Builds the XML for listRowItem under the root element form_type_select and validates it as
     * it goes. openHiddenField false makes text rows first take their value from the on-screen
     * EditText. doFormat turns on the numeric, phone, mail, URL and regex checks. compute stores
     * autocomplete suggestions. checkRequired turns on the required, minimum-lines and
     * subform-line checks. It returns a Verification with the error state, message, first failing
     * index, XML, SMS body and media list.
     */
    private Verification verifForm(String form_type_select, ArrayList<RowItem> listRowItem, boolean openHiddenField,
                                   boolean doFormat, boolean compute, boolean checkRequired){

        // The root element is opened here and closed after the loop. Every row appends its
        // elements to this string in list order.
        String xml = "<" + form_type_select + ">";
        int count = listRowItem.size();
        // File names that go with the submission. Photos, paints, signatures and schemas get
        // ".jpg", audio gets ".3gp", and schemas with data also get ".json". Attachment names are
        // added as stored, and a subform row adds its own media list.
        ArrayList<String> listImageToEncrypted = new ArrayList<String>();
        Verification verif = new Verification();
        RowItem currentRowItem;
        String[] tabDataCode;
        String[] tabValue;
        String[] tabLat;
        String[] tabLong;
        String[] tabTime;
        String[] tabOriginalName;
        String[] tabPath;
        // Index of the row being handled. After the loop it is the failing row's index, or the
        // last index when nothing failed, or 0 for an empty list.
        int check_position = 0;
        // reste vrai tant qu'aucun champ ne contient de donnée
        boolean noData = true;
        // Layout that holds the EditText views tagged "et" plus the row position. Text rows read
        // their current input from it.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.displayXml);
        boolean error = false;
        String errorMessage = "";
        String smsBody = "";
        String value = "";
        String pathValue = "";
        String updateTime = "";
        String latitude = "";
        String longitude = "";
        String originalName;

        // The loop condition stops right after the row that set error, so only the first failure
        // is reported. Rows after it add nothing to the XML.
        for (int position = 0; position < count && !error; position++) {
            check_position = position;

            // le contenu du sous-formulaire courant est relu depuis son fichier temporaire
            if (!isSubform && !tempFileForThisSubform.isEmpty() && currentSubformID.equals(listRowItem.get(check_position).id)){
                    // Only the subform row whose id matches currentSubformID takes its value from
                    // the temp file, and only when this activity is not a subform.
                    File file = new File(tempFileForThisSubform);
                    if (file.exists()) {

                        FileReader fileReader;
                        BufferedReader br;
                        String sCurrentLine;
                        StringBuilder text = new StringBuilder();
                        int index = 0;
                        try {
                            fileReader = new FileReader(file);
                            br = new BufferedReader(fileReader);
                            while((sCurrentLine = br.readLine()) != null){
                                // Lines are rejoined with '\n' between them and no trailing
                                // newline. For example, lines "a" and "b" give "a\nb".
                                if (index++ > 0) text.append('\n');
                                text.append(sCurrentLine);
                            }
                            br.close();
                            // The file is deleted only after a full read. If reading fails, the
                            // exception is printed and the text read so far is still stored below.
                            file.delete();
                        }catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The text is stored into the activity's own row list before the row is
                        // cloned below.
                        this.listRowItem.get(check_position).value = text.toString();
                    }
            }

            // Later changes to the row, such as valueDate for datetime rows, are made on this
            // clone.
            currentRowItem = (RowItem)listRowItem.get(check_position).clone();
            value = currentRowItem.value;

            String hidden;
            boolean isHidden;
            // A null hidden flag counts as visible. Hidden rows skip every required and format
            // check but are still written with hidden="true".
            if (currentRowItem.hidden != null && currentRowItem.hidden) {
                hidden = " hidden=\"true\" "; // hidden
                isHidden = true;
            }
            else {
                hidden = " hidden=\"false\" ";
                isHidden = false;
            }

            // Attribute fragments carry their own surrounding spaces. Each is empty when the row
            // has no such data, so concatenating them never leaves a dangling attribute.
            if (currentRowItem.updateTime != null && currentRowItem.updateTime.length() > 0) updateTime= " time=\"" + currentRowItem.updateTime + "\" ";
            else updateTime = "";

            if (currentRowItem.latitude != null && currentRowItem.latitude.length() > 0) latitude= " latitude=\"" + currentRowItem.latitude + "\" ";
            else latitude = "";

            if (currentRowItem.longitude != null && currentRowItem.longitude.length() > 0) longitude= " longitude=\"" + currentRowItem.longitude + "\" ";
            else longitude = "";

            // A null value becomes empty, so the length checks below work on every row type.
            if (value == null) value = "";


            // Contact and address rows store their parts in one ';'-separated value. Each part is
            // written as a child element named by the matching entry of the row's dataCode.
            if(currentRowItem.type.equals("contact") || currentRowItem.type.equals("address")){

                xml += "<" + currentRowItem.id + hidden + updateTime + ">";

                // A required empty row still writes an empty child for every dataCode entry, so
                // the structure stays complete for the reported row.
                if(checkRequired && !isHidden && currentRowItem.required && (value == null || value.length() == 0)){
                    errorMessage = getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                    tabDataCode = listRowItem.get(check_position).dataCode;
                    for (int k = 0; k < tabDataCode.length; k++) {
                        xml += "<" + tabDataCode[k] + "></" + tabDataCode[k] + ">";
                    }
                    error = true;
                }
                else {
                    tabDataCode = listRowItem.get(check_position).dataCode;
                    tabValue = null;
                    if (value.length() > 0) {
                        // For example, value "a; b" with dataCode [x, y] gives <x>a</x><y>b</y>
                        // after each part is trimmed.
                        tabValue = value.split(";");
                    }
                    boolean allEmpty = true;
                    for (int k = 0; tabDataCode != null && k < tabDataCode.length; k++) {
                        if (value.length() > 0) {
                            tabValue[k] = tabValue[k].trim();
                            if (tabValue[k].length() > 0) {
                                allEmpty = false;
                            }
                            xml += "<" + tabDataCode[k] + ">" + DrataroLibrary.xmlSpecialCharEncode(tabValue[k]) + "</" + tabDataCode[k] + ">";
                        } else {
                            xml += "<" + tabDataCode[k] + "></" + tabDataCode[k] + ">";
                        }
                    }
                    // A value made only of separators and spaces, such as " ; ", leaves allEmpty
                    // true. It therefore fails a required check and does not count as data.
                    if (checkRequired && !isHidden && currentRowItem.required && allEmpty) {
                        errorMessage = getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                        error = true;
                    } else if (!allEmpty) {
                        noData = false;
                    }
                }
                xml += "</" + currentRowItem.id + ">";

            }
            else if(currentRowItem.type.equals("text") || currentRowItem.type.equals("barcode") || currentRowItem.type.equals("tagnfc")){

                // When openHiddenField is false and the row has a visible EditText, the typed text
                // is copied into the row list. It is then re-read, so the check and the XML use
                // what is on screen.
                if(!openHiddenField && ((EditText)linearLayout.findViewWithTag("et"+String.valueOf(check_position))) != null){
                    listRowItem.get(check_position).value = (((EditText)linearLayout.findViewWithTag("et"+String.valueOf(check_position)))).getText().toString();
                }
                value = listRowItem.get(check_position).value;

                // The subtype selects the format check: "int", "double", "tel", "mail" or "url".
                // Only the first check that fails in this chain is reported.
                String num = listRowItem.get(check_position).subtype;
                // Barcode and NFC rows carry time and coordinates. Plain text rows carry only the
                // hidden attribute.
                if(currentRowItem.type.equals("barcode") || currentRowItem.type.equals("tagnfc")) xml += "<" + currentRowItem.id + hidden + updateTime + latitude + longitude + ">";
                else xml += "<" + currentRowItem.id + hidden + ">";

                // Required check for text rows. An empty value on a visible required row stops
                // here, before any format check.
                if(checkRequired && !isHidden && currentRowItem.required && (value == null || value.length() == 0 ) ){
                    errorMessage = getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                    error = true;
                }
                else if(doFormat && !isHidden &&  currentRowItem.type.equals("text") && num.equals("int")
                        && value != null && value.length() > 0 && currentRowItem.checkMin
                        && (!DrataroLibrary.isParsableDouble(value) || (long)Double.parseDouble(value) < currentRowItem.min)){
                    // Integer bounds truncate the parsed value toward zero. With min 13, "12.9"
                    // becomes 12 and fails. Any value that does not parse also fails whenever a
                    // bound is set.
                    errorMessage = currentRowItem.caption + " " + getString(R.string.form_error_min) + " " + String.valueOf(currentRowItem.min) + ". ";
                    error = true;
                }
                else if(doFormat && !isHidden &&  currentRowItem.type.equals("text") && num.equals("int")
                        && value != null && value.length() > 0 && currentRowItem.checkMax
                        && (!DrataroLibrary.isParsableDouble(value) || (long)Double.parseDouble(value) > currentRowItem.max)){
                    // Same truncation for the maximum. With max 10, "10.7" becomes 10 and passes.
                    Log.i("drataro_amaha", "(long) Double.parseDouble(value) = "
                            + (DrataroLibrary.isParsableDouble(value) ? String.valueOf((long) Double.parseDouble(value)) : value));
                    Log.i("drataro_amaha", "currentRowItem.max = " + currentRowItem.max);

                    errorMessage = currentRowItem.caption + " " + getString(R.string.form_error_max) + " " + String.valueOf(currentRowItem.max) + ". ";
                    error = true;
                }
                else if(doFormat && !isHidden &&  currentRowItem.type.equals("text") && num.equals("double")
                        && value != null && value.length() > 0 && currentRowItem.checkMin
                        && (!DrataroLibrary.isParsableDouble(value) || Double.parseDouble(value) < currentRowItem.minDouble)){
                    // Decimal bounds compare the full parsed value. With minDouble 1.5, "1.49"
                    // fails.
                    errorMessage = currentRowItem.caption + " " + getString(R.string.form_error_min) + " " + String.valueOf(currentRowItem.minDouble)+ ". ";
                    error = true;
                }
                else if(doFormat && !isHidden &&  currentRowItem.type.equals("text") && num.equals("double")
                        && value != null && value.length() > 0 && currentRowItem.checkMax
                        && (!DrataroLibrary.isParsableDouble(value) || Double.parseDouble(value) > currentRowItem.maxDouble)){
                    // With maxDouble 2.0, "2.01" fails. As with the other bounds, unparsable text
                    // also fails.
                    errorMessage = currentRowItem.caption + " " + getString(R.string.form_error_max) + " " + String.valueOf(currentRowItem.maxDouble) + ". ";
                    error = true;
                }
                else if(doFormat && !isHidden &&  currentRowItem.type.equals("text") && num.equals("tel")
                        && value != null && value.length() > 0 && !value.matches("^(\\+?\\d+((\\.\\d+)+|(-\\d+)+|( \\d+)+)?)?$")){
                    // Accepts an optional '+' and digits, then optionally groups of digits that
                    // all use the same separator: dots, dashes or single spaces. For example "+33
                    // 6 12" passes, but "06 12-34" mixes separators and fails.
                    errorMessage = getText(R.string.form_error_phone_number).toString() + " " + currentRowItem.caption + ". ";
                    error = true;
                }
                else if(doFormat && !isHidden &&  currentRowItem.type.equals("text") && num.equals("mail")
                        && value != null && value.length() > 0 && !value.matches("^([-a-z0-9!#$%&\\'*+\\\\/=?^_`{|}~]+(\\.[-a-z0-9!#$%&\\'*+\\\\/=?^_`{|}~]+)*@(([a-z0-9]([-a-z0-9]*[a-z0-9]+)?){1,63}\\.)+([a-z0-9]([-a-z0-9]*[a-z0-9]+)?){2,63})?$")){
                    errorMessage = getText(R.string.form_error_email).toString()  + " " + currentRowItem.caption + ". ";
                    error = true;
                }
                else if(doFormat && !isHidden &&  currentRowItem.type.equals("text") && num.equals("url")
                        && value != null && value.length() > 0 && !value.matches("^((http(s)?:\\/\\/)?[a-zA-Z0-9_\\-]+(\\.[a-zA-Z0-9_\\-]+)*\\.[a-zA-Z]{2,4}(:[0-9]+)?)?$")){
                    errorMessage = getText(R.string.form_error_url).toString() + " " + currentRowItem.caption + ". ";
                    error = true;
                }
                else if (doFormat && !isHidden && currentRowItem.type.equals("text")
                        && !currentRowItem.regex.isEmpty()
                        && value != null && value.length() > 0
                        && !DrataroLibrary.testDrataroRegex(currentRowItem.regex, value)){
                    // The custom regex runs only for text rows that define one. The message is
                    // built from the caption, with regexHelp appended when it is set.
                    errorMessage = String.format(getString(R.string.form_error_regex), currentRowItem.caption);
                    errorMessage+= currentRowItem.regexHelp.isEmpty() ? "" : " " + currentRowItem.regexHelp;
                    error = true;
                }

                else{

                    // The value is written only when every check passed, with XML special
                    // characters encoded by DrataroLibrary.
                    xml += DrataroLibrary.xmlSpecialCharEncode(value);

                    if(compute && currentRowItem.type.equals("text") && currentRowItem.autoComplete){
                        Log.w("DRATARO:FormActivity", PelleFenLibrary.dbHelper == null? " dbHelper is null " : "dbHelper is not null");
                        // Stores the row's value as a suggestion keyed by customer, user, form and
                        // field id. It runs only when compute is set and the row has autocomplete.
                        PelleFenLibrary.insertTextSuggestions(this, Integer.valueOf(customerId), Integer.valueOf(userId),
                                Integer.valueOf(formId), currentRowItem.id, currentRowItem.value);
                    }
                }
                xml += "</" + currentRowItem.id + ">";
                // A non-empty text clears noData even when this row failed a check.
                if(value.length() > 0 ) noData = false;
            }
            else if(currentRowItem.type.equals("photo") || currentRowItem.type.equals("paint")
                    || (currentRowItem.type.equals("signature") && !currentRowItem.multiple)
                    || (currentRowItem.type.equals("schema") && currentRowItem.multiple)){

                // Handles photo, paint, single signature and multiple schema rows. The multiple
                // flag decides between one element and one element per ';'-separated file name.
                if(!currentRowItem.multiple){

                    if(value != null){
                        value = (value).trim();

                    }

                    // Paint elements omit latitude and longitude. The other single-file types
                    // include them when set.
                    if (currentRowItem.type.equals("paint")) {
                        xml += "<" + currentRowItem.id + hidden + updateTime + ">";
                    }
                    else {
                        xml += "<" + currentRowItem.id + hidden + updateTime + latitude + longitude + ">";
                    }

                    if(checkRequired && !isHidden && currentRowItem.required && (value== null ||  value.length() == 0)){
                        errorMessage = getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                        error = true;
                    }else{

                        // The file name is inserted without encoding. A non-empty name adds
                        // "name.jpg" to the media list.
                        xml += value;
                        if(value.length() > 0) {
                            listImageToEncrypted.add(value + ".jpg");
                        }
                    }
                    xml += "</" + currentRowItem.id +">";
                    if(value.length() > 0 ) noData = false;
                }else{
                    if(value != null){
                        value = (value).trim();
                    }
                    // Multiple files: a visible required row with an empty value writes one empty
                    // element and fails.
                    if(checkRequired && !isHidden && currentRowItem.required && value.length() == 0){
                        errorMessage = getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                        xml += "<" + currentRowItem.id + hidden + "></" + currentRowItem.id +">";
                        error = true;
                    }else{
                        // Times, latitudes and longitudes are split the same way and matched to
                        // file names by index.
                        tabValue = value.split(";");
                        if(listRowItem.get(check_position).updateTime != null && listRowItem.get(check_position).updateTime.length() > 0){
                            tabTime = (listRowItem.get(check_position).updateTime).split(";");
                        }else{
                            // Without times, an array of nulls with the same length keeps the
                            // per-index lookups below in bounds and makes them yield no attribute.
                            tabTime = new String[tabValue.length];
                        }

                        if(listRowItem.get(check_position).latitude != null && listRowItem.get(check_position).latitude.length() > 0){
                            tabLat = (listRowItem.get(check_position).latitude).split(";");
                        }else{
                            tabLat = new String[tabValue.length];
                        }

                        if(listRowItem.get(check_position).longitude != null && listRowItem.get(check_position).longitude.length() > 0){
                            tabLong = (listRowItem.get(check_position).longitude).split(";");
                        }else{
                            tabLong = new String[tabValue.length];
                        }

                        // For example, value "p1;p2" with times "t1;t2" writes two elements, time
                        // "t1" and time "t2". It adds p1.jpg and p2.jpg. isElementExists covers
                        // metadata lists shorter than the name list.
                        for( int k = 0; k < tabValue.length; k++) {

                                updateTime= "";
                                if(DrataroLibrary.isElementExists(tabTime,k)&& tabTime[k]!= null && tabTime[k].length() > 0) {
                                    updateTime= " time=\"" + tabTime[k] + "\" ";
                                }

                            // Per-file coordinates are used only for photos. For other types the
                            // latitude and longitude fragments stay as they were built at the top
                            // of the row.
                            if(currentRowItem.type.equals("photo")) {
                                latitude = "";
                                if(DrataroLibrary.isElementExists(tabLat,k)&&tabLat[k]!= null && tabLat[k].length() >0) {
                                    latitude= " latitude=\"" + tabLat[k] + "\" ";
                                }
                                longitude = "";
                                if(DrataroLibrary.isElementExists(tabLong,k)&& tabLong[k]!= null && tabLong[k].length() >0) {
                                    longitude= " longitude=\"" + tabLong[k] + "\" ";
                                }
                            }
                            if(currentRowItem.type.equals("photo")) {
                                xml += "<" + currentRowItem.id + hidden + updateTime + latitude + longitude + ">" + tabValue[k] + "</" + currentRowItem.id +">";
                            }
                            else {
                                xml += "<" + currentRowItem.id + hidden + updateTime + ">" + tabValue[k] + "</" + currentRowItem.id +">";
                            }

                            if(tabValue[k].length() > 0) {
                                listImageToEncrypted.add(tabValue[k] + ".jpg");
                            }
                            // Each file name is also checked for stored schema data. When the
                            // returned string is non-empty, "name.json" is sent too.
                            String schemaData = SchemaModel.parseDataJsonFromFile(activityContext, tabValue[k]);
                            if (schemaData != null && !schemaData.equals("")){
                                listImageToEncrypted.add(tabValue[k] + ".json");
                            }
                        }
                    }
                    if(value.length() > 0 ) noData = false;
                }
            }
            else if(currentRowItem.type.equals("attached")){

                // Attachments carry the original file name as an attribute. The stored name goes
                // into the media list with no extension appended.
                if(!currentRowItem.multiple){
                    originalName =  "";
                    if(currentRowItem.original_name != null && currentRowItem.original_name.length() > 0){
                        originalName = " original_name=\""+ currentRowItem.original_name + "\" ";
                    }

                    if(value != null){
                        value = (value).trim();
                    }

                    xml += "<" + currentRowItem.id + hidden + originalName + ">";

                    if(checkRequired && !isHidden && currentRowItem.required && (value== null ||  value.length() == 0)){
                        errorMessage = getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                        error = true;
                    }else{
                        xml += value;
                        if(value.length() > 0) {
                            listImageToEncrypted.add(value);
                        }
                    }
                    xml += "</" + currentRowItem.id +">";
                    if(value.length() > 0 ) noData = false;

                }else{
                    if(value != null){
                        value = (value).trim();
                    }
                    // On failure the required message is appended to any earlier message rather
                    // than replacing it.
                    if(checkRequired && !isHidden && currentRowItem.required && value.length() == 0 ){
                        errorMessage += getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                        error = true;
                        xml += "<" + currentRowItem.id + hidden + "></" + currentRowItem.id +">";
                    }else{
                        // Original names are matched to stored names by index. Missing entries
                        // leave the attribute off. For example, "f1;f2" with original_name "a.pdf"
                        // writes original_name only on the first element.
                        tabValue = value.split(";");
                        if(listRowItem.get(check_position).original_name != null && listRowItem.get(check_position).original_name.length() > 0){
                            tabOriginalName =  (listRowItem.get(check_position).original_name).split(";");
                        }else{
                            tabOriginalName =  new String[tabValue.length];
                        }
                        for( int k = 0; k < tabValue.length; k++) {
                            originalName =  "";
                            if(DrataroLibrary.isElementExists(tabOriginalName,k)&&  tabOriginalName[k] != null && tabOriginalName[k].length() > 0){
                                originalName = " original_name=\"" + tabOriginalName[k] + "\" ";
                            }

                            xml += "<" + currentRowItem.id + hidden + originalName + ">" + tabValue[k] + "</" + currentRowItem.id +">";
                            if(tabValue[k].length() > 0) {
                                listImageToEncrypted.add(tabValue[k]);
                            }
                        }
                    }
                    if(value.length() > 0 ) noData = false;
                }


            }
            else if(currentRowItem.type.equals("audio")){
                // Audio recordings are sent as "name.3gp". A required empty value writes an empty
                // element and fails.
                if(value != null){
                    value = (value).trim();
                }

                xml += "<" + currentRowItem.id + hidden + updateTime + ">";

                if(checkRequired && !isHidden && currentRowItem.required && (value== null ||  value.length() == 0)){
                    errorMessage = getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                    error = true;
                }else{
                    xml += value;
                    if(value.length() > 0) {
                        listImageToEncrypted.add(value + ".3gp");
                    }
                }
                xml += "</" + currentRowItem.id +">";
                if(value.length() > 0 ) noData = false;
            }
            else if(currentRowItem.type.equals("geoloc")){
                // A geolocation value holds "latitude;longitude". The value ";" counts as empty,
                // both for the required check and for noData.
                if(checkRequired && !isHidden && currentRowItem.required && (value.length() == 0  || value.equals(";"))){
                    errorMessage = getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                    xml += "<" + currentRowItem.id + hidden + updateTime + "></" + currentRowItem.id +">";
                    error = true;
                }else{
                    // Values longer than one character are split. For example, "45.1;3.2" gives
                    // <latitude>45.1</latitude><longitude>3.2</longitude> inside the row element.
                    if(value.length() > 1){
                        tabValue = value.split(";");
                        xml += "<" + currentRowItem.id + hidden + updateTime +  "><latitude>" + tabValue[0] + "</latitude>";
                        xml += "<longitude>" + tabValue[1] + "</longitude></" + currentRowItem.id +">";
                    }else{
                        xml += "<" + currentRowItem.id + hidden + updateTime + "></" + currentRowItem.id +">";
                    }
                }
                if(value.length() > 0 && !value.equals(";") ) noData = false;
            }
            else if(currentRowItem.type.equals("select") && currentRowItem.multiple){
                // Multiple selection writes one element per chosen value. Each gets a path
                // attribute taken from the same index of pathValue.
                if(checkRequired && !isHidden && currentRowItem.required && (value.length() == 0  || value.equals(";"))){
                    errorMessage+= getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                    xml += "<" + currentRowItem.id + hidden + updateTime + "></" + currentRowItem.id +">";
                    error = true;
                } else {
                    tabValue = value.split(";");
                    tabPath = currentRowItem.pathValue.split(";");
                    for (int k = 0; k < tabValue.length; k++) {
                        pathValue = " path=\"";
                        // When there are fewer paths than values, the extra elements get path="".
                        // For example, values "A;B" with path "x" give path="x" and then path="".
                        if (tabPath.length > k) {
                            pathValue = " path=\"" + DrataroLibrary.xmlSpecialCharEncode(tabPath[k].trim());
                        }
                        pathValue += "\"";
                        xml += "<" + currentRowItem.id + hidden + updateTime + pathValue + ">" + DrataroLibrary.xmlSpecialCharEncode(tabValue[k]) + "</" + currentRowItem.id + ">";
                    }
                }
                if(value.length() > 0 && !value.equals(";") ) noData = false;
            }
            else if(currentRowItem.type.equals("choice")){


                // Choice rows use the same empty rule as geolocation, where ";" counts as empty.
                if(checkRequired && !isHidden && currentRowItem.required && (value.length() == 0  || value.equals(";"))){
                    errorMessage = getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                    xml += "<" + currentRowItem.id + hidden + updateTime + "></" + currentRowItem.id +">";
                    error = true;
                }else if(currentRowItem.choiceType.equals("sort_list") || currentRowItem.choiceType.equals("multiple_list")){
                    tabValue = value.split(";");
                    for( int k = 0; k < tabValue.length; k++){
                        xml += "<" + currentRowItem.id + hidden + ">" + DrataroLibrary.xmlSpecialCharEncode(tabValue[k]) + "</" + currentRowItem.id +">";
                    }
                }else if(currentRowItem.choiceType.equals("simple_list")){
                    // A simple list writes the whole value as one element. A choiceType other than
                    // these three writes no element for the row.
                    xml += "<" + currentRowItem.id + hidden + ">" + DrataroLibrary.xmlSpecialCharEncode(value) + "</" + currentRowItem.id +">";
                }
                if(value.length() > 0 && !value.equals(";") ) noData = false;
            }
            else if(currentRowItem.type.equals("subform")){

                // Required subform rows need a non-empty value. A positive minNbLines is checked
                // next through checkIfItemSubformMinLines.
                if (checkRequired && !isHidden && currentRowItem.required && value.length()==0){
                    errorMessage = getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                    xml += "<" + currentRowItem.id + hidden + updateTime +  "></" + currentRowItem.id +">";
                    error=true;
                }
                else if (checkRequired && !isHidden && currentRowItem.minNbLines>0 && !checkIfItemSubformMinLines(value, currentRowItem.minNbLines)){
                    errorMessage = String.format(getString(R.string.subform_error_minlines_field), currentRowItem.caption, currentRowItem.minNbLines);
                    xml += "<" + currentRowItem.id + hidden + updateTime +  "></" + currentRowItem.id +">";
                    error=true;
                }
                else {
                    // The subform value is inserted without encoding, unlike the other text-like
                    // values.
                    xml += "<" + currentRowItem.id + hidden + updateTime + ">" + value + "</" + currentRowItem.id +">";
                    // The subform lines are always checked, but their result counts as an error
                    // only when checkRequired is set.
                    Verification verifSub = checkSubformLine(check_position, value, currentRowItem.caption);
                    if(checkRequired && verifSub.error){
                        errorMessage = verifSub.errorMessage;
                        error = true;
                    }else if(currentRowItem.media != null && currentRowItem.media.size() > 0){
                        // The subform's own media are added only when its lines raised no counted
                        // error.
                        ArrayList<String> arrayTemp = currentRowItem.media;
                        listImageToEncrypted.addAll(arrayTemp);
                    }
                }


                if(value.length() > 0 ) noData = false;

            }
            else if(currentRowItem.type.equals("schema") && !currentRowItem.multiple){

                // A single schema is sent as its image ("name.jpg"). When stored data is found for
                // it, "name.json" is sent too.
                if(value != null){
                    value = (value).trim();
                }


                if (currentRowItem.type.equals("paint")) {
                    xml += "<" + currentRowItem.id + hidden + updateTime + ">";
                }
                else {
                    xml += "<" + currentRowItem.id + hidden + updateTime + latitude + longitude + ">";
                }

                if(checkRequired && !isHidden && currentRowItem.required && (value== null ||  value.length() == 0)){
                    errorMessage = getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                    error = true;
                }else{

                    xml += value;
                    if(value.length() > 0) {
                        listImageToEncrypted.add(value + ".jpg");
                    }
                    String schemaData = SchemaModel.parseDataJsonFromFile(activityContext, value);
                    if (schemaData != null && !schemaData.equals("")){
                        listImageToEncrypted.add(value + ".json");
                    }
                }
                xml += "</" + currentRowItem.id +">";
                if(value.length() > 0 ) noData = false;
            }
            else{


                //  Test si une valeur a ete envoyer
                if (currentRowItem.type.equals("datetime") && !value.equals("")) {

                    //  On stock l'objet correspondant a la valeur
                    currentRowItem.valueDate = DrataroLibrary.stringToGregorianCalendarDD(value);

                    Log.i("drataro_amah"," initWithXml_date_time inVerif currentRowItem.valueDate.getTime()  = "  + currentRowItem.valueDate.getTime());
                    Log.i("drataro_amah"," initWithXml_date_time inVerif value before format  = "  + value);
                    // The display pattern depends on the subtype: "HH:mm" for time, "dd/MM/yyyy"
                    // for date, and "dd/MM/yyyy HH:mm" otherwise.
                    String format_s = "dd/MM/yyyy HH:mm";
                    if(currentRowItem.subtype.equals("time")){
                        format_s = "HH:mm";
                    }else if(currentRowItem.subtype.equals("date")){
                        format_s= "dd/MM/yyyy";
                    }else if (!currentRowItem.defaultTime.equals("noTime")){
                        format_s = "dd/MM/yyyy HH:mm";
                    }

                    SimpleDateFormat sdfGLD = new SimpleDateFormat(format_s, Locale.ENGLISH);

                    // The value is reformatted only when it parsed, the subtype is not "time" and
                    // defaultDate is not "noDate". Otherwise the raw text is kept. For a date
                    // subtype, a calendar set to 14:30 on some day is written as that day in
                    // dd/MM/yyyy, and the time is dropped.
                    if(currentRowItem.valueDate != null && (!currentRowItem.subtype.equals("time")) && (!currentRowItem.defaultDate.equals("noDate"))) {
                        value = sdfGLD.format(currentRowItem.valueDate.getTime());
                    }

                    Log.i("drataro_amah"," initWithXml_date_time inVerif value after format  = "  + value);

                }
                // Every type not handled above, such as datetime, counter or single select, uses
                // this required check, which appends to errorMessage.
                if(checkRequired && !isHidden && currentRowItem.required && value.length() == 0   ){
                    errorMessage += getText(R.string.form_error_forget_field).toString() + " " + currentRowItem.caption + ". ";
                    xml += "<" + currentRowItem.id + hidden + updateTime + "></" + currentRowItem.id + ">";
                    error = true;
                } else {
                    String pathAttribute = "";
                    String columnsAttribute = "";
                    if (currentRowItem.type.equals("counter") && value.length() > 0) {
                        try {
                            // Counters are normalized through Integer.valueOf, so "007" is written
                            // as "7". Text that is not an integer throws, has its stack trace
                            // printed, and is kept unchanged.
                            value = String.valueOf(Integer.valueOf(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (currentRowItem.type.equals("select") && value.length() > 0) {
                        // A single select with a value always gets both path and columns
                        // attributes, taken from the row. An empty select gets neither.
                        pathAttribute = currentRowItem.pathValue != ""
                                ? " path=\"" + DrataroLibrary.xmlSpecialCharEncode(currentRowItem.pathValue) + "\"" : " path=\"\"";
                        columnsAttribute = currentRowItem.columns != ""
                                ? " columns=\"" + DrataroLibrary.xmlSpecialCharEncode(currentRowItem.columns) + "\"" : " columns=\"\"";
                    }
                    // The value is encoded here, so formatted dates and normalized counters are
                    // written in their final form.
                    xml += "<" + currentRowItem.id + hidden + updateTime + pathAttribute + columnsAttribute + ">" + DrataroLibrary.xmlSpecialCharEncode(value) + "</" + currentRowItem.id + ">";
                }
                if(value.length() > 0 ) noData = false;
            }

            // The SMS line for a flagged row is added after the row is handled, even when that row
            // failed. Its value is the processed one, with carriage returns and newlines replaced
            // by spaces.
            if (currentRowItem.sms) {
                smsBody += currentRowItem.caption + ": " + value.replaceAll("[\n\r]", " ") + "\n";
            }
        }


        // The root is always closed, including after a failure, so the partial XML is returned
        // too.
        xml += "</" + form_type_select + ">";

        // With no earlier failure, a form where every row was empty fails with the no-data
        // message.
        if(noData && !error){
            errorMessage = getText(R.string.form_error_no_data).toString();
            error = true;
        }

        verif.error = error;
        verif.errorMessage = errorMessage;
        // Index of the row that failed. When nothing failed it is the last row's index, or 0 for
        // an empty list.
        verif.firstError = check_position;
        verif.xml = xml;
        verif.smsBody = smsBody;
        verif.media = listImageToEncrypted;
        return verif;
    }

    /*
     * Keeps the line items of a form's subforms, checks subform lines for empty required fields and
     * adds or replaces a subform line in a shared list and in two list adapters. checkSubformLine
     * reads the XML of the lines. displayResult builds header rows plus one row per item and routes
     * them by the current tab. The fields positionRowUpdated, subformRowPositionVisible and
     * mTabHostTabEDitTrigger choose between adding and replacing and pick the adapter position.
     * nbSignaturesSubform keeps a running count of filled signature items across these calls.
     */

    /**
     * Stops at the first required item whose field is empty and not hidden in at least one line,
     * and puts the item caption, the matching line count and the subform name into the message. If
     * the XML does not parse, the loop never runs and the Verification is returned as it was
     * constructed.
     */
    private Verification checkSubformLine(int i, String xml, String subformName){

        Verification ret = new Verification();
        int sizeLenghtItem = listRowItemSubform.get(i).size();
        // The xml may hold several sibling line elements, so a single root is wrapped around them
        // to give a parseable document that the XPath paths can start from.
        String xmlLineEntete = "<dummy>" + xml + "</dummy>";    // Don't forget the dummy!
        Document xmlDocument = DrataroLibrary.getDocumentXml(xmlLineEntete);

        for (int x = 0; (x < sizeLenghtItem)&&(!ret.error)&&(xmlDocument != null); x++) {

            RowItem rrItem = (RowItem) listRowItemSubform.get(i).get(x).clone(); // On clone l'objet sinon il utilise une réference

            // On regarde si c'est requis et on l'affiche
            if (rrItem.required) {

                // Un noeud required correspond à un champ ayant une valueur vide et ayant un @hidden = false
                final String xpathRequired = "/dummy/line[" + rrItem.id + "=\"\" and " + rrItem.id + "/@hidden=\"false\""+ "]";
                // For a required item with id "name" the path is /dummy/line[name="" and
                // name/@hidden="false"]; if two lines match, nbRequired is 2 and that count goes
                // into the message.
                final int nbRequired = DrataroLibrary.getNodeList(xmlDocument, xpathRequired).getLength();
                if (nbRequired > 0) {
                    ret.error = true;
                    ret.errorMessage = String.format(getString(R.string.forget_required_field_in_subform), rrItem.caption, String.valueOf(nbRequired), subformName);
                }
            }
        }
        return ret;
    }
    
    /**
     * Ajoute ou met à jour une ligne de sous formulaire dans la liste
     *
     * @param xml : contenu du sous formulaire (balise line)
     */
    private void displayResult(ArrayList<RowItem> listItemToHide, boolean isModeAppend, String xml, String subformName){

        // On créé un tableau contentant les elements de la ligne
        int sizeItemToHide = listItemToHide.size();
        // Holds cloned items, so later edits to listItemToHide do not change the copy stored in
        // the singleton.
        final ArrayList<RowItem> listRowItemSubformLine = new ArrayList<RowItem>();
        int sectionTotalEnteteId = 3;

        // Tab indexes above 1 are all treated as 2; tab 0 updates both adapters, tab 1 only the
        // lines adapter and tab 2 only the list adapter.
        int currentTab = 0;
        if(mTabHost.getCurrentTab() == 0){
            currentTab = 0;
        }
        else if(mTabHost.getCurrentTab() == 1){
            currentTab = 1;
        }
        else{
            currentTab = 2;
        }

        // Gestion des signatures
        // Si on est en modification (pas en ajout) il faut ajuster le nombre de signatures
        if(positionRowUpdated != -1){
            // Removes the signatures of the line being replaced before this line's signatures are
            // counted below; with a count of 3, an old line holding 1 and a new line holding 2,
            // the result is 3 - 1 + 2 = 4.
            nbSignaturesSubform -= prevNbSignatures;
        }
        // Slots 0 to 2 are header or hidden rows, so item k goes to slot k + 3.
        RowSubform[] arrayRowAdapteur = new RowSubform[sizeItemToHide + sectionTotalEnteteId]; // len + 3 car il y a 3 entetes
        RowSubform[] arrayRowFormRttListViewAdapteur = new RowSubform[sizeItemToHide + sectionTotalEnteteId]; // idem mais pour un adapteur different (passage de valeur par reference)
        // Each array gets its own header objects because the list adapter's headers are changed
        // below; the item rows from slot 3 onward are the same objects in both arrays.
        arrayRowAdapteur[0] = new RowSubform(false, "_", "#", subformName);  // entete du sous formulaire
        arrayRowFormRttListViewAdapteur[0] = new RowSubform(false, "_", "#", subformName);  // entete du sous formulaire
        arrayRowAdapteur[1] = new RowSubform(false, "_", "xml", xml); // ligne cachée
        arrayRowFormRttListViewAdapteur[1] = new RowSubform(false, "_", "xml", xml); // ligne cachée
        arrayRowAdapteur[2] = new RowSubform(false, "_", "#", subformName);  // second entete du sous formulaire
        arrayRowFormRttListViewAdapteur[2] = new RowSubform(false, "_", "#", subformName);  // second entete du sous formulaire
        for (int iItemHiden = 0; iItemHiden < sizeItemToHide; iItemHiden++) {
            listRowItemSubformLine.add((RowItem) listItemToHide.get(iItemHiden).clone()); // On clone l'objet sinon il utilise une réference (deep copy)
            String li_infos = getSubforItemValueToDisplay(listItemToHide.get(iItemHiden));
            RowSubform rttLi = new RowSubform(false,
                    listRowItem.get(iItemHiden).id,
                    listRowItem.get(iItemHiden).type,
                    li_infos,
                    listItemToHide.get(iItemHiden).value,
                    (listItemToHide.get(iItemHiden).hidden != null ? listItemToHide.get(iItemHiden).hidden : false));
            rttLi.subType = listRowItem.get(iItemHiden).subtype;
            Log.w("drataro_amah", " on start listView li_infos : value = " + listRowItem.get(iItemHiden).value + " id = " + listRowItem.get(iItemHiden).id + " caption = " + listRowItem.get(iItemHiden).caption);
            arrayRowAdapteur[iItemHiden + sectionTotalEnteteId] = rttLi;
            arrayRowFormRttListViewAdapteur[iItemHiden + sectionTotalEnteteId] = rttLi;
            Log.w("drataro_amah", " on start listView line_infos : value = " + rttLi.value);
            // Only a signature item with a non-empty value is counted.
            if("signature".equals(listItemToHide.get(iItemHiden).type) && listItemToHide.get(iItemHiden).value != null && listItemToHide.get(iItemHiden).value.length() > 0){
                nbSignaturesSubform += 1;
            }

        }
        // On soustrait l'indice de comptage car en realité c'est : arrayRow.length -1
        arrayRowFormRttListViewAdapteur[0].caption = "" + (Integer.parseInt(arrayRowFormRttListViewAdapteur[0].caption)-1);
        arrayRowFormRttListViewAdapteur[2].caption = "" + (Integer.parseInt(arrayRowFormRttListViewAdapteur[2].caption)-1);
        int tabFormListRandf = 0;
        // When adding, isModeAppend only decides whether the line is stored in the singleton; the
        // adapters receive the rows either way.
        if(positionRowUpdated == -1) { // L'utilisateur a ajouté un élément
            if(isModeAppend){
                SubformSingleton.getInstance().valueSubformToDisplay.add(listRowItemSubformLine);
            }

            if(currentTab == 0 || currentTab == 1){
                if(subformLinesAdapter != null){ // On ajoute l'element dans l'adapteur
                    subformLinesAdapter.addItem(arrayRowAdapteur);
                }
            }
            if(currentTab == 0 || currentTab == 2) {
                if(subformListAdapter != null) { // On ajoute l'element dans l'adapteur
                    subformListAdapter.addItem(arrayRowFormRttListViewAdapteur); // On ajoute
                }
            }

            // The confirmation toast shows only when an edit is pending, and the trigger is then
            // cleared.
            if(mTabHostTabEDitTrigger > -1){ // Cas dans le cas l'utilisateur clique sur "editer" dans la listView
                Toast.makeText(activityContext, R.string.saved, Toast.LENGTH_SHORT).show();
                mTabHostTabEDitTrigger = -1;
            }
        }
        else{ // L'utilisateur a modifie un élément
            // positionRowUpdated must be a valid index of valueSubformToDisplay, or set throws.
            SubformSingleton.getInstance().valueSubformToDisplay.set(positionRowUpdated, listRowItemSubformLine);

            if(subformLinesAdapter != null){
                // With subformRowPositionVisible at 4, the lines adapter updates row 5 and the
                // list adapter row 4; when the trigger is 1 they update rows 4 and 3.
                int positionRowUpdatedLinesSubform = subformRowPositionVisible + 1; // car le header des sous-formulaires en plus
                if(mTabHostTabEDitTrigger == 1){
                    positionRowUpdatedLinesSubform = subformRowPositionVisible;
                }

                subformLinesAdapter.updateItem(positionRowUpdatedLinesSubform, arrayRowAdapteur);
            }
            if(subformListAdapter != null){
                tabFormListRandf = subformRowPositionVisible;
                if(mTabHostTabEDitTrigger == 1){
                    tabFormListRandf = subformRowPositionVisible-1;
                }
                subformListAdapter.updateItem(tabFormListRandf, arrayRowFormRttListViewAdapteur);
            }

            // The trigger is cleared after every replacement so that the next call does not reuse
            // the shifted positions.
            mTabHostTabEDitTrigger = -1;
            Toast.makeText(activityContext, R.string.saved, Toast.LENGTH_SHORT).show();
            enableMTabHostViewTab(true);
        }

    }

    /*
     * Backs one screen of form entry, either a main form or a subform opened for a parent form. The
     * activity keeps its field definitions and current values in listRowItem, and each item's view is
     * found in the displayXml layout by a tag of a type prefix plus the item's index. reinit resets
     * every item to its default, mirrors each value into hashItemValue, and then re-runs the
     * visibility, calculation, geolocation and section passes. The back button either asks for
     * confirmation or returns the subform lines to the caller through an Intent result. For a main
     * form it can instead clear backups and return result code 2.
     */

    /**
     * Puts items back to their defaults, in both the data model and the views. With reinitAll
     * false, items marked dont_reinit_when_saving_line keep their values and views. Every reset
     * view is fetched by tag and used directly, so it must exist in displayXml. The order after
     * the loop matters: visibility, then calculations, then geolocation restart, then section
     * visibility. Each runs once, after all values hold their defaults.
     */
    private void reinit(boolean reinitAll){

        ratingProcessFormStartDate();

        LinearLayout ll = (LinearLayout) findViewById(R.id.displayXml);

        // secure is forced to false for the whole reset and restored afterward. Anything called
        // inside the loop therefore sees false, whatever the value was before.
        boolean oldSecure = secure;
        secure = false;

        dontChangeUpdateTime=true;
        nbSignatures=0;

        if (listRowItem != null){
            for(int i = 0; i < listRowItem.size(); i++){
                // Items flagged to keep their value are skipped unless a full reinit is requested
                if( !reinitAll
                    && listRowItem.get(i).dont_reinit_when_saving_line){
                    continue;
                }

                // Every reset item loses its hidden flag and update time, and its path goes back
                // to defaultPath, before the type-specific handling.
                listRowItem.get(i).hidden = null;

                String type = listRowItem.get(i).type;
                listRowItem.get(i).updateTime = null;

                listRowItem.get(i).pathValue = listRowItem.get(i).defaultPath;

                if(type.equals("text")){
                    if(listRowItem.get(i).defaut!=null){
                        listRowItem.get(i).value=listRowItem.get(i).defaut;
                    }
                    else{
                        listRowItem.get(i).value="";
                    }

                    AutoCompleteTextView etText = (AutoCompleteTextView)ll.findViewWithTag("et" + String.valueOf(i));
                    etText.setText(listRowItem.get(i).value);

                    etText.clearListSelection();

                    // Autocomplete suggestions are reloaded for this customer, user, form and
                    // item. With a threshold of 3, they appear only after three characters are
                    // typed.
                    if (listRowItem.get(i).autoComplete) {
                        etText.setAdapter(new ArrayAdapter<String>(this, R.layout.suggestion_textview,
                                PelleFenLibrary.getAutoCompleteSuggestions(this,customerId,userId,formId,listRowItem.get(i).id)));
                        etText.setThreshold(3);
                    }

                }else if(type.equals("textarea")){
                    if(listRowItem.get(i).defaut!=null){
                        listRowItem.get(i).value=listRowItem.get(i).defaut;
                    }
                    else{
                        listRowItem.get(i).value="";
                    }
                    TextView tvTextArea = (TextView)ll.findViewWithTag("tv" + String.valueOf(i));

                    String tvTextAreaLabel = listRowItem.get(i).value;
                    // An empty value is shown as a single space rather than as empty text. Several
                    // field types below do the same.
                    if (tvTextAreaLabel.isEmpty()) {
                        tvTextAreaLabel = " ";
                    }
                    tvTextArea.setText(tvTextAreaLabel);
                }
                else if(type.equals("calculation")){
                    List<String> aDrataroFormulaRecords = DrataroLibrary.getCalculationFieldsList(listRowItem.get(i).calculation,isSubform,currentNavDocFormDefinition,currentXmlAp);

                    // Only formulas whose field list is non-null and empty are computed here, from
                    // the item alone. Any other calculation keeps its value in this loop, and
                    // calcCalculation(-1) runs after it.
                    if(aDrataroFormulaRecords != null && aDrataroFormulaRecords.size()==0){
                        String resultCalcul = DrataroLibrary.ComputeCalculationOneShot(listRowItem.get(i),userId);
                        listRowItem.get(i).value = resultCalcul;

                        TextView tvCalculation = (TextView)ll.findViewWithTag("tv" + String.valueOf(i));
                        String tvCalculationLabel = listRowItem.get(i).value;
                        if (tvCalculationLabel.isEmpty()) {
                            tvCalculationLabel = " ";
                        }
                        tvCalculation.setText(tvCalculationLabel);
                    }

                }
                else if(type.equals("select")){
                    boolean multiple=listRowItem.get(i).multiple;
                    if(listRowItem.get(i).defaut!=null){
                        listRowItem.get(i).value=listRowItem.get(i).defaut;
                    }
                    else{
                        listRowItem.get(i).value="";
                    }
                    TextView tvSelect = (TextView)ll.findViewWithTag("tv" + String.valueOf(i));

                    // The label comes from getAllItemLabels rather than the raw value, so it is
                    // the readable text of the selected entries, not their codes.
                    String tvSelectLabel = listRowItem.get(i).getAllItemLabels(this);
                    if (tvSelectLabel.isEmpty()) {
                        tvSelectLabel = " ";
                    }

                    tvSelect.setText(tvSelectLabel);

                } else if(type.equals("choice")){

                    boolean multiple=listRowItem.get(i).multiple;
                    if(listRowItem.get(i).defaut!=null){
                        listRowItem.get(i).value=listRowItem.get(i).defaut;
                    }
                    else{
                        listRowItem.get(i).value="";
                    }
                    ListView lvChoiceitLv = (ListView) ll.findViewWithTag("lv" + String.valueOf(i));
                    // The default value is a ";"-separated list. Each listed choice is checked,
                    // and its order is its 1-based position in that list. For example, "b;a" gives
                    // b order 1 and a order 2, and every unlisted choice gets order 0 and stays
                    // unchecked.
                    String[] result = listRowItem.get(i).value.split(";");
                    ChoiceAdapter choiceAdapter = (ChoiceAdapter) lvChoiceitLv.getAdapter();
                    // The adapter's mCount is reset to 0 before the choices are rebuilt.
                    // notifyDataSetChanged then redraws the list from the updated alChoiceList.
                    choiceAdapter.mCount = 0;
                    for (int i2 = 0; i2 < listRowItem.get(i).alChoiceList.size(); i2++) {

                        listRowItem.get(i).alChoiceList.get(i2).order = 0;
                        listRowItem.get(i).alChoiceList.get(i2).check = false;

                        int order = DrataroLibrary.searchArray(result,listRowItem.get(i).alChoiceList.get(i2).value);

                        if (order != -1) {
                            listRowItem.get(i).alChoiceList.get(i2).order = order + 1;
                            listRowItem.get(i).alChoiceList.get(i2).check = true;

                        }

                    }
                    choiceAdapter.notifyDataSetChanged();
                }
                else if(type.equals("checkbox")){
                    if(listRowItem.get(i).defaut!=null){
                        listRowItem.get(i).value=listRowItem.get(i).defaut;
                    }
                    else{
                        // Boolean.valueOf returns true only for "true" (case-insensitive). Any
                        // other default therefore leaves the widget unchecked.
                        listRowItem.get(i).value="false";
                    }

                    // The same "ch" tag holds a CheckBox below API 16 and a Switch otherwise. The
                    // cast must match the widget created for the running API level.
                    if (Build.VERSION.SDK_INT < 16) {

                        CheckBox cb = (CheckBox)ll.findViewWithTag("ch" + String.valueOf(i));
                        cb.setChecked(Boolean.valueOf(listRowItem.get(i).value));

                    } else {

                        Switch cb = (Switch)ll.findViewWithTag("ch" + String.valueOf(i));
                        cb.setChecked(Boolean.valueOf(listRowItem.get(i).value));
                    }

                }
                else if(type.equals("datetime")){

                    String subType = listRowItem.get(i).subtype;

                    GregorianCalendar defaultDate = new GregorianCalendar();

                    SimpleDateFormat formatter;

                    // A datetime item with defaultTime "noTime" is stored as a date alone. The
                    // fixed dd/MM/yyyy patterns produce the stored value. Each is cloned, so the
                    // shared field instances are never used directly.
                    if( subType.equals("datetime")
                        && listRowItem.get(i).defaultTime.equals("noTime")){
                        formatter = (SimpleDateFormat)dateFormatDD.clone();

                    } else if( subType.equals("datetime")){
                        formatter = (SimpleDateFormat)dateTimeFormatDD.clone();

                    } else if( subType.equals("date")){
                        formatter = (SimpleDateFormat)dateFormatDD.clone();

                    } else {
                        formatter = (SimpleDateFormat)timeFormatHH.clone();
                    }

                    if(!subType.equals("time")){
                        // Time-only items skip the default date, so they keep today's date from
                        // the new GregorianCalendar.
                        PelleFenLibrary.setDefaultDateDrataro(defaultDate, listRowItem.get(i).defaultDate);
                    }

                    // defaultTime must be "HH:mm". For example, "14:30" sets hour 14 and minute
                    // 30, and datetime items are then stored with the dd/MM/yyyy HH:mm pattern. An
                    // empty defaultTime leaves the current time.
                    if(!subType.equals("date")
                       && !listRowItem.get(i).defaultTime.equals("noTime")
                       && listRowItem.get(i).defaultTime.length() > 0){

                        String[] hourMinute = listRowItem.get(i).defaultTime.split(":");

                        defaultDate.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hourMinute[0]));
                        defaultDate.set(Calendar.MINUTE, Integer.valueOf(hourMinute[1]));
                    }

                    // A time item with "noTime", or any item whose defaultDate is "noDate", gets
                    // no date and an empty value. This is why the display below falls back to a
                    // space.
                    if(subType.equals("time") && listRowItem.get(i).defaultTime.equals("noTime")){
                        listRowItem.get(i).valueDate = null;
                        listRowItem.get(i).value = "";
                    }
                    else{
                        if(!listRowItem.get(i).defaultDate.equals("noDate")){
                            listRowItem.get(i).valueDate = defaultDate;
                            listRowItem.get(i).value = formatter.format(defaultDate.getTime());
                        }else{
                            listRowItem.get(i).valueDate = null;
                            listRowItem.get(i).value = "";
                        }
                    }

                    TextView tvDateTime = (TextView)ll.findViewWithTag("tv" + String.valueOf(i));
                    // The display uses locale-dependent formats, while value holds the
                    // fixed-pattern string. The branch mirrors the formatter choice above.
                    if(listRowItem.get(i).valueDate != null){
                        if( subType.equals("date")){
                            tvDateTime.setText(displayDateFormat.format(listRowItem.get(i).valueDate.getTime()));

                        } else if( subType.equals("time")){
                            tvDateTime.setText(displayTimeFormat.format(listRowItem.get(i).valueDate.getTime()));

                        } else if( listRowItem.get(i).defaultTime.equals("noTime")){
                            tvDateTime.setText(displayDateFormat.format(listRowItem.get(i).valueDate.getTime()));

                        } else {
                            tvDateTime.setText(displayDateTimeFormat.format(listRowItem.get(i).valueDate.getTime()));
                        }
                    }else{
                        tvDateTime.setText(" ");
                    }

                }
                else if(type.equals("geoloc")){
                    // A geolocation value resets to ";", meaning two empty fields, rather than an
                    // empty string.
                    listRowItem.get(i).value=";";
                    TextView tvGeoloc = (TextView)ll.findViewWithTag("tv" + String.valueOf(i));
                    tvGeoloc.setText(" ");

                }
                else if(type.equals("contact")){
                    listRowItem.get(i).value="";
                    TextView tvContact = (TextView)ll.findViewWithTag("tv" + String.valueOf(i));
                    tvContact.setText(" ");
                }
                else if(type.equals("barcode") || type.equals("tagnfc")){
                    listRowItem.get(i).value="";
                    EditText etBarcode = (EditText)ll.findViewWithTag("et" + String.valueOf(i));
                    etBarcode.setText(listRowItem.get(i).value);
                }
                else if(type.equals("photo")){
                    boolean multiple=listRowItem.get(i).multiple;
                    listRowItem.get(i).value="";
                    if(multiple){
                        setPhotoMultiplePaintMultipleImage("",i,R.drawable.photomultiple_vintage,R.string.form_photo_singular,R.string.form_photo_plural);
                    }
                    else{
                        ImageView iv = (ImageView)ll.findViewWithTag("iv" + String.valueOf(i));

                        // The "old" and "vintage" themes share one placeholder drawable. Other
                        // themes take their image id from getImageResourceWhenNoPhoto.
                        if( theme.equals("old")
                            || theme.equals("vintage")){

                            iv.setImageResource(R.drawable.photo_vintage);

                        } else {
                            int imageId = getImageResourceWhenNoPhoto();
                            iv.setImageResource(imageId);
                        }
                    }
                }
                else if(type.equals("audio")){
                    listRowItem.get(i).value="";
                    TextView tvAudio = (TextView)ll.findViewWithTag("tv" + String.valueOf(i));
                    tvAudio.setText("");
                }
                else if(type.equals("paint")){
                    boolean multiple=listRowItem.get(i).multiple;
                    listRowItem.get(i).value="";
                    if(multiple){
                        setPhotoMultiplePaintMultipleImage("",i,R.drawable.paintmultiple_vintage,R.string.form_drawing_singular,R.string.form_drawing_plural);
                    }
                    else{
                        setPaintSingleSignatureImage("",i,R.drawable.paint_vintage);
                    }
                }
                else if(type.equals("schema")){
                    boolean multiple=listRowItem.get(i).multiple;
                    listRowItem.get(i).value="";
                    if(multiple){
                        setPhotoMultiplePaintMultipleImage("",i,R.drawable.paintmultiple_vintage,R.string.form_drawing_singular,R.string.form_drawing_plural);
                    }
                    else{
                        setPaintSingleSignatureImage("",i,R.drawable.paint_vintage);
                    }
                }
                else if(type.equals("attached")){
                    boolean multiple=listRowItem.get(i).multiple;
                    listRowItem.get(i).value="";
                    setAttachedImage("","",multiple,i);
                }
                else if(type.equals("slider")){

                    String subType = listRowItem.get(i).subtype;
                    SeekBar sb = (SeekBar)ll.findViewWithTag("sb" + String.valueOf(i));
                    // Integer sliders store progress relative to min. For example, with min 5 and
                    // default "8", the progress is 3 and the value is "8". With an empty default,
                    // the progress is 0 and the value is "5". defaut must be non-null here, since
                    // its length is read directly.
                    if (subType.equals("int")) {
                        int min = (int)listRowItem.get(i).min;
                        int nbValue;
                        if (listRowItem.get(i).defaut.length()>0) {
                            nbValue = Integer.valueOf(listRowItem.get(i).defaut)-min;
                            listRowItem.get(i).value = listRowItem.get(i).defaut;
                        } else {
                            nbValue = 0;
                            listRowItem.get(i).value = String.valueOf(min);
                        }
                        sb.setProgress(nbValue);
                    } else {

                        // List sliders use the index in itemsCode as progress. A default that is
                        // missing or not found falls back to index 0 and itemsCode[0], so
                        // itemsCode needs at least one entry.
                        String[] itemsCode = listRowItem.get(i).itemsCode;
                        int order;
                        if(listRowItem.get(i).defaut.length()>0){
                            order = DrataroLibrary.searchArray(itemsCode,listRowItem.get(i).defaut);
                            if(order!=-1){
                                listRowItem.get(i).value = listRowItem.get(i).defaut;
                            }
                            else{
                                listRowItem.get(i).value = itemsCode[0];
                                order = 0;
                            }
                        }
                        else{
                            order = 0;
                            listRowItem.get(i).value = itemsCode[0];
                        }

                        sb.setProgress(order);
                    }
                }
                else if(type.equals("address")){
                    listRowItem.get(i).value="";
                    TextView tvAddress = (TextView)ll.findViewWithTag("tv" + String.valueOf(i));
                    tvAddress.setText(" ");
                }
                else if(type.equals("signature")){
                    listRowItem.get(i).value="";
                    setPaintSingleSignatureImage("",i,R.drawable.signature_vintage);
                }
                else if(type.equals("subform")){
                    listRowItem.get(i).value="";
                    // A subform loses its media and display lines on reset. Its shown value is
                    // refreshed only when its visible condition is empty.
                    listRowItem.get(i).media= new ArrayList<String>();
                    listRowItem.get(i).valueSubformToDisplay = new ArrayList<ArrayList<RowItem>>();

                    if (listRowItem.get(i).visible.length() == 0) {

                        displaySubformValue(i,null);
                    }

                }
                else if(type.equals("counter")){
                    if(listRowItem.get(i).defaut!=null){
                        listRowItem.get(i).value=listRowItem.get(i).defaut;
                    }
                    else{
                        listRowItem.get(i).value="0";
                    }

                    EditText etCounter = (EditText)ll.findViewWithTag("et" + String.valueOf(i));
                    etCounter.setText(listRowItem.get(i).value);
                }
                hashItemValue.put(listRowItem.get(i).id,listRowItem.get(i).value);
                // A non-empty value takes columnsDefaut. An empty one gets 49 "|" characters,
                // because the loop runs for j from 1 to 49.
                if(type.equals("select") || type.equals("barcode") || type.equals("tagnfc")){
                    if (!listRowItem.get(i).value.equals("")) {
                        listRowItem.get(i).columns = listRowItem.get(i).columnsDefaut;
                    } else {
                        // Empty value: one separator per column
                        listRowItem.get(i).columns="";
                        for(int j = 1; j<50;j++){
                            listRowItem.get(i).columns += "|";
                        }
                    }
                    hashItemColumns.put(listRowItem.get(i).id,listRowItem.get(i).columns);
                }
                if(type.equals("subform")) {
                    // Subform sums are recalculated after the value and lists have been cleared.
                    calculateSubformSums(i);
                }
                checkIfRequiredItemIsFilled(i, ll);

                // Each section returns to the open or closed state it has when the form first
                // opens.
                listRowItem.get(i).userNavigationOpenClosedState = listRowItem.get(i).sectionClosedOnOpen;
            }

        }

        // Subform media is kept, because sendMyData still has to send it to the parent. A main
        // form starts over with empty media lists.
        if(!isSubform){
            media = new ArrayList<String>();
            mediaToDelete = new ArrayList<String>();
            mediaBeforeUpdate = new ArrayList<String>();
        }

        isModified = false;
        dontChangeUpdateTime =false;

        secure = oldSecure;

        calcVisible(-1);
        calcCalculation(-1);

        if(startGeoloc){
            app.setNumberPosition(0);
            alreadyAutomaticGeoloc = false;
            startGeoloc();
        }

        calcVisibleSection(-1,false);

    }

    /**
     * For a subform, the back button returns its lines to the caller, after a prompt if they were
     * modified and the line limit is not reached. Choosing no closes the dialog and keeps the
     * screen open. For a modified main form, it defers to confirmQuitForm. Otherwise it removes
     * the backups and medias and finishes with result code 2.
     */
    @Override
    public void onBackPressed() {

        if(isSubform){
            if(this.isModified && !this.formIsPreview) {
                // The prompt appears only while more lines are allowed. For example, with
                // maxNbLines 5 and 5 lines, the data is sent and the screen closes without asking.
                if(maxNbLines==0 || maxNbLines>subformValue.size()) {
                    adbSubForm = new AlertDialog.Builder(FormActivity.this);
                    adbSubForm.setMessage(R.string.subform_warning_quit_Android);
                    adbSubForm.setPositiveButton(R.string.subform_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            sendMyData();
                            FormActivity.this.finish();
                        }
                    });
                    adbSubForm.setNegativeButton(R.string.subform_no,null);
                    adbSubForm.show();
                    return;
                }
            }

            if (!this.formIsPreview){
                sendMyData();
            }

            finish();

            return;

        } else if (isModified && !this.formIsPreview) {

            confirmQuitForm(false, -1, false);
            return;

        } else {

            deleteTempBackup();
            deleteFormBackup(formId);

            deleteMediasWhenCancelUpdateForm();

            setResult(2);
            finish();
        }

    }

    /**
     * Builds the result Intent with code 1 and fills it with the subform position, line count,
     * captions, media lists, signature delta and delete flag. The caller sees these only after
     * finish() runs.
     */
    public void sendMyData(){

        Intent resultValue = new Intent();

        resultValue.putExtra("position", positionSubform);
        resultValue.putExtra("nbLine", subformValue.size());

        String SFVtoDisp;

        ArrayList<ArrayList<RowItem>> SFVtoDispTEMP = null;
        SubformSingleton subf = SubformSingleton.getInstance();
        if( subf != null
            && subf.valueSubformToDisplay != null){
            // The singleton's list is cloned so that its entries can be reordered into the copy
            // while the original is still being read. Writing in place would read entries that had
            // already been overwritten.
            SFVtoDispTEMP = (ArrayList<ArrayList<RowItem>>) subf.valueSubformToDisplay.clone();
        }


        SFVtoDisp = "";
        // Row 0 of mLines is skipped. For each later row, the caption of column 1 is appended with
        // no separator. Column 0's caption is a 1-based index into the stored display values. For
        // example, row 1 with caption "3" puts the third stored value into slot 0.
        for(int i =1 ;i<subformLinesAdapter.mLines.size(); i++){

            SFVtoDisp+=subformLinesAdapter.mLines.get(i)[1].caption;

            if( SFVtoDispTEMP != null){

                SFVtoDispTEMP.set(i-1, SubformSingleton.getInstance().valueSubformToDisplay.get(Integer.valueOf(subformLinesAdapter.mLines.get(i)[0].caption)-1));
            }
        }

        if(subf != null
           && SFVtoDispTEMP != null){
            subf.valueSubformToDisplay = (ArrayList<ArrayList<RowItem>>) SFVtoDispTEMP.clone();
        }


        // The captions go through a temporary file whose path is sent as "valueTmpFile". If the
        // file cannot be created, the extra is left out and the exception is only printed.
        File tempFileValue = null;
        try {
            tempFileValue = File.createTempFile("tempfilesubformvalue", ".tmp");

            BufferedWriter bw = new BufferedWriter(new FileWriter(tempFileValue));
            bw.write(SFVtoDisp);
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (tempFileValue!=null) {
            resultValue.putExtra("valueTmpFile", tempFileValue.getAbsolutePath());
        }

        resultValue.putExtra("media",media);
        resultValue.putExtra("mediaToDelete",mediaToDelete);
        // Only the signatures added since the subform opened are reported, so the parent can
        // adjust its own count.
        resultValue.putExtra("nbSignatures",(nbSignaturesSubform-nbSignaturesSubformBegin));
        resultValue.putExtra("deleteSignature", deleteAllFormSignatures);
        Log.w("kizeodev", " send_myd_data deletesign " + Boolean.toString(deleteAllFormSignatures));

        setResult(1,resultValue);
    }
    /**
     * Writes every subformValue entry, concatenated with no separator, into the file at
     * tempFileForThisSubform. Unlike sendMyData, it uses the stored values rather than adapter
     * captions and builds no result Intent. Write failures are printed and otherwise ignored.
     */
    public void sendMyDataForBackup() {
        String SFVtoDisp = "";
        Log.w("drataro_dev", " save_senMydatafor subformValue.size() = " + subformValue.size());
        for (int i = 0; i < subformValue.size(); i++) {
            SFVtoDisp += subformValue.get(i);

        }

        try {
            File tempFileValue = new File(FormActivity.tempFileForThisSubform);
            BufferedWriter bw = new BufferedWriter(new FileWriter(tempFileValue));
            bw.write(SFVtoDisp);
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /*
     * Drives a form-filling screen: it checks the entered fields, saves the answers as an XML file in
     * a private folder picked by state (pending send, draft, temporary backup) and can write chosen
     * field values to an NFC tag before saving. sendForm checks the form and either calls
     * saveFormReally at once or opens a prompt and waits for a tag. onNewIntent then writes the tag
     * and calls saveFormReally, or reads a tag to pick a subform line. saveFormReally calls saveForm,
     * cleans up backups and media, starts sending in the background, and then resets the form or
     * closes the screen.
     */

	/**
	 * Handles each NFC intent in one of three modes, tried in order: reading into an NFC field,
	 * choosing a subform line by tag content, or writing to a tag. Any other intent reloads extras
	 * through processExtraData.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so processExtraData reads this intent's extras and not the
		// launch intent's.
		setIntent(intent);

		// Détection d'un tagnfc
		if ((positionTagnfc > -1)
				&& (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())
						|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent
								.getAction()) || NfcAdapter.ACTION_NDEF_DISCOVERED
							.equals(intent.getAction()))) {
			// L'intent NFC
			readTag(intent);
		} else if (subformInPreview
				&& NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
				// On va extraire le(s) message(s) du tag dans un tableau de
				// messages NDEF
				Parcelable[] rawMsgs = intent
						.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
				// Tags without NDEF messages are wrapped in one unknown-type record built from the
				// tag dump, so the parser below always gets at least one message.
				NdefMessage[] msgs;
				if (rawMsgs != null) {
					msgs = new NdefMessage[rawMsgs.length];
					for (int i = 0; i < rawMsgs.length; i++) {
						msgs[i] = (NdefMessage) rawMsgs[i];
					}
				} else {
					// Unknown tag type
					byte[] empty = new byte[] {};
					byte[] id = intent
							.getByteArrayExtra(NfcAdapter.EXTRA_ID);
					Parcelable tag = intent
							.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					byte[] payload = dumpTagData(tag).getBytes();
					NdefRecord record = new NdefRecord(
							NdefRecord.TNF_UNKNOWN, empty, id, payload);
					NdefMessage msg = new NdefMessage(
							new NdefRecord[] { record });
					msgs = new NdefMessage[] { msg };
				}

				// Only the first message is parsed, and every string it yields is run through the
				// subform filter in turn.
				List<String> la = NdefMessageParser.parse(msgs[0]);
				final int size = la.size();
				for (int i = 0; i < size; i++) {
					String code = la.get(i);
					subformLinesAdapter.getFilter().filter(code,
							new Filter.FilterListener() {
								@Override
								public void onFilterComplete(int count) {
									if (!formIsPreview) {
										// Exactly two results are taken to mean a single match
										// sitting at index 1. Its first cell caption is a
										// one-based row number, so a caption of "3" gives
										// subformRowPosition 2.
										if (count == 2) {
											// Quand Filter terminé, on cherche
											// la position de la ligne dans
											// l'adaptateur
											clickOnLineSubform = true;
											subformRowPosition = Integer
													.valueOf(subformLinesAdapter
															.getItem(1)[0].caption) - 1;
											subformRowPositionVisible = Integer
													.valueOf(subformLinesAdapter
															.getItem(1)[2].caption);
											// Switching to the first tab shows the chosen line.
											mTabHost.setCurrentTab(0);
										}
									}
								}
							});
				}
			}
		} else if (tagnfcReadyToWrite
				&& (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent
						.getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED
							.equals(intent.getAction()))) {
			Log.w("appdebug", " NFC : OK : tagnfcReadyToWrite =  "
					+ tagnfcReadyToWrite
					+ " - NfcAdapter.ACTION_NDEF_DISCOVERED = "
					+ NfcAdapter.ACTION_NDEF_DISCOVERED
					+ " - intent.getAction() = " + intent.getAction());
			Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// The limit of -1 keeps trailing empty names. Names not in mapListRowItem are skipped,
			// so "name;city;zip" with only the first two present writes "A|B" for values A and B.
			String[] fieldsToWriteNames = tagnfcContent.split(";", -1);
			String dataToWrite = "";
			for (int i = 0; i < fieldsToWriteNames.length; i++) {

				String fieldNameCurrentField = fieldsToWriteNames[i];

				if (mapListRowItem.containsKey(fieldNameCurrentField)) {
					if (!dataToWrite.isEmpty()) {
						dataToWrite += "|";
					}
					dataToWrite += mapListRowItem.get(fieldNameCurrentField).value;
				}

			}

			// The joined values go out as a single text/plain MIME record.
			NdefRecord textRecord = NdefRecord.createMime("text/plain",
					dataToWrite.getBytes());

			NdefMessage message = new NdefMessage(new NdefRecord[] { textRecord });

			// The prompt is closed before writing. If writeTag returns false, no dialog follows
			// and tagnfcReadyToWrite stays true, so the next tag presented triggers another write.
			mAlertDialogWriteTagNFC.cancel();

			boolean writeSucced = writeTag(message, tag);
			if (writeSucced) {
				// Write succeed
				Log.w("appdebug", " NFC : WriteTag OK ");

				tagnfcReadyToWrite = false;

				AlertDialog d = new AlertDialog.Builder(FormActivity.this)
						.setTitle(R.string.tag_nfc)
						.setMessage(R.string.write_tag_nfc_success)
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Saves the check result stored by sendForm as a final,
										// non-draft save, then clears it so a later OK cannot save
										// it twice.
										if (currentVerif != null) {
											saveFormReally(currentVerif, false,
													"");
										}
										currentVerif = null;
									}
								}).setCancelable(false).create();
				d.show();

			}
		} else {
			Log.w("appdebug", " NFC : FAILED : tagnfcReadyToWrite =  "
					+ tagnfcReadyToWrite
					+ " - NfcAdapter.ACTION_NDEF_DISCOVERED = "
					+ NfcAdapter.ACTION_NDEF_DISCOVERED
					+ " - intent.getAction() = " + intent.getAction());
			processExtraData();
		}
	}

	/**
	 * Fills formsName and formsId from the XML files in the private "form" folder that end in the
	 * current customer and user suffix. Both arrays are sized to all files, so skipped or failing
	 * entries stay null and 0 at their index.
	 */
	private void getFormsList() {
		File direc = getDir("form", MODE_PRIVATE);
		String[] dataAttr = direc.list();
		formsName = new String[dataAttr.length];
		formsId = new int[dataAttr.length];
		for (int i = 0; i < dataAttr.length; i++) {
			if (!dataAttr[i].endsWith("c" + customerId + "u" + userId + ".xml"))
				continue;
			File file = new File(direc, dataAttr[i]);
			try {
				// The first formid element holds the form's name and numeric id as attributes; a
				// missing element or bad number is logged and that entry is left empty.
				Node node = DrataroLibrary.getDocumentXml(file)
						.getElementsByTagName("formid").item(0);
				node.getChildNodes();
				NamedNodeMap map = node.getAttributes();
				formsName[i] = map.getNamedItem("name").getNodeValue();
				formsId[i] = Integer.parseInt(map.getNamedItem("id")
						.getNodeValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Linear search returning the index of the first field whose caption and type both match, or
	 * -1 when none does or the list is null.
	 */
	private int findRowItem(String caption, String type) {
		if (listRowItem != null) {
			int listSize = listRowItem.size();
			boolean found = false;
			int index = -1;
			for (int i = 0; (i < listSize) && (!found); i++) {
				RowItem rowItemCurrent = listRowItem.get(i);
				if ((rowItemCurrent.caption.equals(caption))
						&& (rowItemCurrent.type.equals(type))) {
					found = true;
					index = i;
				}
			}
			return index;
		}
		return -1;
	}

	/**
	 * Writes the checked XML through saveForm and then finishes the save. On success it removes
	 * the temporary and per-form backups, shows a toast, deletes media, starts a background send
	 * and either resets the form or closes the screen. On failure it only shows an error dialog.
	 */
	private void saveFormReally(final Verification verif, boolean isDraft,
			String serviceCode) {

		boolean success = saveForm(verif.xml, verif.media, isDraft,
				serviceCode, false);

		if (success) {

			deleteTempBackup();// SI tout est OK on supprime le
								// ficher de form temporaire
			deleteFormBackup(formId);

			Toast toast;
			// The toast depends on the arguments: an empty or null service code without draft
			// gives "saved", an empty code with draft gives "draft", and any non-empty code gives
			// "pushed".
			if (((serviceCode == null) || (serviceCode.length() == 0))
					&& (!isDraft)) {
				toast = Toast.makeText(FormActivity.this,
						(R.string.form_data_saved), Toast.LENGTH_SHORT);
			} else if (((serviceCode == null) || (serviceCode.length() == 0))
					&& (isDraft)) {

				toast = Toast.makeText(FormActivity.this,
						(R.string.form_data_draft), Toast.LENGTH_SHORT);
			} else {

				toast = Toast.makeText(FormActivity.this,
						(R.string.form_data_pushed), Toast.LENGTH_SHORT);
			}
			toast.show();

			// The flag passed to deleteMedia is isBeingModified.
			if (!isBeingModified) {
				deleteMedia(false);
			} else {
				deleteMedia(true);
			}

			final boolean _isDraft = isDraft;

			new Thread() {
				public void run() {
					// The worker thread gets its own Looper before calling library code that takes
					// an Activity context, then enters the loop.
					Looper.prepare();

					boolean isCurrentlySending = sp.getBoolean("isSending",
							false);

					if (isSearch && !isCopy) {
						try {
							PelleFenLibrary
									.getFormDataInDirectory(formDataId, formId,
											customerId, "formok",
											FormActivity.this).length();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Drafts are never sent. Final saves start sending all forms only when online
					// and the "isSending" preference is not set.
					if (!_isDraft) {
						if (DrataroLibrary.isOnline(FormActivity.this)) {
							if (!isCurrentlySending) {
								PelleFenLibrary.sendAllForms(FormActivity.this);
							}
						}
					}

					Looper.loop();
				}
			}.start();

			// Cleared before the prompt so the next save reuses the remembered file name only if
			// the user answers yes.
			continueEditingFormAfterDraft = false;

			if ((sp.getBoolean("toDoAfterDraftDoneOptionEnabled", false))
					&& (isDraft)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FormActivity.this);
				builder.setTitle(R.string.app_info);

				builder.setMessage(R.string.to_do_after_draft_done);

				builder.setNegativeButton(R.string.form_no,
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								continueEditingFormAfterDraft = false;

								// Screens opened with extra parameters, for a stored record, or
								// with backToMain close with a result. Otherwise the form is
								// cleared for a new entry and scrolled to the top.
								if ((backToMain)||(isBeingModified)||(mapExtraParam != null)) {
									if(mapExtraParam != null) {
										setResult(RESULT_CANCELED);
									} else {
										setResult(RESULT_FIRST_USER);
									}
									finish();
								} else {
									reinit(true);
									ScrollView sv = (ScrollView) findViewById(R.id.scrollLayout1);
									sv.fullScroll(ScrollView.FOCUS_UP); // remonte
																		// en
																		// haut
																		// du
																		// formulaire
								}
							}
						});

				builder.setPositiveButton(R.string.form_yes,
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Keeps the form open; the next saveForm writes over the same file
								// through continueEditingFormAfterDraftFileName.
								continueEditingFormAfterDraft = true;
							}
						});

				builder.setCancelable(false);
				builder.show();
			} else {
				if ((backToMain)||(isBeingModified)||(mapExtraParam != null)) {
					if(mapExtraParam != null) {
						setResult(RESULT_CANCELED);
					} else {
						setResult(RESULT_FIRST_USER);
					}
					finish();
				} else {
					reinit(true);
					ScrollView sv = (ScrollView) findViewById(R.id.scrollLayout1);
					sv.fullScroll(ScrollView.FOCUS_UP); // remonte en haut du
														// formulaire
				}
			}
		} else {
			// l'enregistrement de la fiche s'est
			// soldé par un échec
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FormActivity.this);
			builder.setTitle(R.string.form_error);
			// Puis on lui donne un message à afficher :
			builder.setMessage(R.string.form_is_not_recorded);

			// Ainsi qu'un bouton pour valider la saisie
			builder.setNegativeButton(R.string.form_ok, null);

			builder.show();
		}
	}

	/**
	 * Checks the fields and starts a save. Drafts, and pushes with a service code while
	 * checkMandatory is off, use the lenient verifForm flags. Everything else uses the strict
	 * flags and may first require an NFC tag write.
	 */
	private void sendForm(boolean isDraft, String serviceCode) {

		Verification verif;

		boolean needStopAtFirstError = true;

		if (((isDraft)) || ((serviceCode != null) && (serviceCode.length() != 0) && !checkMandatory)) {
			needStopAtFirstError = false;
			verif = verifForm("form", listRowItem, false, false, true, false);
		} else {
			verif = verifForm("form", listRowItem, false, true, true, true);
		}

		if (verif.error) {
			// Si erreurs on remonte en haut du formulaire et on affiche une
			// boite de dialogue
			int lastError = verif.firstError;
			int parentFirstError = -1;
			// Finds the last section at or before the first bad field. For example, sections at 0
			// and 4 with an error at 6 give 4, so that section is made visible before scrolling.
			for (int i = 0; (listRowItem != null) && (i <= lastError); i++) {
				if (listRowItem.get(i).type.equals("section")) {
					parentFirstError = i;
				}
			}
			if (parentFirstError > -1) {
				calcVisibleSection(parentFirstError, true);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					FormActivity.this);

			final Verification verifFinal = verif;
			builder.setTitle(R.string.form_error);
			builder.setMessage(verif.errorMessage);
			builder.setNegativeButton(R.string.form_ok,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// On remonte au premier champ où il y a une erreur
							Object errorCaption = verifFinal.firstError;
							View linearLayoutView = scrollViewMain
									.findViewWithTag("layout" + errorCaption);
							if (linearLayoutView != null) {
								if (Build.VERSION.SDK_INT >= 11) {
									scrollViewMain.scrollTo(0,
											(int) ((View) linearLayoutView.getParent())
													.getY());
								}
							}
						}
					});
			builder.show();
		} else {

			// S'il n'y a pas d'erreur et que le tagnfc write avant save est
			// actif alors on demande de poser le
			// tagnfc sur le téléphone
			if ((needStopAtFirstError) && (tagnfcBeforeSave)) {

				// Sauvegarde de Verif dans une variable de la classe afin
				// d'être appelé au moment de l'écriture du
				// tagnfc
				currentVerif = verif;

				final Verification verifFinal = verif;

				mAlertDialogWriteTagNFC = new AlertDialog.Builder(
						FormActivity.this)
						.setTitle(R.string.tag_nfc)
						.setMessage(R.string.write_tag_nfc_now)
						.setNegativeButton(R.string.button_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										tagnfcReadyToWrite = false;
										saveFormReally(verifFinal, false, "");
									}
								}).create();
				mAlertDialogWriteTagNFC.show();

				tagnfcReadyToWrite = true;
			} else {
				saveFormReally(verif, isDraft, serviceCode);
			}
		}

	}

	/**
	 * Wraps the form XML in a formid header with customer, user, form, time and media attributes
	 * and writes it to a private folder. Returns true only when the file exists after writing; any
	 * exception gives false.
	 */
	private boolean saveForm(String xml, ArrayList<String> media,
			boolean isDraft, String serviceCode, boolean tempBackup) {

		boolean success = false;
		try {
			GregorianCalendar cal = new GregorianCalendar();

			String currTime = dateTimeFormatYYYY.format(cal.getTime());

			String listMedia = "";
			int count = 0;
			String onlyDataContainedInXml;
			// Media names are joined by semicolons, so ["a.jpg","b.jpg"] gives mediaList
			// "a.jpg;b.jpg" and countMedia 2.
			if (media != null) {
				count = media.size();
				for (int i = 0; i < count; i++) {
					if (i != 0) {
						listMedia = listMedia + ";";
					}
					listMedia = listMedia + media.get(i);
				}
			}
			if (secure) {
				onlyDataContainedInXml = "true";
			} else {
				onlyDataContainedInXml = "false";
			}
			SharedPreferences.Editor editor = DrataroLibrary.getSharedPreferences(FormActivity.this).edit();
			String currTimestamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(cal.getTime());

			// Drops the first six characters of the verification XML before the header is put
			// around it.
			xml = xml.substring(6, xml.length());

			// New records carry only the current time. Push records add formDataId. Other stored
			// records keep answerTime as time and put the current time in update_time.
			if ((formDataId == null) || (formDataId.length() == 0)) {
				xml = "<formid><form customer=\"" + customerId + "\"" + " user=\""
						+ userId + "\"" + " id=\"" + formId + "\"" + " time=\""
						+ currTime + "\"" + " countMedia=\"" + count
						+ "\" mediaList=\"" + listMedia + "\"" + " recipient_id=\""
						+ serviceCode + "\" secure=\"" + onlyDataContainedInXml + "\"" + ">" + xml
						+ "</formid>";
			} else if (formIsPush) {
				xml = "<formid><form formDataId=\"" + formDataId + "\""
						+ " customer=\"" + customerId + "\"" + " user=\""
						+ userId + "\"" + " id=\"" + formId + "\"" + " time=\""
						+ currTime + "\"" + " countMedia=\"" + count
						+ "\" mediaList=\"" + listMedia + "\"" + " recipient_id=\""
						+ serviceCode + "\" secure=\"" + onlyDataContainedInXml + "\"" + ">" + xml
						+ "</formid>";
			} else {
				xml = "<formid><form formDataId=\"" + formDataId + "\""
						+ " customer=\"" + customerId + "\"" + " user=\""
						+ userId + "\"" + " id=\"" + formId + "\"" + " time=\""
						+ answerTime + "\"" + " update_time=\"" + currTime
						+ "\"" + " countMedia=\"" + count + "\" mediaList=\""
						+ listMedia + "\"" + " recipient_id=\"" + serviceCode
						+ "\" secure=\"" + onlyDataContainedInXml + "\"" + ">" + xml + "</formid>";
			}

			File dataFile;
			File backupDirectory = null;
			String backupFileName = null;

			// Variable qui déterminera le nom du fichier
			String fileName;

			// A temporary backup always writes tempBackup.xml and also copies the XML to
			// backupForm_<formId>.xml in the formbackup folder.
			if (tempBackup) {

				fileName = "tempBackup.xml";
				try {
					backupDirectory = getDir("formbackup", MODE_PRIVATE);
					backupFileName = "backupForm_" + formId + ".xml";
				} catch (Exception e) {
				}
			} else {

				// A record being edited keeps its own file name, unless that name is one of the
				// two backup names. Otherwise the name remembered after a draft is used, else a
				// new name such as c1f2u3_ followed by the yyyyMMddHHmmss timestamp.
				if ((isBeingModified)
						&& ((fileNameData == null)
								|| ((!fileNameData.equals("tempBackup.xml"))
										&& (!fileNameData.equals("backupForm_" + formId + ".xml"))))) {
					// Fiche en cours de modification : on reprend le nom
					// de son fichier
					fileName = fileNameData;
				} else if ((continueEditingFormAfterDraft)
						&& (continueEditingFormAfterDraftFileName != null)) {
					fileName = continueEditingFormAfterDraftFileName;
				} else {
					// c correspond au numéro du client
					// f correspond au numéro du formulaire
					// u correspond à l'identification de l'utilisateur
					fileName = "c" + customerId + "f" + formId + "u"
							+ userId + "_" + currTimestamp + ".xml";
				}

				// Remembered so a draft saved again after "continue editing" overwrites the same
				// file instead of creating a new one.
				continueEditingFormAfterDraftFileName = fileName;
			}

			// A record loaded from the draft or push folder has its old copy there removed, so it
			// only exists in the destination folder.
			if (formIsDraft) {
				// suppression de l'ancienne version dans le dossier formdraft

				File backupFile = getDir("formdraft", MODE_PRIVATE);
				File backupFormFile = new File(backupFile, fileName);
				if (backupFormFile.exists()) {
					backupFormFile.delete();
				}
			} else if (formIsPush) {
				// suppression de l'ancienne version dans le dossier formpush

				File backupFile = getDir("formpush", MODE_PRIVATE);
				File backupFormFile = new File(backupFile, fileName);
				if (backupFormFile.exists()) {
					backupFormFile.delete();
				}
			}

			File backupFolder;
			if (!isDraft) {
				backupFolder = getDir("formattente", MODE_PRIVATE);
			} else {
				backupFolder = getDir("formdraft", MODE_PRIVATE);
			}

			// Final saves go to formattente and drafts to formdraft; any file already there with
			// this name is deleted first.
			dataFile = new File(backupFolder, "/" + fileName);

			if (dataFile.exists()) {
				dataFile.delete();
			}

			FileOutputStream fos;

			try {
				// supprimer le fichier temporaire backup

				if (tempBackup && backupDirectory != null
						&& backupFileName != null) {
					try {
						File backupFormFile = new File(backupDirectory,
								backupFileName);
						if (backupFormFile.exists()) {
							backupFormFile.delete();
						}
					} catch (Exception e) {
					}
				}

				fos = new FileOutputStream(dataFile);
				OutputStreamWriter outWriter = new OutputStreamWriter(fos);

				outWriter.write(xml);
				outWriter.flush();
				outWriter.close();
				fos.close();

				// The backup copy is written only after the main file has been written without
				// error.
				if (tempBackup && backupDirectory != null
						&& backupFileName != null) {
					try {
						File backupFormFile = new File(backupDirectory,
								backupFileName);

						FileOutputStream fosForm = new FileOutputStream(
								backupFormFile);
						OutputStreamWriter outWriterForm = new OutputStreamWriter(
								fosForm);

						outWriterForm.write(xml);
						outWriterForm.flush();
						outWriterForm.close();
						fosForm.close();
					} catch (Exception e) {
					}
				}

				if (dataFile.exists()) {
					// Re-saving an already sent record removes its copy from formok.
					if (alreadySent) {
						File backupFile = getDir("formok", MODE_PRIVATE);
						File backupFormFile = new File(backupFile, fileName);
						if (backupFormFile.exists()) {
							backupFormFile.delete();
						}
					}
					// The "formModified" preference is cleared whether or not the file came out.
					editor.putString("formModified","");
					editor.commit();
					success = true;
				} else {
					success = false;
					editor.putString("formModified","");
					editor.commit();
					return (success);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return (success);
			}

			try {
				// After a final save of a form first saved as a draft, the old draft file is
				// deleted.
				if (!isDraft && !tempBackup
						&& continueEditingFormAfterDraft
						&& (continueEditingFormAfterDraftFileName != null)) {
					File backupFile = getDir("formdraft",
							MODE_PRIVATE);
					File backupFormFile = new File(backupFile,
							continueEditingFormAfterDraftFileName);
					if (backupFormFile.exists()) {
						backupFormFile.delete();
					}
				}
			} catch (Exception e) {
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return (success);
	}

	/**
	 * Scans every running service for the PelleFenService class name and returns true on the
	 * first match.
	 */
	public boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.drataro.pellefen.services.PelleFenService".equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes "comeFrom" from the current intent's extras and does nothing when there are none.
	 */
	private void processExtraData() {
		Intent extras = this.getIntent();
		Bundle extra = extras.getExtras();
		if (extra != null) {
			comeFrom = extra.getString("comeFrom");
			LinearLayout myLinear = (LinearLayout) this
					.findViewById(R.id.displayXml);
		}
	}

    /*
     * Loads saved XML form answers into the activity's field descriptors and their on-screen widgets.
     * initWithXml walks the fields in listRowItem in order, or the items in listRowItemSubformTmp for
     * a subform line. For each field it binds a VTD-XML AutoPilot, evaluates path plus "/" plus the
     * field id, and writes the value, time, coordinates and hidden flag it finds back into the
     * RowItem. For top-level fields it then updates the view whose tag is a prefix plus the field
     * index, and records the value in hashItemValue. Subform fields call initWithXml again once per
     * stored line, each time on a fresh copy of the line template, and keep the filled copies for
     * display.
     */
	
	
	/**
	 * Fills field values from the XML held by vn. isLine picks the target: false writes to
	 * listRowItem and the views, true writes to listRowItemSubformTmp and touches no view, while
	 * media names also go to listRowItem.get(position).media. path is the XPath prefix, such as
	 * "//form" or "//line", to which "/"+id is appended. isLineCopy duplicates media files under
	 * new names and recomputes unique-ID calculations. Returns false, after a toast, when a field
	 * throws.
	 */
	private boolean initWithXml(VTDNav vn, boolean isLine, int position, String path, boolean isLineCopy)
	{
	    // Shared across fields and loop iterations. Each type step resets it before use, except
	    // choice, which overwrites it once per node found.
	    String lValue = "";
	    String lChoiceValue;
	    // Holds the time attribute. For multiple file values it becomes a ';'-joined list with one
	    // entry per node that had a time.
	    String lStringTime = "";

	    // valeurs conservées d'un champ à l'autre
	    String geolocLatitude = "";
	    String geolocLongitude = "";
	    // photoLatitude, photoLongitude and lOriginalName are declared outside the loop, so they
	    // keep the last value read across nodes and fields. Photo and schema nodes overwrite the
	    // coordinates, attached nodes overwrite the original name, and the other file types reuse
	    // whatever was left.
	    String photoLatitude = null;
	    String photoLongitude = null;
	    String lOriginalName = null;
	    // Reset at the start of each select field and built there from the path and columns
	    // attributes of its nodes.
	    String pathValue = "";
	    String columns = "";
	    // Counts files copied during this call. Padded to three digits, it keeps new names
	    // distinct when several files are copied within the same second. It increments for every
	    // non-empty value under a line copy, whether or not the source file exists.
	    int photoIterator = 0;
	    boolean itemIsHidden;
	    // Runs on every call, including each nested call made for a subform line.
	    ratingProcessFormStartDate();
        fieldsValuesAreInitWithXmlState = true;

	    // One AutoPilot is bound to vn and reused for the whole pass. Every selectXPath below
	    // replaces the previous expression, and evalXPath moves vn's cursor, which is why each
	    // value or attribute read directly follows a successful evalXPath.
	    AutoPilot ap = new AutoPilot();
        try {
            ap.bind(vn);
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;
        }

       	// Stays null for subform lines. Every view lookup below sits in a !isLine branch, so it is
       	// never dereferenced then.
       	LinearLayout llDisplayVal = null;
       	
       	if (!isLine) {
	        llDisplayVal = (LinearLayout) findViewById(R.id.displayXml);
       	}
        
        // secure is switched off for the whole load and set back from secureSaved on every return
        // that follows.
        boolean secureSaved = secure;
        secure = false;
        
        // Loop bound: the number of top-level fields, or of template items when loading a subform
        // line.
        int cycleList = listRowItem.size();
        
        if (isLine) cycleList = listRowItemSubformTmp.size();

        // recherche de l'attribut secure
        if(!secureSaved) try {
            // Only the root pass with path "//form" looks up the attribute, and only when secure
            // was false on entry. Nested line passes use "//line" and skip it. Any exception here
            // aborts the load with a toast.
            if (path.equals("//form")) {
	            ap.selectXPath(path);
	            if (ap.evalXPath() != -1)
	                secureSaved = PelleFenLibrary.getVTDAttributeValue(vn,"secure").equals("true");
	        }
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.cant_get_data_Android), Toast.LENGTH_LONG).show();
            secure = secureSaved;
            fieldsValuesAreInitWithXmlState = false;
            return false;
        }

	    // Parcours de tous les champs du formulaire
	    for (int i=0 ; i<cycleList ; ++i)
	    {
            // Each field runs in its own try. An exception in any step, such as a failed view cast
            // or a bad number, reaches the catch at the end, which shows a toast and returns
            // false. Fields already processed keep their new values.
            try {
                // recuperation du type du champ, c'est le type de bloc XML, exemple: text, select, photo...etc
                String lType;
                // si le XML n'est pas une ligne de subform, on recupere les informations depuis listRowItem
                if (!isLine) {
                    lType = listRowItem.get(i).type;
                }
                else {
                    lType = listRowItemSubformTmp.get(i).type;
                }

                // recuperation de l'id du champ depuis la liste des items
                String lIdChamp;
                if (!isLine) {
                    lIdChamp = listRowItem.get(i).id;
                }
                else {
                    lIdChamp = listRowItemSubformTmp.get(i).id;
                }

                // seekbar map value;label
                String[] slaKeys;

                // Single-node types. One XPath evaluation reads the text plus the time and hidden
                // attributes, and also the coordinates for barcode, NFC tag and signature. Read
                // errors are only printed.
                if (lType.equals("text") || lType.equals("textarea") || lType.equals("checkbox") ||
                    lType.equals("barcode") || lType.equals("tagnfc") || lType.equals("audio") ||
                    lType.equals("slider") || lType.equals("datetime") || lType.equals("counter") ||
                    lType.equals("calculation") || lType.equals("fixed_text") || lType.equals("signature") ||
                    lType.equals("fixed_attached") || lType.equals("fixed_image")) {
                    String latitude = "";
                    String longitude = "";
                	// Parcours xml pour recuperer la valeur
                	lStringTime = lValue = "";
                	itemIsHidden = false;
                	try {
                        ap.selectXPath(path + "/" + lIdChamp);
                        if (ap.evalXPath() != -1) {
                            lValue = PelleFenLibrary.getVTDValue(vn);
                            lStringTime = PelleFenLibrary.getVTDAttributeValue(vn,"time");
                            itemIsHidden = PelleFenLibrary.getVTDAttributeValue(vn,"hidden").equals("true");
                            if (lType.equals("barcode") || lType.equals("tagnfc") || lType.equals("signature")) {
                            	latitude = PelleFenLibrary.getVTDAttributeValue(vn,"latitude");
                            	longitude = PelleFenLibrary.getVTDAttributeValue(vn,"longitude");
                            }
                        }
                	} catch (Exception e) {
                		e.printStackTrace();
                	}

                    // cas particulier du calcul unique dupliqué ou copié
                    if (lType.equals("calculation") && isCopy && !isLine) {
                        if (listRowItem.get(i).calculation.equals("$UNIQUE_ID$")) {
                            lValue = listRowItem.get(i).value;
                        }
                    }

                    // idem pour les copies de ligne de sous-formulaire
                    if (lType.equals("calculation") && isLineCopy && !isLine) {
                        if (listRowItem.get(i).calculation.equals("$UNIQUE_ID$")) {
                            lValue = DrataroLibrary.ComputeCalculationOneShot(listRowItem.get(i), userId);
                        }
                    }

                    // Read on every iteration. The deleteSignature and isFromHistory extras both
                    // default to false, and both must be true to drop a signature in the second
                    // branch.
                    Bundle extras = getIntent().getExtras();

                    // The signature is blanked both in the RowItem and in lValue, so the empty
                    // value flows on to the placeholder drawable and to hashItemValue.
                    if (lType.equals("signature") && isLineCopy && !isLine) {
                    	// on ne veut pas reprendre la signature d'origine
                    	Log.w("kizeoamah","copie de ligne de tableau avec signature ");
                    	listRowItem.get(i).value = "";
                    	lValue = "";
                    }
                     else if (lType.equals("signature")  && extras.getBoolean("deleteSignature", false) &&
                            extras.getBoolean("isFromHistory", false)) {
                        // on ne veut pas reprendre la signature d'origine
                        Log.w("kizeoamah","copie de ligne de tableau avec signature ");
                        // Same clearing, for a form reopened from history with deleteSignature
                        // set.
                        listRowItem.get(i).value = "";
                        lValue = "";
                    } else
                    if (lType.equals("signature")) {
                        Log.w("kizeoamah","copie de ligne de tableau avec signature ");
                        Log.w("kizeoamah","isCopyLineSubForm = " + isLineCopy + " !initSubform = " + !isLine);
                    }

                    // si le lType est une ligne de subform, on set la valeur sur listRowItemSubformTmp
                    if(isLine) {
                    	listRowItemSubformTmp.get(i).value = lValue;
                        // An empty slider falls back to its first item code. For example,
                        // itemsCode {"low","mid"} with no stored value gives "low".
                        if (lType.equals("slider") &&
                                (listRowItemSubformTmp.get(i).value.equals("")) &&
                                (listRowItemSubformTmp.get(i).itemsCode != null) &&
                                (listRowItemSubformTmp.get(i).itemsCode).length > 0) {
                                listRowItemSubformTmp.get(i).value = listRowItemSubformTmp.get(i).itemsCode[0];
                        }
                    	// The hidden flag is stored only on line items in this step. Time and
                    	// coordinates overwrite the item only when non-empty, so a missing
                    	// attribute keeps the template's value.
                    	listRowItemSubformTmp.get(i).hidden = itemIsHidden;
                    	if (lStringTime.length() > 0) {
                    		listRowItemSubformTmp.get(i).updateTime = lStringTime;
                    	}
                    	if (latitude.length() > 0) {
                    		listRowItemSubformTmp.get(i).latitude = latitude;
                    	}
                    	if (longitude.length() > 0) {
                    		listRowItemSubformTmp.get(i).longitude = longitude;
                    	}

                        // Line media names are recorded twice: in mediaBeforeUpdate and in the
                        // parent subform row at position, whose media list is created on first
                        // use. Signatures get ".jpg" and also increment the signature count; audio
                        // gets ".3gp".
                        if (lType.equals("signature") && (lValue != null) && lValue.length() > 0) {
                            incrementNbSignature(1);
                            mediaBeforeUpdate.add(listRowItemSubformTmp.get(i).value + ".jpg");
                            if (listRowItem.get(position).media == null) {
                                listRowItem.get(position).media = new ArrayList<>();
                            }
                            listRowItem.get(position).media.add(
                                    listRowItemSubformTmp.get(i).value + ".jpg");
                        } else if (lType.equals("audio") && (lValue != null) && lValue.length() > 0) {
                            mediaBeforeUpdate.add(listRowItemSubformTmp.get(i).value + ".3gp");
                            if (listRowItem.get(position).media == null) {
                                listRowItem.get(position).media = new ArrayList<>();
                            }
                            listRowItem.get(position).media.add(
                                    listRowItemSubformTmp.get(i).value + ".3gp");
                        }
                    }
                    // sinon on set la valeur sur la listRowItem
                    else {
                        // Top-level field: the same value rules apply, then the widget tagged with
                        // a type prefix and i is updated. If the tagged view has another class,
                        // the cast throws and the load stops at this field.
                        listRowItem.get(i).value = lValue;
                        if (lType.equals("slider") &&
                            (listRowItem.get(i).value.equals("")) &&
                            (listRowItem.get(i).itemsCode != null) &&
                            (listRowItem.get(i).itemsCode).length > 0) {
                            listRowItem.get(i).value = listRowItem.get(i).itemsCode[0];
                        }
                        if (lStringTime.length() > 0) {
                            listRowItem.get(i).updateTime = lStringTime;
                        }
                        if (latitude.length() > 0) {
                            listRowItem.get(i).latitude = latitude;
                        }
                        if (longitude.length() > 0) {
                            listRowItem.get(i).longitude = longitude;
                        }

                        // test type text
                       	if (lType.equals("text") || lType.equals("barcode") || lType.equals("tagnfc") ||
                            lType.equals("counter")) {
                            ((EditText) llDisplayVal.findViewWithTag("et" + String.valueOf(i))).setText(listRowItem.get(i).value);
                       	}
                       	// test type textarea
                       	else if (lType.equals("textarea") || lType.equals("calculation")) {
                            ((TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i))).setText(listRowItem.get(i).value);
                       	}
                       	// test type checkbox
                       	else if (lType.equals("checkbox")) {
                       		// Below API 16 the view tagged "ch"+i is cast to CheckBox, otherwise
                       		// to Switch. Boolean.valueOf is true only for "true" in any case, so
                       		// any other stored text leaves it unchecked.
                       		if(Build.VERSION.SDK_INT < 16) {
                       			((CheckBox) llDisplayVal.findViewWithTag("ch" + String.valueOf(i))).setChecked(Boolean.valueOf(listRowItem.get(i).value));
                       		} else {
                                ((Switch) llDisplayVal.findViewWithTag("ch" + String.valueOf(i))).setChecked(Boolean.valueOf(listRowItem.get(i).value));
                       		}
                       	}
                       	// test type audio
                       	else if (lType.equals("audio")) {
                           	// Audio shows only a recorded or empty status, never the file name. A
                           	// non-empty name is recorded with ".3gp" appended.
                           	TextView tvAudioStatus = ((TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i)));
                           	if (listRowItem.get(i).value.length() > 0) {
                                tvAudioStatus.setText(R.string.form_audio_recorded);
                               	mediaBeforeUpdate.add(listRowItem.get(i).value + ".3gp");
                           	} else {
                                tvAudioStatus.setText("");
                       		}
                       	}
       					// test type signature
       					else if ( lType.equals("signature") ) {
       						// affichage de la valeur de signature
       						if (listRowItem.get(i).value.length()>0) {
       							// A stored signature is shown, recorded as name plus ".jpg" and
       							// counted. An empty one gets the placeholder drawable.
       							displayXmlImage(i , listRowItem.get(i).value);
                                mediaBeforeUpdate.add(listRowItem.get(i).value + ".jpg");
                                incrementNbSignature(1);
       						} else {
       							setPaintSingleSignatureImage("", i, R.drawable.signature_vintage);
       						}
       					}

       					// test type slider
       					else if ( lType.equals("slider") ) {
       						String subtype = listRowItem.get(i).subtype;
       						SeekBar seekBar = (SeekBar) llDisplayVal.findViewWithTag("sb" + String.valueOf(i));

       						// An int slider stores a number, and the bar's progress is its offset
       						// from min. For example, value "7" with min 2.0 gives progress 5.
       						// Doubles are truncated by intValue before subtracting. An empty value
       						// is replaced by min as an integer string, and the bar is set to 0.
       						if ( subtype.equals("int") ) {
       							int intLeftValue;

       							if (listRowItem.get(i).value.length()>0) {
       								String lDouble = listRowItem.get(i).value;
       								Double doubleFirst = Double.parseDouble(lDouble);
       								Double doubleSecond = listRowItem.get(i).min;

       								intLeftValue = doubleFirst.intValue() - doubleSecond.intValue();
       							} else {
       								Double doubleSecond = listRowItem.get(i).min;
       								listRowItem.get(i).value = String.valueOf( doubleSecond.intValue() );
       								intLeftValue = 0;
       							}
       							seekBar.setProgress(intLeftValue);
       						} else {
       							// Other sliders store a key, with items written as key:label pairs
       							// separated by ';'. For example, items "a:Low;b:High" give
       							// itemsKey {"a","b"}, and a stored "b" sets the progress to the
       							// index searchArray returns for it. An unknown or empty value puts
       							// the bar at 0.
       							slaKeys = listRowItem.get(i).items.split(";");
       							itemsKey = new String[slaKeys.length];
       							for (int sb = 0; sb < slaKeys.length; sb++) {
       								String[] slaKeysValues = slaKeys[sb].split(":"); // On separe le label de la valeur
       								itemsKey[sb] = slaKeysValues[0]; // On enregistre la valeur, va servir a rechercher l'indice
       							}
       							int intPos;
       							if (listRowItem.get(i).value.length() > 0) {
       								intPos = DrataroLibrary.searchArray(itemsKey, listRowItem.get(i).value);
       								if (intPos == -1) {  // La valeur n'existe pas
       									intPos = 0;
       								}
       							} else {
       								intPos = 0;
       							}
       							seekBar.setProgress(intPos);
       						}
       					}


       					// test type datetime
       					else if ( lType.equals("datetime") ) {
       						String subtype = listRowItem.get(i).subtype;
       						// Non-time subtypes parse the value with stringToGregorianCalendarDD.
       						// The time subtype reads HH:mm at fixed offsets: "15:45" gives hour 15
       						// and minute 45 on a fixed 1901 date whose day part is never shown. A
       						// value shorter than five characters makes substring throw, which
       						// aborts the load.
       						if (!subtype.equals("time") && lValue.length()>0) {
                                listRowItem.get(i).valueDate = DrataroLibrary.stringToGregorianCalendarDD(lValue);
       						} else if (lValue.length() > 0) {  // 15:45
                                int am = Integer.parseInt(lValue.substring(0, 2));
                                int bm = Integer.parseInt(lValue.substring(3, 5));
                                listRowItem.get(i).valueDate = new GregorianCalendar(1901, 1, 1, am, bm);
       						} else {
                                listRowItem.get(i).valueDate = null;
       						}

       						TextView textViewDateTime = (TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i));

                        	// The shown format follows the subtype: date for "date", time for
                        	// "time". Any other subtype shows the date alone when defaultTime is
                        	// "noTime", and date and time otherwise. A null date clears the text.
                        	if (listRowItem.get(i).valueDate != null) {
       							if (subtype.equals("date")) {
                                    textViewDateTime.setText(displayDateFormat.format(listRowItem.get(i).valueDate.getTime()));
       							} else if (subtype.equals("time")) {
                                    textViewDateTime.setText(displayTimeFormat.format(listRowItem.get(i).valueDate.getTime()));
       							} else if (listRowItem.get(i).defaultTime.equals("noTime")) {
                                    textViewDateTime.setText(displayDateFormat.format(listRowItem.get(i).valueDate.getTime()));
       							} else {
                                    textViewDateTime.setText(displayDateTimeFormat.format(listRowItem.get(i).valueDate.getTime()));
       							}
       						} else {
                                textViewDateTime.setText("");
       						}
       					}

       				}
       				}

       				// test type choice
       				else if ( lType.equals("choice") ) {
       					// A choice may have several nodes with the same id. Their non-empty texts
       					// are joined with ';' in document order, so nodes "y", "" and "x" give
       					// "y;x". itemIsHidden ends up as the flag of the last node.
       					lChoiceValue = "";

       					// Parcours xml pour recuperer la valeur du choice
                        itemIsHidden = false;
                        try {
                            ap.selectXPath(path + "/" + lIdChamp);
                            while (ap.evalXPath() != -1)
                            {
                                lValue = PelleFenLibrary.getVTDValue(vn);
                                itemIsHidden = PelleFenLibrary.getVTDAttributeValue(vn,"hidden").equals("true");
                                if (lValue.length()>0) {
                                    if (lChoiceValue.equals("")) {
                                        lChoiceValue = lValue;
                                    } else {
                                        lChoiceValue = lChoiceValue + ";" + lValue;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Mise à jour de la valeur du champ dans listRowItem et la liste se trouvant dans l'activité
                        if (!isLine) {
                            listRowItem.get(i).value = lChoiceValue;
                            // Each option's order is its 1-based position in the stored value, and
                            // check is set when the option is present. With "y;x" and options x,
                            // y, z: x gets order 2, y order 1, and z order 0, unchecked.
                            String[] lTabCurrentChoiceValue = listRowItem.get(i).value.split(";");

                           	for (int j = 0; j < listRowItem.get(i).alChoiceList.size(); j++) {
                           		int itemValueIsInTab = DrataroLibrary.searchArray(lTabCurrentChoiceValue, listRowItem.get(i).alChoiceList.get(j).value);

                           		listRowItem.get(i).alChoiceList.get(j).order = 0;
                           		listRowItem.get(i).alChoiceList.get(j).check = false;
                           		if (itemValueIsInTab != -1) {// l'ordre de la réponse est sa position dans la valeur, +1
                           			listRowItem.get(i).alChoiceList.get(j).order = itemValueIsInTab + 1;
                           			listRowItem.get(i).alChoiceList.get(j).check = true;
                           		}
                           	}

                           	// The adapter's data is synced by index from alChoiceList. Both lists
                           	// must hold the options in the same order, and the adapter cannot hold
                           	// more entries than alChoiceList. notifyDataSetChanged then redraws
                           	// the list.
                           	ListView lv = ((ListView) llDisplayVal.findViewWithTag("lv" + String.valueOf(i)));
                           	ChoiceAdapter adapterChoice = (ChoiceAdapter)lv.getAdapter();
                           	for (int choiceI=0; choiceI<adapterChoice.mData.size(); choiceI++) {
                                adapterChoice.mData.get(choiceI).order = listRowItem.get(i).alChoiceList.get(choiceI).order;
                                adapterChoice.mData.get(choiceI).check = listRowItem.get(i).alChoiceList.get(choiceI).check;
                           	}
                           	adapterChoice.notifyDataSetChanged();
                       	}
                       	else {
                            listRowItemSubformTmp.get(i).value = lChoiceValue;
                        	listRowItemSubformTmp.get(i).hidden = itemIsHidden;
                       	}
       				}

       				// test type photo & paint
       				else if ((lType.equals("photo") || lType.equals("paint") || lType.equals("attached") ||
                             lType.equals("schema")) )
       				{
       					// File-based types: each node holds one file. With multiple set, names,
       					// times, coordinates and original names are joined with ';'; otherwise the
       					// last non-empty node wins.
       					String lFileName = "";

       					boolean multiValues;
       					String lTabPhotoLat = "", lTabPhotoLng = "", lTabOriginalName = "";

       					if (!isLine) {
       						multiValues = listRowItem.get(i).multiple;
       					} else {
       						multiValues = listRowItemSubformTmp.get(i).multiple;
       					}

       					lStringTime = "";
       					itemIsHidden = false;
       					try {
                            ap.selectXPath(path + "/" + lIdChamp);
       						while (ap.evalXPath() != -1)
       						{
                                lValue = PelleFenLibrary.getVTDValue(vn);
                                itemIsHidden = PelleFenLibrary.getVTDAttributeValue(vn,"hidden").equals("true");

                                // dans le cas d'une copie de ligne, on copie les fichiers
                                // et on modifie la valeur associée dans le XML.
                                if (isLineCopy) {
                                    if ((lValue != null) && (lValue.length() > 0)) {
                                        // on va créer une nouvelle copie du fichier
                                        File medias = getDir("medias", Context.MODE_PRIVATE);
                                        GregorianCalendar mCalendar = new GregorianCalendar();
                                        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                        String mTimestamp = timeStampFormat.format(mCalendar.getTime());
                                        // The new name is the text up to and including the first
                                        // '_', then a yyyyMMddHHmmss timestamp, '_', and
                                        // photoIterator padded to three digits. Photo, paint and
                                        // schema always use ".jpg". Attached files keep the text
                                        // from the first '.'. For example, photo "p_1" is copied
                                        // from p_1.jpg to "p_" plus timestamp plus "_000.jpg".
                                        // With no '_', the prefix is empty.
                                        int mPos = lValue.indexOf("_");
                                        int mDot = lValue.indexOf(".");
                                        String mExtension = "";

                                        if (mDot > -1) {
                                            mExtension = lValue.substring(mDot);
                                        }
                                        if (lType.equals("photo")) {
                                            mExtension = ".jpg";
                                        }
                                        if (lType.equals("paint") || lType.equals("schema")) {
                                            mExtension = ".jpg";
                                        }

                                        String newFileName = lValue.substring(0, mPos + 1) + mTimestamp + "_" +
                                            DrataroLibrary.lpad(String.valueOf(photoIterator), "0", 3);    // nom du fichier sans extension

                                        String newFileNameWithExt = newFileName + mExtension;
                                        File oldFile = new File(medias, lValue + mExtension);
                                        File newFile;

                                        // When the stored name already has an extension, the
                                        // source is looked up under that exact name and the new
                                        // stored value keeps the extension. Otherwise the stored
                                        // value stays without one, matching the ".jpg" appended
                                        // further down.
                                        if (mDot > -1) {
                                            newFileName = newFileName + mExtension;
                                            oldFile = new File(medias, lValue);
                                        }
                                        newFile = new File(medias, newFileNameWithExt);
                                        ++photoIterator;

                                        // Only an existing source is copied, after deleting any
                                        // file already at the new name. A missing source leaves
                                        // lValue on the old name.
                                        if (oldFile.exists()) {
                                            if (newFile.exists()) {
                                                newFile.delete();
                                            }
                                            newFile.createNewFile();
                                            DrataroLibrary.fileCopy(newFile, oldFile);
                                            lValue = newFileName;
                                        }
                                    }
                                }

                               	// Attributes are read from the node just evaluated. The
                               	// coordinates and original name update the shared variables
                               	// declared before the loop.
                               	String lTime = PelleFenLibrary.getVTDAttributeValue(vn,"time");
                               	if (lType.equals("photo")) {
                               		photoLatitude = PelleFenLibrary.getVTDAttributeValue(vn,"latitude");
                               		photoLongitude = PelleFenLibrary.getVTDAttributeValue(vn,"longitude");
                               	}
                               	if (lType.equals("schema")) {
                               		photoLatitude = PelleFenLibrary.getVTDAttributeValue(vn,"latitude");
                               		photoLongitude = PelleFenLibrary.getVTDAttributeValue(vn,"longitude");

                               	}
                                if (lType.equals("attached")) {
                                    lOriginalName = PelleFenLibrary.getVTDAttributeValue(vn,"original_name");
                               	}

                               	// Empty nodes are skipped entirely and add no separator. For
                               	// example, multiple nodes "a" and "b" with times "t1" and "t2"
                               	// give value "a;b" and time "t1;t2". The first non-empty node
                               	// always takes the else branch, because lFileName is still empty.
                               	if (lValue.length() > 0) {
                               		if (multiValues && !lFileName.equals("")) {
                               			lFileName = lFileName + ";" + lValue;
                                        if (lTime.length() > 0) {
                               			    lStringTime += ";" + lTime;
                                        }
                                        if (photoLatitude != null && photoLatitude.length() > 0) {
                               			    lTabPhotoLat += ";" + photoLatitude;
                                        }
			                        	if (photoLongitude != null && photoLongitude.length() > 0) {
                               			    lTabPhotoLng += ";" + photoLongitude;
                                        }
			                        	if (lOriginalName != null && lOriginalName.length() > 0) {
                                            lTabOriginalName += ";" + lOriginalName;
                               			}
                               		} else {
                                        if (lTime.length() > 0) {
                               			    lStringTime = lTime;
                                        }
                                        if (photoLatitude != null && photoLatitude.length() > 0) {
                               			    lTabPhotoLat = photoLatitude;
                                        }
			                        	if (photoLongitude != null && photoLongitude.length() > 0) {
                               			    lTabPhotoLng = photoLongitude;
                                        }
                               			lFileName = lValue;
			                        	if (lOriginalName != null && lOriginalName.length() > 0) {
                                            lTabOriginalName = lOriginalName;
                               			}
                               		}

                                    // Photo, paint and schema names are recorded with ".jpg"
                                    // appended, attached names as stored. For lines, they also go
                                    // to the parent subform row's media list.
                                    if (lType.equals("photo") || lType.equals("paint") ||
                                        lType.equals("schema")) {
                                            mediaBeforeUpdate.add(lValue + ".jpg");
                                            if (isLine) {
                                                if (listRowItem.get(position).media == null) {
                                                    listRowItem.get(position).media = new ArrayList<>();
                                                }
                                                listRowItem.get(position).media.add(lValue + ".jpg");
                                            }
                                    }
                                    else if (lType.equals("attached")) {
                                        mediaBeforeUpdate.add(lValue);
                                        if (isLine) {
                                            if (listRowItem.get(position).media == null) {
                                                listRowItem.get(position).media = new ArrayList<>();
                                            }
                                            listRowItem.get(position).media.add(lValue);
                                        }
                                    }

                               	}
       						}
       					} catch (Exception e) {
       						e.printStackTrace();
       					}


               			// Line item: the joined values and the hidden flag go to the template
               			// copy. Time, coordinates and original names overwrite it only when
               			// non-empty.
               			if (isLine) {
                        	listRowItemSubformTmp.get(i).value = lFileName;
           					listRowItemSubformTmp.get(i).hidden = itemIsHidden;
                        	if (lStringTime.length() > 0) {
                           		listRowItemSubformTmp.get(i).updateTime = lStringTime;
                        	}
                        	if (lTabPhotoLat.length() > 0) {
                           		listRowItemSubformTmp.get(i).latitude = lTabPhotoLat;
                        	}
                           	if (lTabPhotoLng.length()>0) {
                               	listRowItemSubformTmp.get(i).longitude = lTabPhotoLng;
                           	}
                           	if (lTabOriginalName.length()>0) {
                               	listRowItemSubformTmp.get(i).original_name = lTabOriginalName;
                           	}
               			} else {
                           	// Top-level item: the same stored fields are set, except hidden,
                           	// before the widget is chosen.
                           	listRowItem.get(i).value = lFileName;
                        	if (lStringTime.length() > 0) {
                           		listRowItem.get(i).updateTime = lStringTime;
                        	}
                        	if (lTabPhotoLat.length() > 0) {
                           		listRowItem.get(i).latitude = lTabPhotoLat;
                       		}
                           	if (lTabPhotoLng.length() > 0) {
                           		listRowItem.get(i).longitude = lTabPhotoLng;
                           	}
                            if (lTabOriginalName.length() > 0) {
                                listRowItem.get(i).original_name = lTabOriginalName;
                            }

                            if (lType.equals("select")) {
                                listRowItem.get(i).pathValue = pathValue;
                                listRowItem.get(i).columns = columns;

                                ((TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i))).setText(
                                        listRowItem.get(i).getAllItemLabels(this));
                            } else {
                                if (lType.equals("photo") || lType.equals("paint") ||
                                    lType.equals("schema")) {
                                    // A single non-empty photo, paint or schema shows the image
                                    // itself. A schema also loads a sidecar file named value plus
                                    // ".json" from medias, if present, into drataroSchemaData.
                                    if (lFileName.length() > 0 && !multiValues) {
                                        displayXmlImage(i, listRowItem.get(i).value);

                                        if (lType.equals("schema")) {
                                            File extFilesDir = getDir("medias", Context.MODE_PRIVATE);
                                            File jsonFile = new File(extFilesDir, listRowItem.get(i).value + ".json");
                                            if (jsonFile.exists()) {
                                                FileInputStream stream = new FileInputStream(jsonFile);
                                                String jSonStr = null;
                                                try {
                                                    FileChannel fc = stream.getChannel();
                                                    // The file is memory-mapped read-only over its full
                                                    // size and decoded with the platform default
                                                    // charset. The stream is closed in finally even if
                                                    // mapping fails, and that exception then aborts the
                                                    // load.
                                                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                                                    jSonStr = Charset.defaultCharset().decode(bb).toString();
                                                } finally {
                                                    stream.close();
                                                }
                                                if (jSonStr != null) {
                                                    listRowItem.get(i).drataroSchemaData = jSonStr;
                                                }
                                            }
                                        }
                                    } else if (lFileName.length() > 0 && multiValues) {
                                        if (lType.equals("photo")) {
                                            setPhotoMultiplePaintMultipleImage(listRowItem.get(i).value, i, R.drawable.photomultiple_vintage, R.string.form_photo_singular, R.string.form_photo_plural);
                                        } else {
                                            setPhotoMultiplePaintMultipleImage(listRowItem.get(i).value, i, R.drawable.paintmultiple_vintage, R.string.form_drawing_singular, R.string.form_drawing_singular);
                                        }
                                    } else {
                                        if (multiValues) {
                                            if (lType.equals("photo")) {
                                                setPhotoMultiplePaintMultipleImage(listRowItem.get(i).value, i, R.drawable.photomultiple_vintage, R.string.form_photo_singular, R.string.form_photo_plural);
                                            } else {
                                                setPhotoMultiplePaintMultipleImage(listRowItem.get(i).value, i, R.drawable.paintmultiple_vintage, R.string.form_drawing_singular, R.string.form_drawing_singular);
                                            }
                                        } else {
                                            // A single empty value shows the type's placeholder
                                            // drawable; schema uses the paint one.
                                            if (lType.equals("photo")) {
                                                setPaintSingleSignatureImage("", i, R.drawable.photo_vintage);
                                            } else if (lType.equals("paint")) {
                                                setPaintSingleSignatureImage("", i, R.drawable.paint_vintage);
                                            } else if (lType.equals("schema")) {
                                                setPaintSingleSignatureImage("", i, R.drawable.paint_vintage);
                                            }
                                        }
                                    }
                                } else if (lType.equals("attached")) {
                                    // Attached files pass the joined original names and the
                                    // multiple flag to setAttachedImage.
                                    setAttachedImage(listRowItem.get(i).value, lTabOriginalName, listRowItem.get(i).multiple, i);
                                }
                            }
               			}
       				}
       				// Geoloc
       				else if ( lType.equals("geoloc") ) {
       					// The value is "lat;lng". A missing field node gives ";". A node without a
       					// latitude child gives "", and a latitude without longitude gives the
       					// latitude alone. The children are read with their own XPath queries below
       					// the field path.
       					String lGeolocValue = "";
       					boolean isGeolocFilled = false;
       					itemIsHidden = false;

       					try {
       						ap.selectXPath(path + "/" + lIdChamp);
       						if (ap.evalXPath() == -1) {
       							lGeolocValue = ";";
       						} else {
                                lStringTime = PelleFenLibrary.getVTDAttributeValue(vn,"time");
                                itemIsHidden = PelleFenLibrary.getVTDAttributeValue(vn,"hidden").equals("true");

           						ap.selectXPath(path + "/" + lIdChamp + "/latitude");
           						if (ap.evalXPath() != -1) {
           							isGeolocFilled = true;
                                    lGeolocValue = PelleFenLibrary.getVTDValue(vn);
                                    // Kept outside the loop; the display text below is built from
                                    // these two variables.
                                    geolocLatitude = lGeolocValue;
           							ap.selectXPath(path + "/" + lIdChamp + "/longitude");
           							if(ap.evalXPath() != -1) {
                                        geolocLongitude = PelleFenLibrary.getVTDValue(vn);
           								lGeolocValue = lGeolocValue + ";" + geolocLongitude;
           						    }
           						}
       						}
       					} catch (Exception e) {
       						e.printStackTrace();
       					}
                        // Mise à jour de la valeur du champ dans listRowItem et la liste se trouvant dans l'activité
                        if (!isLine) {
                            listRowItem.get(i).value = lGeolocValue;
                            if (lStringTime.length() > 0) {
                            	listRowItem.get(i).updateTime = lStringTime;
                            }
                            // The text view is written only when a latitude was found; otherwise
                            // it keeps its previous text.
                            if (isGeolocFilled) {
                                ((TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i))).setText(getString(R.string.geoloc_latitude)+" " +geolocLatitude+ "\n" +
                                                    getString(R.string.geoloc_longitude)+" "+geolocLongitude);
                            }
               			} else {
               				listRowItemSubformTmp.get(i).value = lGeolocValue;
            				listRowItemSubformTmp.get(i).hidden = itemIsHidden;
            				if (lStringTime.length() > 0) {
                        		listRowItemSubformTmp.get(i).updateTime = lStringTime;
                        	}
               			}
       				}
       				// test type contact /address
       				else if ( lType.equals("contact") || lType.equals("address") ) {
                        // data lists sub-fields as key:label pairs separated by ';', and each key
                        // is read as a child element. Empty sub-fields keep their slot as a space:
                        // keys name, phone, mail with only phone "P" present give " ;P; ". A
                        // missing field node leaves the value empty. This lookup has no inner try,
                        // so a failure aborts the whole load.
                        String[] slaKeysValue;
       					if (!isLine) {
       						slaKeysValue = listRowItem.get(i).data.split(";");
       					} else {
       						slaKeysValue = listRowItemSubformTmp.get(i).data.split(";");
       					}

       					String lContactValue = "";
       					itemIsHidden = false;
   						ap.selectXPath(path + "/" + lIdChamp);

   						if (ap.evalXPath() != -1) {
                            itemIsHidden = PelleFenLibrary.getVTDAttributeValue(vn,"hidden").equals("true");
                           for (int itemsIi=0; itemsIi<slaKeysValue.length; itemsIi++) {
                               lValue = "";
                               if (!slaKeysValue[itemsIi].isEmpty()) {
                                   // The key is the text before the first ':'. An entry without
                                   // ':' makes substring throw.
                                   ap.selectXPath(path + "/" + lIdChamp + "/" + slaKeysValue[itemsIi].substring(0, slaKeysValue[itemsIi].indexOf(":")));
                                   if (ap.evalXPath() != -1) {
                                       lValue = PelleFenLibrary.getVTDValue(vn);
                                   }
                               }
                               if (lValue.length()>0) {
                                   if (lContactValue.equals("")) {
                                       lContactValue = lValue;
                                   } else {
                                       lContactValue = lContactValue + ";" + lValue;
                                   }
                               } else {
                                   // sous-champ vide : on conserve sa place
                                   if (lContactValue.equals("")) {
                                       lContactValue = " ";
                                   } else {
                                       lContactValue = lContactValue + "; ";
                                   }
                               }
                           }
   						}

                        // Mise à jour de la valeur du champ dans listRowItem et la liste se trouvant dans l'activité
                        if (!isLine) {
                            // The view shows the parts separated by spaces instead of ';'.
                            listRowItem.get(i).value = lContactValue;
                            ((TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i))).setText(listRowItem.get(i).value.replace(";"," "));
               			} else {
               				listRowItemSubformTmp.get(i).value = lContactValue;
               				listRowItemSubformTmp.get(i).hidden = itemIsHidden;
               			}


       				}

                    // test type select
                    else if (lType.equals("select") ) {
                        // Several nodes may each hold one select value. For multiple selects,
                        // texts are joined with ';' and path attributes are joined in parallel. An
                        // empty path becomes " " so every value keeps its slot: nodes "A" with
                        // path "p" and "B" with no path give value "A;B" and pathValue "p; ".
                        // Without multiple, the last non-empty node wins.
                        boolean multiValues;
                        boolean itemsHidden = false;

                        if (!isLine) {
                               multiValues = listRowItem.get(i).multiple;
                           }
                           else {
                               multiValues = listRowItemSubformTmp.get(i).multiple;
                           }

                           lValue = "";
                           pathValue = "";
                           columns = "";

                           try {
                               ap.selectXPath(path + "/" + lIdChamp);

                               String pathValue2;
                               while (ap.evalXPath() != -1)
                               {
                                   lChoiceValue = PelleFenLibrary.getVTDValue(vn);
                                   itemsHidden = PelleFenLibrary.getVTDAttributeValue(vn,"hidden").equals("true");
                                   pathValue2 = PelleFenLibrary.getVTDAttributeValue(vn,"path");
                                   // columns is taken from every node evaluated, even one with
                                   // empty text, so the last node decides it.
                                   columns = PelleFenLibrary.getVTDAttributeValue(vn,"columns");
                                   if (multiValues && pathValue2.length() == 0) {
                                       pathValue2 = " ";
                                   }
                                   if (lChoiceValue.length()>0) {
                                       if (multiValues && !lValue.equals("")) {
                                           lValue = lValue + ";" + lChoiceValue;
                                           pathValue += ";" + pathValue2;
                                       } else {
                                           lValue = lChoiceValue;
                                           pathValue = pathValue2;
                                       }
                                   }
                               }

                           } catch (Exception e) {
                               e.printStackTrace();
                           }

                           // Mise à jour de la valeur du champ dans listRowItem et la liste se trouvant dans l'activité
                           if (!isLine) {
                               // value, pathValue and columns are set on the item just before
                               // getAllItemLabels is called on it for the shown text.
                               listRowItem.get(i).value = lValue;
                               listRowItem.get(i).pathValue = pathValue;
                               listRowItem.get(i).columns = columns;
                               ((TextView) llDisplayVal.findViewWithTag("tv" + String.valueOf(i))).setText(listRowItem.get(i).getAllItemLabels(this));
                           } else {
                               listRowItemSubformTmp.get(i).value = lValue;
                               listRowItemSubformTmp.get(i).hidden = itemsHidden;
                               listRowItemSubformTmp.get(i).pathValue = pathValue;
                               listRowItemSubformTmp.get(i).columns = columns;
                           }

                    }

       				// test type subform
       				else if ((lType.equals("subform") && !isLine) ) {
       					// la structure de données des sous-formulaires n'est pas portée
       					// dans le RowItem : chaque ligne est relue depuis le XML

                        Log.i("drataro_amah", "init_with_xml in subform ; initSubform false ");
                        // The field's raw inner XML is kept as its value. Each child line is
                        // wrapped back in a line element, parsed into its own VTDNav, and loaded
                        // by a nested call with isLine true and position i.
                        ap.selectXPath(path + "/" + lIdChamp);

                        if (ap.evalXPath() != -1) {
                        	// getContentFragment packs the content offset in the low 32 bits and
                        	// its length in the high 32 bits, and is negative when the element has
                        	// no content. toRawString takes them as offset and length.
                        	long ls = vn.getContentFragment();
                        	if (ls >= 0) {
                        		String lSub = vn.toRawString((int)ls, (int)(ls >> 32));
                        		ap.selectXPath(path + "/" + lIdChamp +"/line");
                        		while (ap.evalXPath() != -1)
								{
                        			long l = vn.getContentFragment();
									String lSubline = vn.toRawString((int)l, (int)(l >> 32));
                            		lSubline = "<line>" + lSubline + "</line>";

                                    // A new template copy per line keeps lines apart. The filled
                                    // copy is copied again before being appended to
                                    // valueSubformToDisplay, which this method never clears.
                                    listRowItemSubformTmp = null;
                                    listRowItemSubformTmp = copyListRowItem(listRowItemSubform.get(i));

                            		VTDNav vnSub = PelleFenLibrary.getVTDNavFromString(lSubline);

									// The nested call has its own AutoPilot, so the outer loop
									// over line nodes continues undisturbed. It shares this
									// activity's state, adding media names to mediaBeforeUpdate
									// and to listRowItem.get(i).media, and its boolean result is
									// ignored.
									initWithXml(vnSub, true, i, "//line", false);

                                    listRowItem.get(i).valueSubformToDisplay.add(copyListRowItem(listRowItemSubformTmp));
                                }
                                // Set after all lines are loaded. An empty visible string triggers
                                // displaySubformValue for this field.
                                listRowItem.get(i).value = lSub;

                                if (listRowItem.get(i).visible.length() == 0) {
                                	displaySubformValue(i, null);
                                }
                        	}
						}
       				} // end subform

                // en mode preview, les widgets media vides sont désactivés ;
                // sinon l'accès en écriture dépend de read_only_for_modification
                if (!isLine) {
	                // Uses the view tagged "layout"+i. In preview, empty audio, paint, signature,
	                // subform and photo blocks are disabled and filled ones enabled. Outside
	                // preview, those types follow canUpdateItem with read_only_for_modification,
	                // and subforms pass an extra true. Other types are left as they are.
	                ViewGroup vgItem = (ViewGroup) llDisplayVal.findViewWithTag("layout" + String.valueOf(i));
	                if (formIsPreview && !isLine && listRowItem.get(i).value.length() == 0 && (lType.equals("audio") || lType.equals("paint")  || lType.equals("signature")|| lType.equals("subform") || lType.equals("photo"))) {
	                	vgItem.setEnabled(false);
	                } else if (formIsPreview && !isLine && (lType.equals("audio") || lType.equals("paint")  || lType.equals("signature")|| lType.equals("subform") || lType.equals("photo"))) {
	                	vgItem.setEnabled(true);
	                } else if (!isLine && (lType.equals("audio") || lType.equals("paint")  || lType.equals("signature")|| lType.equals("subform") || lType.equals("photo"))) {
	                	if (lType.equals("subform")) {
		                	vgItem.setEnabled(canUpdateItem(false, listRowItem.get(i).read_only_for_modification, true));
	                	}
	                	else {
		                	vgItem.setEnabled(canUpdateItem(false, listRowItem.get(i).read_only_for_modification));
	                	}
	                }


                	// Recorded after the widget update, so the map holds the final value,
                	// including fallbacks such as a slider's first code or a cleared signature.
                	hashItemValue.put(listRowItem.get(i).id,listRowItem.get(i).value);
                    if (lType.equals("select")) {
                    	hashItemColumns.put(listRowItem.get(i).id, listRowItem.get(i).columns);
                    }

                	if (lType.equals("subform")) {
	        			// Runs once all lines of the subform are in place.
	        			calculateSubformSums(i);
                	}

                	// on fait suivre l'information 'is required'
                	checkIfRequiredItemIsFilled(i, vgItem);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(this, getString(R.string.cant_get_data_Android), Toast.LENGTH_LONG).show();
                secure = secureSaved;
                fieldsValuesAreInitWithXmlState = false;
                return false;
            }
	    }

        // Normal end: secure is restored and the load flag cleared, as on the error paths.
        secure = secureSaved;
        fieldsValuesAreInitWithXmlState = false;

        return true;
    }

    /*
     * Hosts a form screen whose calculated fields are recomputed by substituting current field values
     * into formula text and evaluating the result with a Rhino JavaScript context. The field lists and
     * maps below are the shared state: calcCalculation reads column, sum and value maps, writes each
     * result back to listRowItem and hashItemValue, then cascades into visibility checks and further
     * calculations. initRhino must run before any calculation, since runJavaScript uses its context
     * and scope. The activity also scales stored images into thumbnails, deletes media and backup
     * files, and routes menu choices to history, reception or a heading in the scroll view, asking for
     * confirmation when the form has unsaved changes.
     */


    //############## global_modif_pellefen ###################
    private String displayXmlImage(int i, String value) {
        // Ends up as inSampleSize; it doubles every time the halved size stays at or above
        // REQUIRED_SIZE.
        int factorSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.displayXml);
        ImageView iv = (ImageView) linearLayout.findViewWithTag("iv" + String.valueOf(i));
        File destinationFile = getDir("medias", MODE_PRIVATE);
        final int REQUIRED_SIZE = 70;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(destinationFile + File.separator + value + ".jpg", opt);
        // Find the correct scale value. It should be the power of 2.
        int width_tmp = opt.outWidth / factorSize / 2;
        int height_tmp = opt.outHeight / factorSize / 2;

        // Starts from half size and keeps halving while both sides are at least 70. Example for
        // 1000x800: 500x400 → 250x200 (factor 2) → 125x100 (factor 4) → 62x50 (factor 8), then the
        // loop stops, so inSampleSize is 8 and the bitmap decodes at about 125x100.
        while (true) {
            if (width_tmp < REQUIRED_SIZE || height_tmp < REQUIRED_SIZE)
                break;
            width_tmp /= 2;
            height_tmp /= 2;
            factorSize *= 2;
        }


        // The factor is always a power of two, a value the decoder applies exactly.
        options.inSampleSize = factorSize;

        // The second decode reads the same "<value>.jpg" from the private "medias" directory, this
        // time at reduced size.
        Bitmap takenImage = BitmapFactory.decodeFile(destinationFile + File.separator + value + ".jpg", options);

        // The view is found by the tag "iv" plus the index inside the displayXml layout.
        iv.setImageBitmap(takenImage);
        // Returns the media name unchanged so the caller can keep using it.
        return value;
    }

    // supprime les medias ajoutés (en annulation, on garde ceux présents avant la modification)
    private void deleteMedia(boolean isCancel) {
        // tous les medias en plus a detruire
        File destinationFile = getDir("medias", MODE_PRIVATE);
        // With a null list nothing is deleted.
        if (mediaToDelete != null) {
            for (int i = 0, l = mediaToDelete.size(); i < l; i++) {
                // Names are relative to the private "medias" directory.
                File mediaFile = new File(destinationFile, mediaToDelete.get(i));
                boolean toDelete = true;

                // On cancel, files that existed before the edit are kept; otherwise every listed
                // file is removed.
                if (isCancel && mediaBeforeUpdate.indexOf(mediaToDelete.get(i)) > -1) {
                    toDelete = false;
                }

                // Missing files are skipped, and a failed delete is ignored.
                if (mediaFile.exists() && toDelete) {
                    mediaFile.delete();
                }
            }
        }
    }

    /**
     * Builds a new list holding the clone() of each row, so edits to the copy's rows do not touch
     * the originals; null input gives null and an empty list gives an empty list.
     */
    private ArrayList<RowItem> copyListRowItem(ArrayList<RowItem> list) {
        ArrayList<RowItem> theList = new ArrayList<RowItem>();
        if (list != null) {
            for (int i = 0, l = list.size(); i < l; i++) {
                theList.add((RowItem) list.get(i).clone());
            }
        } else {
            theList = null;
        }
        return theList;
    }


    //################### menu ##########################

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!isSubform) {
            // Gets a reference to the inflater
            MenuInflater inflater = getMenuInflater();
            // Inflate menu selection
            inflater.inflate(R.menu.form_menu, menu);
            // The heading submenu is added only when summary entries exist.
            if (itemSummaryMenu.size() > 0) {
                // Item id 0 with order Menu.FIRST + 9999 (that is 10000) places the submenu after
                // the inflated items.
                SubMenu subm = menu.addSubMenu(Menu.NONE, 0, Menu.FIRST + 9999, getString(R.string.heading));
                // Orders start at 2 and grow only for shown entries, so hidden headings leave no
                // gaps.
                int order = 2;
                for (SummaryMenu sm : itemSummaryMenu) {
                    if (!sm.hidden) {
                        subm.add(1, sm.idMenu, order, sm.captionMenu);
                        order++;
                    }
                }
            }
        }
        // Returns true so the menu is shown; for a subform it stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button acts like back, including any back handling of this
            // activity.
            case android.R.id.home:
                onBackPressed();
                return true;

            // Opens the history screen on tab 2.
            case R.id.history:
                getHistory(2);
                return true;

            case R.id.reception:
                getReception();
                return true;
            // Any other id is taken to be a heading entry whose layout tag is "layout" plus that
            // id.
            default:
                try {

                    View container = scrollViewMain.findViewWithTag("layout" + item.getItemId());
                    if (container != null) {
                        // on fait défiler jusqu'à la position de la rubrique choisie
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // Scrolls to the Y offset of the container's parent within its own
                            // parent, so the target's parent must sit directly in the scrolled
                            // content.
                            int posY = (int) ((View) container.getParent()).getY();
                            scrollViewMain.scrollTo(0, posY);
                        }
                    }
                } catch (Exception e) {
                    // Errors are only logged, and the item still reaches the superclass handler.
                    e.printStackTrace();
                }
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adds nothing; the menu built in onCreateOptionsMenu is shown as is.
     */
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * With no unsaved changes, or in preview, it opens history on the given tab and finishes at
     * once with result 1; otherwise the dialog decides.
     */
    private void getHistory(int position) {
        if (isModified && !formIsPreview) {
            confirmQuitForm(true, position, false);
        } else {
            Intent theIntent = new Intent(FormActivity.this, NewHistoryActivity.class);
            theIntent.putExtra("tab", position);
            theIntent.putExtra("formId", formId);
            startActivityForResult(theIntent, 14);
            // Result 1 marks a plain exit; the confirmed discard in confirmQuitForm uses 2.
            setResult(1);
            finish();
        }

    }

    /**
     * Same flow as getHistory but for the reception screen, with no tab extra.
     */
    private void getReception() {
        if (isModified && !formIsPreview) {
            confirmQuitForm(false, 0, true);
        } else {
            Intent theIntent = new Intent(FormActivity.this, NewReceptionActivity.class);
            theIntent.putExtra("formId", formId);
            startActivityForResult(theIntent, 14);
            setResult(1);
            finish();
        }

    }

    /**
     * On "yes" it discards media, opens history or reception if asked (neither when both flags are
     * false), removes the temp and form backups, leaves the Rhino context and finishes with result
     * 2; "no" just closes the dialog.
     */
    private void confirmQuitForm(final boolean toHistory, final int position, final boolean toReception) {
        // boite de dialogue qui avertit de la perte des donnees

        AlertDialog.Builder dialog = new AlertDialog.Builder(FormActivity.this);

        dialog.setMessage(R.string.form_warning_quit_Android);
        dialog.setPositiveButton(R.string.form_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // delete medias
                deleteMediasWhenCancelUpdateForm();
                if (toHistory) {
                    // go to history
                    Intent theIntent = new Intent(FormActivity.this, NewHistoryActivity.class);
                    theIntent.putExtra("tab", position);
                    theIntent.putExtra("formId", formId);
                    startActivityForResult(theIntent, 14);
                } else if (toReception) {
                    Intent theIntent = new Intent(FormActivity.this, NewReceptionActivity.class);
                    theIntent.putExtra("formId", formId);
                    startActivityForResult(theIntent, 14);
                }
                deleteTempBackup();
                deleteFormBackup(formId);
                // Leaves the Rhino context entered by initRhino before the activity finishes.
                org.mozilla.javascript.Context.exit();
                setResult(2);
                finish();

            }
        });
        dialog.setNegativeButton(R.string.form_no, null);
        dialog.show();
    }


    /**
     * Removes the fixed "tempBackup.xml" in the private "formdraft" directory; does nothing if it
     * is absent.
     */
    protected void deleteTempBackup() {
        File filesDirDraft = activityContext.getDir("formdraft", Context.MODE_PRIVATE);
        File theFile = new File(filesDirDraft, "tempBackup.xml");
        if (theFile.exists()) {
            theFile.delete();
        }
    }

    // fonction pour effacer la sauvegarde d'un formulaire
    protected void deleteFormBackup(String dataId) {
        // Every error is swallowed, so a failed delete goes unreported.
        try {
            File filesDirBackup = activityContext.getDir("formbackup", Context.MODE_PRIVATE);
            if (filesDirBackup != null) {
                // For example, dataId "42" gives "backupForm_42.xml".
                File theFile = new File(filesDirBackup, "backupForm_" + dataId + ".xml");
                if (theFile.exists()) {
                    theFile.delete();
                }
            }
        } catch (Exception eout) {

        }

    }


    //############## calculation ##############

    private void calcCalculation(int idPooled) {

        // Default entry point: cascading is on.
        calcCalculation(idPooled, true);
    }

    /**
     * idPooled is the index of the changed row, or -1 to rerun every eligible formula; arg_cascade
     * decides whether calcVisible is also triggered.
     */
    public void calcCalculation(int idPooled, boolean arg_cascade) {

        Log.w("drataro_amah", "calcCalculation triggered ! ");

        Log.w("drataro_amah", "------ perf_ calculation start --- " + idPooled + " ------ ");
        long troisTime = System.currentTimeMillis();

        // An empty idMod means no trigger row, so every formula passes the reference test.
        String idMod = "";
        if (idPooled != -1)
            idMod = listRowItem.get(idPooled).id;

        // on doit reéxécuter le calcul : soit sur tous soit calcul qui se declanche si condition declanche

        // on boucle sur les items ayant une propriété calculation et on verifie si on recalculate
        for (int i = 0; i < itemWithCalculationProp.size(); i++) {
            ItemCalculation item = itemWithCalculationProp.get(i);

            // Runs a formula only if its subform flag matches, it refers to the changed id (or all
            // are run), it is not the row that triggered this pass, it has a formula and a view,
            // and no extra parameter overrides it.
            if ((isSubform == item.subform) &&
                    (item.itemRefCalculation != null) && ((idMod == "") || item.itemRefCalculation.contains(idMod)) &&
                    (item.index != idPooled) && (item.calculation != null) && (item.theView != null) &&
                    (mapExtraParam == null || mapExtraParam.get(item.id) == null)
            ) {

                // Works on a copy in three passes: col, then sum, then plain values. The order
                // matters, because replacing "[id]" first would break the "col([id],n)" and
                // "sum([id])" tokens.
                String toCalculate = item.calculation;

                try {
                    // on remplace tous les col([id],n) par la valeur de la colonne
                    Iterator<String> itr = hashItemColumns.keySet().iterator();

                    // On ne recalcule que si dans la formule de l'element il y a un element du subform (protection cpu)
                    while (itr.hasNext()) {
                        Object cle = itr.next();

                        if (hashItemColumns.get(cle) != null && ((idMod == "") || item.itemRefCalculation.contains(idMod)) && toCalculate.contains((String) cle)) {
                            // The -1 limit keeps trailing empty values so positions stay aligned:
                            // "3|abc|" gives col 1 → 3, col 2 → "abc", col 3 → "".
                            String values[] = hashItemColumns.get(cle).split("\\|", -1);

                            RowItem rowItemSubform = null;
                            if (mapListRowItem.containsKey((String) cle)) {
                                rowItemSubform = mapListRowItem.get((String) cle);
                            } else if (SubformSingleton.getInstance().mapListRowItem.containsKey((String) cle)) {
                                rowItemSubform = SubformSingleton.getInstance().mapListRowItem.get((String) cle);

                            }


                            for (int k = 0; k < values.length; k++) {
                                String element = values[k];
                                // An empty column value becomes the JavaScript empty string
                                // literal.
                                if ((element != null) && element.isEmpty()) {
                                    // on remplace le col([cle],k) par une chaine vide
                                    toCalculate = toCalculate.replace("col([" + (String) cle + "]," + (k + 1) + ")", "\"\"");
                                } else {
                                    // Numbers written with a decimal comma get a dot so JavaScript
                                    // can parse them.
                                    boolean kmNumber = PelleFenLibrary.isNumberDrataro(element);
                                    if (kmNumber) {
                                        element = (element).replace(",", ".");
                                    }

                                    if (element != null) {

                                        // Text, or numeric text over 15 characters, goes in as a
                                        // quoted string with backslash, CR, LF and quote escaped;
                                        // shorter numbers go in bare.
                                        if (kmNumber == false || element.length() > 15) { // Limite de precision
                                            // it's a string or number after  15.111111111111111111 
                                            String escapedStrElement = element.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replaceAll("\"", "\\\\\"");
                                            toCalculate = toCalculate.replace("col([" + (String) cle + "]," + (k + 1) + ")", "\"" + escapedStrElement + "\"");
                                        } else {

                                            // on remplace le col ([cle]) par le total
                                            toCalculate = toCalculate.replace("col([" + (String) cle + "]," + (k + 1) + ")", element);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // on remplace tous les sum[[id]] par la valeur
                    itr = hashItemSum.keySet().iterator();
                    // Replaces each "sum([id])" with its stored total.
                    while (itr.hasNext()) {
                        Object value = itr.next();
                        if (toCalculate.contains((String) value)) {
                            // on remplace le idtochange sum[[cle]]. par remplace par le total
                            toCalculate = toCalculate.replace("sum([" + (String) value + "])", hashItemSum.get(value));
                        }
                    }

                    // à la premiere erreur, on arrete les remplacements et on passe a l'evaluation
                    Iterator<String> itrVal = hashItemValue.keySet().iterator();
                    // Replaces the "[id]" tokens that remain with current values. An exception
                    // anywhere stops the remaining substitutions, and the partly substituted
                    // formula is still evaluated.
                    while (itrVal.hasNext()) {
                        Object ccParent = itrVal.next();
                        if (toCalculate.contains((String) ccParent)) {
                            String toVal = hashItemValue.get(ccParent);

                            RowItem rowItem = null;
                            if (mapListRowItem.containsKey((String) ccParent)) {
                                rowItem = mapListRowItem.get((String) ccParent);
                            } else if (SubformSingleton.getInstance().mapListRowItem.containsKey((String) ccParent)) {
                                rowItem = SubformSingleton.getInstance().mapListRowItem.get((String) ccParent);

                            }

                            Log.w("drataro_amah", " currentKey " + ccParent);
                            // conversion valeur heure et si calculated_field appartient à l'item correspondant
                            if ((rowItem != null)) {

                                Log.w("drataro_amah", " currentKey not null = " + ccParent);

                                // Dates become numbers only when this formula refers to the row.
                                if (item.itemRefCalculation.contains(rowItem.id)) {

                                    // A datetime becomes hours, with seconds and milliseconds
                                    // cleared first.
                                    if (rowItem.type.equals("datetime") && (null != rowItem.valueDate)) {

                                        GregorianCalendar gDateTemp = (GregorianCalendar) rowItem.valueDate.clone();

                                        gDateTemp.set(GregorianCalendar.MILLISECOND, 0);
                                        gDateTemp.set(GregorianCalendar.SECOND, 0);

                                        double range = 0;
                                        // Time subtype counts hours since midnight, e.g. 14:30 →
                                        // 52200000 ms → 14.5; other dates count hours since the
                                        // epoch.
                                        if (rowItem.subtype.equals("time")) {
                                            // ici on calcule la différence avec le meme jour à minuit pour ne garder que l'heure
                                            GregorianCalendar gDateTempWithTimeZero = (GregorianCalendar) gDateTemp.clone();
                                            gDateTempWithTimeZero.set(GregorianCalendar.HOUR_OF_DAY, 0);
                                            gDateTempWithTimeZero.set(GregorianCalendar.MINUTE, 0);
                                            long delta = gDateTemp.getTimeInMillis() - gDateTempWithTimeZero.getTimeInMillis();
                                            range = ((double) delta / 1000.0 / 3600.0);
                                        } else {
                                            range = ((double) gDateTemp.getTimeInMillis() / 1000.0 / 3600.0);
                                        }
                                        // Formats in the default locale, so a comma may appear
                                        // ("14,50"); the comma-to-dot step below turns it into
                                        // "14.50".
                                        toVal = String.format("%.2f", range);
                                    }
                                }
                            }

                            boolean kmNumber = PelleFenLibrary.isNumberDrataro(toVal);
                            // An empty non-numeric value becomes 0, except for barcode and tagnfc
                            // rows, which stay as empty strings; checkbox "false"/"true" become
                            // 0/1.
                            if (toVal.equals("") && !kmNumber) {
                                if ((rowItem != null) && !rowItem.type.equals("barcode") && !rowItem.type.equals("tagnfc")) {
                                    toVal = "0";
                                    kmNumber = true;
                                }
                            } else if ((rowItem != null) && rowItem.type.equals("checkbox") && toVal.equals("false")) {
                                toVal = "0";
                                kmNumber = true;
                            } else if ((rowItem != null) && rowItem.type.equals("checkbox") && toVal.equals("true")) {
                                toVal = "1";
                                kmNumber = true;
                            }
                            try {
                                toVal = (toVal).replace(",", ".");
                            } catch (Exception e) {
                                Log.e("DRATARO DEBUG 2", " " + e.getMessage());
                            }

                            // Numbers are wrapped in parentheses so signs combine correctly:
                            // "10-[a]" with a = -3 gives "10-(-3)" and not the invalid "10--3".
                            if (kmNumber) {
                                toCalculate = toCalculate.replace("[" + (String) ccParent + "]", "(" + toVal + ")");
                            } else {
                                // it's a string
                                String escapedStri = toVal.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replaceAll("\"", "\\\\\"");
                                toCalculate = toCalculate.replace("[" + (String) ccParent + "]", "\"" + escapedStri + "\"");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Substitution errors are only logged.
                    Log.e("DRATARO DEBUG 3", " " + e.getMessage());
                }

                // Stays empty if evaluation throws.
                String result = "";
                try {

                    Log.e("DRATARO DEBUG 64", toCalculate + " ****** ");
                    result = runJavaScript(toCalculate);
                    Log.e("DRATARO DEBUG 65", result + " ****** ");


                    // "undefined" becomes empty and every "NaN" is removed, so a result of "NaN"
                    // shows nothing.
                    if (result.equals("undefined"))
                        result = "";
                    if (result.contains("NaN")) {
                        result = (result).replace("NaN", "");
                    }

                    Log.e("DRATARO DEBUG AMAH", result + " ****** ");


                } catch (Exception e) {

                    Log.e("DRATARO DEBUG 4", e.getMessage() + " " + idMod + " " + toCalculate + " " + result);
                    Log.e("DRATARO DEBUG 44", toCalculate + " ****** ");


                }


                Log.e("DRATARO JD result", idMod + " " + toCalculate + " " + result);

                try {
                    // on verifie si pas d'erreur dans la formule
                    boolean kmNumber = PelleFenLibrary.isNumberDrataro(result);
                    if (kmNumber) {
                        Double resultDouble = Double.parseDouble(result);

                        // application decimal
                        if (!item.decimals.isEmpty()) {
                            // decimals is used as the precision in the format; Locale.ENGLISH
                            // keeps a dot, e.g. "2" with 3.14159 gives "3.14".
                            result = String.format(Locale.ENGLISH, "%." + item.decimals + "f", resultDouble);
                        }

                        // An hour result is converted to rounded minutes (1.5 → 90) and then
                        // formatted by DrataroLibrary.transformHour.
                        if (item.result_type.equals("hour")) {
                            // le resultat en heures est converti en minutes
                            int minutes = (int) ((Math.round(resultDouble * 60.0)));
                            result = DrataroLibrary.transformHour(minutes);
                        }

                        // Drops ".0" from results that DrataroLibrary.isInteger accepts, e.g. "12.0"
                        // → "12".
                        if (DrataroLibrary.isInteger(result) && result.endsWith(".0")) {
                            result = result.replace(".0", "");
                        }
                    }

                } catch (Exception e) {
                    Log.e("DRATARO DEBUG 5", " " + e.getMessage());
                }

                ((TextView) item.theView).setText(result);

                // Read-only (disabled) result views get links, phone numbers and addresses made
                // clickable.
                if (!((TextView) item.theView).isEnabled()) {
                    Linkify.addLinks((TextView) item.theView, Linkify.ALL);
                }

                // Stores the result in the row and in hashItemValue so later formulas in this pass
                // and nested passes see it.
                listRowItem.get(item.index).value = result;
                hashItemValue.put(listRowItem.get(item.index).id, result);
                // dans le cas ou on a une modif dans le calcul on recalcule itemLaunchVisible et itemLaunchCalculation
                if (arg_cascade && itemLaunchVisible.contains(listRowItem.get(item.index).id)) {
                    // Reruns visibility rules that depend on this result.
                    calcVisible(item.index);
                }
                // on test si idTochange appartient à itemLaunchCalculation
                if (itemLaunchCalculation.contains(item.id)) {
                    // Recurses with this item as the trigger; because index != idPooled is tested,
                    // it skips itself in that pass.
                    calcCalculation(item.index, arg_cascade);
                }
            }
        }

        Log.w("kize_amah", "perf_ " + idPooled + " duration  = " + (System.currentTimeMillis() - troisTime));

    }


    //##################JAVASCRIPT#############

    public void initRhino() {
        // Enters a Rhino context bound to the current thread; calculations must run on that same
        // thread.
        rhino = org.mozilla.javascript.Context.enter();
        // Level -1 selects interpreted mode, so no JVM bytecode is generated, which Android cannot
        // load.
        rhino.setOptimizationLevel(-1);
        // Creates the standard JavaScript globals used as the shared scope.
        scopeRhino = rhino.initStandardObjects();
    }


    public String runJavaScript(String source) {
        String functionName = "drataroCalculation";
        // Wraps the formula in a function, e.g. "1+2" becomes function
        // drataroCalculation(){result=1+2;return result+"";}drataroCalculation(); so the value comes
        // back as text.
        String toEval = "function " + functionName + "(){" + "result" + "=" + source + ";return result+\"\";}" + functionName + "();";

        Object result = rhino.evaluateString(scopeRhino, toEval, "ScriptAPI", 0, null);

        Log.e("DRATARO JD rhino", result.toString());

        // Tries a Double cast first, then a String cast, and returns empty text if neither fits.
        try {
            return String.valueOf((Double) result);
        } catch (Exception e) {
            try {
                return (String) result;
            } catch (Exception e2) {
                return "";
            }
        }
    }

    /*
     * Decides which form rows are shown from visibility rules checked against current field values,
     * opens and closes sections, loads one subform line for editing or copying, and frees state when
     * the activity ends. calcVisible walks itemWithVisibleProp and finds each rule's field first in
     * mapListRowItem, then in the subform singleton. It asks itemIsHidden for the result, then writes
     * listRowItem.hidden, the section menu flag and the visibility of the view tagged "layout"+index.
     * calcVisibleSection toggles the same views and the userNavigationOpenClosedState flags, and it
     * keeps rows that a rule hid out of sight. onDestroy nulls the lists, so any of these methods run
     * after it would hit null fields.
     */


	/**
	 * Rules whose target index equals prop are skipped; displaySubformRow passes -1, so every rule
	 * with a row index is evaluated.
	 */
	private void calcVisible(int prop){
        Log.w("DRATARO:FormActivity", " start calcVisible  " + prop);
        // Section hidden flags may change below, so the options menu is rebuilt.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            invalidateOptionsMenu();
        RowItem currentRow;
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.displayXml);
        Log.w("DRATARO:FormActivity", " itemWithVisibleProp.size() " + itemWithVisibleProp.size());
		// kept across iterations: a formula that fails to evaluate keeps the previous result
		boolean isHidden = false;
		for(int i = 0; i < itemWithVisibleProp.size(); i++){
			ItemVisible currentVisible = itemWithVisibleProp.get(i);
            Log.w("DRATARO:FormActivity", " currentVisible.index  " + currentVisible.index);

			if(currentVisible.index != prop){

				String[] visible = null;
                Log.w("DRATARO:FormActivity", " currentVisible.json  " + currentVisible.json);
                if (currentVisible.json){
                    String formulaJSON = currentVisible.visible;
                    // Each $$...$$ placeholder is checked on its own and replaced by 1 (shown) or
                    // 0 (hidden); with two placeholders where only the first holds, a formula such
                    // as "$$p$$ && $$q$$" becomes "1 && 0".
                    Pattern regex = Pattern.compile("\\$\\$(.+?)\\$\\$");
                    Matcher matcher = regex.matcher(currentVisible.visible);

                    Log.w("DRATARO:FormActivity", " formulaJSON  ->  " + formulaJSON);
                    while (matcher.find()) {
                        String fieldOfJson = matcher.group(1);
                        visible = DrataroLibrary.getVisibleArray(fieldOfJson);
                        currentRow = null;
                        if(mapListRowItem.containsKey(visible[0])){
                            currentRow = 	mapListRowItem.get(visible[0]);
                        } else {
                            if(SubformSingleton.getInstance().mapListRowItem.containsKey(visible[0])){
                                currentRow = SubformSingleton.getInstance().mapListRowItem.get(visible[0]);
                            }
                        }
                        if(currentRow != null){
                            isHidden = itemIsHidden(visible, currentRow.multiple, currentRow.type);
                        } else {
                            // Fields with no row whose id starts with "_user_ref" are checked with
                            // that type; the length check keeps substring(0, 9) from throwing on
                            // shorter ids.
                            if(visible[0].length() >= 9 && visible[0].substring(0, 9).equals("_user_ref")){
                                isHidden = itemIsHidden(visible, false, "_user_ref");
                            } else {
                                isHidden = itemIsHidden(visible, false, "");
                            }
                        }
                        Log.w("DRATARO:FormActivity", " isHidden  ->  " + isHidden);
                        String visibleValue = "1";
                        if (isHidden)
                            visibleValue = "0";
                        // replace swaps every occurrence, so a placeholder repeated in the formula
                        // gets the same 0 or 1.
                        formulaJSON = formulaJSON.replace("$$" + fieldOfJson + "$$",  visibleValue);
                    }
                    Evaluator evaluator = new Evaluator();
                    try {
                      // A result of 1 means shown and any other number hidden; on an
                      // EvaluationException the value from the last placeholder stays.
                      int isVisible = (int)Double.parseDouble(evaluator.evaluate(formulaJSON, false, false));
                      if (isVisible == 1){
                          isHidden = false;
                      } else{
                          isHidden = true;
                      }
                    }
                    catch (EvaluationException e) {
                        e.printStackTrace();
                    }
                } else{
                    visible = DrataroLibrary.getVisibleArray(currentVisible.visible);
                    currentRow = null;
                    if(mapListRowItem.containsKey(visible[0])){
                        currentRow = 	mapListRowItem.get(visible[0]);
                    } else {
                        if(SubformSingleton.getInstance().mapListRowItem.containsKey(visible[0])){
                            currentRow = 	SubformSingleton.getInstance().mapListRowItem.get(visible[0]);
                        }
                    }
                    if(currentRow != null){
                        isHidden = itemIsHidden(visible, currentRow.multiple, currentRow.type);
                    } else {
                        isHidden = itemIsHidden(visible, false, "");
                    }
                }

                // Non-formula rules act only when split into field, operator and operand.
                if((visible != null && visible.length == 3) || currentVisible.json){
					if(currentVisible.subformPosition == -1){
						// Acts only when the state changes or was never set; subform rows always
						// pass so their table is redrawn.
						if((listRowItem.get(currentVisible.index).hidden == null 
								|| listRowItem.get(currentVisible.index).type.equals("subform") 
								|| isHidden != listRowItem.get(currentVisible.index).hidden)){
							// case of section
							if(listRowItem.get(currentVisible.index).type.equals("section"))
								itemSummaryMenu.get(currentVisible.sectionIndex).hidden = isHidden;
							
							// Stores the height before the row may be hidden, and only the first
							// time.
							if((listRowHeight.get(currentVisible.index) == 0) && mainLayout.findViewWithTag("layout" + currentVisible.index) != null)
							{
								int height  = mainLayout.findViewWithTag("layout" + currentVisible.index).getLayoutParams().height;
								listRowHeight.set(currentVisible.index, height);
							}

							listRowItem.get(currentVisible.index).hidden = isHidden;

							// A subform becoming visible gets its lines rendered again into its
							// table.
							if(!isHidden && listRowItem.get(currentVisible.index).type.equals("subform")){
								TableLayout tl = (TableLayout) mainLayout.findViewWithTag("valueTl" + String.valueOf(currentVisible.index));
								displaySubformValue(currentVisible.index, tl);
							}

							if(mainLayout.findViewWithTag("layout" + currentVisible.index) != null)
							{
								RowItem currentRowItem = listRowItem.get(currentVisible.index);	
								if(isHidden)
								{
									mainLayout.findViewWithTag("layout" + currentVisible.index).setVisibility(View.GONE);
								}
								else
								{
									// A non-section row that the user closed through its section
									// stays gone even when the rule shows it.
									if(!currentRowItem.type.equals("section") && currentRowItem.userNavigationOpenClosedState)
									{
										mainLayout.findViewWithTag("layout" + currentVisible.index).setVisibility(View.GONE);
									}
									else
									{
										if(currentRowItem.type.equals("section")){
											mainLayout.findViewWithTag("layout" + currentVisible.index).setVisibility(View.VISIBLE);
											// A section shown again goes back to its configured
											// open or closed start state.
											currentRowItem.userNavigationOpenClosedState = currentRowItem.sectionClosedOnOpen;
										}
										else{
											mainLayout.findViewWithTag("layout" + currentVisible.index).setVisibility(View.VISIBLE);
											currentRowItem.userNavigationOpenClosedState = false;
										}
									}
								}
								listRowItem.set(currentVisible.index, currentRowItem);	
							}
						}	
					}
					else{

						// Rule on a subform column: the stored lines are wrapped in a root element
						// so XPath can select each line's column nodes.
						try {
							final Document doc = DrataroLibrary.getDocumentXml("<dummy>" + listRowItem.get(currentVisible.subformPosition).value + "</dummy>");
							NodeList lineList = DrataroLibrary.getNodeList(doc, "/dummy/line/" + currentVisible.id );
							int size = lineList.getLength();
							if(size > 0)
							{
								for(int j = 0; j < size; j++){
									Element e = (Element) lineList.item(j);
								}

								// When any node matched, the value is written back as the
								// serialized text from the first <line> up to the closing root
								// tag; on no match or an exception the value stays as it was.
								String value  = DrataroLibrary.getStringFromDocument(doc);
								int pos = value.indexOf("<line>");
								int posl = value.lastIndexOf("</dummy>");
								listRowItem.get(currentVisible.subformPosition).value = value.substring(pos, posl).trim();
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}


	/**
	 * position -1 walks every row, otherwise only the given section and the rows that follow it up
	 * to the next section; in the flags, userNavigationOpenClosedState true means closed.
	 */
	private void calcVisibleSection(int position, boolean toOpen){
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.displayXml);

		if(position == -1)
		{
			// Carries the state of the most recent section to the rows after it; rows before any
			// section see false and are shown.
			boolean opened = false;
			for (int j = 0; listRowItem != null && j < listRowItem.size(); j++) {
				if(listRowItem.get(j).type.equals("section") )
				{
					if(listRowItem.get(j) != null) opened = listRowItem.get(j).userNavigationOpenClosedState;				


					// A closed section asked to open gets the minus text, and its rows are shown.
					if(!listRowItem.get(j).userNavigationOpenClosedState && toOpen)
					{
						((TextView)mainLayout.findViewWithTag("plus" + j)).setText(getString(resIdMinus));
						opened = false;
					}
					else if(listRowItem.get(j).userNavigationOpenClosedState && listRowItem.get(j).sectionHasPlusMinus)
					{
						((TextView)mainLayout.findViewWithTag("plus" + j)).setText(getString(resIdPlus));
						opened = true;
					}
				}

				// Rows under a closed section are hidden and flagged closed; otherwise they are
				// shown unless a rule hid them.
				if(!listRowItem.get(j).type.equals("section") ){
					if(opened)
					{
						mainLayout.findViewWithTag("layout" + j).setVisibility(View.GONE);
						listRowItem.get(j).userNavigationOpenClosedState = true;
					}
					else if(listRowItem.get(j).hidden == null ||  !listRowItem.get(j).hidden)
					{
						if(mainLayout.findViewWithTag("layout" + j) != null){
							mainLayout.findViewWithTag("layout" + j).setVisibility(View.VISIBLE);
							listRowItem.get(j).userNavigationOpenClosedState = false;
						}
					}
				}
			}
		}
		else
		{
			// The header text and the section's own flag change first, then its rows follow.
			if(toOpen)
			{
				((TextView)mainLayout.findViewWithTag("plus" + position)).setText(getString(resIdMinus));
				if(listRowItem.get(position) != null) listRowItem.get(position).userNavigationOpenClosedState = false;			
			}
			else
			{
				((TextView)mainLayout.findViewWithTag("plus" + position)).setText(getString(resIdPlus));
				if(listRowItem.get(position) != null) listRowItem.get(position).userNavigationOpenClosedState = true;	
			}

			// Stops at the next section; opening still leaves rule-hidden rows gone but clears
			// their closed flag.
			for (int j = position + 1; listRowItem != null && j < listRowItem.size() && !listRowItem.get(j).type.equals("section"); j++) {
				if(toOpen)
				{
					if(listRowItem.get(j).hidden == null ||  !listRowItem.get(j).hidden)
						mainLayout.findViewWithTag("layout" + j).setVisibility(View.VISIBLE);
					if(listRowItem.get(j) != null) listRowItem.get(j).userNavigationOpenClosedState = false;			
				}
				else
				{
					mainLayout.findViewWithTag("layout" + j).setVisibility(View.GONE);
					if(listRowItem.get(j) != null) listRowItem.get(j).userNavigationOpenClosedState = true;	
				}
			}
		}
	}

	/**
	 * Returns true to hide; visible holds the field id, the operator and the operand, and the log
	 * line reads all three, so fewer entries throw.
	 */
	private boolean itemIsHidden(String[] visible, boolean isMultiple, String type){
		boolean isHidden = false;
		String ItemValue = hashItemValue.get(visible[0]);

		Log.e("DRATARO XY formula", "itemIsHidden visble[] = " + visible[0]+ " " + visible[1]+ " " + visible[2] );

		// Checkbox values become 1 or 0 and signatures become 1 when non-empty, so rules compare
		// them as numbers.
		if(ItemValue != null && type.equals("checkbox") && ItemValue.toLowerCase(locale).equals("true"))
			ItemValue = "1";
		else if(ItemValue != null && type.equals("checkbox") && ItemValue.toLowerCase(locale).equals("false"))
			ItemValue = "0";
		else if(ItemValue != null && type.equals("signature")){
			ItemValue = ItemValue.length() > 0 ? "1" : "0";			
		}
		if(ItemValue != null){
			// Item values are split on ";" and multiple-choice operands on ","; the -1 limit keeps
			// empty trailing parts, so counts match item by item.
			String[] multipleItemValue = ItemValue.split(";", -1);	
			String[] multipleValue;
			if(!isMultiple)
			{
				String[] singleValue = {visible[2]};
				multipleValue = Arrays.copyOf(singleValue, 1);	
			}
			else
				multipleValue = visible[2].split(",", -1);	
			if(visible[1].equals("==") || visible[1].equals("!=") ){
				boolean bDiff = !visible[1].equals("==");
				
				// With a different count, == hides and != shows; with equal counts each operand
				// absent from the values flips the result, e.g. value "a;b", rule == "a,c": one
				// miss, false to true, hidden.
				if(multipleItemValue.length != multipleValue.length) {
					 if(!bDiff)
						 isHidden = true;
				} else {
					// each rule value missing from the item's values flips the result
					for(int i = 0; i < multipleValue.length; i++){
						if(!DrataroLibrary.inArray(multipleItemValue,  multipleValue[i])){
							if(!bDiff)
								bDiff = true;
							else
								bDiff = false;
						}
					}
					isHidden = bDiff;
				}
			}
			else if(visible[1].equals("<")){
				// An empty value counts as 0, so "<" with operand 10 keeps an empty field shown; a
				// non-numeric side leaves it shown.
				String rawString = (ItemValue.length() == 0) ? "0" : ItemValue;
				try {
					if(Double.parseDouble(rawString) >= Double.parseDouble(visible[2]))
						isHidden = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			else if(visible[1].equals("<=")){
				String rawString = (ItemValue.length() == 0) ? "0" : ItemValue;
				try {
					if(Double.parseDouble(rawString) > Double.parseDouble(visible[2]))
						isHidden = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(visible[1].equals(">")){
				String rawString = (ItemValue.length() == 0) ? "0" : ItemValue;
				try {
					if(Double.parseDouble(rawString) <= Double.parseDouble(visible[2]))
						isHidden = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(visible[1].equals(">=")){
				String rawString = (ItemValue.length() == 0) ? "0" : ItemValue;
				try {
					if(Double.parseDouble(rawString) < Double.parseDouble(visible[2]))
						isHidden = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(visible[1].equals("IN") || visible[1].equals("NOT IN")){
				// IN shows the row as soon as one operand is among the values and hides it
				// otherwise; NOT IN is the reverse, e.g. IN "a,b" against "b;c" returns false.
				boolean bDiff = visible[1].equals("IN");
				String[] valueInArray = (visible[2]).split(",", -1);
				for(int i = 0; i < valueInArray.length; i++)
				{
					if(DrataroLibrary.inArray(multipleItemValue,  valueInArray[i]))
						return !bDiff;
				}
				return bDiff;
			}
			else if(visible[1].equals("BETWEEN") || visible[1].equals("NOT BETWEEN")){
				// Bounds are split on ";" and are inclusive: BETWEEN "1;10" shows value 10; a
				// non-numeric value or missing bound hides BETWEEN rows and shows NOT BETWEEN
				// rows.
				boolean bDiff = visible[1].equals("BETWEEN");
				isHidden = bDiff;
				String[] valueBetweenArray = visible[2].split(";", -1);
				try
				{
					Double numRawString = Double.valueOf(ItemValue);
					Double numBetweenArrayA = Double.valueOf(valueBetweenArray[0]);
					Double numBetweenArrayB = Double.valueOf(valueBetweenArray[1]);
					Log.e("DRATARO XY", numRawString + " " + numBetweenArrayA + " " + numBetweenArrayB);
					if(numRawString >= numBetweenArrayA && numRawString <= numBetweenArrayB)
						isHidden = !bDiff;
				}
				catch(Exception e)
				{
					Log.e("DRATARO XY", "catch double");
				}
			}
			else if(visible[1].equals("LIKE") || visible[1].equals("NOT LIKE")){
				// Case-insensitive substring test: LIKE shows when the operand occurs in the
				// value, NOT LIKE hides then.
				boolean bDiff = visible[1].equals("LIKE");
				try{
					if(ItemValue.toLowerCase().indexOf(visible[2].toLowerCase()) > -1)
						return !bDiff; 
				}
				catch(Exception e){
					Log.e("DRATARO XY", "catch string");
				}
				return bDiff;
			}

		}

		// Unknown operators leave the row shown.
		return isHidden ;
	}

	/**
	 * Stops scheduled tasks, detaches background drawables and drops every reference the activity
	 * holds.
	 */
	@Override
	protected void onDestroy() {	
		super.onDestroy();

        if(scheduleTaskExecutor != null){
            scheduleTaskExecutor.shutdownNow();
        }

		unbindDrawables(FormActivity.this.findViewById(R.id.mainLayout));

		listRowHeight = null;
		listRowItem = null;
		listRowItemSubform = null;
		listRowItemSubformTmp = null;
		subformValue = null;
		media = null;
		mediaToDelete = null;
		mediaBeforeUpdate = null;
		itemLaunchVisible = null;
		itemWithVisibleProp = null;
		hashItemValue = null;
		pathImage = null;
		uriImage = null;

        itemsKey = null;
        usersId = null;
        sp = null;
        customerId = null;
        userId = null;
        formId = null;
        formDataId = null;

        usersList = null;
        fileNameData = null;
        answerTime = null;
        usersFormList = null;
        usersName2 = null;
        formsName = null;
        formsId = null;
        locale = null;

        System.gc();
	}	

	/**
	 * Walks the whole view tree and clears each background's callback, so drawables keep no
	 * reference back to their views.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
			}

		}
	}


	/**
	 * Loads the selected subform line into the views through initWithXml on "//line", then
	 * recomputes all visibility.
	 */
	public void displaySubformRow(){
		clickOnLineSubform = false;
		Button okSubformButton = (Button)findViewById(R.id.ok);
		Button addLineSubformButton = (Button)findViewById(R.id.addLine);
		Button updateSubformButton = (Button)findViewById(R.id.update);
		Button cancelSubformButton = (Button)findViewById(R.id.cancel);
		
		dontChangeUpdateTime = true;
		if(subformValue != null && subformRowPosition >= 0){
			if(initWithXml(PelleFenLibrary.getVTDNavFromString(subformValue.get(subformRowPosition)), false, -1, "//line", clickOnLineSubformForCopy))
			{
				calcVisible(-1);

				// Copy mode offers add-line, edit mode offers update; in preview, update and
				// cancel are left as they were.
				if(clickOnLineSubformForCopy){
					okSubformButton.setVisibility(View.INVISIBLE);
					addLineSubformButton.setVisibility(View.VISIBLE);
					if(!formIsPreview){
						updateSubformButton.setVisibility(View.INVISIBLE);
						cancelSubformButton.setVisibility(View.VISIBLE);
					}
				}
				else{
					okSubformButton.setVisibility(View.INVISIBLE);
					addLineSubformButton.setVisibility(View.INVISIBLE);
					if(!formIsPreview){
						updateSubformButton.setVisibility(View.VISIBLE);
						cancelSubformButton.setVisibility(View.VISIBLE);
					}
				}
				if(clickOnLineSubformForCopy)
					positionRowUpdated = -1;
				else
					positionRowUpdated = subformRowPosition;
			}
			else{
				// If the line fails to load, or there is no line to show, the views are reset
				// through reinit(true).
				reinit(true);
			}
		}else{
			reinit(true);
		}
		// A read-only subform in a modified form overrides the choice above and shows only ok.
		if(formIsInModification && subFormreadOnlyForModification){

			okSubformButton.setVisibility(View.VISIBLE);
			addLineSubformButton.setVisibility(View.INVISIBLE);
			updateSubformButton.setVisibility(View.INVISIBLE);
			cancelSubformButton.setVisibility(View.INVISIBLE);
		}
		// Records the signature count at load time; the copy flag is reset so the next line click
		// defaults to editing.
		prevNbSignatures = nbSignatures;
		dontChangeUpdateTime = false;
		clickOnLineSubformForCopy = false;
	}
	
	/**
	 * Does nothing when editing goes on after a draft; otherwise the media found by verifForm join
	 * mediaToDelete.
	 */
	private void deleteMediasWhenCancelUpdateForm(){
		if(continueEditingFormAfterDraft)
			return;
		Verification verif = verifForm("form", listRowItem, false, false, false, false);
		mediaToDelete.addAll(verif.media);
		// The flag passed to deleteMedia is true outside search, in preview, or when the data
		// already sits in the formok or formattente directory.
		boolean isDraftFromExport = !isSearch 
								|| formIsPreview 
								|| PelleFenLibrary.dataIsInDirectory(formDataId, formId, customerId, "formok", this) 
								|| PelleFenLibrary.dataIsInDirectory(formDataId, formId, customerId, "formattente", this);
		deleteMedia(isDraftFromExport);
	}

    /*
     * Builds and updates the rows of a dynamic form screen. Each row is a RowItem in listRowItem,
     * indexed by its position, and hashItemValue maps each item id to the string value stored for it.
     * The builders create a RelativeLayout per row and tag its child views with the position
     * ("tv"+pos, "2iv"+pos, "nbPhoto"+pos and so on), so that later updates can find them with
     * findViewWithTag. Their click listeners read the position back from the clicked view's tag, pack
     * the row's data into a Bundle and open the editor activity for that row type. updateDatetimeItem
     * writes a picked date or time back into the row, its view and hashItemValue, then re-runs the
     * required-field check and the calculations.
     */

	//update datetime / date / time
	private void updateDatetimeItem(int position, int year, int month, int day, int hour, int minute, boolean del) {
		// Either clears the row (del true) or rebuilds its Calendar from the picked fields; the
		// display text and the stored text come from different formatters. The row's TextView is
		// found by the tag "tv"+position, so the row must have been built with that tag.
		LinearLayout linearLayoutInflater = (LinearLayout) findViewById(R.id.displayXml);

		// Picks the formats: "datetime" and "date" have their own branches, and any other subtype,
		// "time" included, falls to the time formats.
		String typeDatetime = listRowItem.get(position).subtype;

		//get the textView to display the date
		TextView textViewDatetime = (TextView) linearLayoutInflater.findViewWithTag("tv" + String.valueOf(position));

		SimpleDateFormat temp = null;

		// Clearing empties the text, RowItem.value, valueDate and the hashItemValue entry, so all
		// four agree on "no value".
		if (del) {
			textViewDatetime.setText("");
			listRowItem.get(position).value = "";
			listRowItem.get(position).valueDate = null;
			hashItemValue.put(listRowItem.get(position).id, "");
		} else {
			// month is zero-based as Calendar expects, and the time starts at midnight; for a
			// "time" row the date part still comes from year, month and day.
			listRowItem.get(position).valueDate = new GregorianCalendar(year, month, day);

			// A "date" row ignores hour and minute and keeps midnight. For a "time" row with hour
			// 9 and minute 5, the stored value becomes "09:05".
			if (typeDatetime.equals("datetime") || typeDatetime.equals("time")) {
				listRowItem.get(position).valueDate.set(Calendar.HOUR_OF_DAY, hour);
				listRowItem.get(position).valueDate.set(Calendar.MINUTE, minute);
			}

			if (typeDatetime.equals("datetime")) {
				// temp holds a clone of the matching fixed-pattern format. The TextView gets the
				// locale format and the value gets the fixed one, e.g. a "date" row stores
				// "dd/MM/yyyy" text whatever the display shows.
				temp = (SimpleDateFormat) dateTimeFormatDD.clone();
				textViewDatetime.setText(displayDateTimeFormat.format(listRowItem.get(position).valueDate.getTime()));
			} else if (typeDatetime.equals("date")) {
				temp = (SimpleDateFormat) dateFormatDD.clone();
				textViewDatetime.setText(displayDateFormat.format(listRowItem.get(position).valueDate.getTime()));
			} else {
				temp = (SimpleDateFormat) timeFormatHH.clone();
				textViewDatetime.setText(displayTimeFormat.format(listRowItem.get(position).valueDate.getTime()));
			}

			// The same formatted string goes to the row and to hashItemValue, so both readers see
			// the same value.
			listRowItem.get(position).value = temp.format(listRowItem.get(position).valueDate.getTime());
			hashItemValue.put(listRowItem.get(position).id, temp.format(listRowItem.get(position).valueDate.getTime()));
		}

		// Runs in both branches, after the new value (or the cleared one) is in place.
		checkIfRequiredItemIsFilled(position, (LinearLayout) findViewById(R.id.displayXml));
		calcCalculation(position);
	}

    //photo/paint multiple
    private RelativeLayout initItemPhotoMultiplePaintMultiple(final RowItem itemTemp, final int pos, String json, final Class activity, final int requestCode) {

        // Builds the row for multi-photo and multi-drawing items. The child views get ids 1 to 4,
        // and the RIGHT_OF/LEFT_OF rules below refer to those ids, so the ids and the rules must
        // change together.
        RelativeLayout item = initLayoutItem(itemTemp, pos);

        RelativeLayout relative = (RelativeLayout)item.findViewWithTag("relative" + itemTemp.id);

        RelativeLayout iconContainer = (RelativeLayout)item.findViewWithTag("iconContainer" + itemTemp.id);
        // The numbers 1 and 2 passed here are the ids that the LEFT_OF 1 and RIGHT_OF 2 rules
        // below point at.
        ImageView icon = constructRightImage(1, true, json, itemTemp.id);
        iconContainer.addView(icon);

        relative.addView(constructItemImageValueMultiple(2, pos, json));

        // In the "old"/"vintage" themes the row shows a count text between the value image (id 2)
        // and the icon (id 1) instead of thumbnails.
        if(theme.equals("old") || theme.equals("vintage")) {

            int marginVal = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.LEFT_OF, 1);
            params.addRule(RelativeLayout.RIGHT_OF, 2);
            params.setMargins(marginVal, marginVal, marginVal, marginVal);

            TextView textView = new TextView(activityContext);
            textView.setLayoutParams(params);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);

            // Only "photo" and "paint" rows get initial text; for any other type the count text
            // starts empty.
            if (listRowItem.get(pos).type.equals("photo"))
                textView.setText("0 " + getText(R.string.form_photo_singular).toString());
            else if (listRowItem.get(pos).type.equals("paint"))
                textView.setText("0 " + getText(R.string.form_drawing_singular).toString());

            // Tagged "tv"+pos, the same tag pattern updateDatetimeItem uses to find a row's text
            // view.
            textView.setTag("tv" + String.valueOf(pos));
            relative.addView(textView);

        } else {

            // Thumbnail layout: one or two fixed-size images right of the value image, then a
            // count text. previousId tracks the last image so the text can sit after it.
            int imgSize = PelleFenLibrary.getDimInInt(activityContext, R.dimen.itemImgSize);
            int marginVal = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);

            int previousId = 4;

            RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(imgSize, imgSize);
            photoParams.addRule(RelativeLayout.RIGHT_OF, 2);
            photoParams.addRule(RelativeLayout.CENTER_VERTICAL);
            photoParams.setMargins(marginVal, 0, 0, 0);

            ImageView photo1 = new ImageView(activityContext);
            photo1.setLayoutParams(photoParams);
            // Id 3 is the anchor for the second thumbnail and, when that is absent, for the count
            // text.
            photo1.setId(3);
            photo1.setTag("2iv" + String.valueOf(pos));
            photo1.setImageResource(getImageResourceWhenNoPhoto());//set "neutral" photo
            relative.addView(photo1);

            // Each view needs its own LayoutParams, so a new object is made for the second
            // thumbnail, placed right of id 3.
            photoParams = new RelativeLayout.LayoutParams(imgSize, imgSize);
            photoParams.addRule(RelativeLayout.RIGHT_OF, 3);
            photoParams.addRule(RelativeLayout.CENTER_VERTICAL);
            photoParams.setMargins(marginVal, 0, 0, 0);

            // With nbPicturesToDisplay 2, only photo1 exists and the count text goes right of id
            // 3; with 3 or more it goes right of photo2 (id 4).
            if (nbPicturesToDisplay >= 3) {
                ImageView photo2 = new ImageView(activityContext);
                photo2.setLayoutParams(photoParams);
                photo2.setImageResource(getImageResourceWhenNoPhoto());//set "neutral" photo
                photo2.setTag("3iv" + String.valueOf(pos));
                photo2.setId(4);
                relative.addView(photo2);
                previousId = 4;
            } else {
                previousId = 3;
            }

            RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsTextView.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsTextView.addRule(RelativeLayout.RIGHT_OF, previousId);
            paramsTextView.setMargins(marginVal, 0, 0, 0);

            TextView textView = new TextView(activityContext);
            textView.setLayoutParams(paramsTextView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            textView.setText("");
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // "nbPhoto"+pos lets the count be updated later without keeping a reference to this
            // view.
            textView.setTag("nbPhoto" + String.valueOf(pos));

            relative.addView(textView);
        }

        //when the user clicks on the item, we open the activity of the item
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position comes from the clicked view's tag rather than from the captured
                // pos: everything after the first six characters is parsed as a decimal index. If
                // the tag is shorter than six characters or the rest is not a number, this throws
                // before the try block.
                String strTag = (String) view.getTag();
                strTag = strTag.substring(6);
                Integer pos = Integer.valueOf(strTag);

                // Preview bypasses canUpdateItem, so a row that cannot be edited can still be
                // opened for viewing in preview.
                if (canUpdateItem(false, listRowItem.get(pos).read_only_for_modification)|| formIsPreview) {

                    removeFocusFromEditText(view);

                    try {

                        Bundle bundle = new Bundle();

                        String dataValue = listRowItem.get(pos).value;

                        // Extras that depend on the type; only photo rows carry the geolocation,
                        // size and gallery settings.
                        if (listRowItem.get(pos).type.equals("photo")) {
                            bundle.putString("formId", formId);
                            bundle.putString("updateTime", listRowItem.get(pos).updateTime);
                            bundle.putString("latitude", listRowItem.get(pos).latitude);
                            bundle.putString("longitude", listRowItem.get(pos).longitude);
                            bundle.putInt("max_dim", listRowItem.get(pos).max_dim_for_photo);
                            bundle.putBoolean("get_geolocation_special_fields", listRowItem.get(pos).get_geolocation_special_fields);
                            bundle.putBoolean("dont_save_in_gallery", listRowItem.get(pos).dont_save_in_gallery);
                        }

                        if(listRowItem.get(pos).type.equals("paint")) {
                            bundle.putString("formId", formId);
                            bundle.putString("default", listRowItem.get(pos).defaut);
                        }

                        if(listRowItem.get(pos).type.equals("attached")) {
                            bundle.putString("formId", formId);
                            bundle.putString("originalName", listRowItem.get(pos).original_name);
                        }

                        if(listRowItem.get(pos).type.equals("schema")) {
                            bundle.putString("formId", formId);
                            try {
                                bundle.putString("multiple_default", listRowItem.get(pos).defaut);
                            } catch(Exception e) {}
                        }

                        // Common extras for every type; "position" lets the returned result be
                        // matched back to this row.
                        bundle.putString("caption", listRowItem.get(pos).caption);
                        bundle.putString("value", dataValue);
                        bundle.putInt("position", pos);
                        bundle.putBoolean("formIsPreview", formIsPreview);

                        Intent i = new Intent(FormActivity.this, activity);
                        i.putExtras(bundle);
                        // Outside preview, the request code routes the editor's result back to
                        // this activity. A photo row also starts geolocation first when
                        // startGeoloc is set. In preview, no result is requested.
                        if(!formIsPreview) {
                            if(listRowItem.get(pos).type.equals("photo") && startGeoloc)
                                startGeoloc();
                            startActivityForResult(i, requestCode);
                        } else
                            startActivity(i);

                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return item;

    }

    //attached
    private RelativeLayout initItemAttached(final RowItem itemTemp, final int pos, String json, final Class activity, final int requestCode) {

        // Builds the row for attached files: a first image and name slot (ids 2 and 5), and in
        // multiple mode two more slots (ids 3/6 and 4/7) plus a count text.
        RelativeLayout item = initLayoutItem(itemTemp, pos);

        RelativeLayout relative = (RelativeLayout)item.findViewWithTag("relative" + itemTemp.id);

        RelativeLayout iconContainer = (RelativeLayout)item.findViewWithTag("iconContainer" + itemTemp.id);
        ImageView icon = constructRightImage(1, true, json, itemTemp.id);
        iconContainer.addView(icon);

        // Id 2 and tag "1iv"+pos mark the first attachment image; it gets no LayoutParams of its
        // own here.
        ImageView image = new ImageView(activityContext);
        image.setId(2);
        image.setTag("1iv" + String.valueOf(pos));
        relative.addView(image);

        //size personnalized for attached original name
        int marginVal = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);
		// Fixed width for attachment names, applied only when the item is multiple.
		int witdhAttachedOriginalName = PelleFenLibrary.getDimInInt(activityContext, R.dimen.witdhAttachedOriginalName);
		float textSizeAttached = getResources().getDimension(R.dimen.textSizeAttached);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The first name text sits under image 2 and lines up with its left edge.
        paramsText.addRule(RelativeLayout.BELOW, 2);
        paramsText.addRule(RelativeLayout.ALIGN_LEFT, 2);
        paramsText.setMargins(marginVal, 0, 0, 0);

        TextView textView = new TextView(activityContext);
        textView.setLayoutParams(paramsText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeAttached);
        textView.setTextColor(textColor);
        textView.setText("");

		//modification of the style if the case is activated
		if(itemTemp.multiple) {
			textView.setWidth(witdhAttachedOriginalName);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);
		}

		// Id 5 is the anchor the second image (RIGHT_OF 5) is placed against.
		textView.setTag("1tv" + String.valueOf(pos));
        textView.setId(5);
        relative.addView(textView);

		// Chain of slots: image 3 right of text 5, text 6 under image 3; image 4 right of text 6,
		// text 7 under image 4; the count text right of text 7.
		if(itemTemp.multiple) {

			//2nd line
			RelativeLayout.LayoutParams paramsImage2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsImage2.addRule(RelativeLayout.RIGHT_OF, 5);
			paramsImage2.setMargins(marginVal, 0, 0, 0);

			ImageView image2 = new ImageView(activityContext);
			image2.setId(3);
			image2.setTag("2iv" + String.valueOf(pos));
			image2.setLayoutParams(paramsImage2);
			relative.addView(image2);

			paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsText.addRule(RelativeLayout.BELOW, 3);
			paramsText.addRule(RelativeLayout.ALIGN_LEFT, 3);
			paramsText.setMargins(marginVal, 0, 0, 0);

			textView = new TextView(activityContext);
			textView.setLayoutParams(paramsText);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeAttached);
			textView.setTextColor(textColor);
			textView.setText("");
			textView.setWidth(witdhAttachedOriginalName);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);

			textView.setTag("2tv" + String.valueOf(pos));
			textView.setId(6);
			relative.addView(textView);


			//3rd line
			RelativeLayout.LayoutParams paramsImage3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsImage3.addRule(RelativeLayout.RIGHT_OF, 6);
			paramsImage3.setMargins(marginVal, 0, 0, 0);

			ImageView image3 = new ImageView(activityContext);
			image3.setId(4);
			image3.setTag("3iv" + String.valueOf(pos));
			image3.setLayoutParams(paramsImage3);
			relative.addView(image3);

			paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsText.addRule(RelativeLayout.BELOW, 4);
			paramsText.addRule(RelativeLayout.ALIGN_LEFT, 4);
			paramsText.setMargins(marginVal, 0, 0, 0);

			textView = new TextView(activityContext);
			textView.setLayoutParams(paramsText);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeAttached);
			textView.setTextColor(textColor);
			textView.setText("");
			textView.setWidth(witdhAttachedOriginalName);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);

			textView.setTag("3tv" + String.valueOf(pos));
			textView.setId(7);
			relative.addView(textView);

			//Number of photos
			RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsTextView.addRule(RelativeLayout.CENTER_VERTICAL);
			paramsTextView.addRule(RelativeLayout.RIGHT_OF, 7);
			// A double left margin separates the count from the last name slot.
			paramsTextView.setMargins(2*marginVal, 0, 0, 0);

			textView = new TextView(activityContext);
			textView.setLayoutParams(paramsTextView);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeAttached);
			textView.setTextColor(textColor);
			textView.setText("");
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTag("nbPhoto" + String.valueOf(pos));

			relative.addView(textView);

			// The click listener is attached only in multiple mode, so a single attached row gets
			// no click handling from this method.
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					String strTag = (String) view.getTag();
					strTag = strTag.substring(6);
					Integer pos = Integer.valueOf(strTag);

					// Unlike the photo/paint listener, formIsPreview does not bypass canUpdateItem
					// here.
					if (canUpdateItem(false, listRowItem.get(pos).read_only_for_modification)) {

						removeFocusFromEditText(view);

						try {

							Bundle bundle = new Bundle();

							String dataValue = listRowItem.get(pos).value;

							if (listRowItem.get(pos).type.equals("photo")) {
								bundle.putString("formId", formId);
								bundle.putString("updateTime", listRowItem.get(pos).updateTime);
								bundle.putString("latitude", listRowItem.get(pos).latitude);
								bundle.putString("longitude", listRowItem.get(pos).longitude);
								bundle.putInt("max_dim", listRowItem.get(pos).max_dim_for_photo);
								bundle.putBoolean("get_geolocation_special_fields", listRowItem.get(pos).get_geolocation_special_fields);
								bundle.putBoolean("dont_save_in_gallery", listRowItem.get(pos).dont_save_in_gallery);
							}

							// Paint rows opened from here get formId but no "default" extra.
							if (listRowItem.get(pos).type.equals("paint")) {
								bundle.putString("formId", formId);
							}

							if (listRowItem.get(pos).type.equals("attached")) {
								bundle.putString("formId", formId);
								bundle.putString("originalName", listRowItem.get(pos).original_name);
							}

							bundle.putString("caption", listRowItem.get(pos).caption);
							bundle.putString("value", dataValue);
							bundle.putInt("position", pos);
							bundle.putBoolean("formIsPreview", formIsPreview);

							Intent i = new Intent(FormActivity.this, activity);
							i.putExtras(bundle);
							// Same launch rule as the photo/paint rows: a result is requested only
							// outside preview.
							if (!formIsPreview) {
								if (listRowItem.get(pos).type.equals("photo") && startGeoloc)
									startGeoloc();
								startActivityForResult(i, requestCode);
							} else
								startActivity(i);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

		}

        return item;
    }

    //contact address audio geoloc
    private RelativeLayout initItemContactAddressAudioGeoloc(final RowItem itemTemp, final int pos, String json, final Class activity, final int requestCode) {

        // Builds the row for contact, address, audio and geoloc items: an icon (id 1), in the
        // "old"/"vintage" themes a value image (id 2), and a text view that fills the space in
        // between.
        RelativeLayout item = initLayoutItem(itemTemp, pos);

        RelativeLayout relative = (RelativeLayout)item.findViewWithTag("relative" + itemTemp.id);

        RelativeLayout iconContainer = (RelativeLayout)item.findViewWithTag("iconContainer" + itemTemp.id);
        ImageView icon = constructRightImage(1, true, json, itemTemp.id);
        iconContainer.addView(icon);

        int marginVal = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);

        // MATCH_PARENT width, bounded on the right by the icon (LEFT_OF 1); the left bound is
        // added only in the themed branch.
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsText.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsText.addRule(RelativeLayout.LEFT_OF, 1);
        if(theme.equals("old") || theme.equals("vintage")) {

            // Only this branch adds view id 2, so only here can the text be anchored RIGHT_OF 2.
            relative.addView(constructItemImageValue(2, pos, json));

            paramsText.addRule(RelativeLayout.RIGHT_OF, 2);

            //if the item is a geolocation and we are in preview, we hide the icon
            if(itemTemp.type.equals("geoloc") && formIsPreview) {
                icon.setVisibility(View.INVISIBLE);
            }

        }
        // Margins apply in both themes.
        paramsText.setMargins(marginVal, marginVal, marginVal, marginVal);

        TextView textView = new TextView(activityContext);
        textView.setLayoutParams(paramsText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        // "tv"+pos is the tag later code uses to find this row's text.
        textView.setTag("tv" + String.valueOf(pos));
        relative.addView(textView);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same tag parsing as the other listeners: the position is whatever follows the
                // first six characters of the clicked view's tag.
                String strTag = (String) view.getTag();
                strTag = strTag.substring(6);
                Integer pos = Integer.valueOf(strTag);

                if(canUpdateItem(false, listRowItem.get(pos).read_only_for_modification)) {

                    removeFocusFromEditText(view);

                    try {

                        Bundle bundle = new Bundle();

                        String dataValue = "";

                        // Contact and address rows pass their value when it is non-empty.
                        // Otherwise they build an empty placeholder with one part per dataCode
                        // entry: for three entries the loop gives " ", then " ; ", then " ; ; ".
                        // An empty dataCode leaves "".
                        if(listRowItem.get(pos).type.equals("contact") || listRowItem.get(pos).type.equals("address")) {
                            if(listRowItem.get(pos).value.length() > 0)
                                dataValue = listRowItem.get(pos).value;
                            else {
                                for (int i = 0; i < listRowItem.get(pos).dataCode.length; i++) {
                                    if (dataValue.length() == 0)
                                        dataValue = " ";
                                    else
                                        dataValue += "; ";
                                }
                            }

                            // The field codes go with the value, so the editor can match the parts
                            // of the value to its fields.
                            bundle.putStringArray("data", listRowItem.get(pos).dataCode);
                        } else {

                            // Other types pass their value as it is; geoloc adds whether the
                            // marker can be dragged, and audio adds the form id.
                            dataValue = listRowItem.get(pos).value;

                            if (listRowItem.get(pos).type.equals("geoloc")) {
                                bundle.putBoolean("canDrag", listRowItem.get(pos).canDrag);
                            }

                            if (listRowItem.get(pos).type.equals("audio")) {
                                bundle.putString("formId", formId);
                            }
                        }
                        bundle.putString("caption", listRowItem.get(pos).caption);
                        bundle.putString("value", dataValue);
                        bundle.putInt("position", pos);
                        bundle.putBoolean("formIsPreview", formIsPreview);
                        // The map extras are added for every type handled here, not only geoloc.
                        bundle.putInt("zoom_map", listRowItem.get(pos).zoom_map);
                        bundle.putString("type_map", listRowItem.get(pos).type_map);

                        Intent i = new Intent(FormActivity.this, activity);
                        i.putExtras(bundle);
                        // A result is requested only outside preview; preview opens the editor
                        // just for viewing.
                        if(!formIsPreview)
                            startActivityForResult(i, requestCode);
                        else
                            startActivity(i);

                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return item;
    }

    /*
     * Builds the row views of a form screen and wires each row's taps to the row data held in
     * listRowItem. Each builder starts from initLayoutItem, finds child containers by tags made from
     * the item id, adds a right-hand icon from constructRightImage and a value view, then attaches
     * listeners. Photo, paint, signature, schema and attached rows launch another activity for a
     * result, or show a stored image in preview mode. Choice rows rewrite the item's value in place,
     * copy it into hashItemValue and trigger visibility and calculation recomputation. Every listener
     * finds its row from the clicked view's tag and is gated by canUpdateItem and the preview and
     * modification flags.
     */

    /**
     * Builds a row whose value is an image. The value string serves both as the right-icon base
     * name and as the drawable name for the placeholder image. myClass and requestCode are the
     * activity and request code used when the row is tapped.
     */
    private RelativeLayout initItemPhotoPaintSignature(final RowItem rowItem, final int itemPosition, String value, final Class<?> myClass, final int requestCode) {
        RelativeLayout _layout = initLayoutItem(rowItem, itemPosition);

        // Container for the value view. Both lookups depend on initLayoutItem having created
        // children tagged with these prefixes plus the item id.
        final RelativeLayout relativeRightItem = (RelativeLayout) _layout.findViewWithTag("relative" + rowItem.id);

        final RelativeLayout rightItem = (RelativeLayout) _layout.findViewWithTag("iconContainer" + rowItem.id);

        // icon add/edit
        rightItem.addView(constructRightImage(1, true, value, rowItem.id));

        // Captured as a final local so the listeners below branch on the type the row was built
        // with.
        final String currentTypeItem = rowItem.type;

        // Attached rows stack an image and a text view in one FrameLayout, so the text is drawn
        // over the image area.
        if (currentTypeItem.equals("attached")) {

            ImageView imgAttached = constructItemAttachedValue(2, itemPosition);

            FrameLayout fl = new FrameLayout(this);
            fl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Id 2 marks the value view in every variant; id 1 is the right icon from
            // constructRightImage.
            imgAttached.setId(2);
            fl.addView(imgAttached);

            TextView textValue = new TextView(this);
            textValue.setId(3);
            // The "tv" plus position tag is the same pattern other row builders give their text
            // value, so the view can be found by row index.
            textValue.setTag("tv" + String.valueOf(itemPosition));
            fl.addView(textValue);
            relativeRightItem.addView(fl);

        } else {
            // image photo,signature ...
            ImageView imgValue = constructItemImageValue(2, itemPosition, value);
            imgValue.setId(2);
            relativeRightItem.addView(imgValue);
        }

        // The schema listener differs from the generic one below in three ways: it adds the
        // data-file extra when that file parses, it always sends the default, and it does nothing
        // in preview mode.
        if (currentTypeItem.equals("schema")) {
            _layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // From API 23, storage permissions are checked at tap time. If any are missing
                    // they are requested with code 1 and this tap is abandoned, so the user must
                    // tap again once they are granted.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //This is the permissions request

                        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"};

                        if (!PelleFenLibrary.hasPermissions(getApplicationContext(), perms)) {
                            ActivityCompat.requestPermissions(FormActivity.this, perms, 1);
                            return;
                        }
                    }

                    String tag = (String) v.getTag();
                    // Drops the first six characters of the row's tag and parses the rest as the
                    // index into listRowItem. For example, a tag whose remainder is "12" selects
                    // row 12; a non-numeric remainder throws here, outside the try block.
                    Integer position = Integer.valueOf(tag.substring(6));

                    // The canUpdateItem check runs only while formIsInModification is true.
                    // Outside modification mode any row of these types can be opened.
                    if (!listRowItem.get(position).type.equals("signature")) {
                        if (formIsInModification) {
                            if (listRowItem.get(position).type.equals("signature")) {
                                return;
                            }
                            if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification) == false) {
                                return;
                            }
                        }
                    }

                    // Focus is cleared from any edit field before control leaves for the child
                    // activity.
                    removeFocusFromEditText(v);

                    String value = listRowItem.get(position).value;
                    String drataroSchemaData = listRowItem.get(position).drataroSchemaData;


                    // Any exception while preparing the extras or starting the activity is printed
                    // and swallowed, so a failed tap leaves the form unchanged.
                    try {
                        if (formIsPreview == false) {

                            if (currentTypeItem.equals("signature")) {
                                if (startGeoloc) {
                                    startGeoloc();
                                }
                            }

                            // start activity signature/paint/location, not preview mode, return a new value
                            Bundle extras = new Bundle();
                            extras.putString("caption", listRowItem.get(position).caption);
                            extras.putString("value", value);

                            // The current value is treated as a file name without extension. It is
                            // passed on under its own key only when the library can parse JSON
                            // data from that file.
                            if (SchemaModel.parseDataJsonFromFile(activityContext, value) != null) {
                                extras.putString("drataroSchemaDataJsonFileNameWithoutExtension", value);
                            }

                            // The row index travels with the request, together with the form id,
                            // to identify which row was tapped.
                            extras.putInt("position", position);
                            extras.putString("formId", formId);
                            extras.putString("default", listRowItem.get(position).defaut);

                            Intent i = new Intent(FormActivity.this, myClass);
                            i.putExtras(extras);
                            Log.i("drataro_log", " start schemaActivity value = " + value);
                            Log.i("drataro_log", " start schemaActivity defaultValue = " + listRowItem.get(position).defaut);
                            Log.i("drataro_log", " start schemaActivity drataroSchemaData = " + drataroSchemaData);
                            // The caller's requestCode tags the result so it can be told apart
                            // from other launched activities.
                            startActivityForResult(i, requestCode);

                        } else {

                            value.length();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else if (currentTypeItem.equals("photo")) {
            // nothing more
        } else {

            // Generic listener for paint, signature, attached and other image rows. Its
            // permission, tag and update checks follow the same order as the schema listener.
            _layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //This is the permissions request

                        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"};

                        if (!PelleFenLibrary.hasPermissions(getApplicationContext(), perms)) {
                            ActivityCompat.requestPermissions(FormActivity.this, perms, 1);
                            return;
                        }
                    }

                    String tag = (String) v.getTag();
                    Integer position = Integer.valueOf(tag.substring(6));

                    if (!listRowItem.get(position).type.equals("signature")) {
                        if (formIsInModification) {
                            if (listRowItem.get(position).type.equals("signature")) {
                                return;
                            }
                            if (canUpdateItem(false, listRowItem.get(position).read_only_for_modification) == false) {
                                return;
                            }
                        }
                    }

                    removeFocusFromEditText(v);

                    String value = listRowItem.get(position).value;

                    try {
                        if (formIsPreview == false) {

                            // For signature rows, geolocation is started before the signature
                            // screen opens, but only when startGeoloc is set.
                            if (currentTypeItem.equals("signature")) {
                                if (startGeoloc) {
                                    startGeoloc();
                                }
                            }

                            // start activity signature/paint/location, not preview mode, return a new value
                            Bundle extras = new Bundle();
                            extras.putString("caption", listRowItem.get(position).caption);
                            extras.putString("value", value);
                            extras.putInt("position", position);
                            extras.putString("formId", formId);

                            // Only paint rows receive the default value; other types are launched
                            // without it.
                            if (listRowItem.get(position).type.equals("paint")) {
                                extras.putString("default", listRowItem.get(position).defaut);
                            }

                            Intent i = new Intent(FormActivity.this, myClass);
                            i.putExtras(extras);
                            startActivityForResult(i, requestCode);

                        } else {

                            // In preview mode nothing is launched. A non-empty value is taken as
                            // the media id and the file id plus ".jpg" is opened from the private
                            // "medias" directory. For example, a value of "abc" opens
                            // medias/abc.jpg, while an empty value does nothing.
                            if (value.length() > 0) {
                                // preview mode, the image is saved by 'Id'
                                File mediasFolder = activityContext.getDir("medias", Context.MODE_PRIVATE);
                                File imagePos = new File(mediasFolder, listRowItem.get(position).value + ".jpg");
                                PelleFenLibrary.startImageZoomActivity(FormActivity.this.getApplicationContext(), imagePos.getAbsolutePath(), 0);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        return _layout;
    }

    /**
     * Builds a row that shows its value as text. Rows of type textarea or select open myClass for
     * a result; datetime and calculation rows only display their value here.
     */
    private RelativeLayout initItemTextareaSelectDatetime(final RowItem rowItem, final int itemPosition, final Class<?> myClass, final int requestCode) {
        RelativeLayout _layout = initLayoutItem(rowItem, itemPosition);

        RelativeLayout rl = (RelativeLayout) _layout.findViewWithTag("relative" + rowItem.id);

        RelativeLayout rightItem = (RelativeLayout) _layout.findViewWithTag("iconContainer" + rowItem.id);

        // Calculation rows get no arrow icon, so nothing with id 1 exists for the LEFT_OF rule
        // below to anchor to.
        if (rowItem.type.equals("calculation") == false) {
            // icon add/edit
            ImageView imgRight = constructRightImage(1, true, "arrowright", rowItem.id);

            // A read-only row's arrow is made INVISIBLE rather than removed, so it still takes up
            // its space and stays the anchor for the text's LEFT_OF rule.
            if (canUpdateItem(false, rowItem.read_only_for_modification) == false) {
                imgRight.setVisibility(View.INVISIBLE);
            }

            rightItem.addView(imgRight);
        }

        int eight = PelleFenLibrary.getDimInInt(activityContext, R.dimen.editTextMargin);
        RelativeLayout.LayoutParams paramsLogoLogo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsLogoLogo.addRule(RelativeLayout.CENTER_VERTICAL);
        // Keeps the text to the left of the view with id 1, the right icon, so the two never
        // overlap.
        paramsLogoLogo.addRule(RelativeLayout.LEFT_OF, 1);
        paramsLogoLogo.setMargins(eight, eight, eight, eight);

        View textValue;

        // Editable calculation rows get an EditText with a Done action and no full-screen extract
        // editor. This branch skips the size, gravity and colour styling given to read-only text.
        if (rowItem.type.equals("calculation") && rowItem.editable == true) {
            textValue = new EditText(activityContext);

            ((EditText) textValue).setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        } else {
            textValue = new TextView(activityContext);
            ((TextView) textValue).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) textValue).setGravity(Gravity.CENTER_VERTICAL);
            ((TextView) textValue).setTextColor(textColor);

            // Long textarea content is cut to four lines, with an ellipsis at the end.
            if (rowItem.type.equals("textarea")) {
                ((TextView) textValue).setMaxLines(4);
                ((TextView) textValue).setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        textValue.setLayoutParams(paramsLogoLogo);
        textValue.setTag("tv" + String.valueOf(itemPosition));
        rl.addView(textValue);

        // Calculation rows receive no text here. The casts work because EditText is a subclass of
        // TextView.
        if (rowItem.type.equals("textarea")) {
            ((TextView) textValue).setText(rowItem.value);
        } else if (rowItem.type.equals("select")) {
            ((TextView) textValue).setText(rowItem.getAllItemLabels(this));
        } else if (rowItem.type.equals("datetime")) {
            // A null valueDate leaves the field blank.
            if (rowItem.valueDate != null) {
                // The subtype picks the format: "date" shows the date only and "time" shows the
                // time only. Any other subtype shows date and time unless defaultTime is "noTime",
                // which falls back to date only.
                if (rowItem.subtype.equals("date")) {
                    ((TextView) textValue).setText(displayDateFormat.format(rowItem.valueDate.getTime()));
                } else if (rowItem.subtype.equals("time")) {
                    ((TextView) textValue).setText(displayTimeFormat.format(rowItem.valueDate.getTime()));
                } else {
                    if (rowItem.defaultTime.equals("noTime")) {
                        ((TextView) textValue).setText(displayDateFormat.format(rowItem.valueDate.getTime()));
                    } else {
                        ((TextView) textValue).setText(displayDateTimeFormat.format(rowItem.valueDate.getTime()));
                    }
                }
            }
        }

        // Datetime and calculation rows get no tap handler from this builder.
        if (rowItem.type.equals("datetime") == false && rowItem.type.equals("calculation") == false) {

            _layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    removeFocusFromEditText(v);

                    String tag = (String) v.getTag();

                    // Textarea rows open even when canUpdateItem returns false; select rows open
                    // only when it returns true. The check uses the RowItem captured at build
                    // time.
                    if (canUpdateItem(false, rowItem.read_only_for_modification) || rowItem.type.equals("textarea")) {
                        Integer position = Integer.valueOf(tag.substring(6));
                        initAndStartIntentForTextareaSelectText(position, myClass, requestCode);

                    }
                }
            });

        }

        return _layout;
    }

    /**
     * Builds a choice row: a fully expanded ListView of options plus an erase icon that clears
     * them. Both handlers write the new value into listRowItem and hashItemValue and then run the
     * dependent recalculations.
     */
    private RelativeLayout initChoice(final RowItem rowItem, final int itemPosition) {
        RelativeLayout _layout = initLayoutItem(rowItem, itemPosition);

        RelativeLayout rightItem = (RelativeLayout) _layout.findViewWithTag("iconContainer" + rowItem.id);
        final RelativeLayout rl = (RelativeLayout) _layout.findViewWithTag("relative" + rowItem.id);

        // icon delete
        ImageView img = constructRightImage(1, true, "erase", rowItem.id);

        if (canUpdateItem(false, rowItem.read_only_for_modification) == false) {
            img.setVisibility(View.INVISIBLE);
        }

        rightItem.addView(img);

        final ListView listView = new ListView(activityContext);
        listView.setTag("lv" + String.valueOf(itemPosition));
        LinearLayout.LayoutParams paramsListView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        listView.setPadding(5, 5, 5, 5);
        listView.setLayoutParams(paramsListView);

        final ArrayList<ChoiceList> alChoiceList = rowItem.alChoiceList;

        // adapter to ListView
        ChoiceAdapter adapter;
        adapter = new ChoiceAdapter(this, rowItem.choiceType, alChoiceList, textSize, textColor, backgroundColor, tintColor, fontAwesome, rowItem.choiceIconAtLeastOne);

        listView.setAdapter(adapter);
        // When the row cannot be updated, the list is disabled and the erase icon is hidden.
        listView.setEnabled(canUpdateItem(false, rowItem.read_only_for_modification));

        // click on one item to the choicelist -> update the hash value
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int itemClickPosition, long rowId) {

                // Rechecked on every tap against the current entry in listRowItem, not the RowItem
                // captured at build time.
                if (canUpdateItem(false, listRowItem.get(itemPosition).read_only_for_modification) == false) {
                    return;
                }

                ChoiceAdapter adapter = (ChoiceAdapter) listView.getAdapter();

                // In sort_list, order 0 means an option is unranked. Tapping an unranked option
                // gives it the next mCount and appends its value, joined by ";". For example,
                // tapping "b" then "a" gives orders 1 and 2 and the value "b;a". Tapping an option
                // that is already ranked changes nothing; only erase resets the ranking.
                if (rowItem.choiceType.equals("sort_list")) {

                    // sort_list
                    if (adapter.mData.get(itemClickPosition).order == 0) {
                        adapter.mCount += 1;
                        adapter.mData.get(itemClickPosition).order = adapter.mCount;
                        adapter.notifyDataSetChanged();

                        // re-organize value
                        if (listRowItem.get(itemPosition).value.equals("") == false) {
                            String _value = listRowItem.get(itemPosition).value;
                            _value = _value + ";";
                            listRowItem.get(itemPosition).value = _value;
                        }

                        String _value = listRowItem.get(itemPosition).value;
                        _value = _value + adapter.mData.get(itemClickPosition).value;
                        listRowItem.get(itemPosition).value = _value;
                    }

                } else if (rowItem.choiceType.equals("simple_list")) {

                    // choice list - simple_list
                    boolean check = adapter.mData.get(itemClickPosition).check;

                    // set all to false
                    for (int i = 0; i < adapter.mData.size(); i++) {
                        adapter.mData.get(i).check = false;
                    }

                    adapter.mData.get(itemClickPosition).check = !check;
                    adapter.notifyDataSetChanged();

                    listRowItem.get(itemPosition).value = "";

                    if (adapter.mData.get(itemClickPosition).check) {
                        listRowItem.get(itemPosition).value = adapter.mData.get(itemClickPosition).value;
                    }

                } else if (rowItem.choiceType.equals("multiple_list")) {

                    // multiple_list toggles the tapped option, then rebuilds the value from all
                    // checked options in adapter order, not tap order. For example, checking "z"
                    // and then "x" from x, y, z gives "x;z".
                    adapter.mData.get(itemClickPosition).check = !adapter.mData.get(itemClickPosition).check;
                    adapter.notifyDataSetChanged();

                    listRowItem.get(itemPosition).value = "";

                    for (int i = 0; i < adapter.mData.size(); i++) {
                        if (adapter.mData.get(i).check) {
                            if (listRowItem.get(itemPosition).value.equals("") == false) {
                                listRowItem.get(itemPosition).value = listRowItem.get(itemPosition).value + ";";
                            }
                            listRowItem.get(itemPosition).value = listRowItem.get(itemPosition).value + adapter.mData.get(i).value;
                        }
                    }

                }

                // Commits the change: it marks the form modified, mirrors the value into
                // hashItemValue by item id, rechecks whether the required item is filled, and
                // recomputes visibility and calculations for ids registered as triggers.
                if (canUpdateItem(false, listRowItem.get(itemPosition).read_only_for_modification)) {
                    String id = listRowItem.get(itemPosition).id;
                    isModified = true;
                    hashItemValue.put(id, listRowItem.get(itemPosition).value);

                    checkIfRequiredItemIsFilled(itemPosition, (LinearLayout) findViewById(R.id.displayXml));

                    if (itemLaunchVisible.contains(id)) {
                        calcVisible(itemPosition);
                    }
                    if (itemLaunchCalculation.contains(id)) {
                        calcCalculation(itemPosition);
                    }
                }

            }
        });

        // Erase clears every order and check and resets mCount to 0, so the next sort_list tap
        // starts again at rank 1. The same commit steps as an item click follow.
        rightItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (canUpdateItem(false, listRowItem.get(itemPosition).read_only_for_modification) == false) {
                    return;
                }

                ChoiceAdapter adapter = (ChoiceAdapter) listView.getAdapter();
                for (int i = 0; i < adapter.mData.size(); i++) {
                    adapter.mData.get(i).order = 0;
                    adapter.mData.get(i).check = false;
                }

                adapter.notifyDataSetChanged();
                listRowItem.get(itemPosition).value = "";
                adapter.mCount = 0;

                if (canUpdateItem(false, listRowItem.get(itemPosition).read_only_for_modification)) {
                    String id = listRowItem.get(itemPosition).id;
                    isModified = true;
                    hashItemValue.put(id, listRowItem.get(itemPosition).value);

                    checkIfRequiredItemIsFilled(itemPosition, (LinearLayout) findViewById(R.id.displayXml));

                    if (itemLaunchVisible.contains(id)) {
                        calcVisible(itemPosition);
                    }
                    if (itemLaunchCalculation.contains(id)) {
                        calcCalculation(itemPosition);
                    }
                }
            }

        });

        // The list height is set to hold every option, so it never scrolls inside the form. For
        // example, 4 options at 48 px each with a 1 px divider give (48 + 1) × 4 = 196 px.
        final int countItem = listView.getAdapter().getCount();
        final int heightItem = (int) getResources().getDimension(R.dimen.itemChoiceHeight);
        final int totalHeight = (heightItem + listView.getDividerHeight()) * countItem;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // params and par1 are the same object returned by getLayoutParams, so the height set on
        // par1 is what setLayoutParams applies.
        ViewGroup.LayoutParams par1 = listView.getLayoutParams();
        par1.height = totalHeight;

        listView.setLayoutParams(params);
        listView.setFastScrollEnabled(false);
        listView.setScrollingCacheEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setCacheColorHint(Color.BLACK);
        listView.setScrollContainer(false);

        // The list itself is made non-clickable and non-focusable, and its scrolling features are
        // turned off above, so it acts as static content in the row.
        listView.setClickable(false);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);

        listView.setBackgroundResource(R.drawable.corner);
        rl.addView(listView);

        return _layout;
    }

    /**
     * Builds the themed right-hand icon for the specified itemId.
     */
    private ImageView constructRightImage(int idVisible, boolean right, String imageName, String itemId) {
        // Old and vintage themes use drawables ending in "_vintage"; every other theme uses
        // "_color" plus a tint. For example, "erase" resolves to "erase_color" or "erase_vintage".
        String theme_fleche = "color";
        if (theme.equals("old") || theme.equals("vintage")) {
            theme_fleche = "vintage";
        }

        int eight = PelleFenLibrary.getDimInInt(activityContext, R.dimen.rightImgMargin);
        int itemImgSize = PelleFenLibrary.getDimInInt(activityContext, R.dimen.itemImgThemeSize);

        ImageView img = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemImgSize, itemImgSize);

        // put icone
        imageName = imageName + "_" + theme_fleche;
        // The drawable is looked up by name at runtime, so the icon name, its suffix and the
        // resource name must match exactly.
        int resIdIconeSource = getResources().getIdentifier(imageName, "drawable", getPackageName());

        // SRC_IN repaints the icon's opaque pixels in tintColor and keeps its transparency.
        if (!theme.equals("old") && !theme.equals("vintage")) {
            // apply tint color
            img.setColorFilter(new PorterDuffColorFilter(tintColor.intValue(),
                    PorterDuff.Mode.SRC_IN));
        }

        img.setImageResource(resIdIconeSource);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        params.setMargins(0, 0, eight, 0);
        img.setLayoutParams(params);
        // Callers pass 1, the id that the value views' LEFT_OF rules point to.
        img.setId(idVisible);
        img.setTag("rightImage" + itemId);
        return img;
    }

    /**
     * Creates the centered placeholder image for an image row. The named drawable is used only in
     * old and vintage themes; other themes show getImageResourceWhenNoPhoto.
     */
    private ImageView constructItemImageValue(int idVisible, int position, String imgName) {

        int resIdDefaultImage = getResources().getIdentifier(imgName, "drawable", getPackageName());

        int resizedImgSize = PelleFenLibrary.getDimInInt(activityContext, R.dimen.itemImgSize);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(resizedImgSize, resizedImgSize);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        ImageView img = new ImageView(this);
        img.setLayoutParams(layoutParams);
        img.setId(idVisible);
        // The "iv" plus position tag lets the image be found by row index.
        img.setTag("iv" + String.valueOf(position));

        if (theme.equals("old") || theme.equals("vintage")) {
            img.setImageResource(resIdDefaultImage);
        } else {
            img.setImageResource(getImageResourceWhenNoPhoto());
        }

        return img;
    }

	
	private ImageView constructItemAttachedValue(int id, int index){

    int itemImgDim = PelleFenLibrary.getDimInInt(activityContext, R.dimen.itemImgSize);
    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(itemImgDim, itemImgDim);
    param.addRule(RelativeLayout.CENTER_HORIZONTAL);
    param.addRule(RelativeLayout.CENTER_VERTICAL);


    ImageView newImageView = new ImageView(this);
    newImageView.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER));
    newImageView.setId(id);
    newImageView.setTag("iv"+index);
    
    int defaultArrowHereResource = getImageResourceWhenNoPhoto(); 
    newImageView.setImageResource(defaultArrowHereResource);

    return newImageView;
    
	}
	
	
	private ImageView constructItemImageValueMultiple(int id, int index, String imageName){
		
		int img_id = getResources().getIdentifier(imageName, "drawable", this.getPackageName());
		
		
		int itemImgDim = PelleFenLibrary.getDimInInt(activityContext, R.dimen.itemImgSize);
    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(itemImgDim, itemImgDim);
    
    ImageView newImageView = new ImageView(this);
    newImageView.setLayoutParams(param);
    newImageView.setId(id);
    newImageView.setTag("iv"+index);
    
    if(theme.equals("old") || theme.equals("vintage"))
	    newImageView.setImageResource(img_id);
    else{
    	int defaultArrowHereResource = getImageResourceWhenNoPhoto(); 
    	newImageView.setImageResource(defaultArrowHereResource);
    }

    return newImageView;
    
	}
	
	
	
	 /* Builds the SQL condition on the external_lists table from a JSON filter definition of the form
	  * {"op": "AND|OR", "content": [{"op": ..., "list_attribute": "{type, value}", "filter_trigger": "{type, value}"}, ...]} */
	 public  String renderListFiltgeringConditions(String theItemId, String theListId, String listFiteringConditionsString) {
		 
			String queryConditions = "";
		
		try {
			JSONObject listFiteringConditions = new JSONObject(listFiteringConditionsString);
			
			String op = listFiteringConditions.optString("op");
			String conditionsContent = listFiteringConditions.optString("content");
			and_block :
			{
				if(op == null || op.equals(""))
					break and_block;
				if(!op.trim().equalsIgnoreCase("AND") && !op.trim().equalsIgnoreCase("OR"))
					break and_block;
				op = op.trim();
				if(conditionsContent == null || conditionsContent.equals(""))
					break and_block;
		
				JSONArray listFiteringConditionsJsonArray = new JSONArray(conditionsContent);
				
				for(int i=0; i < listFiteringConditionsJsonArray.length(); i++)
				{	
					try 
					{
						/*1-filteringOperator*/ 
						JSONObject jsonObjet = listFiteringConditionsJsonArray.getJSONObject(i);
						String filteringOperator = jsonObjet.getString("op");
						
						/*2-listField*/
						String listField = jsonObjet.getString("list_attribute");
						
						/*3-filterTrigger*/
						String filterTriggerJson = jsonObjet.getString("filter_trigger");
						
						try 
						{
							JSONObject listFieldJSONObject = new JSONObject(listField);
							JSONObject filterTriggerJSONObject = new JSONObject(filterTriggerJson);
		
							String listFieldName =  "";
							String v = "";
							String queryTriggerValues =  "";
							
							
							if(listFieldJSONObject.getString("type").equals("REF"))
							{
								v = listFieldJSONObject.getString("value");
								if(!v.equals(""))
								{
									listFieldName = "ref_code"+(Integer.parseInt(v) - 1);
									/*L'action continue si le champ filtre (représenté par la réference) existe dans la liste externe de l'application 
									 * Sinon l'action est annulée*/
									if(!PelleFenLibrary.fieldExists(activityContext, "external_lists", listFieldName))
									{
										Log.i("drataro_amah", "in formActivity "+listFieldName+" doesnt exist ");
										continue;
									}
									Log.i("drataro_amah", "in formActivity "+listFieldName+" exist ");
									
									
								}
									
							}
							else if(listFieldJSONObject.getString("type").equals("CODE"))
							{
								listFieldName = "code";
								
								/*L'action continue si le champ filtre (représenté par le code) existe dans la liste externe de l'application 
								 * Sinon l'action est annulée*/
								if(!PelleFenLibrary.fieldExists(activityContext, "external_lists", listFieldName))
								{
									Log.i("drataro_amah", "in formActivity filtering code type "+listFieldName+" doesnt exist ");
									continue;
								}
								Log.i("drataro_amah", "in formActivity finltering code type "+listFieldName+" exist ");
							}
							else if(listFieldJSONObject.getString("type").equals("PATH"))
							{
								v = listFieldJSONObject.getString("value");
								if(!v.equals(""))
								{
									listFieldName = "code"+Integer.parseInt(v);
									
									/*L'action continue si le champ filtre (représenté par la référence-chemin) existe dans la liste externe de l'application 
									 * Sinon l'action est annulée*/
									if(!PelleFenLibrary.fieldExists(activityContext, "external_lists", listFieldName))
									{
										Log.i("drataro_amah", "in formActivity filtering code type code doesnt exist ");
										continue;
									}
									Log.i("drataro_amah", "in formActivity finltering pathCode type code exist ");
								}
			
							}
							else
								continue;

							boolean filterTriggerTypeudffived = false;
							if(filterTriggerJSONObject.getString("type").equals("FIELD"))
							{
								Log.i("drataro_amah", "in formActivity filterTrigger type = FIELD ");
								/*on a 1 seul champ qui declenche le filtrage de la liste externe
								  L'identifiant du champ avec lequel se declenche le filtrage porte le nom k*/
				
								String k = filterTriggerJSONObject.getString("value");
								String k_value = this.hashItemValue.get(k);
								RowItem k_RowItem= null;
								if(this.mapListRowItem.containsKey(k))
									k_RowItem = this.mapListRowItem.get(k);
								else if(SubformSingleton.getInstance().mapListRowItem.containsKey(k))
									k_RowItem = SubformSingleton.getInstance().mapListRowItem.get(k);
								
								if(k_RowItem == null)
									continue;
								else if(k_value == null || k_value.equals(""))
									continue;
								else
								{
									if(k_RowItem.type.equals("checkbox"))
									{		
										if(k_value.equals("true"))
											k_value = "1";
										else if(k_value.equals("false"))
											k_value = "0";
									}
									
									if(k_RowItem.type.equals("select") || k_RowItem.type.equals("choice"))
									{
										String theListItemValue = k_value.replace("\"", "\"\"") ;												
											
										if(k_RowItem.multiple)
										{
											boolean likeOrNotLikeOperator = (filteringOperator.equals("LIKE") || filteringOperator.equals("NOT LIKE"));
											if(filteringOperator.equals("<") || filteringOperator.equals("<=") || filteringOperator.equals(">") || filteringOperator.equals(">="))
												continue; //ie. cette condition n'a pas de sens
											else
											{
												filterTriggerTypeudffived = likeOrNotLikeOperator;
												if(likeOrNotLikeOperator)
													queryTriggerValues = theListItemValue.replace(";", ",");
												else
													queryTriggerValues = theListItemValue.replace(";", "\",\"");
											}
										}
										else{
											queryTriggerValues = theListItemValue;
										}
										
									} 
									else{
										queryTriggerValues = k_value.replace("\"", "\"\"") ;		
									}	
								}
							}
							else if(filterTriggerJSONObject.getString("type").equals("FIXED"))
							{
								Log.i("drataro_amah", "in formActivity filterTrigger type = FIXED ");
								String valueList = filterTriggerJSONObject.getString("value");
								boolean canProceedQuery = false;
								if(valueList != null && !valueList.equals(""))
										canProceedQuery = true;
								
								if(canProceedQuery)
								{
									String[] tabSplit = valueList.split(",");

									int tabSplitLength = tabSplit.length;
									
								
									if(tabSplitLength > 1)
									{
						
										valueList = valueList.replace("\"", "\"\"") ;

										boolean likeOrNotLikeOperator = (filteringOperator.equals("LIKE") || filteringOperator.equals("NOT LIKE"));
										if(filteringOperator.equals("<") || filteringOperator.equals("<=") || filteringOperator.equals(">") || filteringOperator.equals(">="))
											continue; //ie. cette condition n'a pas de sens
										else
										{
											filterTriggerTypeudffived = likeOrNotLikeOperator;
											if(likeOrNotLikeOperator)
												queryTriggerValues = valueList.replace(";", ",");
											else
												queryTriggerValues = valueList.replace(",", "\",\"");
										}
					
									}
									else
									{
										queryTriggerValues = valueList.replace("\"", "\"\"") ;		
			
									}
								}
								else
									continue;
			
							}
							else if(filterTriggerJSONObject.getString("type").equals("SYSTEM"))
							{
								Log.i("drataro_amah", "in formActivity filterTrigger type = SYSTEM ");
								String userRefUniqueId = filterTriggerJSONObject.getString("value");
								boolean canProceedQuery = false, founded = false;
								if(userRefUniqueId != null && !userRefUniqueId.equals(""))
								{
									canProceedQuery = true;
									
								}
								if(canProceedQuery)
								{
									Log.i("drataro_amah", "in formActivity filterTrigger type = SYSTEM, user_ref =  "+userRefUniqueId);
									if(PelleFenLibrary.currentUser != null && PelleFenLibrary.currentUser.userRefs != null)
									{
								
										Iterator<UserRef> itu = PelleFenLibrary.currentUser.userRefs.iterator();
										UserRef userRef = null;
										while (itu.hasNext()) {
											userRef = itu.next();
											Log.i("drataro_amah", "in formActivity filterTrigger currentUser userRef id =  "+userRef.unique_id);
											if(userRef != null &&
												userRef.unique_id != null && userRef.unique_id.equals(userRefUniqueId) &&
												!userRef.value.equals("")){
												queryTriggerValues = userRef.value.replace("\"", "\"\"");
												founded = true;
												break;
											}
										}
									}
									if(!founded)
									{
										continue;
									}
								}
								else
									continue;
							}
							/*Verification des operateurs valables pour le filtre portant sur des valeurs de type numeric telles que <, >, <=, >= */
							if (filteringOperator.equals("<") || filteringOperator.equals("<=") || filteringOperator.equals(">") || filteringOperator.equals(">=")) 
							{
							    	boolean isNumeric = true;
							    	try
										{
							    			Double.parseDouble(queryTriggerValues) ;
										}
							    		catch(NumberFormatException nfe)
										{
							    			isNumeric =  false;
										}
							    	
							    	if(isNumeric == false)
							    	{
							    		Log.i("drataro_amah", "in formActivity queryTriggerValues =  "+queryTriggerValues+" is not number ");
							    		continue;
							    	}
							    }
							
							// the first condition gets no leading AND/OR
							String joinOperator;
							if(queryConditions.equals(""))
								joinOperator = "";
							else
								joinOperator = op;
							
							
							if(filteringOperator.equals("==")){
								queryConditions += " "+joinOperator+" "+listFieldName+" = \""+queryTriggerValues+"\" ";}
							if(filteringOperator.equals("!=")){
								queryConditions += " "+joinOperator+" NOT ("+listFieldName+" = \""+queryTriggerValues+"\") ";}
							if(filteringOperator.equals("<")){
								queryConditions += " "+joinOperator+" "+listFieldName+" < "+queryTriggerValues+" ";}
							if(filteringOperator.equals("<=")){
								queryConditions += " "+joinOperator+" "+listFieldName+" <= "+queryTriggerValues+" ";}
							if(filteringOperator.equals(">")){
								queryConditions += " "+joinOperator+" "+listFieldName+" > "+queryTriggerValues+" ";}
							if(filteringOperator.equals(">="))
								queryConditions += " "+joinOperator+" "+listFieldName+" >= "+queryTriggerValues+" ";
							else if(filteringOperator.equals("LIKE"))
							{
								if(filterTriggerTypeudffived)
								{
									String[] tabSplitLike = queryTriggerValues.split(",");
									if(tabSplitLike != null && tabSplitLike.length > 1)
									{
										for(int k_like=0; k_like < tabSplitLike.length; k_like++)
										{
											String aString = "";
											if(k_like > 0)
												aString +=  " OR ";
											else
												aString +=  " ( ";
																		
											aString += " "+joinOperator+" "+listFieldName+" like \"%"+tabSplitLike[k_like]+"%\" ";
										
											if(k_like == tabSplitLike.length - 1)
												aString +=  " ) ";
											queryConditions += aString;
										}
									}
									else
										queryConditions += " "+joinOperator+" "+listFieldName+" like \"%"+queryTriggerValues+"%\" ";
								}
								else
									queryConditions += " "+joinOperator+" "+listFieldName+" like \"%"+queryTriggerValues+"%\" ";
							}
							else if(filteringOperator.equals("NOT LIKE")){
								if(filterTriggerTypeudffived)
								{
									String[] tabSplitLike = queryTriggerValues.split(",");
									if(tabSplitLike != null && tabSplitLike.length > 1)
									{
										for(int k_not_like=0; k_not_like < tabSplitLike.length; k_not_like++)
										{
											String aString = "";
											if(k_not_like > 0)
												aString +=  " OR ";
											else
												aString +=  " ( ";
																		
											aString += " "+joinOperator+" "+listFieldName+" not like \"%"+tabSplitLike[k_not_like]+"%\" ";
										
											if(k_not_like == tabSplitLike.length - 1)
												aString +=  " ) ";
											queryConditions += aString;
										}
									}
									else
										queryConditions += " "+joinOperator+" "+listFieldName+" not like \"%"+queryTriggerValues+"%\" ";
								}
								else
									queryConditions += " "+joinOperator+" "+listFieldName+" not like \"%"+queryTriggerValues+"%\" ";}
							else if(filteringOperator.equals("IN")){
								queryConditions += " "+joinOperator+" "+listFieldName+" in (\""+queryTriggerValues+"\") ";}
							if(filteringOperator.equals("NOT IN")){
								queryConditions += " "+joinOperator+" "+listFieldName+" not in (\""+queryTriggerValues+"\") ";}

						} 
						catch (JSONException e) 
						{
							Log.i("drataro_amah", "in formActivity renderListFiltgeringConditions failed ");

							e.printStackTrace();
							break and_block;
						}
					} 
					catch (JSONException e1) 
					{
						Log.i("drataro_amah", "in formActivity renderListFiltgeringConditions failed ");

						e1.printStackTrace();
						break and_block;
					}
				}
			}
		}
		catch (JSONException e) {
			Log.i("drataro_amah", "in formActivity renderListFiltgeringConditions failed ");

			e.printStackTrace();
		}

			
			/*L'execution passe alors a l'execution de la recherche de la valeur du champ liée dans la liste préparée
			 *  represenant ainsi la liste liée, se trouvant en base de données sqLite du téléphone
			 *  Les valeurs (code) permmettant de procéder à cette recherche dans la liste liée sont les codes du champ liée dans le formulaire*/
			
			if(queryConditions != null && !queryConditions.equals(""))
			{
				String showSelectedItemQueryCondition = ""; //cette chaine conditionne l'accès au champ de formulaire sur lequel est appliqué le filtre de la liste externe qui lui est liée pour prendre des codes
				
				try
				{
					RowItem theRowItem = null;
					if(this.mapListRowItem.containsKey(theItemId))
						theRowItem = this.mapListRowItem.get(theItemId);
					else if(SubformSingleton.getInstance().mapListRowItem.containsKey(theItemId))
						theRowItem = SubformSingleton.getInstance().mapListRowItem.get(theItemId);
					
					if(theRowItem != null)
			        {
					    String theListItemValues = theRowItem.value;
					    String theListItemValuePath = theRowItem.pathValue;									    
					    Log.i("drataro_amah", "in formActivity filtering field.value =  " + theListItemValues);
					    Log.i("drataro_amah", "in formActivity filtering field.valuePath =  " + theListItemValuePath);

					    if(theRowItem.multiple && !theListItemValues.equals(""))
						{
							String[] theListItemValuesTab = theRowItem.value.split(";");
							String[] theListItemValuePathTab = theListItemValuePath.split(";");
							if(theListItemValues != null && !theListItemValues.equals(""))
							{
								showSelectedItemQueryCondition = "";
								for(int i=0; i < theListItemValuePathTab.length; i++){
									String[] theListItemValuePathSplit = theListItemValuePathTab[i].split("\\|"); //par exemple APPLE|1|20 par exemple venant de l'utilisateur
									Log.i("drataro_amah", "in formActivity filtering theListItemValuesTab[j] =  " + theListItemValuePathTab[i]);
									
									if(i > 0) showSelectedItemQueryCondition += " OR ";
									
									{
										String theListItemValue = theListItemValuesTab[i];
										if(theListItemValue != null){
											theListItemValue = theListItemValue.replaceAll("\"","\"\"");
											showSelectedItemQueryCondition += " ( code=\""+theListItemValue+"\" ";
	
										}
									}
										
									if(theListItemValuePath != null && !theListItemValuePath.equals(""))
									{
										for(int k=0; k < theListItemValuePathSplit.length; k++)
										{
											showSelectedItemQueryCondition += " AND ";
											String theListItemPathValue = theListItemValuePathSplit[k];
											if(theListItemPathValue != null){
												theListItemPathValue = theListItemPathValue.replaceAll("\"","\"\"");
												showSelectedItemQueryCondition += " code"+(k+1)+"=\""+theListItemPathValue+"\"" ;
											}
										}
									}					
						
									if(!showSelectedItemQueryCondition.equals(""))
										showSelectedItemQueryCondition += ")";
								
								}
							}
						}
						else if(theRowItem.value!= null && !theRowItem.value.equals("")){
							String[] theListItemValuePathTab = theListItemValuePath.split("\\|");
							String theListItemValue = theRowItem.value;
							if(theListItemValue != null){
								theListItemValue = theListItemValue.replaceAll("\"","\"\"");
								showSelectedItemQueryCondition = "  code=\""+theListItemValue+"\" ";
							}
							
							Log.i("drataro_amah", "in formActivity filtering theListItemValuePath =  " + theListItemValuePath);
							if(theListItemValuePath != null && !theListItemValuePath.equals(""))
							{							
								for(int k=0; k < theListItemValuePathTab.length; k++)
								{
									showSelectedItemQueryCondition += " AND ";
									String theListItemPathValue = theListItemValuePathTab[k];
									if(theListItemPathValue != null){
										theListItemPathValue = theListItemPathValue.replaceAll("\"","\"\"");
										showSelectedItemQueryCondition += " code"+(k+1)+"=\""+theListItemPathValue+"\"" ;
									}
								}
							}
						}
			        }
				
					if((!theRowItem.value.equals("")) && (theRowItem.value.length() != 0))
					{
						Log.i("drataro_amah", "in formActivity filtering theListItemValues.length()  =  " + theRowItem.value.length() + "theListItemValues = "+theRowItem.value);
						queryConditions = " ( "+queryConditions+" ) OR ("+showSelectedItemQueryCondition+") ";
					}
					Log.i("drataro_amah", "in formActivity queryCondition = " + queryConditions);
				}
				catch (Exception e) {
					Log.i("drataro_amah", "in formActivity queryCondition not null && showSelectedItemQueryCondition failed ");
				}
			}
	
		Log.i("drataro_amah", "in formActivity final queryCondition = " + queryConditions);
		return queryConditions;
		
	
	}
	
	
	private void initAndStartIntentForTextareaSelectText(int thePosition, Class destClass, int typeModification){
		
		try
		{
			RowItem theRowItem = (RowItem) listRowItem.get(thePosition).clone();
			Bundle extras = new Bundle();
			extras.putInt("position", thePosition);
			extras.putBoolean("formIsPreview", this.formIsPreview);
			
			if(theRowItem.type.equals("textarea")){
				extras.putString("caption", theRowItem.caption);
				extras.putString("value", theRowItem.value);
				extras.putString("auto_format", theRowItem.auto_format);
				extras.putBoolean("canUpdateItem", this.canUpdateItem(false, theRowItem.read_only_for_modification));
			}
			else{
				
				SelectSingleton.getInstance().currentTitle = theRowItem.caption;
				SelectSingleton.getInstance().currentMultiple = theRowItem.multiple;
				SelectSingleton.getInstance().currentSearch = "";
				SelectSingleton.getInstance().currentLevel = 1;
				SelectSingleton.getInstance().currentPath = "";
				SelectSingleton.getInstance().selectRowItem = (RowItem) theRowItem.clone();  
				PelleFenLibrary.initSelectSingletonValues(theRowItem.value, theRowItem.pathValue, theRowItem.columns);
				
				if(theRowItem.type.equals("select")){
					if(!(theRowItem.list_items_filters_json == null || theRowItem.list_items_filters_json.equals("")))
					{
						String queryCondition = "";
						try {		    	 
							queryCondition = this.renderListFiltgeringConditions(theRowItem.id, theRowItem.listId, theRowItem.list_items_filters_json);
							extras.putString("listFiteringQueryCondtions", queryCondition);
						} 
						catch (Exception e) 
						{
						}
						extras.putString("listFiteringQueryCondtions", queryCondition);
					}
				}
				
			}
			
			Intent intent = new Intent(this, destClass);
			intent.putExtras(extras);

			if(!formIsPreview)
				startActivityForResult(intent, typeModification);
			else
				startActivity(intent);
		}
		catch (Exception e) {  
			 e.printStackTrace();
		}
		
	} 
	
	
	
	private BottomBorderDrawable getBackgroundItemDrawable(){
		
		RectShape borderShape = new RectShape();
		return new BottomBorderDrawable(borderShape, backgroundColor, 0xFF393A3B, 1, false, false, true, true);

	}

    /*
     * Builds the on-screen row for each form item, keeps its required or regex status icon current,
     * and decides whether an item may be edited when the form is secured and already signed. Items
     * live in listRowItem by position, and views are found again through tags built from that position
     * or the item id, such as "iconRequired"+position and "iv"+position. So initLayoutItem must build
     * the views before checkIfRequiredItemIsFilled or deleteSignatures look them up. A blocked edit
     * opens a dialog that, if accepted, clears every signature: values are emptied, file names are
     * queued in mediaToDelete, the counters drop and the subform XML is rewritten.
     */

	// Builds the layout of one form item: icon, caption, help, required marker and content area
	private RelativeLayout initLayoutItem(RowItem copyItem, int position){
		// Section and slider items never show the asterisk even when flagged required; a subform
		// also counts as required when it needs at least one line.
		boolean requiredField = false;
		int x;
		if(copyItem.required && !copyItem.type.equals("section") && !copyItem.type.equals("slider")){
			requiredField = true;
		}
		if (!requiredField && copyItem.type.equals("subform")) {
            if ( copyItem.minNbLines > 0 ) requiredField = true;
        }
		// Tagged with the position so the whole row can be found again later.
		RelativeLayout relativeItem = new RelativeLayout(FormActivity.this.activityContext);
		relativeItem.setMinimumHeight(itemHeight);
		relativeItem.setTag("relative"+String.valueOf(position));
		LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		relativeItem.setLayoutParams(relativeParams);
		relativeItem.setBackgroundDrawable(getBackgroundItemDrawable());



		// Id 1 is what the content row below uses in its BELOW rule; weights 1 (icon) + 10
		// (caption) + 1 (help) fill the sum of 12.
		LinearLayout line = new LinearLayout(FormActivity.this.activityContext);
		line.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		line.setLayoutParams(linearParams);
		line.setId(1);
		line.setWeightSum(12);

		relativeItem.addView(line);


		TextView iconItem = new TextView(FormActivity.this.activityContext);

    	iconItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// An empty colour falls back to the tint colour; a non-empty one must parse with
		// Color.parseColor, which throws on a malformed value.
		if(copyItem.color.isEmpty()) iconItem.setTextColor((int)tintColor.longValue());
		else iconItem.setTextColor(Color.parseColor(copyItem.color));
		

		// "fa_" icons name a string resource shown in the FontAwesome typeface; getIdentifier
		// returns 0 when there is no such resource, and the icon then stays blank.
		if(!copyItem.icon.isEmpty() && copyItem.icon.substring(0, 3).equals("fa_")){

			iconItem.setTypeface(fontAwesome);
			x = getResources().getIdentifier(copyItem.icon , "string", getPackageName());
			if(x != 0){
				String h = getString(x);
				iconItem.setText(h);
			}


		}
		else if(!copyItem.icon.isEmpty() && copyItem.icon.substring(0, 3).equals("em_")){

			// "em_" icons are shown as the text after the prefix, so "em_X" displays "X".
			iconItem.setText(copyItem.icon.substring(3));

		}
		//FontAwesome pos 10
		iconItem.setId(10);
		LinearLayout.LayoutParams linIconParams = new LinearLayout.LayoutParams(0,RelativeLayout.LayoutParams.WRAP_CONTENT);
		linIconParams.setMargins(10, 0, 10, 0);
		linIconParams.weight=1;
		iconItem.setLayoutParams(linIconParams);
		iconItem.setTag("ic"+position);

		line.addView(iconItem);


		TextView captionItem = new TextView(FormActivity.this.activityContext);

    	captionItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if(copyItem.color.isEmpty()) captionItem.setTextColor(textColor);
		else captionItem.setTextColor(Color.parseColor(copyItem.color));
		captionItem.setText(copyItem.caption);
		captionItem.setId(11);
		LinearLayout.LayoutParams linCaptionParams = new LinearLayout.LayoutParams(0,RelativeLayout.LayoutParams.WRAP_CONTENT);
		linCaptionParams.setMargins(10, 0, 10, 0);
		linCaptionParams.weight=10;
		captionItem.setLayoutParams(linCaptionParams);
		captionItem.setTag("cp"+position);

		line.addView(captionItem);


		TextView iconHelp = new TextView(FormActivity.this.activityContext);
    	iconHelp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    	iconHelp.setTextColor((int)tintColor.longValue());
		if( ! copyItem.help.isEmpty() ){
			// The int overload of setText treats the identifier as a string resource, so the info
			// glyph is shown.
			iconHelp.setText(getResources().getIdentifier(  "fa_info_circle" , "string", getPackageName()));
		}
		iconHelp.setId(13);
		LinearLayout.LayoutParams linHelpParams = new LinearLayout.LayoutParams(0,RelativeLayout.LayoutParams.WRAP_CONTENT);
		linHelpParams.setMargins(10, 0, 10, 0);
		linHelpParams.weight=1;
		iconHelp.setLayoutParams(linHelpParams);
		iconHelp.setTag("hp"+position);
		iconHelp.setTypeface(fontAwesome);
		iconHelp.setGravity(Gravity.CENTER_HORIZONTAL);
		line.addView(iconHelp);



		// The listener goes on the parent row, so tapping anywhere on the caption line opens the
		// help dialog.
		if( ! copyItem.help.isEmpty() )
			((View) iconHelp.getParent()).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String title = copyItem.caption;
					String message = copyItem.help;
					new AlertDialog.Builder(FormActivity.this.activityContext)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(R.string.button_ok, null)
						.show();
				}
			});


		// Content row sits below the caption line (id 1), split 1 (status icon) + 10 (content) + 1
		// (icon container) of 12.
		RelativeLayout.LayoutParams relativeParamsLine = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		LinearLayout lineItem = new LinearLayout(FormActivity.this.activityContext);
		lineItem.setMinimumHeight(itemHeight);
		lineItem.setOrientation(LinearLayout.HORIZONTAL);
		lineItem.setWeightSum(12);
		relativeParamsLine.addRule(RelativeLayout.BELOW,1);
		lineItem.setPadding(10, 10, 10, 10);
		lineItem.setLayoutParams(relativeParamsLine);
		lineItem.setId(2);
		// Tagged by item id rather than position.
		lineItem.setTag("layoutSub"+copyItem.id);
		relativeItem.addView(lineItem);





		//Relative ou l'on met l'icone si le champs est requis
		RelativeLayout editLayout21 = new RelativeLayout(FormActivity.this.activityContext);
		LinearLayout.LayoutParams linearLayoutParams21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		editLayout21.setLayoutParams(linearLayoutParams21);
		LinearLayout.LayoutParams linearParams21 = (LinearLayout.LayoutParams) editLayout21.getLayoutParams();
		linearParams21.width = 0;
		linearParams21.weight = 1;
		editLayout21.setLayoutParams(linearParams21);

		editLayout21.setId(21);

		lineItem.addView(editLayout21);


		// Status icon whose text and colour checkIfRequiredItemIsFilled later rewrites; found
		// again through its position tag.
		final TextView iconRequired = new TextView(FormActivity.this.activityContext);
		RelativeLayout.LayoutParams iconRequiredParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iconRequiredParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		iconRequired.setLayoutParams(iconRequiredParams);

		iconRequired.setTypeface(fontAwesome);

		iconRequired.setTag("iconRequired"+String.valueOf(position));

		if(requiredField) {
			iconRequired.setText(getResources().getIdentifier("fa_asterisk" , "string", getPackageName()));
			iconRequired.setTextColor(Color.RED);
		}

		editLayout21.addView(iconRequired);

		// The regex help only opens while the icon shows the warning triangle, which
		// checkIfRequiredItemIsFilled sets when a non-empty value fails the item's regex.
		if( ! copyItem.regexHelp.isEmpty() ){
			View iconRequiredParent = (View) iconRequired.getParent();
			iconRequiredParent.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {

					if(iconRequired.getText().equals(getString(getResources().getIdentifier("fa_exclamation_triangle" , "string", getPackageName())))){
						String title = copyItem.caption;
						String message = copyItem.regexHelp;
		
						new AlertDialog.Builder(FormActivity.this.activityContext)
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(R.string.button_ok, null)
							.show();
					}


				}
			});
		}

		//Relative grand pour mettre le contenu du champs

		RelativeLayout editLayout = new RelativeLayout(FormActivity.this.activityContext);
		editLayout.setMinimumHeight(itemHeight);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editLayout.setLayoutParams(linearLayoutParams);

		linearParams = (LinearLayout.LayoutParams) editLayout.getLayoutParams();
		linearParams.width = 0;
		linearParams.weight = 10;
		editLayout.setLayoutParams(linearParams);
		
		// Content area tagged by item id.
		editLayout.setTag("relative"+copyItem.id);

		editLayout.setId(22);

		lineItem.addView(editLayout);

		// Right-hand container, tagged by item id.
		RelativeLayout editLayout23 = new RelativeLayout(FormActivity.this.activityContext);
		editLayout23.setMinimumHeight(itemHeight);
		LinearLayout.LayoutParams linearLayoutParams23 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		editLayout23.setLayoutParams(linearLayoutParams23);
		LinearLayout.LayoutParams linearParams23 = (LinearLayout.LayoutParams) editLayout23.getLayoutParams();
		linearParams23.width = 0;
		linearParams23.weight = 1;
		editLayout23.setLayoutParams(linearParams23);
		editLayout23.setId(23);
		editLayout23.setTag("iconContainer"+copyItem.id);
		lineItem.addView(editLayout23);
		return relativeItem;
	}

	/**
	 * Refreshes the status icon of one item; any failure, such as a failed clone or parse, is
	 * logged and leaves the icon unchanged.
	 */
	private void checkIfRequiredItemIsFilled(int currentPosition, ViewGroup displayView){
		try {
			// Reads a clone, so nothing here changes the stored item.
			RowItem copyItem = (RowItem) listRowItem.get(currentPosition).clone();
			TextView iconRequired = (TextView) displayView.findViewWithTag("iconRequired"+String.valueOf(currentPosition));
			if(iconRequired != null){

				// A regex with a non-empty value decides alone: a check mark in green when it
				// matches, a red triangle when not. Otherwise the asterisk and its colour reflect
				// emptiness.
				if(!copyItem.regex.isEmpty() && !copyItem.value.isEmpty() ){
					if(DrataroLibrary.testDrataroRegex(copyItem.regex, copyItem.value)){
						iconRequired.setText(getResources().getIdentifier("fa_check", "string", getPackageName()));
						iconRequired.setTextColor(Color.parseColor("#006633"));
					}else{
						iconRequired.setText(getResources().getIdentifier("fa_exclamation_triangle" , "string", getPackageName()));
						iconRequired.setTextColor(Color.RED);
					}
				}else{
					// The asterisk shows for required items and for subforms with a minimum line
					// count; otherwise the text is cleared but the colour still follows emptiness.
					if(copyItem.required || copyItem.minNbLines > 0) iconRequired.setText(getResources().getIdentifier("fa_asterisk" , "string", getPackageName()));
					else iconRequired.setText("");
					if(copyItem.type.equals("contact") || copyItem.type.equals("address") || copyItem.type.equals("geoloc")){
						// These types store semicolon-separated parts, so a value made only of
						// separators and blanks still counts as empty and is shown red.
						if(checkIfItemLikeContactIsEmpty(copyItem.value)) iconRequired.setTextColor(Color.RED);
						else iconRequired.setTextColor(Color.GRAY);
					}
					else if(copyItem.type.equals("subform")){
						// A subform is red when it has no value or fewer lines than minNbLines;
						// for example two lines against a minimum of 3 is red.
						if(copyItem.value.equals("")) iconRequired.setTextColor(Color.RED);
						else if(!checkIfItemSubformMinLines(copyItem.value, copyItem.minNbLines)) iconRequired.setTextColor(Color.RED);
						else iconRequired.setTextColor(Color.GRAY);
					}
					else{
						if(copyItem.value.equals("")) iconRequired.setTextColor(Color.RED);
						else iconRequired.setTextColor(Color.GRAY);
					}
				}
			}
		} catch (Exception e) {
			Log.e("DRATARO:FormActivity", "checkIfRequiredItemIsFilled FAILED : "+e.getMessage());
		}

	}

	/**
	 * True when the value has no non-blank part between semicolons; " ; ;" is empty, " ;a;" is
	 * not, and an empty string is empty without splitting.
	 */
	private boolean checkIfItemLikeContactIsEmpty(String itemValue) {

		boolean isEmpty = true;

		if( itemValue.length() > 0 ) {

			String[] splitValues = itemValue.split(";");

			int i=0;
			// Stops at the first non-blank part.
			while( i < splitValues.length && isEmpty ) {
				splitValues[i] = splitValues[i].trim();

				if( splitValues[i].length() > 0 ) {
					isEmpty = false;
				}

				i++;
			}
		}

		return isEmpty;
	}
	/**
	 * Counts "line" elements in the subform XML and compares the count with minNbLines.
	 */
	private boolean checkIfItemSubformMinLines(String value, int minNbLines) {
		// Wrapping in one root element lets several sibling line elements parse as a single
		// document.
		String docStr = "<dummy>"+value+"</dummy>";
		VTDNav vn = PelleFenLibrary.getVTDNavFromString(docStr);

		AutoPilot apXPath = new AutoPilot();
		int nbLines = 0;

		try {
			apXPath.bind(vn);

			apXPath.selectXPath( "//line" );

			// evalXPath returns -1 once no more nodes match.
			while ( apXPath.evalXPath() != -1 ) {
				nbLines++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (nbLines >= minNbLines) ? true : false;
	}

    /**
     * Same check with isPhotoModal false, so the signature lock applies to photo-related edits
     * too.
     */
    private boolean canUpdateItem(boolean isSubformItem ,boolean formIsModification){
        boolean updateItem = canUpdateItem(isSubformItem,formIsModification,false);
        return updateItem;

    }
	/**
	 * Returns whether an item may be edited; preview mode, or modification mode with subforms
	 * read-only, always refuses.
	 */
	public boolean canUpdateItem(boolean isSubformItem ,boolean formIsModification, boolean isPhotoModal){
		boolean canUpdate;

		Log.w("DRATARO:FormActivity", " CanUpdateItem subFormreadOnlyForModification = " + subFormreadOnlyForModification);
		if ( (!formIsPreview) && ((!formIsInModification) || (!subFormreadOnlyForModification)) ) {
			if(!isSubform){
				Log.w("DRATARO:FormActivity", " CanUpdateItem IS = 0");
				// On the main form a secured form with any signature blocks editing, except for
				// the photo modal.
				if(!isPhotoModal && secure && nbSignatures != 0){
					canUpdate=false;
				}
				else {
					canUpdate=true;
				}

				Log.w("DRATARO:FormActivity", " var canUpdate JD = " + canUpdate);
			}
			else{
				Log.w("DRATARO:FormActivity", " CanUpdateItem IS = 1");
				if(isSubformItem){
					// Inside a subform row, signatures in the subform or outside it both block
					// editing.
					if(secure && (nbSignaturesSubform != 0 || nbSignaturesNotInSubform != 0)){
						canUpdate=false;
					}
					else {
						canUpdate=true;
					}
				}
				else{
		            // A new row (-1) is blocked by any signature at all.
		            if(positionRowUpdated == -1){
		                if(secure && (nbSignatures != 0 || nbSignaturesSubform != 0 || nbSignaturesNotInSubform > 0)){
		                    canUpdate=false;
		                }
		                else {
		                    canUpdate=true;
		                }
		            }
		            else{
		                // For an existing row only signatures beyond prevNbSignatures count, so
		                // nbSignaturesSubform 3 with prevNbSignatures 3 allows editing while 4
		                // blocks it.
		                if(secure && ((nbSignatures != 0 || nbSignaturesSubform - prevNbSignatures > 0) || nbSignaturesNotInSubform != 0)){
		                    canUpdate=false;
		                }
		                else {
		                    canUpdate=true;
		                }
		            }
				}
			}
	        // The dialog is offered but false is still returned; the edit succeeds only on a later
	        // call once the signatures are gone.
	        if(!canUpdate){
	            openDeleteSignaturesDialog();
	        }
	        // A field that is fixed in modification mode stays read-only
	        if(canUpdate && !isSubformItem && !isPhotoModal && formIsInModification && formIsModification){
	            Log.w("DRATARO:FormActivity", " var canUpdate JD2 = " + canUpdate);
	            canUpdate = false;
	        }
	            
	        Log.w("DRATARO:FormActivity", " var canUpdate = " + canUpdate);
			Log.w("drataro_amah"," canUpdateItemTestDeleteSignature final canUpdate= "+canUpdate);
			return canUpdate;
		}
		else{
			Log.w("DRATARO:FormActivity", " CanUpdateItem FIP = 1");
			return false;
		}
	}


	/**
	 * Asks whether to delete the signatures so the secured form can be edited again; the open flag
	 * is set before show and cleared by yes, no and cancel alike.
	 */
	private void openDeleteSignaturesDialog() {
		if(!deleteSignaturesDialogIsOpen){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.secure_and_signed_form);

			builder.setPositiveButton(R.string.form_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Log.w("kizeoamah","deletesign onclick listenner ");
					// -1 matches no position, so no subform is skipped.
					deleteSignatures(true, -1);
                    Log.w("kizeoamah","deletesign deleteAll sign"+ deleteAllFormSignatures);
					deleteSignaturesDialogIsOpen=false;
					// On a new subform row the row is redrawn after the signatures are removed.
					if(isSubform && positionRowUpdated == -1)
						displayRow();
				}
			});

			builder.setNegativeButton(R.string.form_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					deleteSignaturesDialogIsOpen=false;

				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					deleteSignaturesDialogIsOpen=false;

				}
			});

			deleteSignaturesDialogIsOpen=true;

			builder.show();
		}


	}

	/**
	 * Clears every filled signature listed in listSignaturesPosition and, when
	 * deleteAllFormSignatures is true, also those in the subform rows or in the main form's
	 * subforms, skipping avoidedPosition.
	 */
	private void deleteSignatures(boolean deleteAllFormSignatures, int avoidedPosition) {

		int listSignaturesSize = listSignaturesPosition.size();
		int listSubformsSignaturesSize = listSubformsPositionWithSignature.size();

		LinearLayout displayView = (LinearLayout) findViewById(R.id.displayXml);
		int currentPosition;

		Log.w("kizeomah","deletesign  listSignaturesSize = "+ listSignaturesSize);
		if(deleteAllFormSignatures && isSubform) {

            this.deleteAllFormSignatures = true;
			this.nbSignaturesNotInSubform = 0;
		}
		for (int i = 0; i < listSignaturesSize; i++) {
			// For each signature
			currentPosition = listSignaturesPosition.get(i);

			String signatureID = listRowItem.get(currentPosition).id;

			// Only filled signatures count: the counter drops, the media file is queued, the value
			// is emptied, the image is cleared and the status icon refreshed.
			if(listRowItem.get(currentPosition).value.length() > 0){
				incrementNbSignature(-1);

				mediaToDelete.add(listRowItem.get(currentPosition).value+".jpg");

				listRowItem.get(currentPosition).value = "";
				
				ImageView viewImage = (ImageView) displayView.findViewWithTag("iv"+ String.valueOf(currentPosition));
            			viewImage.setImageDrawable(null);
				checkIfRequiredItemIsFilled(currentPosition, displayView);
			}
			if(deleteAllFormSignatures && isSubform){
				int listSubformSize = SubformSingleton.getInstance().valueSubformToDisplay.size();
				for(int j = 0; j < listSubformSize; j++){
					// For each row, delete signature
					if(SubformSingleton.getInstance().valueSubformToDisplay.get(j).get(currentPosition).value.length() > 0){
						if(nbSignaturesSubform >= 1)
							nbSignaturesSubform--;

						mediaToDelete.add(SubformSingleton.getInstance().valueSubformToDisplay.get(j).get(currentPosition).value+".jpg");

						SubformSingleton.getInstance().valueSubformToDisplay.get(j).get(currentPosition).value="";

						// The row XML is parsed, the first matching node's text emptied, then
						// serialized and cut at its first "<line>" so anything the serializer puts
						// before the row is dropped.
						Document val = DrataroLibrary.getDocumentXml(subformValue.get(j));
						NodeList nodes = DrataroLibrary.getNodeList(val,"//line/"+signatureID);
						if(nodes.getLength() > 0){
							nodes.item(0).getFirstChild().setNodeValue("");
						}
						StringBuffer lineString = new StringBuffer();
						String value = DrataroLibrary.getStringFromDocument(val);
						lineString.append(value.substring(value.indexOf("<line>")));
						subformValue.set(j, lineString.toString());

					}


					
				}
                this.deleteAllFormSignatures = true;

			    this.nbSignaturesNotInSubform = 0;			

			}
		}

		// On the main form, signatures inside each subform's stored XML are cleared column by
		// column.
		if(deleteAllFormSignatures && !isSubform){
            Log.w("kizeoamah","deletesign unlock form subform");
			for(int i= 0; i < listSubformsSignaturesSize; i++){

				currentPosition = listSubformsPositionWithSignature.get(i);
				if(currentPosition != avoidedPosition){

					RowItem copyItem = (RowItem) listRowItem.get(currentPosition).clone();
					String value = copyItem.value;

					if(value != null && value.length() > 0){

						// Wrapped in a single root so all lines parse together; the root is cut
						// off again after serializing.
						String docString = "<dummy>"+value+"</dummy>";
						Document val = DrataroLibrary.getDocumentXml(docString);

						int listSubformSignaturesSize = hashSignaturesSubform.get(currentPosition).size();

						for(int j = 0; j < listSubformSignaturesSize; j++){

							int posSignature = hashSignaturesSubform.get(currentPosition).get(j);
							
							// One node per line, so node k belongs to row k of
							// valueSubformToDisplay; a two-line subform gives two nodes per
							// signature column.
							NodeList nodes = DrataroLibrary.getNodeList(val,"/dummy/line/"+listRowItemSubform.get(currentPosition).get(posSignature).id);

							for(int k = 0; k < nodes.getLength(); k++){
								Node item = nodes.item(k);
								// Only nodes with non-empty text are cleared; each one also lowers
								// nbSignatures and empties the matching display cell and its
								// update time.
								if(item.getChildNodes().getLength() > 0 && item.getFirstChild().getNodeValue().length()>0){
									mediaToDelete.add(item.getFirstChild().getNodeValue()+".jpg");
									nodes.item(k).getFirstChild().setNodeValue("");
									incrementNbSignature(-1);
									listRowItem.get(currentPosition).valueSubformToDisplay.get(k).get(posSignature).value="";
									listRowItem.get(currentPosition).valueSubformToDisplay.get(k).get(posSignature).updateTime="";

								}
							}
						}

						StringBuffer lineString = new StringBuffer();
						String test= DrataroLibrary.getStringFromDocument(val);
						lineString.append(test.substring(test.indexOf("<line>")));
						// Keeps the text from the first "<line>" up to the last "</dummy>",
						// restoring the original unwrapped form of the value.
						listRowItem.get(currentPosition).value = lineString.substring(0, lineString.lastIndexOf("</dummy>"));
					}
				}
			}
		}
	}

	/**
	 * Adds the given amount to nbSignatures; pass -1 to decrement.
	 */
	private void incrementNbSignature(int value){
		nbSignatures = nbSignatures+value;
	}



	/**
	 * Makes the view focusable for a moment so requestFocus and clearFocus take effect, then
	 * restores its original focus flags.
	 */
	private void removeFocusFromEditText(View view){
		boolean myState = view.isFocusable();
		boolean prevState = view.isFocusableInTouchMode();
		boolean hasFocusBeforeClearingIt = view.hasFocus();

		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.clearFocus();

		view.setFocusable(myState);
		view.setFocusableInTouchMode(prevState);
		Log.i("FormActivity","removeFocusFromEditText, avait le focus : "+String.valueOf(hasFocusBeforeClearingIt) + " et maintenant a le focus : " + String.valueOf(view.hasFocus()));
	}

	/**
	 * Shows a stored signature in the image tagged "iv"+id, or a placeholder when the value is
	 * empty.
	 */
	private void setPaintSingleSignatureImage(String value, int id, int bgSignature) {
		LinearLayout displayView = (LinearLayout) findViewById(R.id.displayXml);
		
		ImageView viewImage = (ImageView) displayView.findViewWithTag("iv"+String.valueOf(id));
		if(viewImage != null){
			// Empty values show the given background on the "old" and "vintage" themes and the
			// no-photo image otherwise.
			if(value.length()==0 && (theme.equals("old") || theme.equals("vintage"))){
				viewImage.setImageResource(bgSignature);
			}
			else if(value.length()==0){
				viewImage.setImageResource(getImageResourceWhenNoPhoto());
			}
			else{
				final File settingsDirFile = getDir("medias", Context.MODE_PRIVATE);

				// The value names a .jpg in the private "medias" directory;
				// BitmapFactory.decodeFile returns null when the file cannot be decoded, which
				// leaves the image blank.
				Bitmap bm = BitmapFactory.decodeFile(new File(settingsDirFile,value+".jpg").getAbsolutePath ());
				viewImage.setImageBitmap(bm);
			}
		}
	}

    /*
     * Fills an already built form view, found under R.id.displayXml, with stored element values. It
     * finds each widget by a string tag built from the element's position, such as "tv3", "2iv3",
     * "valueTl3" or "et3". Photo and attachment values arrive as ';'-separated names. Subform values
     * arrive as nested RowItem lists, and listRowItemSubform uses the same index as listRowItem.
     * Column totals go into hashItemSum by column id. NFC input takes two steps: ActionTagNfc opens a
     * waiting dialog while positionTagnfc names the target element, then readTag writes the tag ID or
     * the parsed NDEF text into that element's "et" field and resets the position to -1.
     */







    /**
     *
     * Display the photos of an element
     * @param valueItems String contains the photo names separated by ';' : name1;name2....
     * @param index int position
	 * @param imageDefaultIfNoPhoto
	 */
	private void setPhotoMultiplePaintMultipleImage(String valueItems, int index, int imageDefaultIfNoPhoto, int formSingular, int    formPlural) {
		// imgSIz is the target thumbnail size in pixels; it picks a power-of-two sample factor so
		// large photos are decoded at reduced size.
		int imgSIz = (int) getResources().getDimension(R.dimen.itemImgSize);
		LinearLayout myLayout = (LinearLayout) findViewById(R.id.displayXml);
		TextView tv = (TextView) myLayout.findViewWithTag( "tv"+String.valueOf(index) );
		ImageView iv = (ImageView) myLayout.findViewWithTag( "iv"+String.valueOf(index) );

		// nombre d autres photos
		TextView tvNbPhoto = (TextView) myLayout.findViewWithTag( "nbPhoto"+String.valueOf(index) );

		// An empty value under the old themes shows "0 <singular word>" plus the caller's default
		// image.
		if( valueItems.length()==0 && (theme.equals("old") || theme.equals("vintage")) ) {
			tv.setText("0 "+getText(formSingular).toString() );

			if( iv!=null )
				iv.setImageResource(imageDefaultIfNoPhoto);
		}
		else {
			if( valueItems.length()!=0 ) {
				String[] val = valueItems.split(";");

				// The counter uses the singular word only for exactly one name, and the plural
				// word for two or more.
				if( val.length==1 && (theme.equals("old") || theme.equals("vintage")) ) {
					tv.setText("1 "+getText(formSingular).toString() );
				}
				else if( theme.equals("old") || theme.equals("vintage") ) {
					tv.setText(String.valueOf(val.length)+" "+getText(formPlural).toString() );
				}

				// folder where the photo are stored
				File fileMedia = getDir("medias", Context.MODE_PRIVATE);

				// Slot 1 keeps the "iv"+index view and later slots use "2iv", "3iv"…; slot i shows
				// val[val.length-i], so for "a;b;c" slot 1 shows c and slot 2 shows b.
				for( int i=1;i<=nbPicturesToDisplay;i++ ) {
					if( i > 1 ){
						iv = (ImageView) myLayout.findViewWithTag( String.valueOf(i)+"iv"+String.valueOf(index) );
					}

					if( iv != null ) {
						if( i <= val.length  ) {
							//the file where the photo is stored
							String photoStr = val[val.length-i];

							File file = new File(fileMedia, photoStr+".jpg");

						// resize et decompression image pour eviter out of memory
						String path = file.getAbsolutePath();

						BitmapFactory.Options options = new BitmapFactory.Options();
						// This first decode reads only the dimensions into options; the bitmap it
						// returns is not used.
						options.inJustDecodeBounds = true;
						Bitmap bmp = BitmapFactory.decodeFile(path, options);

						int scale = 1;
						// Halve while both halved sides stay at least imgSIz; for an 800x600 photo
						// and imgSIz 100, scale goes 1→2→4 and stops (75<100), decoding at
						// 200x150.
						while(options.outWidth/scale/2>=imgSIz && options.outHeight/scale/2>=imgSIz)
							scale *= 2;

						// Decode with inSampleSize
						options = new BitmapFactory.Options();
						options.inSampleSize = scale;
						bmp = BitmapFactory.decodeFile(path, options);
						iv.setImageBitmap(bmp);
						// fin resize image
						}
						else if( theme.equals("old") || theme.equals("vintage") ) {
							if( iv != null )
								iv.setImageResource(imageDefaultIfNoPhoto);
						}
						// no image for default
						else if( iv != null ) {
							iv.setImageResource(getImageResourceWhenNoPhoto() );
							
						}
					}
				}

				// nombre d autres images
				if( tvNbPhoto != null ){
					// The counter shows how many photos did not fit, for example 5 photos with 3
					// slots gives "+2"; with fewer or equal photos it is cleared.
					if( val.length <= nbPicturesToDisplay ){
						tvNbPhoto.setText("");
					}
					// sinon affiche le nombre d autres images
					else {
						tvNbPhoto.setText("+" + String.valueOf(val.length-nbPicturesToDisplay));
					}
				}
			}
			else {
				// Empty value in newer themes: reset the first two slots, the third only when
				// three are shown, and clear the counter.
				ImageView iv_ = (ImageView) myLayout.findViewWithTag( "2iv"+String.valueOf(index) );

				if( iv != null ) {
					iv.setImageResource(getImageResourceWhenNoPhoto());
				}

				if( iv_!=null ) {
					iv_.setImageResource(getImageResourceWhenNoPhoto());
				}

				if( nbPicturesToDisplay >= 3){
					ImageView iv__ = (ImageView) myLayout.findViewWithTag( "3iv"+String.valueOf(index) );
					if( iv__!=null )
						iv__.setImageResource(getImageResourceWhenNoPhoto());

				}

				if( tvNbPhoto != null ){
					tvNbPhoto.setText("");
				}
			}
		}
	}


	/**
	 * With all false only the first slot is filled and the counter is left untouched; slots here
	 * use the tags "1tv"/"1iv" onward, unlike the photo method's unprefixed first slot.
	 */
	private void setAttachedImage(String valeur, String texte, boolean all, int index) {
		float imgSIz = getResources().getDimension(R.dimen.itemImgSize);
		int nbPicturesToDisplay_ = nbPicturesToDisplay;

		if( !all ) {
			nbPicturesToDisplay_ = 1;
		}

		LinearLayout myLayout = (LinearLayout) findViewById(R.id.displayXml);

		TextView tvNbPhoto = (TextView) myLayout.findViewWithTag( "nbPhoto"+String.valueOf(index) );

		// remise à zero de la valeur
		for (int i = 0; i < nbPicturesToDisplay_; i++) {
			// Every slot is cleared first so icons and names from a previous, longer value do not
			// remain visible.
			TextView tv = (TextView) myLayout.findViewWithTag( String.valueOf(i+1)+"tv"+String.valueOf(index) );
			tv.setText("");
			ImageView iv = (ImageView) myLayout.findViewWithTag( String.valueOf(i+1)+"iv"+String.valueOf(index) );
			// Resource id 0 removes the current image from the view.
			iv.setImageResource(0);
		}

		String[] val = null;

		if( valeur.length() > 0 ) {
			val = valeur.split(";");
			// Names in texte match attachments by position; isElementExists guards against a
			// shorter name list, leaving that label empty.
			String[] txt = texte.split(";");

			for( int i=0;i<val.length && i<nbPicturesToDisplay_;i++ ) {
				TextView tv = (TextView) myLayout.findViewWithTag( String.valueOf(i+1)+"tv"+String.valueOf(index) );
				if( DrataroLibrary.isElementExists(txt, i) )
					tv.setText(txt[i]);

				ImageView iv = (ImageView) myLayout.findViewWithTag( String.valueOf(i+1)+"iv"+String.valueOf(index) );
				iv.setImageResource(R.drawable.ic_menu_attachment);

			}
		}

		if( tvNbPhoto != null && all ) {
			// For 4 attachments and 3 slots this shows "+1"; an empty value leaves val null and
			// clears the counter.
			if( val!=null && val.length>nbPicturesToDisplay ){
				String str = "+"+String.valueOf(val.length-nbPicturesToDisplay);
				tvNbPhoto.setText(str);
			}
			else {
				tvNbPhoto.setText("");
			}
		}
	}


	/**
	 * Set the number of pictures and of subform columns to display.
	 */
	private void initPropertiesDependingScreenCategory( int widthCategory ) {

			// widthCategory is ignored; both limits are always 3.
			nbPicturesToDisplay = 3;
            nbColsToDisplay = 3;
	}





	/**
	 * For each subform column j, adds the j-th cell of every data row and stores the sum under the
	 * column id. A checked checkbox counts as 1, "hh:mm" text goes through hoursToNumber, and a
	 * comma decimal separator is accepted. For cells "1,5", "2" and "abc" the stored total is
	 * "3.5".
	 */
	private void calculateSubformSums( int positionRowItem ){
		RowItem rowItem = listRowItem.get(positionRowItem);
		int nbLignesData = 0;
		String data;
		double total = 0;


		if( rowItem.valueSubformToDisplay != null ){
			nbLignesData = rowItem.valueSubformToDisplay.size();
		}

		for( int j=0;j<listRowItemSubform.get(positionRowItem).size();j++ ){
			// column id
			String id = listRowItemSubform.get(positionRowItem).get(j).id;
			// data and total are reset per column so one column's sum never carries into the next.
			data = null;
			total = 0;

			// chaque ligne du subform
			for( int i=0;i<nbLignesData;i++ ) {
				// Starts at 0 so a cell that fails to parse adds nothing, since the catch below
				// swallows the error.
				double dbl = 0;

				// add only if number
				data = rowItem.valueSubformToDisplay.get(i).get(j).value;

				try {
					// afficher 1 (et pas "true" dans la cellule meme si ya une key)
					if( rowItem.valueSubformToDisplay.get(i).get(j).type.equals("checkbox") && rowItem.valueSubformToDisplay.get(i).get(j).value.equals("true") )
						data = "1";

					// convert hh:mm to decimal
					if( data.indexOf(':')>-1 ){
						data = PelleFenLibrary.hoursToNumber(data);
					}

					// separateur decimal
					dbl = Double.parseDouble(data.replace(",", "."));

				}
				catch(NumberFormatException nfe) { }

				total += dbl;

			}
			hashItemSum.put( id, total+"" );
		}

	}



	/**
	 * Display a value depending type into a subform line <br/>
	 * <b>For value in subform</b>
	 *  @param index int
	 * @param tabl TableLayout
	 */
	private void displaySubformValue( int index, TableLayout tabl ) {

		// In old themes only the row count is written. Otherwise the table is rebuilt from scratch
		// with a header of captions, up to four data rows and a "+n" row for the rest. A non-null
		// tabl is used as the target table instead of the one looked up by tag.
		LinearLayout myLayout = (LinearLayout) findViewById(R.id.displayXml);
		RowItem rowItem = listRowItem.get(index);

		int nbLignesData = 0;
		int nbCols = 0;

		if( rowItem.valueSubformToDisplay != null ){
			nbLignesData = rowItem.valueSubformToDisplay.size();
		}

		if( theme.equals("old") || theme.equals("vintage") ) {
			TextView tv = (TextView) myLayout.findViewWithTag("tv"+String.valueOf(index) );

			// Zero rows also appends the hint text telling the user to open the subform.
			if( nbLignesData == 1 ){
				tv.setText( String.valueOf(nbLignesData)+" "+getText(R.string.form_line_singular).toString() );
			}
			else if( nbLignesData > 1 ){
				tv.setText( String.valueOf( nbLignesData )+" "+getText(R.string.form_line_plural).toString() );
			}
			else {
				tv.setText( "0 "+getText(R.string.form_line_singular).toString()+", "+getText(R.string.form_click_subform).toString() );
			}
		}
		else {
			TableLayout tl = null;

			if( tabl != null ){
				tl = tabl;
			}
			else {
				tl = (TableLayout) myLayout.findViewWithTag("valueTl"+String.valueOf(index) );
			}

			tl.setClickable( false );
			tl.setFocusable(false);
			tl.setFocusableInTouchMode(false);

			tl.setShrinkAllColumns(false);

			// Clearing first keeps repeated calls from stacking duplicate rows.
			tl.removeAllViews();


			// tableau (nbColsToDisplay cols max + "...")
			nbCols = listRowItemSubform.get(index).size();
			// ligne d en-tete
			TableRow tbrow0 = new TableRow(activityContext);

			// With more than 3 columns the sum is 10, three weight-3 cells plus the weight-1 "..."
			// cell; otherwise 3 per column, so 2 columns give 6.
			tbrow0.setWeightSum( nbCols>3?10:nbCols*3 );
			tl.setClickable( false );
			tbrow0.setFocusable(false);
			tbrow0.setFocusableInTouchMode(false);
			tl.addView(tbrow0);

			// tblp pour la colonne "..."
			TableRow.LayoutParams tblp2_ = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 3);
			TableRow.LayoutParams tblp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);

			// chaque colonne du subform ( au plus nbColsToDisplay colonnes )
			for( int j=0;j<nbCols && j<nbColsToDisplay;j++ ) {
				diplaySubformCellValue( listRowItemSubform.get(index).get(j).caption, tbrow0, tblp2_, false, true);
			}

			if( nbCols > nbColsToDisplay ){
				diplaySubformCellValue( "...", tbrow0, tblp, false, true);
			}

			// The preview shows at most four data rows; each row's cells come from
			// valueSubformToDisplay in column order.
			for( int k=0;k<nbLignesData && k<4;k++ ) {
				TableRow tbrow = new TableRow(activityContext);
				tl.addView(tbrow);

				for( int j=0;j<nbCols && j<nbColsToDisplay;j++ ){
					String valueOfCell = getSubforItemValueToDisplay( rowItem.valueSubformToDisplay.get(k).get(j) );

					diplaySubformCellValue( valueOfCell, tbrow, tblp2_, false, false);
				}

				if( nbCols > nbColsToDisplay ){
					diplaySubformCellValue( "...", tbrow, tblp, false, false);
				}
			}

			// nombre de lignes non affichees
			if( nbLignesData > 4 ){
				TableRow tbrow = new TableRow(activityContext);
				tl.addView(tbrow);

				// For 7 data rows this adds one borderless cell reading "+3".
				diplaySubformCellValue( "+"+String.valueOf( (nbLignesData-4) ), tbrow, tblp2_, true, false );

			}
		}
	}


	/**
	 *
	 * @param text value to display in the cell
	 * @param row TableRow
	 * @param lp LayoutParams
	 * @param noBackground if true use no background
	 * @param header if true bakcground grey with title header
	 */
	private void diplaySubformCellValue( String text, TableRow row, TableRow.LayoutParams lp, boolean noBackground, boolean header ) {

		// use a LinearLayout "ll" in order to apply a border cell
		LinearLayout ll = new LinearLayout(activityContext);
		// Each cell is a LinearLayout wrapper whose background draws the border, holding a
		// TextView that uses the same weight params.
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		// border cell only if no background image on the subform
		if( !noBackground ) {
			if( header ){
				ll.setBackgroundResource(R.drawable.greyborder);
			}
			else {
				ll.setBackgroundResource(R.drawable.greylightborder);
			}
		}

		TextView textview = new TextView(activityContext);
		textview.setPadding(20, 0, 20, 0);
		textview.setLayoutParams(lp);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textview.setBackgroundColor(backgroundColor);
		textview.setTextColor(textColor);
		textview.setGravity( Gravity.CENTER_VERTICAL );
		// Single line with end ellipsis keeps every row one line high.
		textview.setSingleLine(true);
		textview.setEllipsize(TextUtils.TruncateAt.END);

		if( header ) {
			textview.setGravity( Gravity.CENTER );
			// The section colour preference is read as a long and narrowed to int, with black as
			// the default.
			int colorChoosen = (int)sp.getLong("sectionColor", Color.BLACK);
        	ll.setBackgroundColor(activityContext.getResources().getColor(R.color.greyDrataro));
        	textview.setBackgroundColor(colorChoosen);
        	// Header text colour is the best contrast for the "theme" preference, defaulting to
        	// "green".
        	textview.setTextColor( PelleFenLibrary.getBestContrastColor(activityContext, sp.getString("theme", "green") ) );
		}

		textview.setText(text);
		textview.setClickable( false );
		textview.setFocusable(false);
		textview.setFocusableInTouchMode(false);

		// add in ll cell
		ll.addView(textview);
		row.addView(ll);
	}


	/**
	 * Turns a cell's raw value into short display text according to its type. Checkboxes and media
	 * types become yes/no, image types become a count such as " [ 2 ] ", contact and address parts
	 * are joined by spaces, and select or choice values become labels.
	 */
	private String getSubforItemValueToDisplay( RowItem itemOfSubform ){
		String strReturn = itemOfSubform.value;

		// checkbox
		if( itemOfSubform.type.equals("checkbox") ) {
			if( strReturn.equals("true") )
				strReturn = getText(R.string.form_yes).toString();
			else
				strReturn = getText(R.string.form_no).toString();
		}
		// select
		else if( itemOfSubform.type.equals("select")||itemOfSubform.type.equals("choice") ) {
			strReturn =  itemOfSubform.getAllItemLabels(this);
		}
		// geoloc
		else if( itemOfSubform.type.equals("geoloc") && ( strReturn != null && strReturn.length()>0 ) ) {
			// A geoloc value of just ";" means no coordinates were recorded.
			if( !strReturn.equals(";") ) {
				strReturn = getText(R.string.form_yes).toString();
			}
			else {
				strReturn = getText(R.string.form_no).toString();
			}
		}
		// contact
		else if( itemOfSubform.type.equals("contact") || itemOfSubform.type.equals("address") ) {
			strReturn = strReturn.replace(";", " ").trim();
		}
		// image
		else if( itemOfSubform.type.equals("photo")||itemOfSubform.type.equals("paint")||itemOfSubform.type.equals("schema") ) {
			if( strReturn.length() > 0 ){
				strReturn = " [ "+strReturn.split(";").length+" ] ";
			}
			else {
				strReturn = "";
			}
		}
		// boolean
		else if( itemOfSubform.type.equals("audio") || itemOfSubform.type.equals("signature") || itemOfSubform.type.equals("attached") || itemOfSubform.type.equals("fixed_attached") || itemOfSubform.type.equals("fixed_image") ) {
			if( strReturn.length() > 0 )
				strReturn = getText(R.string.form_yes).toString();
			else
				strReturn = getText(R.string.form_no).toString();
		}

		// hidden element
		if( itemOfSubform.hidden != null  && itemOfSubform.hidden ){
			// Hidden elements show blank, whatever their type.
			strReturn = "";
		}

		// limit cel text to 30 chars
		if( strReturn.length() > 30 ){
			// A 40-character value becomes 27 characters plus "...", exactly 30.
			strReturn = strReturn.substring(0,27)+"...";
		}
		return strReturn;
	}



	/**
	 * ACTION TAG NFC
	 */
	private void ActionTagNfc(String str) {
		// The dialog appears only when an adapter exists and is enabled; cancelling it resets
		// positionTagnfc so a later tag is not written into this element.
		if (mAdapterNfc != null && mAdapterNfc.isEnabled()) {
			mAlertDialogNfc = new AlertDialog.Builder(FormActivity.this)
			.setTitle(str)
			.setMessage(R.string.read_tag)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// initiate positionTag when NFC dialog is cancelled
					positionTagnfc = -1;
				}
			}).create();
			mAlertDialogNfc.show();
		}
		else {
			// Without usable NFC the user gets a message and the pending position is dropped at
			// once.
			new AlertDialog.Builder(this)
				.setTitle(R.string.no_nfc)
				.setPositiveButton(R.string.button_ok, null)
				.setCancelable(false)
				.create().show();

			// initiate positionTag when no NFC
			positionTagnfc = -1;
		}
	}

	/**
	 * Writes two uppercase hex digits per byte in array order, so {0x04, 0xA1} gives "04A1".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for ( int j = 0; j < bytes.length; j++ ) {
			// Masking with 0xFF turns a negative byte into 0..255, so v>>>4 and v&0x0F both index
			// 0..15.
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Read the information from the Tag
	 * */
	private void readTag(Intent intent) {
		// Handles only the three NFC discovery actions. When the target element has nfcGetid set,
		// the tag ID in hex fills its "et" field; if that fails, NDEF parsing is used instead.
		// Otherwise NDEF parsing runs only for ACTION_NDEF_DISCOVERED.
		String action = intent.getAction();
		if( NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) ) {
			// case : just get the tag ID
			if( listRowItem != null&&listRowItem.get(positionTagnfc)!=null && listRowItem.get(positionTagnfc).nfcGetid ) {
				try {
					// get the tag ID
					Tag tagFromIntent = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					Log.e("drataro_amah", "tag ID = "+bytesToHex(tagFromIntent.getId()));
					// set it into the input
					String contents = bytesToHex(tagFromIntent.getId());
					LinearLayout myLayout = (LinearLayout) findViewById(R.id.displayXml);
					TextView tv = (TextView) myLayout.findViewWithTag( "et"+String.valueOf(positionTagnfc) );
					tv.setText(contents);
				}
				catch( Exception e ) {
					Log.e("drataro_amah", " tag IG error = "+e.getMessage());
					Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
					// only one message sent during the beam
					NdefMessage[] msgs;
					if (rawMsgs != null) {
						msgs = new NdefMessage[rawMsgs.length];
						for (int i = 0; i < rawMsgs.length; i++) {
							msgs[i] = (NdefMessage) rawMsgs[i];
						}
					}
					else {
						// Unknown tag type
						byte[] empty = new byte[] {};
						byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
						Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
						// With no NDEF messages, one unknown-type record is built whose payload is
						// the dumpTagData text report.
						byte[] payload = dumpTagData(tag).getBytes();
						NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, id, payload);
						NdefMessage msg_ = new NdefMessage(new NdefRecord[] {record});
						msgs = new NdefMessage[] {msg_};
					}

					// Only the first message is parsed; each string overwrites the same field, so
					// the last one stays visible.
					List<String> list = NdefMessageParser.parse(msgs[0]);

					for (String val : list) {
						LinearLayout myLayout = (LinearLayout) findViewById(R.id.displayXml);
						TextView tv = (TextView) myLayout.findViewWithTag( "et"+String.valueOf(positionTagnfc) );
						tv.setText(val);
					}
				}
			}
			else if( NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) ) {
				Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
				// only one message sent during the beam
				NdefMessage[] msgs;
				if (rawMsgs != null) {
					msgs = new NdefMessage[rawMsgs.length];
					for (int i = 0; i < rawMsgs.length; i++) {
						msgs[i] = (NdefMessage) rawMsgs[i];
					}
				}
				else {
					// Unknown tag type
					byte[] empty = new byte[] {};
					byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
					Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					byte[] payload = dumpTagData(tag).getBytes();
					NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, id, payload);
					NdefMessage msg_ = new NdefMessage(new NdefRecord[] {record});
					msgs = new NdefMessage[] {msg_};
				}

				List<String> list = NdefMessageParser.parse(msgs[0]);

				for (String val : list) {
					LinearLayout myLayout = (LinearLayout) findViewById(R.id.displayXml);
					TextView tv = (TextView) myLayout.findViewWithTag( "et"+String.valueOf(positionTagnfc) );
					tv.setText(val);
				}
			}
			// reinitialise value
			positionTagnfc = -1;
			mAlertDialogNfc.cancel();
		}
	}

	/**
	 * Builds a multi-line text report of the tag: its ID in several forms, the technology list,
	 * and type, size, sector and block details for Mifare Classic or type for Ultralight. p must
	 * be a Tag.
	 */
	private String dumpTagData(Parcelable p) {
		StringBuilder sb = new StringBuilder();
		Tag tag = (Tag) p;
		byte[] id = tag.getId();
		sb.append("Tag ID (hex): ").append(getHex(id)).append("\n");
		sb.append("Tag ID (dec): ").append(getDec(id)).append("\n");
		sb.append("ID (reversed): ").append(getReversed(id)).append("\n");
		sb.append("Technologies: ");
		String[] techList = tag.getTechList();
		// strip the "android.nfc.tech." prefix
		for (String t : techList)
			sb.append(t.substring(17)).append(", ");
		// Removes the trailing ", " left by the loop.
		sb.delete(sb.length() - 2, sb.length());
		for (String t : tag.getTechList()) {
			if (t.equals(MifareClassic.class.getName())) {
				sb.append('\n');
				MifareClassic mifareTag = MifareClassic.get(tag);
				String type = "Unknown";
				switch (mifareTag.getType()) {
				case MifareClassic.TYPE_CLASSIC:
					type = "Classic";
					break;
				case MifareClassic.TYPE_PLUS:
					type = "Plus";
					break;
				case MifareClassic.TYPE_PRO:
					type = "Pro";
					break;
				}
				sb.append("Mifare Classic type: ");
				sb.append(type);
				sb.append('\n');

				sb.append("Mifare size: ");
				sb.append(mifareTag.getSize() + " bytes");
				sb.append('\n');

				sb.append("Mifare sectors: ");
				sb.append(mifareTag.getSectorCount());
				sb.append('\n');

				sb.append("Mifare blocks: ");
				sb.append(mifareTag.getBlockCount());
			}

			if (t.equals(MifareUltralight.class.getName())) {
				sb.append('\n');
				MifareUltralight mifareUlTag = MifareUltralight.get(tag);
				String type = "Unknown";
				switch (mifareUlTag.getType()) {
				case MifareUltralight.TYPE_ULTRALIGHT:
					type = "Ultralight";
					break;
				case MifareUltralight.TYPE_ULTRALIGHT_C:
					type = "Ultralight C";
					break;
				}
				sb.append("Mifare Ultralight type: ");
				sb.append(type);
			}
		}
		return sb.toString();
	}

	/**
	 * Unlike bytesToHex, writes lowercase, zero-padded bytes in reverse order separated by spaces,
	 * so {0x04, 0xA1} gives "a1 04".
	 */
	private String getHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = bytes.length - 1; i >= 0; --i) {
			int b = bytes[i] & 0xff;
			if (b < 0x10)
				sb.append('0');
			sb.append(Integer.toHexString(b));
			if (i > 0) {
				sb.append(" ");
			}
		}
		return sb.toString();
	}

    /*
     * Runs the screen for editing one subform's lines. It copies settings, the item rows and any saved
     * lines out of the shared SubformSingleton, shows them, and wires the add-line, update, cancel and
     * ok buttons. Each accepted line is kept as the xml from verifForm in subformValue, and its media
     * names are added to media, so both lists follow the line list adapters. As a LocationListener,
     * the activity fills automatic geolocation items from the first location fix and then stops
     * listening. showSubformFirst must run first, because it sets addLine, listRowItem and the line
     * limit that the buttons and location callbacks read.
     */
	
	// Reads the bytes as an unsigned little-endian number
	private long getDec(byte[] bytes)
	{
		long result = 0L;
		long factor = 1L;
		for (int i = 0; i < bytes.length; i++)
		{
			// The 0xff mask reads a negative byte as 0 to 255. Example: {0x01, 0x02} gives 1 +
			// 2*256 = 513.
			result += (bytes[i] & 0xffL) * factor;
			factor *= 256L;
		}
		return result;
	}
	
	// Reads the bytes as an unsigned big-endian number
	private long getReversed(byte[] bytes)
	{
		long result = 0L;
		long factor = 1L;
		// Starts from the last byte, so {0x01, 0x02} gives 2 + 1*256 = 258.
		for (int i = bytes.length - 1; i >= 0; i--)
		{
			result += (bytes[i] & 0xffL) * factor;
			factor *= 256L;
		}
		return result;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showSubformFirst()
	{
		// The loading dialog is shown before any work starts and is dismissed once the saved lines
		// are processed and the backup has been sent.
		dialog = new ProgressDialog(FormActivity.this);
		dialog.setMessage(getString(R.string.loading));
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		dialog.show();
		
		// The thread only posts a Runnable, so every view lookup and all the setup below runs on
		// the UI thread.
		new Thread()
		{
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						((RelativeLayout)findViewById(R.id.mainLayout)).setBackgroundColor(backgroundColor);
						
						
						final Button ok = (Button) findViewById(R.id.ok);
						addLine = (Button) findViewById(R.id.addLine);
						final Button update = (Button) findViewById(R.id.update);
						final Button cancel = (Button) findViewById(R.id.cancel);
						
						formId = SubformSingleton.getInstance().formId;
						formIsPreview = SubformSingleton.getInstance().isPreview;
						
						// Previews and read-only modifications never show the add button.
						if( formIsPreview || ( formIsInModification && subFormreadOnlyForModification ) )
						{
						    addLine.setVisibility(View.INVISIBLE);
						}
						
						positionSubform = SubformSingleton.getInstance().position;
						secure = SubformSingleton.getInstance().secure;
						nbSignaturesNotInSubform = SubformSingleton.getInstance().nbSignatures;
						maxNbLines = SubformSingleton.getInstance().maxNbLines;
						
						// Cleared first so that a missing singleton list leaves no items from an
						// earlier call.
						listRowItem = null;
						if(SubformSingleton.getInstance().listRowItem != null)
						{
							// ArrayList.clone is shallow: the list is new, but the RowItem objects
							// are shared with the singleton, so changes to their fields show there
							// too.
							listRowItem = (ArrayList<RowItem>) SubformSingleton.getInstance().listRowItem.clone();
						}
						
						if(SubformSingleton.getInstance().hashItemValue != null)
						{
							hashItemValue = (HashMap<String, String>) SubformSingleton.getInstance().hashItemValue.clone();
						}
						displayRow();
						
						// Updates are removed and the counter is reset to 0 because startGeoloc
						// only registers when the counter is 0.
						if (startGeoloc == true){
							
							app.mLocationManager.removeUpdates(FormActivity.this);
							app.setNumberPosition(0);
							alreadyAutomaticGeoloc = false;
							
							startGeoloc();
						}
						
						calcVisible(-1);

						// Cleared once copied, so the next opening does not reuse these values.
						SubformSingleton.getInstance().hashItemValue = null;
						
						int numberSubFormLine = 0;
						
						if ((SubformSingleton.getInstance().valueSubformToDisplay != null) && (SubformSingleton.getInstance().valueSubformToDisplay.size() > 0))
						{
							numberSubFormLine = SubformSingleton.getInstance().valueSubformToDisplay.size();
							// The saved lines already meet the limit; the dialog at the end of
							// setup explains why the button is hidden.
							if ((maxNbLines > 0) && (maxNbLines <= numberSubFormLine))
							{
								addLine.setVisibility(View.INVISIBLE);
							}
							
							for (int i = 0; i < numberSubFormLine; i++)
							{
								// Each saved line is cloned and verified, so subformValue index i
								// matches saved line i, and its media seeds the media list.
								ArrayList<RowItem> listitems = (ArrayList<RowItem>) SubformSingleton.getInstance().valueSubformToDisplay.get(i).clone();
								
								Verification verification = verifForm("line", listitems, true, true, false, false);
								
								subformValue.add(verification.xml);
								media.addAll(verification.media);
							}
							
							// Records the subform signature count after the saved lines are
							// verified and subtracts it from the singleton's total. Example: a
							// total of 5 with 2 in the subform leaves 3.
							nbSignaturesSubformBegin = nbSignaturesSubform;
							nbSignaturesNotInSubform = nbSignaturesNotInSubform - nbSignaturesSubform;
						}
						
						
						
						sendMyDataForBackup();
						
						dialog.dismiss();
						
						
						addLine.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick (View v)
							{
								Log.w("DRATARO:FormActivity", " click sur le bouton d'ajout de la ligne");
								
								// Checked again even though the button is hidden at the limit.
								if((maxNbLines > 0) && (maxNbLines <= subformValue.size()))
								{
									return;
								}
								
								mTabHostTabEDitTrigger = 1;
								if( canUpdateItem( true, false ) == true )
								{
									// If validation fails, the dialog's OK scrolls to the parent
									// of the view tagged "layout" plus the first error, using its
									// Y offset; this is done only on API 11 and up.
									final Verification verif = verifForm("line", listRowItem, false, true, true, true);
									if (verif.error == true) 
									{
										AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
										builder.setTitle(R.string.form_error);
										builder.setMessage( verif.errorMessage );
										builder.setNegativeButton(R.string.form_ok,
											new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int which)
												{
													View v = scrollViewMain.findViewWithTag("layout" + verif.firstError);
													if (v != null)
													{
														if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
														{
															scrollViewMain.scrollTo(0, (int) ((View)v.getParent()).getY());
														}
													}
												}
											});
										builder.show();
									}
									else
									{	
										// The line number given to displayResult is the new size,
										// starting at 1, so the third line added gets "3".
										subformValue.add(verif.xml);
										media.addAll(verif.media);
										
										displayResult(listRowItem, true, verif.xml, String.valueOf(subformValue.size()));
										
										// Either adapter may be null; each one present is
										// reordered, and the lines list is resized to fit.
										if (subformLinesAdapter != null) {
											subformLinesAdapter.updateOrder();
											resizeListViewSubFormLines(subformLinesAdapter);
										}
										if (subformListAdapter != null) {
											subformListAdapter.updateOrder();
										}
										
										
										sendMyDataForBackup();
										
										reinit(false);
										ScrollView scrollView = (ScrollView) findViewById(R.id.scrollLayout1);
										scrollView.fullScroll(ScrollView.FOCUS_UP);
										
										// Equality means this add has just reached the limit. With
										// a maximum of 3, the third line triggers the notice, and
										// its OK hides add and switches to tab 1.
										if(subformValue.size() == maxNbLines)
										{
											AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
											builder.setTitle(formName);
											builder.setMessage(String.format(getString(R.string.subform_error_maxlines_field), getString(R.string.subform_maxlines_lastline), maxNbLines));
											builder.setNegativeButton(R.string.form_ok,
												new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int which)
													{
														addLine.setVisibility(View.INVISIBLE);
														mTabHost.setCurrentTab(1);
													}
												});
											builder.show();
										}
									}
								}
								
								// Runs whatever the validation result was, so ok shows again and
								// cancel hides.
								ok.setVisibility(View.VISIBLE);
								cancel.setVisibility(View.INVISIBLE);
							}
						});
						
						ok.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								onBackPressed();
							}
						});
						
						cancel.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								// The current entries are verified only to collect their media,
								// which become deletion candidates. Example: mediaBeforeUpdate
								// holds "a" and the edit holds "a" and "b", so only "b" stays in
								// mediaToDelete.
								Verification verification = verifForm("line", listRowItem, false, false, false, false);
								
								if(verification.media != null)
								{
									mediaToDelete.addAll(verification.media);
								}
								
								if(mediaBeforeUpdate != null)
								{
									int numberMediaBeforeUpdate = mediaBeforeUpdate.size();
									for(int i=0; i < numberMediaBeforeUpdate; i++)
									{
										String originalMediaBeforeUpdate = mediaBeforeUpdate.get(i);
										
										// remove(Object) drops only the first matching occurrence.
										mediaToDelete.remove(originalMediaBeforeUpdate);
									}
								}
								
								ok.setVisibility(View.VISIBLE);
								
								addLine.setVisibility(View.VISIBLE);
								
								update.setVisibility(View.INVISIBLE);
								cancel.setVisibility(View.INVISIBLE);
								
								reinit(true);
								
								ScrollView scrollView = (ScrollView) findViewById(R.id.scrollLayout1);
								scrollView.fullScroll(ScrollView.FOCUS_UP);

								// Leaves edit mode: no row selected, trigger reset and the tab
								// view enabled again.
								positionRowUpdated = -1;
							
								mTabHostTabEDitTrigger = -1;
								enableMTabHostViewTab( true );
							}
						});
						
						update.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								// Same validation and error scrolling as adding a line.
								final Verification verif = verifForm("line", listRowItem, false, true, true, true);
								if (verif.error == true) 
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
									builder.setTitle(R.string.form_error);
									builder.setMessage( verif.errorMessage );
									builder.setNegativeButton(R.string.form_ok,
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												View v = scrollViewMain.findViewWithTag("layout" + verif.firstError);
												if (v != null)
												{
													if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
													{
														scrollViewMain.scrollTo(0, (int) ((View)v.getParent()).getY());
													}
												}
											}
										});
									builder.show();
								}
								else
								{	
									// The saved line at positionRowUpdated is verified again to
									// list its old media, and each name is removed once from media
									// before the new media is added.
									Verification oldVerif = verifForm("line", SubformSingleton.getInstance().valueSubformToDisplay.get(positionRowUpdated), true, false, false, false);
									
									int nbMedia = oldVerif.media.size();
									
									for (int i = 0; i < nbMedia; i++) 
									{
										int position = media.indexOf(oldVerif.media.get(i));
										
										media.remove(position);
									}
									
									// Replaced in place so line order is kept; the display number
									// is the index plus one, so index 0 shows as "1".
									subformValue.set(positionRowUpdated, verif.xml);
									media.addAll(verif.media);
									
									displayResult(listRowItem, false, verif.xml, String.valueOf(positionRowUpdated + 1));
									
									if (subformLinesAdapter != null) {
										subformLinesAdapter.updateOrder();
										resizeListViewSubFormLines(subformLinesAdapter);
									}
									if (subformListAdapter != null) {
										subformListAdapter.updateOrder();
									}
									
									
									sendMyDataForBackup();
									
									reinit(false);
									
									ScrollView scrollView = (ScrollView) findViewById(R.id.scrollLayout1);
									scrollView.fullScroll(ScrollView.FOCUS_UP);
									
									ok.setVisibility(View.VISIBLE);
									
									// Add shows again only when there is no limit or there is
									// still room.
									if((maxNbLines == 0) || (maxNbLines > subformValue.size()))
									{
										addLine.setVisibility(View.VISIBLE);
									}
									
									update.setVisibility(View.INVISIBLE);
									cancel.setVisibility(View.INVISIBLE);

									positionRowUpdated = -1;
									
									if(subformValue.size() == maxNbLines)
									{
										AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
										builder.setTitle(formName);
										builder.setMessage(String.format(getString(R.string.subform_error_maxlines_field), getString(R.string.subform_maxlines_lastline), maxNbLines));
										builder.setNegativeButton(R.string.form_ok,
											new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int which)
												{
													addLine.setVisibility(View.INVISIBLE);
													mTabHost.setCurrentTab(1);
												}
											});
										builder.show();
									}
								}
							}
						});

	                 
						// Reset and tab selection come last, after all the listeners are attached.
						reinit(true);
						
						mTabHost.setCurrentTab(1);
						
						// The limit was already reached when the screen loaded; this notice uses
						// the init message and has no follow-up action.
						if((maxNbLines > 0) && (maxNbLines <= numberSubFormLine))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
							builder.setTitle(formName);
							builder.setMessage(String.format(getString(R.string.subform_error_maxlines_field), getString(R.string.subform_maxlines_init), maxNbLines));
							builder.setNegativeButton(R.string.form_ok, null);
							builder.show();
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Counts up to 10 fixes and stores each one's coordinates in app. The first fix that
		// arrives while no fill has happened and nothing is being modified fills the items, then
		// stops updates. Otherwise updates stop on the call where the count has reached 10, which
		// is the eleventh.
		if(app.getNumberPosition() < 10)
		{
			app.setNumberPosition(app.getNumberPosition() + 1);
			
			app.setCurrentLatitude(location.getLatitude());
			app.setCurrentLongitude(location.getLongitude());

			if (alreadyAutomaticGeoloc == false && isBeingModified == false)
			{
				processAutomaticGeoloc();
				
				app.mLocationManager.removeUpdates(this);
				
				app.setNumberPosition(0);
			}
		}
		else 
		{
			app.mLocationManager.removeUpdates(this);

			app.setNumberPosition(0);
		} 
	}	

	public void startGeoloc()
	{
		Log.w("DRATARO:FormActivity"," startGeoloc() Begin ");
			
				
		// Registers only when the counter is 0. The passive provider is skipped; every other
		// enabled provider reports at most every 2000 ms, with no minimum distance.
		if (app.getNumberPosition() == 0) 
		{
				
				List<String> providers = app.mLocationManager.getProviders(true);
				
				Log.w("DRATARO:FormActivity"," GPS providers tab' size " + providers.size());
				
				for (int i=0; i<providers.size(); i++) 
				{
					if(!providers.get(i).equals(LocationManager.PASSIVE_PROVIDER)) 
					{
						app.mLocationManager.requestLocationUpdates(providers.get((i)), 2 * 1000, (float)0.0, this);
					} 
				}
			
			
		} 
	}
	
	public void processAutomaticGeoloc()
	{
		try
		{
			Log.w("DRATARO:FormActivity", " processAutomaticGeoloc() Begin ");
			// Taken once, so every item filled in this pass gets the same updateTime.
			GregorianCalendar now = new GregorianCalendar( );
			
			LinearLayout displayXML = ((LinearLayout)((Activity)activityContext).findViewById(R.id.displayXml));
			// The null check on listRowItem makes the loop skip when no items were copied.
			for (int i = 0; (listRowItem != null) && (i < listRowItem.size()); i++)
			{
				// Only items of type "geoloc" that have the automatic flag are filled.
				if (listRowItem.get(i).type.equals("geoloc") == true)
				{	
					if (listRowItem.get(i).automatic_geolocation == true)
					{
						// The display for item i is the TextView tagged "tv" followed by i.
						TextView tv = (TextView) displayXML.findViewWithTag("tv" + String.valueOf(i));
						tv.setText(activityContext.getString(R.string.geoloc_latitude) + " " + app.getCurrentLatitude() + "\n" + activityContext.getString(R.string.geoloc_longitude) + " " + app.getCurrentLongitude());
						
						// Example: latitude 45.1 and longitude 5.7 give "45.1;5.7".
						String value = app.getCurrentLatitude() + ";" + app.getCurrentLongitude();
						
						listRowItem.get(i).value = value;
						
						// updateTime is stamped when the value is non-empty and cleared otherwise.
						if( listRowItem.get(i).value != null && listRowItem.get(i).value.length() > 0 )
						{	
							listRowItem.get(i).updateTime = dateTimeFormatYYYY.format(now.getTime()); 
						}
						else
						{
							listRowItem.get(i).updateTime = null;
						}
						
						hashItemValue.put(listRowItem.get(i).id, value);
						
						checkIfRequiredItemIsFilled(i, displayXML);
						
						// The coordinates text is kept unless the value is only ";", in which case
						// the text is cleared.
						if(listRowItem.get(i).value.equals(";") == false)
						{
							tv.setText(activityContext.getString(R.string.geoloc_latitude) + " " + app.getCurrentLatitude() + "\n" + activityContext.getString(R.string.geoloc_longitude) + " " + app.getCurrentLongitude());
						}
						else
						{
							tv.setText("");
						}
					}
				}
			}
			
			// Set even when no item matched, so only one fill runs per session; an exception skips
			// this line and leaves it false.
			alreadyAutomaticGeoloc = true;
		}
		catch (Exception e)
		{
			// Errors are logged and swallowed, so a failed fill never reaches onLocationChanged.
			Log.e("DRATARO:FormActivity"," processAutomaticGeoloc() FAILED :  " + e.getMessage() );
		}
	}

    /*
     * Builds and drives a form screen. It fills subform line tables from the current item list and the
     * shared subform singleton, and wires tap handlers for barcode scans, NFC tags, section toggles,
     * fixed images and links. It also writes NDEF messages to NFC tags and turns visibility-condition
     * JSON into an expression string. displayLinesResult shows a progress dialog and, once that dialog
     * is visible, fills one of two ListViews with a header row and the stored lines, then selects a
     * tab. The barcode and NFC listeners store the tapped item's index in shared fields before
     * starting their flow.
     */

	/**
	 * typeLinesView 1 fills listLines through a SubformLinesAdapter, and 2 fills listLinesListTab
	 * through a SubFormListViewAdapter. Any other value returns before any list or tab work.
	 */
	public void displayLinesResult(final int typeLinesView) {
		dialog = new ProgressDialog(FormActivity.this);
		dialog.setMessage(this.getString(R.string.loading));
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);

		// The work starts from onShow, so the loading dialog is on screen before the lists are
		// built.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {
				// The worker thread immediately posts everything back to the UI thread, because
				// views and adapters are only touched there.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						FormActivity.this.runOnUiThread(new Runnable() {
							public void run() {

								if (typeLinesView == 1) {
									listViewSubFormLines = (ListView) findViewById(R.id.listLines);
								} else if (typeLinesView == 2) {
									listViewSubFormLinesListTab = (ListView) findViewById(R.id.listLinesListTab);
								} else {
									return;
								}

								ArrayList<RowSubform[]> listRowSubformList = new ArrayList<RowSubform[]>();
								RowSubform r;
								// Three fixed header columns come before the item columns. For
								// example, 5 items give an array of 8, with the items at indexes 3
								// to 7.
								int NB_EXTRA_COLS = 3;
								if (listRowItem != null) {
									RowSubform[] listRowItemColomn = new RowSubform[listRowItem
											.size() + NB_EXTRA_COLS];
									listRowItemColomn[0] = new RowSubform(true,
											"_", "#", "#");
									listRowItemColomn[1] = new RowSubform(true,
											"_", "xml", "xml");
									listRowItemColomn[2] = new RowSubform(true,
											"_", "#", "#");
									for (int i = 0; i < (listRowItem.size()); i++) {
										String caption = listRowItem.get(i).caption;
										// A caption longer than 30 characters is cut to 27
										// characters plus "...". A 40-character caption therefore
										// becomes exactly 30 characters.
										if (caption.length() > 30) {
											caption = caption.substring(0, 27)
													+ "...";
										}
										r = new RowSubform(true,
												listRowItem.get(i).id,
												listRowItem.get(i).type,
												caption,
												listRowItem.get(i).value);
										// Populate subtype
										r.subType = listRowItem.get(i).subtype;

										listRowItem.get(i).type.equals("photo");
										listRowItemColomn[i + NB_EXTRA_COLS] = r;
									}
									// This single header row is always element 0 of the list.
									listRowSubformList.add(listRowItemColomn);
								}

								if (typeLinesView == 1) {
									subformLinesAdapter = new SubformLinesAdapter(
											FormActivity.this,
											listRowSubformList, jsonOrder);
									if (listViewSubFormLines != null) {
										listViewSubFormLines
												.setAdapter(subformLinesAdapter);
									}
								} else if (typeLinesView == 2) {

									// The first row holds the column headers
									RowSubform[] listcolumnName = listRowSubformList
											.get(0);
									if (listRowSubformList.size() >= 1) {
										listRowSubformList.remove(0);
									}
									subformListAdapter = new SubFormListViewAdapter(
											FormActivity.this,
											listRowSubformList, jsonOrder,
											listcolumnName);
									if (listViewSubFormLinesListTab != null) {
										listViewSubFormLinesListTab
												.setAdapter(subformListAdapter);
									}
								}

								// Replays every stored line through displayResult so that each one
								// is added to the adapter that was just created.
								if (SubformSingleton.getInstance().valueSubformToDisplay != null){
									if (SubformSingleton.getInstance().valueSubformToDisplay
											.size() > 0) {
										int nbLines = SubformSingleton.getInstance().valueSubformToDisplay
												.size();
										int typeLinesViewTmp = typeLinesView;
										for (int i = 0; i < nbLines; i++) {
											// The ArrayList clone gives displayResult its own
											// list, but the RowItem objects inside it are shared
											// with the singleton.
											ArrayList<RowItem> listRowItemTmp = (ArrayList<RowItem>) SubformSingleton
													.getInstance().valueSubformToDisplay
													.get(i).clone();
											typeLinesViewTmp = typeLinesView;
											// subformValue.get(i) expects at least as many values
											// as there are stored lines.
											if (subformValue != null
													&& subformValue.size() > 0) {
												// Line numbers passed on are 1-based, so the first
												// stored line is "1".
												displayResult(listRowItemTmp,
														false,
														subformValue.get(i),
														String.valueOf(i + 1));
											}
										}
										// Ordering is refreshed once, after all lines are added.
										// In view 1 the ListView is also resized to fit the
										// adapter.
										if (typeLinesViewTmp == 1) {
											if (subformLinesAdapter != null) {
												subformLinesAdapter
														.updateOrder();
												resizeListViewSubFormLines(subformLinesAdapter);
											}
										} else if (typeLinesViewTmp == 2) {
											if (subformListAdapter != null) {
												subformListAdapter
														.updateOrder();
											}
										}
									}
								}

								if (typeLinesView == 1) {
									if (listViewSubFormLines != null) {
										listViewSubFormLines
												.setOnItemClickListener(listViewSubFormLinesListner);
									}
								} else if (typeLinesView == 2) {
									if (listViewSubFormLinesListTab != null) {
										listViewSubFormLinesListTab
												.setOnItemClickListener(listViewSubFormLinesListner);
									}
								}
								// The dialog is closed before the tab changes.
								dialog.dismiss();
								// Tab choice works as follows. View 2 goes to tab 2. Otherwise tab
								// 1 is chosen when view mode has priority and at least one line
								// exists. Otherwise tab 0 is chosen, unless this is a preview or
								// the line limit is reached. With maxNbLines 3, three stored lines
								// keep the current tab, while two lines switch to tab 0.
								if (typeLinesView == 2) {
									mTabHost.setCurrentTab(2);
								} else {
									if (subFormInViewModePriority
											&& SubformSingleton.getInstance().valueSubformToDisplay
													.size() >= 1) {
										mTabHost.setCurrentTab(1);
									} else {
										if (!formIsPreview) {
											if (maxNbLines != 0 && maxNbLines <= SubformSingleton
													.getInstance().valueSubformToDisplay.size()) {
												// maximum number of lines reached: stay on the current tab
											}else {
												mTabHost.setCurrentTab(0);
											}
										}
									}
								}
							}
						});
					}
				});
				thread.start();
			}
		});
		dialog.show();
	}

	/**
	 * When a field gains focus and its container's top lies below one third of the screen height,
	 * the main ScrollView moves so the container is at the top. On a 1920-pixel-high screen the
	 * threshold is 640, so a container at y=900 scrolls and one at y=500 does not.
	 */
	private void viewOnTopIfFocus(View childView, final LinearLayout layoutTop) {

		childView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ScrollView mainScroller = (ScrollView) findViewById(R.id.scrollLayout1);
					int halfScreenHeight = mainScroller.getResources()
							.getDisplayMetrics().heightPixels / 3;
					int[] location = new int[2];
					layoutTop.getLocationOnScreen(location);
					int y = location[1];
					// View.getY needs API 11.
					if (y > halfScreenHeight && Build.VERSION.SDK_INT >= 11) {
						mainScroller.scrollTo(0, (int) layoutTop.getY());
					}
					// Remembered even when no scroll happens, so onConfigurationChanged can return
					// to it.
					currentLayoutItemContainer = layoutTop;

					if (v instanceof EditText) {
						currentEditText = (EditText) v;
					}
				}
			}
		});
	}

	/**
	 * Called on configuration changes; in landscape, scrolls back to the
	 * container of the focused field.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A focused view that is not an EditText throws on the cast. The catch absorbs that, so
		// nothing scrolls.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			View v = this.getCurrentFocus();
			if (v != null) {
				try {
					EditText editText = (EditText) v;
					// A selection start of 0 or more means the field holds a cursor.
					if (editText.getSelectionStart() > -1
							&& currentLayoutItemContainer != null) {
						ScrollView mainScroller = (ScrollView) findViewById(R.id.scrollLayout1);
						if (mainScroller != null) {
							if (Build.VERSION.SDK_INT >= 11) {
								mainScroller.scrollTo(0,
										(int) currentLayoutItemContainer.getY());
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Writes to an NDEF tag when the tag supports NDEF, and otherwise tries to format it with the
	 * message. It returns true only after a successful write or format. Every failure path shows a
	 * non-cancelable dialog and returns false.
	 */
	public boolean writeTag(NdefMessage message, Tag tag) {
		Log.w("kizeoamah", " NFC : writeTagBegin ");
		// The serialized message length is what gets compared with the tag's capacity.
		int size = message.toByteArray().length;
		Log.w("kizeoamah", " size =  " + size);
		try {
			Log.w("kizeoamah", " NFC : try success =  ");
			Ndef ndef = Ndef.get(tag);
			Log.w("kizeoamah", " ndef =  " + ndef);
			if (ndef != null) {
				Log.w("kizeoamah", " NFC : ndef =  not null");
				// The connection must be open before writeNdefMessage can perform I/O.
				ndef.connect();
				if (!ndef.isWritable()) {
					Log.w("kizeoamah", " NFC : ndef is not writable");
					new AlertDialog.Builder(this)
							.setTitle(R.string.writer_error_not_writable)
							.setPositiveButton(R.string.button_ok, null)
							.setCancelable(false).create().show();
					return false;
				}

				// check that the tag has room for the message
				int ndef_size = ndef.getMaxSize();
				// A 200-byte message on a tag whose maximum is 137 bytes is rejected here, before
				// any write.
				if (ndef_size < size) {
					Log.w("kizeoamah", " NFC : ndef_size < size , ndef_size = "
							+ ndef_size);
					new AlertDialog.Builder(this)
							.setTitle(R.string.writer_error_too_small)
							.setPositiveButton(R.string.button_ok, null)
							.setCancelable(false).create().show();
					return false;
				}
				ndef.writeNdefMessage(message);
				Log.w("kizeoamah", " NFC : ndef wrote msg ");
				return true;

			} else {
				Log.w("kizeoamah", " NFC : ndef isNull ");
				// there is no NDEF on this tag
				// check if we might be able to format
				NdefFormatable format = NdefFormatable.get(tag);
				Log.w("kizeoamah", " NFC : format = " + format);
				if (format != null) {
					// the tag can be formatted with the message
					Log.w("kizeoamah", " NFC : format is not Null ");
					try {
						format.connect();
						Log.w("kizeoamah", " NFC : format connecting  ");
						if (format.isConnected()) {
							Log.w("kizeoamah", " NFC : format isConnected  ");
							// Formatting writes the message in the same operation, so no separate
							// write follows.
							format.format(message);
							Log.w("kizeoamah", " NFC : format formated msg  ");
							return true;
						} else {
							new AlertDialog.Builder(this)
									.setTitle(R.string.writer_unknow_error)
									.setPositiveButton(R.string.button_ok, null)
									.setCancelable(false).create().show();
							return false;
						}
					} catch (Exception e) {
						Log.w("kizeoamah",
								" NFC : try format formatting msg failed  ");
						new AlertDialog.Builder(this)
								.setTitle(R.string.writer_unknow_error)
								.setPositiveButton(R.string.button_ok, null)
								.setCancelable(false).create().show();
						return false;
					}
				} else {
					new AlertDialog.Builder(this)
							.setTitle(R.string.writer_unknow_error)
							.setPositiveButton(R.string.button_ok, null)
							.setCancelable(false).create().show();
					return false;
				}
			}
		} catch (Exception e) {
			Log.w("kizeoamah", " try Ndef writeMsg failed =  ");
			new AlertDialog.Builder(this)
					.setTitle(R.string.writer_unknow_error)
					.setPositiveButton(R.string.button_ok, null)
					.setCancelable(false).create().show();
			return false;
		}
	}

	/**
	 * Recursively turns a condition group into a string. Each leaf {field, op, value} becomes
	 * $$field|op|value$$, and each nested group is wrapped in parentheses. Siblings are joined by
	 * the group's operator. For example, AND over a=1 and an OR group of b=2 and c=3 gives
	 * "$$a|=|1$$ && ($$b|=|2$$ || $$c|=|3$$)".
	 */
	public String processFormulaVisibleJSON(JSONObject formula) {

		String modelItem = "";
		String op;

		try {
			// An operator other than AND or OR is used as written. A missing op falls back to " &&
			// ".
			op = formula.getString("op");
			if (op.equals("AND")) {
				op = " && ";
			} else if (op.equals("OR")) {
				op = " || ";
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
			op = " && ";
		}

		if (formula.has("content")) {
			try {
				JSONArray arrays = formula.getJSONArray("content");
				for (int i = 0; i < arrays.length(); i++) {

					JSONObject item = arrays.getJSONObject(i);
					// An entry that has its own content is a nested group and is handled by
					// recursion.
					if (item.has("content")) {
						modelItem += "(";
						modelItem += processFormulaVisibleJSON(item);
						modelItem += ")";
					} else {
						// Each leaf's field id is also recorded in itemLaunchVisible.
						itemLaunchVisible.add(arrays.getJSONObject(i)
								.getString("field"));// Itemid
						modelItem += "$$"
								+ arrays.getJSONObject(i).getString("field")
								+ "|"
								+ arrays.getJSONObject(i).getString("op") + "|"
								+ arrays.getJSONObject(i).getString("value")
								+ "$$";
					}
					// The operator goes only between entries, never after the last one.
					if (i < arrays.length() - 1) {
						modelItem += op;
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return modelItem;
	}

	private int getImageResourceWhenNoPhoto() {
		int imgResource = R.drawable.button_transparent;
		return imgResource;
	}

	/**
	 * Provider status callbacks from LocationListener are not acted on.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * ClickListener Barcode Detection
	 * 
	 */
	class clickListenerBarcode implements View.OnClickListener {

		private int position;

		public clickListenerBarcode(View v, int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// The index is stored before the permission check, so it stays set even when this tap
			// stops to request permissions.
			positionBarcode = position;
			if (canUpdateItem(false, listRowItem.get(positionBarcode).read_only_for_modification)) {
				// On API 23 and above, missing runtime permissions are requested and this tap ends
				// without scanning.
				if (Build.VERSION.SDK_INT >= 23) {
					String[] permissionsNeeded = new String[] {
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA, };
					if (!PelleFenLibrary.hasPermissions(activityContext,
							permissionsNeeded)) {
						ActivityCompat.requestPermissions(FormActivity.this,
								permissionsNeeded, 1);
						return;
					}
				}
				if (startGeoloc) {
					startGeoloc();
				}
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				// Limits the scan intent to this application's own package.
				intent.setPackage(getPackageName());
				startActivityForResult(intent, 8);
			}
		}
	}

	/**
	 * Opens ImageZoomActivity with the image path passed as the "img_path" extra.
	 */
	class clickListenerFixedImage implements View.OnClickListener {
		private int position;
		private String img_path;

		public clickListenerFixedImage(int pos, String img_path) {
			position = pos;
			this.img_path = img_path;
		}

		@Override
		public void onClick(View v) {
			Intent viewFixedImageIntent = new Intent(getApplicationContext(),
					ImageZoomActivity.class);
			viewFixedImageIntent.putExtra("img_path", img_path);
			startActivity(viewFixedImageIntent);
		}
	}

	/*
	 * Opens the URL in the browser
	 */
	class openUrlListener implements View.OnClickListener {
		String url;

		public openUrlListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			if (url.startsWith("http") == false) {
				url = "http://" + url;
			}
			Uri uriUrl = Uri.parse(url);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
		}
	}
}
