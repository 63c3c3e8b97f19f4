/*
 * Backs one screen of form entry, either a main form or a subform opened for a parent form. The
 * activity keeps its field definitions and current values in listRowItem, and each item's view is
 * found in the displayXml layout by a tag of a type prefix plus the item's index. reinit resets
 * every item to its default, mirrors each value into hashItemValue, and then re-runs the
 * visibility, calculation, geolocation and section passes. The back button either asks for
 * confirmation or returns the subform lines to the caller through an Intent result. For a main
 * form it can instead clear backups and return result code 2.
 */
package com.drataro.pellefen;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.drataro.pellefen.adapters.ChoiceAdapter;
import com.drataro.pellefen.adapters.SubformLinesAdapter;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.pellefen.models.RowItem;
import com.pellefen.models.SubformSingleton;
import com.ximpleware.AutoPilot;
import com.ximpleware.VTDNav;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * A form screen built from row items. It also receives location updates, because it implements
 * LocationListener.
 */
@TargetApi(11)
public class FormActivity extends FragmentActivity implements LocationListener {

    /**
     * Static, so every FormActivity instance shares it. sendMyDataForBackup writes to this path,
     * so it must hold a writable file path before that method runs.
     */
    public static String tempFileForThisSubform = "";

    protected PelleFenApplication app;

    /**
     * Field definitions and values, by position. Index i must match the "et", "tv", "lv", "ch",
     * "sb" and "iv" view tags built with the same index.
     */
    private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();
    /**
     * Subform line values. onBackPressed compares its size with maxNbLines, sendMyData sends its
     * size as "nbLine", and sendMyDataForBackup concatenates it.
     */
    private ArrayList<String> subformValue = new ArrayList<String>();
    /**
     * Media lists sent back to the parent as extras by sendMyData. reinit replaces them only when
     * this is not a subform.
     */
    private ArrayList<String> media = new ArrayList<String>();
    private ArrayList<String> mediaToDelete = new ArrayList<String>();
    private ArrayList<String> mediaBeforeUpdate = new ArrayList<String>();
    /**
     * Item id to current value. reinit refreshes an entry for every item it resets.
     */
    private HashMap<String, String> hashItemValue = new HashMap<String, String>();
    /**
     * Item id to column string. Only select, barcode and tagnfc items get entries here.
     */
    private HashMap<String, String> hashItemColumns = new HashMap<String, String>();

    /**
     * Line limit for a subform. In onBackPressed, 0 means no limit, so the confirmation dialog is
     * always possible.
     */
    private int maxNbLines;
    private int nbSignatures = 0;
    private int nbSignaturesSubform = 0;
    /**
     * Baseline subtracted from nbSignaturesSubform when sendMyData reports "nbSignatures". For
     * example, 5 minus a baseline of 3 sends 2.
     */
    private int nbSignaturesSubformBegin = 0;
    private String customerId;
    private String userId;
    private String formId;

    private boolean isSubform = false;
    private boolean secure = false;
    private String theme;
    private AlertDialog.Builder adbSubForm;
    /**
     * Returned unchanged to the caller as the "position" extra so it can tell which subform item
     * the result belongs to.
     */
    private int positionSubform;
    /**
     * When true, the back button never asks for confirmation and never sends subform data.
     */
    private boolean formIsPreview = false;

    private AutoPilot currentXmlAp;
    /**
     * Passed together with currentXmlAp to DrataroLibrary.getCalculationFieldsList when reinit
     * resets calculation items.
     */
    private VTDNav currentNavDocFormDefinition;

    public SubformLinesAdapter subformLinesAdapter;
    private boolean isModified;
    /**
     * Kept true while reinit rewrites values and set to false when it finishes. Code that runs
     * during the reset sees it as true.
     */
    private boolean dontChangeUpdateTime = true;
    private boolean deleteAllFormSignatures = false;

    private boolean startGeoloc = false;
    /**
     * Cleared by reinit before startGeoloc so that the automatic position capture can happen again
     * after a reset.
     */
    private boolean alreadyAutomaticGeoloc = false;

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
                    listRowItem.get(i).valueSubformToDisplay = new ArrayList<String>();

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
     * The display formats follow the device locale, while the dd/MM/yyyy patterns are fixed.
     * reinit clones the fixed ones before formatting a stored value.
     */
    private SimpleDateFormat displayDateTimeFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT),
                            displayDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM),
                            displayTimeFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT),
                            dateTimeFormatDD = new SimpleDateFormat("dd/MM/yyyy HH:mm"),
                            dateFormatDD = new SimpleDateFormat("dd/MM/yyyy"),
                            timeFormatHH = new SimpleDateFormat("HH:mm");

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

        ArrayList<String> SFVtoDispTEMP = null;
        SubformSingleton subf = SubformSingleton.getInstance();
        if( subf != null
            && subf.valueSubformToDisplay != null){
            // The singleton's list is cloned so that its entries can be reordered into the copy
            // while the original is still being read. Writing in place would read entries that had
            // already been overwritten.
            SFVtoDispTEMP = (ArrayList<String>) subf.valueSubformToDisplay.clone();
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
            subf.valueSubformToDisplay = (ArrayList<String>) SFVtoDispTEMP.clone();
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
}
