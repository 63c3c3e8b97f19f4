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

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import com.drataro.pellefen.adapters.SubFormListViewAdapter;
import com.drataro.pellefen.adapters.SubformLinesAdapter;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.SummaryMenu;
import com.drataro.pellefen.utilities.Verification;
import com.pellefen.models.ItemCalculation;
import com.pellefen.models.ItemVisible;
import com.pellefen.models.RowItem;
import com.pellefen.models.SubformSingleton;
import com.ximpleware.AutoPilot;
import com.ximpleware.VTDNav;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import org.mozilla.javascript.Scriptable;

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
}
