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
package com.drataro.pellefen;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.drataro.pellefen.listeners.OnImageViewCliskListener;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.SummaryMenu;
import com.pellefen.models.ItemCalculation;
import com.pellefen.models.ItemVisible;
import com.pellefen.models.RowItem;
import com.pellefen.models.SubformSingleton;
import com.ximpleware.AutoPilot;
import com.ximpleware.VTDNav;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows and edits one form. It starts another instance of itself for a subform,
 * passing isSubform in the extras, and it receives location updates through LocationListener. The
 * annotation only silences lint warnings about API calls newer than the minimum level.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormActivity extends FragmentActivity implements LocationListener {

    /**
     * Application object; the barcode and NFC watchers read the current latitude and longitude
     * from it when an item asks for geolocation.
     */
    protected PelleFenApplication app;
    /**
     * Navigation handle over the form definition XML. It is passed together with currentXmlAp to
     * getCalculationFieldsList so the ids a calculation depends on can be found.
     */
    private VTDNav currentNavDocFormDefinition;
    private AutoPilot currentXmlAp;
    private ProgressDialog dialog;

    /**
     * Gets one 0 entry per item in displayRow, so index i here matches index i of listRowItem.
     */
    private ArrayList<Integer> listRowHeight = new ArrayList<>();
    /**
     * Positions in listRowItem of signature items, added in display order as displayRow meets
     * them.
     */
    private ArrayList<Integer> listSignaturesPosition = new ArrayList<>();

    /**
     * The form's data model, one RowItem per field. Its index is the same number used in view tags
     * such as "et3" or "layout3", and every listener writes user edits back into these objects
     * rather than into the display clones.
     */
    private ArrayList<RowItem> listRowItem = new ArrayList<>();
    /**
     * Handed to SubformSingleton by reference, not copied, whenever a subform is opened.
     */
    private Map<String, RowItem> mapListRowItem = new HashMap<>();
    /**
     * Rows of each subform, looked up by the position of the subform item in listRowItem; a
     * shallow clone of the entry is handed to the subform screen.
     */
    private ArrayList<ArrayList<RowItem>> listRowItemSubform = new ArrayList<>();
    /**
     * Names of media files queued for removal. Photo names get ".jpg" appended before being
     * queued; attached file names are queued exactly as stored.
     */
    private ArrayList<String> mediaToDelete = new ArrayList<>();

    /**
     * Ids whose change must trigger calcVisible. For each dependent item only the first element of
     * its visibility array is registered here.
     */
    private ArrayList<String> itemLaunchVisible = new ArrayList<>();
    /**
     * One visibility rule per item that has one, with the rule text, the item index and its
     * section index.
     */
    private ArrayList<ItemVisible> itemWithVisibleProp = new ArrayList<>();

    /**
     * Ids referenced by any calculation. Entries are added only if absent, so an edit to a
     * referenced field is matched once.
     */
    private ArrayList<String> itemLaunchCalculation = new ArrayList<>();
    /**
     * Calculation descriptors, each holding the view that shows its result, used when results are
     * recomputed.
     */
    private ArrayList<ItemCalculation> itemWithCalculationProp = new ArrayList<>();

    /**
     * Section entries (index and caption) collected in display order for the summary menu.
     */
    private ArrayList<SummaryMenu> itemSummaryMenu = new ArrayList<>();

    /**
     * Current value of every non-section item, keyed by item id. Calculations and visibility read
     * from here, so every listener that changes a value updates both this map and listRowItem.
     */
    private HashMap<String, String> hashItemValue = new HashMap<>();
    /**
     * Column data keyed by item id. Select items fill it at display time; barcode and NFC items
     * refresh it whenever their text changes.
     */
    private HashMap<String, String> hashItemColumns = new HashMap<>();
    /**
     * pathImage holds the absolute path of the camera output file until the capture result with
     * request code 4 arrives.
     */
    private String customerId, userId, formId, theme, pathImage, jsonOrder;
    /**
     * File URI handed to the camera as EXTRA_OUTPUT so the picture is written to the file behind
     * pathImage.
     */
    private Uri uriImage;
    private int itemHeight;
    private float textSize;
    private int maxNbLines;
    /**
     * Index of the photo or attached item whose picker or capture is in progress, read back when
     * the result returns.
     */
    private int positionImage;
    public Context activityContext;
    private int nbSignatures = 0;
    private boolean isSubform = false, secure = false;
    /**
     * isModified is set by listeners once the user changes something. isBeingModified and isCopy
     * decide whether a one-shot $UNIQUE_ID$ calculation is computed during display.
     */
    private boolean isModified, isCopy, severalElementsPerLineAllowed;
    /**
     * formIsPreview blocks geolocation start-up and changes what clicks on media items do.
     * dontChangeUpdateTime, true by default, makes the barcode watcher stop right after flagging
     * the form as modified.
     */
    private boolean isBeingModified = false, formIsPreview = false, formIsInModification = false, dontChangeUpdateTime = true;
    /**
     * Reset to null by the text watchers on every edit.
     */
    LinearLayout currentLayoutItemContainer = null;
    /**
     * Index of the datetime item whose dialog is open. The dialog buttons read this field instead
     * of a captured position, so only one dialog's target is tracked at a time.
     */
    private int positionDialog;
    /**
     * Pattern for updateTime stamps: zero-padded year-month-day, then hour:minute:second on a
     * 24-hour clock.
     */
    private SimpleDateFormat dateTimeFormatYYYY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * ARGB colour applied to switch tracks. It is unboxed and narrowed to int, so it must be
     * non-null before any checkbox item is displayed on API 16 and later.
     */
    private Long tintColor;
    /**
     * Becomes true when any item asks for automatic or special-field geolocation outside preview;
     * photo and NFC clicks then call startGeoloc before acting.
     */
    private boolean startGeoloc = false;
    /**
     * Static, so every instance, including a subform screen, uses the same text and section
     * colours.
     */
    public static int textColor;
    public static int sectionColor;
    public static int sectionTextColor;
    /**
     * Id of the subform item last opened and the path of the temp file created for it. They are
     * static so the launched instance can reach them.
     */
    public static String currentSubformID = "";
    public static String tempFileForThisSubform = "";
    /**
     * String resource ids for a section toggle's collapse and expand labels; 0 means unset, and
     * the toggle label is then left unchanged.
     */
    private int resIdMinus = 0;
    private int resIdPlus = 0;
    /**
     * Passed unchanged to the subform screen in its extras.
     */
    boolean subFormInViewModePriority = false;
    /**
     * Icon typeface applied to each section's icon and toggle labels.
     */
    Typeface fontAwesome;

    /**
     * While true, the barcode and NFC watchers ignore text changes, so filling fields from stored
     * state does not count as a user edit.
     */
    private boolean fieldsValuesAreInitWithXmlState = false;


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
            calcVisibleSection(position, plus.getText() == getString(resIdPlus));
        }
    }

    /**
     * Opens its URL in whichever app handles ACTION_VIEW.
     */
    class openUrlListener implements View.OnClickListener {

        String url;

        public openUrlListener(String url) {
            this.url = url;
        }

        public void onClick(View view) {
            if (!url.substring(0, 4).equals("http")) {
                url = "http://" + url;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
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
                if (!rewRowItem.subtype.equals("int") && !rewRowItem.equals("double") && !formIsPreview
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
                                        File dir = activityContext.getDir("medias", 0);
                                        File file = new File(dir, listRowItem.get(position).value + ".jpg");

                                        replaceReplactOne.setNegativeButton(R.string.see_data, new OnImageViewCliskListener(activityContext, file.getAbsolutePath(), 0));
                                        replaceReplactOne.show();
                                    } else if (listRowItem.get(position).value != null && listRowItem.get(position).value.length() > 0 && formIsPreview) {
                                        File dir = activityContext.getDir("medias", 0);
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
                                    File dir = activityContext.getDir("medias", 0);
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
                                                File dir = getDir("medias", 0);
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
                            File dir = FormActivity.this.getDir("mediaForm", 0);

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

                File dir = FormActivity.this.getDir("mediaForm", 0);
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
}
