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
package com.drataro.pellefen;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.SummaryMenu;
import com.pellefen.models.ItemCalculation;
import com.pellefen.models.RowItem;
import com.pellefen.models.SubformSingleton;
import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import org.mozilla.javascript.Scriptable;

/**
 * Declares API level 11 to lint, which covers calls such as View.getY used when scrolling to a
 * heading.
 */
@TargetApi(11)
public class FormActivity extends FragmentActivity implements LocationListener {
    // global fields
    public Context activityContext;
    private Locale locale;
    /**
     * Sent as the "formId" extra to the history and reception screens and used to build the backup
     * file name.
     */
    private String formId;
    /**
     * When true, and the form is not a preview, leaving through history or reception first shows
     * the confirmation dialog.
     */
    private boolean isModified;

    /**
     * Entered by initRhino and used by every runJavaScript call, so it must exist before
     * calcCalculation runs.
     */
    org.mozilla.javascript.Context rhino;
    /**
     * One shared scope for all evaluations; the wrapper function assigns result without var, so
     * result lives on as a global in this scope.
     */
    Scriptable scopeRhino;

    // liste complete de tous les items du formulaire, les affichés ou les invisibles
    private ArrayList<RowItem> listRowItem = new ArrayList<RowItem>();
    /**
     * Id lookup for rows; calcCalculation checks it first and falls back to the map held by
     * SubformSingleton.
     */
    private Map<String, RowItem> mapListRowItem = new HashMap<String, RowItem>();
    // liste des medias à supprimer
    private ArrayList<String> mediaToDelete = new ArrayList<String>();
    /**
     * File names present before the edit; deleteMedia keeps these when the edit is cancelled.
     */
    private ArrayList<String> mediaBeforeUpdate = new ArrayList<String>();

    /**
     * Ids whose newly calculated value must trigger calcVisible when cascading.
     */
    private ArrayList<String> itemLaunchVisible = new ArrayList<String>();
    /**
     * Ids whose newly calculated value triggers a nested calcCalculation.
     */
    private ArrayList<String> itemLaunchCalculation = new ArrayList<String>();
    /**
     * Each entry holds a formula, the ids it refers to, its index in listRowItem and the view that
     * shows the result.
     */
    private ArrayList<ItemCalculation> itemWithCalculationProp = new ArrayList<ItemCalculation>();
    /**
     * Each visible entry becomes a heading submenu item; its idMenu also forms the "layout" tag
     * searched when scrolling.
     */
    private ArrayList<SummaryMenu> itemSummaryMenu = new ArrayList<SummaryMenu>();

    /**
     * Id to current value; each entry replaces the "[id]" token in formulas and is updated with
     * every calculated result.
     */
    private HashMap<String, String> hashItemValue = new HashMap<String, String>();
    /**
     * Id to total text, inserted raw in place of "sum([id])".
     */
    private HashMap<String, String> hashItemSum = new HashMap<String, String>();
    /**
     * Id to pipe-separated column values; the k-th value, counted from zero, replaces
     * "col([id],k+1)".
     */
    private HashMap<String, String> hashItemColumns = new HashMap<String, String>();

    /**
     * When true, no options menu is built, and only calculations whose subform flag is true are
     * run.
     */
    private boolean isSubform = false;
    private boolean formIsPreview = false;
    /**
     * Any item whose id has a non-null entry here is never recalculated.
     */
    private HashMap<String, String> mapExtraParam = null;

    public ScrollView scrollViewMain;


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

}
