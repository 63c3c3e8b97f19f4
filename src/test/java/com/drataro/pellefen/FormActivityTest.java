/*
 * Drives FormActivity under Robolectric against the server that the StandIn rule runs, covering
 * how a form definition is rendered, filled, calculated, saved as a draft, sent, pushed and
 * navigated. Each test builds an opening intent, either with newSiteInspection or through the main
 * screen, and then calls open. Views are found by tags made of a prefix plus the item's position,
 * and item resolves that position from the caption. Taps go through click, clickLine or press,
 * which drain the main looper so posted work finishes before each assertion. Saved answers are
 * read back from the app's private folders, filtered by a fixed file-name prefix.
 */
package com.drataro.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.drataro.pellefen.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.pellefen.sqlite.DbHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The form screen with the definitions that the stand-in server serves: filling, calculations,
 * visibility rules, subforms, drafts, sending, push, NFC and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FormActivityTest {

    /**
     * Prepares server and app state for each test; the tests rely on its helpers for logging in,
     * showing activities and waiting on conditions.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = StandIn.context();
    /**
     * Kept so the NFC test can deliver a new intent to the running activity; form and rows are
     * replaced on every open, so a second open moves all later lookups to the new activity.
     */
    private ActivityController<FormActivity> controller;
    private FormActivity form;
    private LinearLayout rows;

    /**
     * Runs every task already queued on the main looper without advancing the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the main screen does on a tap on the form: the intent that opens a new "Site inspection". */
    private Intent newSiteInspection() {
        // Logs in, installs a new DbHelper and downloads the definitions directly, so the
        // definition file exists before the activity reads it.
        standIn.logInBehindTheLicence("alice", "alice-pass");
        PelleFenLibrary.setDbHelper(new DbHelper(context));
        PelleFenLibrary.getFormsDef(context, "1", "7", "0", "0", false);
        Intent intent = new Intent(context, FormActivity.class);
        intent.putExtra("formName", "Site inspection");
        intent.putExtra("formId", "2");
        // A semicolon-separated list; the push test sees two recipients and picks the second,
        // which is stored as recipient_id=8.
        intent.putExtra("usersFormList", "7;8");
        intent.putExtra("isPreview", false);
        intent.putExtra("isSearch", false);
        intent.putExtra("isCopy", false);
        return intent;
    }

    private void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(FormActivity.class, intent).setup();
        form = StandIn.shown(controller.get());
        // The container whose children carry the tagged views of each item.
        rows = form.findViewById(R.id.displayXml);
        // The buttons ignore a tap within a second of the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The position of an item in the form, found by its caption. */
    private int item(String caption) {
        // Tries positions 0 to 99 and skips any position without a caption view, so an item past
        // position 99 is never found. A caption shared by two items resolves to the lower
        // position.
        for (int i = 0; i < 100; i++) {
            TextView captionView = rows.findViewWithTag("cp" + i);
            if (captionView != null && caption.contentEquals(captionView.getText()))
                return i;
        }
        // An unknown caption fails the test with the caption as its message, so view never builds
        // a tag from a bogus position.
        throw new AssertionError(caption);
    }

    /**
     * Returns null when the item has no view with that prefix;
     * onlyTextFieldsWithAListGetTheListPicker relies on this.
     */
    private <T extends View> T view(String prefix, String caption) {
        return rows.findViewWithTag(prefix + item(caption));
    }

    private static void click(View view) {
        // performClick returns false when no click listener is attached, so the assertion fails
        // for a view that ignores taps.
        assertTrue(view.performClick());
        idle();
    }

    private static void clickLine(ListView list, int position) {
        // The row view comes from the adapter so the listener receives a real view; the position
        // doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static AlertDialog dialog() {
        // The most recently shown dialog; the cast fails if it is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        click(dialog.getButton(button));
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static File[] files(String folder) {
        // Only names starting with the prefix count, so other files in the folder are ignored.
        return StandIn.context().getDir(folder, Context.MODE_PRIVATE).listFiles((dir, name) -> name.startsWith("c1f2u7_"));
    }

    /** The site typed, and a signature that the signature screen returns. */
    private void fillRequired() throws Exception {
        ((EditText) view("et", "Site")).setText("Depot 4");
        // Granted before the tap, which is expected to start SignatureActivity.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(view("layout", "Signature"));
        Intent signatureScreen = shadowOf(form).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), signatureScreen.getComponent().getClassName());
        // The media file is named after the value the result returns, so the sending test can find
        // sig1.jpg on the server afterwards.
        DrataroLibrary.writeFile(new File(context.getDir("medias", Context.MODE_PRIVATE), "sig1.jpg"), "jpeg");
        Intent result = new Intent().putExtra("position", item("Signature")).putExtra("value", "sig1")
                .putExtra("mediaToDelete", new ArrayList<String>());
        // Delivered with request code 1 and the result built above; the looper is then drained so
        // the form shows the signature.
        shadowOf(form).receiveResult(signatureScreen, 1, result);
        idle();
    }

    @Test
    public void theFormWithEveryItemTypeShowsEachItem() throws Exception {
        // Opens through the real main screen: refresh, wait for GettingListXmlDone, then tap the
        // form in the list.
        standIn.logInBehindTheLicence("alice", "alice-pass");
        final PelleFenActivity main = Robolectric.buildActivity(PelleFenActivity.class).setup().get();
        main.refresh();
        waitFor(() -> main.GettingListXmlDone);
        open(StandIn.tapForm(main, "Site inspection"));

        // 41 items, each in its own row, and a blank spacer.
        assertEquals(42, rows.getChildCount());
        // Positions 0 to 40 each have a layout view; the spacer is the untagged 42nd child.
        for (int i = 0; i < 41; i++)
            assertNotNull("item " + i, rows.findViewWithTag("layout" + i));
        // The tag suffix 1 is the second item, whose caption holds the form's instructions.
        assertEquals("Fill in every item of the inspection.", ((TextView) rows.findViewWithTag("cp1")).getText().toString());
    }

    @Test
    public void onlyTextFieldsWithAListGetTheListPicker() throws Exception {
        Intent intent = newSiteInspection();
        File definition = new File(context.getDir("form", Context.MODE_PRIVATE), "form2c1u7.xml");
        // Rewrites the downloaded definition before opening, giving both a text field and the unit
        // price field an items attribute.
        DrataroLibrary.writeFile(definition, DrataroLibrary.getFileContent(definition)
                .replace("id=\"site\"", "id=\"site\" items=\"a:A\"").replace("id=\"unit_price\"", "id=\"unit_price\" items=\"1:One\""));
        open(intent);

        assertNotNull(view("bu", "Site"));
        // Unit price gets no picker button despite its list.
        assertNull(view("bu", "Unit price"));
    }

    @Test
    public void valuesOfEachKindAreKept() throws Exception {
        open(newSiteInspection());
        ((EditText) view("et", "Site")).setText("Depot 4");
        ((EditText) view("et", "Quantity")).setText("3");
        // The checkbox is toggled by a click on its parent row.
        click((View) view("ch", "Damage found").getParent());
        click(view("layout", "Date"));
        ((DatePicker) dialog().findViewById(R.id.datePicker1)).updateDate(2024, 2, 15);
        // DatePicker months are zero-based, so month argument 2 is saved as 03 in the draft.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        SeekBar score = view("sb", "Score");
        score.setProgress(8);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it to let the
        // form take the value 8.
        shadowOf(score).getOnSeekBarChangeListener().onStopTrackingTouch(score);
        ((ListView) view("lv", "Condition")).performItemClick(null, 1, 1);

        click(form.findViewById(R.id.saveform));

        // Index 0 assumes the save wrote exactly one draft with the prefix.
        String answer = DrataroLibrary.getFileContent(files("formdraft")[0]);
        // Each value is saved as an element named after the item id with a hidden attribute.
        assertTrue(answer, answer.contains("<site hidden=\"false\" >Depot 4</site><quantity hidden=\"false\" >3</quantity>"));
        assertTrue(answer, answer.contains("<damage hidden=\"false\" >true</damage>"));
        assertTrue(answer, answer.contains("<visit_date hidden=\"false\" >15/03/2024</visit_date>"));
        assertTrue(answer, answer.contains("<score hidden=\"false\" >8</score>"));
        assertTrue(answer, answer.contains("<condition hidden=\"false\" >fair</condition>"));
    }

    @Test
    public void aCalculationFollowsItsFields() throws Exception {
        open(newSiteInspection());
        TextView total = view("tv", "Total");
        // Total starts at 2.50; the later steps show this is 1 × 2.50.
        assertEquals("2.50", total.getText().toString());

        ((EditText) view("et", "Quantity")).setText("4");
        // setText recalculates at once with no looper drain: quantity 4 × 2.50 gives 10.00.
        assertEquals("10.00", total.getText().toString());
        ((EditText) view("et", "Unit price")).setText("1.25");
        // 4 × 1.25 = 5.00, always with two decimals.
        assertEquals("5.00", total.getText().toString());
    }

    @Test
    public void aVisibilityRuleHidesAndShowsAnItem() throws Exception {
        open(newSiteInspection());
        View details = view("layout", "Damage details");
        // The details item starts hidden while the checkbox is clear.
        assertEquals(View.GONE, details.getVisibility());

        click((View) view("ch", "Damage found").getParent());
        assertEquals(View.VISIBLE, details.getVisibility());
        click((View) view("ch", "Damage found").getParent());
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void aSubformLineIsAddedEditedAndRemoved() throws Exception {
        open(newSiteInspection());
        // Tapping the subform item starts another FormActivity, built here by hand from the
        // started intent.
        click(view("layout", "Parts replaced"));
        Intent subformScreen = shadowOf(form).getNextStartedActivity();
        FormActivity subform = Robolectric.buildActivity(FormActivity.class, subformScreen).setup().get();
        // Robolectric's TabHost keeps the tab indicators out of the tab bar: they are put there as on a device.
        FragmentTabHost tabs = subform.findViewById(android.R.id.tabhost);
        // One indicator per tab, each with a title view, as the tab host expects.
        for (int i = 0; i < 3; i++) {
            LinearLayout indicator = new LinearLayout(subform);
            indicator.addView(new TextView(subform));
            indicator.getChildAt(0).setId(android.R.id.title);
            tabs.getTabWidget().addView(indicator);
        }
        StandIn.shown(subform);
        // Polls until the subform has built its lines adapter.
        waitFor(() -> subform.subformLinesAdapter != null);
        for (String[] line : new String[][] {{"Filter", "2"}, {"Valve", "1"}}) {
            ((EditText) subform.findViewById(R.id.displayXml).findViewWithTag("et0")).setText(line[0]);
            ((EditText) subform.findViewById(R.id.displayXml).findViewWithTag("et1")).setText(line[1]);
            click(subform.findViewById(R.id.addLine));
        }
        // Two added lines give a count of three; adapter positions run one ahead of line numbers.
        assertEquals(3, subform.subformLinesAdapter.getCount());
        tabs.setCurrentTab(2);
        waitFor(() -> subform.subformListAdapter != null);
        // The card at position 1 is labelled with line number 2.
        View card = subform.subformListAdapter.getView(1, null, subform.listViewSubFormLinesListTab);
        assertEquals("# 2", ((TextView) card.findViewById(R.id.TableItemLabel)).getText().toString());

        // The first line is edited: its count becomes 3.
        tabs.setCurrentTab(1);
        idle();
        // Position 1 holds the first line, as the edit dialog's Filter value shows.
        clickLine(subform.listViewSubFormLines, 1);
        idle();
        // The neutral button edits the line; the positive button removes it.
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        LinearLayout fields = subform.findViewById(R.id.displayXml);
        assertEquals("Filter", ((EditText) fields.findViewWithTag("et0")).getText().toString());
        ((EditText) fields.findViewWithTag("et1")).setText("3");
        click(subform.findViewById(R.id.update));

        // The second line is removed.
        tabs.setCurrentTab(1);
        idle();
        clickLine(subform.listViewSubFormLines, 2);
        idle();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Removing the second line brings the count back to two.
        assertEquals(2, subform.subformLinesAdapter.getCount());

        tabs.setCurrentTab(0);
        idle();
        click(subform.findViewById(R.id.ok));
        assertTrue(subform.isFinishing());
        // Robolectric does not route a finished activity's result, so it is passed to the parent
        // form by hand.
        shadowOf(form).receiveResult(subformScreen, shadowOf(subform).getResultCode(), shadowOf(subform).getResultIntent());
        idle();
        click(form.findViewById(R.id.saveform));
        String answer = DrataroLibrary.getFileContent(files("formdraft")[0]);
        // Only the edited first line remains, with count 3.
        assertTrue(answer, answer.contains("<lines hidden=\"false\" ><line><part hidden=\"false\" >Filter</part><part_count hidden=\"false\" >3</part_count></line></lines>"));
    }

    @Test
    public void aDraftReopensWithItsValues() throws Exception {
        open(newSiteInspection());
        ((EditText) view("et", "Site")).setText("Depot 4");
        click((View) view("ch", "Damage found").getParent());
        click(form.findViewById(R.id.saveform));
        // The single draft, whose file name the reopening intent passes on.
        File draft = files("formdraft")[0];

        // As the history opens a draft.
        Intent intent = new Intent(context, FormActivity.class).putExtra("formName", "Site inspection").putExtra("formId", "2")
                .putExtra("pathFile", "formdraft").putExtra("fileNameData", draft.getName()).putExtra("formDataId", "")
                .putExtra("answerTime", "").putExtra("isDraft", true).putExtra("isPush", false)
                .putExtra("isPreview", false).putExtra("isSearch", false).putExtra("isCopy", false)
                .putExtra("usersFormList", "7;8");
        open(intent);
        assertEquals("Depot 4", ((EditText) view("et", "Site")).getText().toString());
        assertTrue(((CompoundButton) view("ch", "Damage found")).isChecked());
        // The visibility rule is reapplied from the stored checkbox value on reopening.
        assertEquals(View.VISIBLE, view("layout", "Damage details").getVisibility());
    }

    @Test
    public void sendingWithARequiredFieldEmptyIsRefused() throws Exception {
        open(newSiteInspection());
        click(form.findViewById(R.id.sendform));

        // The message lists each empty required item's caption followed by ". ".
        assertEquals(context.getString(R.string.form_error_forget_field) + " Site. ", message(dialog()));
        // Nothing reaches the waiting folder when sending is refused.
        assertEquals(0, files("formattente").length);
    }

    @Test
    public void aSentFormGoesToTheServerWithItsMediaAndToTheSentFolder() throws Exception {
        open(newSiteInspection());
        fillRequired();
        // A sending is under way: the form waits for the next one, which the service runs.
        StandIn.prefs().edit().putBoolean("isSending", true).commit();
        // With a sending flagged as under way, the form is only queued in the waiting folder.
        click(form.findViewById(R.id.sendform));
        // The second tap of a double tap is dropped: it shows no error for the emptied form.
        AlertDialog shown = dialog();
        click(form.findViewById(R.id.sendform));
        // The same dialog instance shows, so the second tap opened no new one.
        assertSame(shown, dialog());
        File waiting = files("formattente")[0];

        // Runs the queued sending directly, as the service would.
        PelleFenLibrary.sendAllForms(context);

        assertFalse(waiting.exists());
        File run = new File(standIn.folder.getRoot(), "run");
        // The signature media is uploaded alongside the answers.
        assertTrue(new File(run, "media/c1/sig1.jpg").isFile());
        String stored = DrataroLibrary.getFileContent(new File(run, "formdata/1.xml"));
        assertTrue(stored, stored.contains(">Depot 4</site>"));
        // The sent copy keeps its file name in the sent folder and gains the server's formDataId.
        String sent = DrataroLibrary.getFileContent(new File(context.getDir("formok", Context.MODE_PRIVATE), waiting.getName()));
        assertTrue(sent, sent.contains("<form formDataId=\"1\" "));
    }

    @Test
    public void aFormPushedToAnotherUserCarriesTheRecipient() throws Exception {
        open(newSiteInspection());
        fillRequired();
        click(form.findViewById(R.id.pushform));
        // Two recipients, one per entry of usersFormList.
        assertEquals(2, shadowOf(dialog()).getItems().length);
        shadowOf(dialog()).clickOnItem(1);
        idle();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);

        File stored = new File(standIn.folder.getRoot(), "run/formdata/1.properties");
        // The push finishes in the background, so the test polls for the server's file.
        waitFor(stored::isFile);
        assertTrue(DrataroLibrary.getFileContent(stored).contains("recipient_id=8"));
    }

    @Test
    public void anNfcTagReadFillsTheTagItem() throws Exception {
        // The NFC feature is declared before the activity is opened, so the form finds an adapter.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        open(newSiteInspection());
        shadowOf(NfcAdapter.getDefaultAdapter(form)).setEnabled(true);
        // Tapping the caption selects the NFC item as the target of the next tag read.
        click(view("cp", "NFC tag"));
        NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", "TAG-42".getBytes()));
        // newIntent delivers the discovery as it would arrive to a running activity.
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message}));
        idle();

        assertEquals("TAG-42", ((EditText) view("et", "NFC tag")).getText().toString());
    }

    @Test
    public void theMenuLeadsToHistoryAndReceptionAskingFirstWhenTheFormWasModified() throws Exception {
        Intent intent = newSiteInspection();
        open(intent);
        shadowOf(form).clickMenuItem(R.id.history);
        // An unmodified form opens the history without asking.
        assertEquals(NewHistoryActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        open(intent);
        ((EditText) view("et", "Site")).setText("Depot 4");
        shadowOf(form).clickMenuItem(R.id.reception);
        // A modified form starts nothing until the warning is confirmed.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        assertEquals(context.getString(R.string.form_warning_quit_Android), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(NewReceptionActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
