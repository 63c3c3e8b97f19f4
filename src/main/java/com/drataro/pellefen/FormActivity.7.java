/*
 * Validates the rows of a form and serializes them into one XML document in a single pass.
 * verifForm walks the rows in order and handles each by its type. Each row becomes one or more
 * child elements of the root. Required, numeric and format checks run along the way. The pass
 * stops at the first failing row. Along with the XML it gathers the media file names to send, an
 * SMS summary of flagged rows, and an error message with the index of the failing row. A subform's
 * latest content is handed over through two static fields that hold a row id and a temp file path.
 * verifForm reads that file and then deletes it.
 */
package com.drataro.pellefen;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.LocationListener;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.Verification;
import com.pellefen.models.RowItem;
import com.pellefen.models.SchemaModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity that holds the form rows and the customer, user and form ids. It also receives location
 * updates as a LocationListener. The ids are parsed as integers when autocomplete suggestions are
 * stored.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormActivity extends FragmentActivity  implements LocationListener {

    /**
     * Id of the subform row whose edited content is waiting in tempFileForThisSubform. It is
     * static, so it is shared by every instance. It only takes effect when tempFileForThisSubform
     * is non-empty and a row with this id is reached.
     */
    public static String currentSubformID = "";
    /**
     * Path of the file that holds the pending subform content. verifForm deletes the file after
     * reading it, so the content is used once, but this string itself is not cleared here.
     */
    public static String tempFileForThisSubform = "";

    /**
     * Rows of this activity. verifForm takes a parameter of the same name that hides this field,
     * and only writes to the field when loading the subform temp file.
     */
    private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();

    /**
     * Context passed to SchemaModel.parseDataJsonFromFile to check whether a schema has JSON data
     * stored next to its image.
     */
    public Context activityContext;
    /**
     * When true, the subform temp file is never read into a row.
     */
    private boolean isSubform = false;
    /**
     * Each must hold an integer string when an autocomplete text row is saved with compute set.
     * Integer.valueOf throws NumberFormatException otherwise.
     */
    private String customerId, userId , formId ;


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


}
