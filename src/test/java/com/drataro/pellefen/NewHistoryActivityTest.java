/*
 * Tests the history screen, opened from the main screen's menu or from a form's menu, against the
 * server the StandIn rule runs behind the licence. Each test logs in, waits for the form list,
 * then makes forms through FormActivity with helpers that fill, save or send them. It acts on a
 * row through the row's item menu, or on a whole tab through the options menu. Tabs are chosen by
 * index: 0 holds drafts, 1 waiting answers, 2 sent answers and 3 the search. Results are checked
 * in the private directories formdraft, formattente, formok and medias.
 */
package com.drataro.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellefen.models.FileStruct;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The history screen from the main screen or the form menu, against the stand-in server, behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class NewHistoryActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = StandIn.context();
    private PelleFenActivity main;
    /**
     * Names of the media that answer stores for the two items, each file also holding its own name
     * as content, so copies can be checked by what they contain.
     */
    private static final String VOICE = "c1f2au7_20240101100000", SKETCH = "c1f2sketchu7_20240101100000";

    @Before
    public void setUp() throws Exception {
        // Only camera and storage permissions are granted here; the editors' answers are made up
        // directly by answer.
        standIn.logInBehindTheLicence("alice", "alice-pass");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(PelleFenActivity.class).setup().get();
        main.refresh();
        StandIn.waitFor(() -> main.GettingListXmlDone);
    }

    private File dir(String name) {
        return context.getDir(name, Context.MODE_PRIVATE);
    }

    private String[] answers(String dir) {
        // Counts only files whose names start with "c1f", so other files in a directory are left
        // out.
        return dir(dir).list((d, name) -> name.startsWith("c1f"));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match, or
     * null when nothing in the tree matches.
     */
    static View first(View view, Predicate<View> wanted) {
        if (wanted.test(view))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null)
                return found;
        }
        return null;
    }

    private static TextView customer(FormActivity form) {
        // The first AutoCompleteTextView of the form is treated as the customer field.
        return (TextView) first(form.findViewById(R.id.displayXml), v -> v instanceof AutoCompleteTextView);
    }

    /** A new form from the main screen. */
    private FormActivity newForm(String title) throws Exception {
        return StandIn.shown(Robolectric.buildActivity(FormActivity.class, StandIn.tapForm(main, title)).setup().get());
    }

    /** Taps a form button, as a user would a while after opening it (a tap within a second of the last is dropped). */
    private void tap(FormActivity form, int button) {
        // Moves the main looper's clock two seconds forward first, so the tap is not dropped as
        // one made within a second of the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        form.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A visit report for this customer, saved as a draft (saveform) or to be sent (sendform). */
    private FormActivity visitReport(String customer, int button) throws Exception {
        FormActivity form = newForm("Visit report");
        customer(form).setText(customer);
        tap(form, button);
        return form;
    }

    /** A site inspection with a voice note and a sketch, as their editors answer the form, saved as a draft. */
    private FormActivity siteInspectionWithMedia() throws Exception {
        FormActivity form = newForm("Site inspection");
        answer(form, "Voice note", VOICE, ".3gp");
        answer(form, "Sketch on the plan", SKETCH, ".jpg");
        tap(form, R.id.saveform);
        return form;
    }

    private void answer(FormActivity form, String caption, String value, String extension) throws IOException {
        View row = first(form.findViewById(R.id.displayXml), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(caption));
        // Climbs from the caption's TextView to the nearest parent that has a click listener,
        // which is the item's clickable row.
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        row.performClick();
        Intent editor = shadowOf(form).getNextStartedActivityForResult().intent;
        // The media file is written into medias before the form receives the answer, just as a
        // real editor would have saved it.
        Files.write(new File(dir("medias"), value + extension).toPath(), value.getBytes(StandardCharsets.UTF_8));
        // Mimics an editor's answer: result code 1, the position read from the editor's own
        // intent, the value and an empty mediaToDelete list.
        shadowOf(form).receiveResult(editor, 1, new Intent().putExtra("position", editor.getIntExtra("position", -1))
                .putExtra("value", value).putExtra("mediaToDelete", new ArrayList<String>()));
    }

    private NewHistoryActivity history(Activity from) {
        shadowOf(from).clickMenuItem(R.id.history);
        // The history screen is built from the intent that the menu item started on the given
        // activity.
        NewHistoryActivity history = Robolectric.buildActivity(NewHistoryActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return history;
    }

    private static FragmentTabHost tabs(NewHistoryActivity history) {
        return history.findViewById(android.R.id.tabhost);
    }

    private static void showTab(NewHistoryActivity history, int tab) {
        tabs(history).setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView rows(NewHistoryActivity history) {
        return history.findViewById(R.id.listHistory);
    }

    /** Taps a row, then the action of that label in its menu. */
    private void act(NewHistoryActivity history, int row, int action) {
        rows(history).performItemClick(null, row, 0);
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Finds the action by its label text among the row menu's items, so the order of the items
        // does not matter.
        menu.clickOnItem(Arrays.asList(menu.getItems()).indexOf(context.getString(action)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FormActivity opened(Activity from) throws Exception {
        // The form is opened in the background, so the test waits until an activity has been
        // started before building it.
        StandIn.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return StandIn.shown(Robolectric.buildActivity(FormActivity.class, shadowOf(from).getNextStartedActivity()).setup().get());
    }

    @Test
    public void aSavedDraftIsListedAndReopens() throws Exception {
        visitReport("Acme corp", R.id.saveform);

        NewHistoryActivity history = history(main);

        assertEquals(0, tabs(history).getCurrentTab());
        assertEquals(1, rows(history).getCount());
        assertEquals("Acme corp", ((FileStruct) rows(history).getItemAtPosition(0)).title);
        // The action labelled button_update2 reopens the draft with the customer it was saved
        // with.
        act(history, 0, R.string.button_update2);
        FormActivity form = opened(history);
        assertEquals("Acme corp", customer(form).getText().toString());
    }

    @Test
    public void aWaitingFormIsSentFromItsRowAndMovesToTheSentTab() throws Exception {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the sent form stays in the waiting tab; the network is put back
        // before the history is opened.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        visitReport("Acme corp", R.id.sendform);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        NewHistoryActivity history = history(main);
        showTab(history, 1);

        act(history, 0, R.string.histo_send);

        String success = context.getString(R.string.history_sending_success_Android);
        // Sending ends when the latest dialog shows the success message; the waiting answer then
        // leaves formattente for formok.
        StandIn.waitFor(() -> success.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(0, answers("formattente").length);
        assertEquals(0, rows(history).getCount());
        showTab(history, 2);
        assertEquals(1, rows(history).getCount());
        // The sent answer in formok carries formDataId="1".
        assertTrue(read(new File(dir("formok"), answers("formok")[0])).contains("formDataId=\"1\""));
    }

    @Test
    public void aDraftIsCopiedWithItsMedia() throws Exception {
        siteInspectionWithMedia();
        // The copy's name is taken from the time to the second, so without this pause the copy
        // could clash with the draft's name.
        Thread.sleep(1000); // a copy is named by the second, as the draft was
        NewHistoryActivity history = history(main);

        act(history, 0, R.string.histo_copy);

        FormActivity copy = opened(history);
        assertTrue(copy.getIntent().getBooleanExtra("isCopy", false));
        assertEquals(2, answers("formdraft").length);
        String xml = read(new File(dir("formdraft"), copy.getIntent().getStringExtra("fileNameData")));
        // The copy's media are renamed: each keeps the prefix before the first underscore,
        // followed by digits and a running index, _000 then _001 in mediaList order. The item
        // values in the copied XML use the same names.
        Matcher media = Pattern.compile("mediaList=\"(c1f2au7_\\d+_000)\\.3gp;(c1f2sketchu7_\\d+_001)\\.jpg\"").matcher(xml);
        assertTrue(xml, media.find());
        assertTrue(xml.contains(">" + media.group(1) + "</voice>") && xml.contains(">" + media.group(2) + "</sketch>"));
        assertEquals(VOICE, read(new File(dir("medias"), media.group(1) + ".3gp")));
        assertEquals(SKETCH, read(new File(dir("medias"), media.group(2) + ".jpg")));
        // The copy leaves the original media in place; the copied files hold the same content.
        assertTrue(new File(dir("medias"), VOICE + ".3gp").exists());
    }

    @Test
    public void aFormIsDeletedWithItsMediaInTheHistoryThatTheFormMenuOpens() throws Exception {
        FormActivity form = siteInspectionWithMedia();
        NewHistoryActivity history = history(form);
        // Opened from a form's menu, the history starts on tab 2 rather than tab 0.
        assertEquals(2, tabs(history).getCurrentTab());
        showTab(history, 0);

        act(history, 0, R.string.histo_delete);
        yes();

        StandIn.waitFor(() -> answers("formdraft").length == 0);
        StandIn.waitFor(() -> rows(history).getCount() == 0);
        // Deleting the draft also deletes both of its media files.
        assertFalse(new File(dir("medias"), VOICE + ".3gp").exists() || new File(dir("medias"), SKETCH + ".jpg").exists());
    }

    @Test
    public void deleteAllEmptiesItsTab() throws Exception {
        visitReport("Acme corp", R.id.saveform);
        tap(newForm("Site inspection"), R.id.saveform);
        NewHistoryActivity history = history(main);
        assertEquals(2, rows(history).getCount());

        shadowOf(history).clickMenuItem(R.id.delete_all);
        yes();

        StandIn.waitFor(() -> answers("formdraft").length == 0);
        // Delete all empties the current tab, here the drafts, both on disk and in the list.
        StandIn.waitFor(() -> rows(history).getCount() == 0);
    }

    @Test
    public void aTextSearchFindsAFormThatOnlyTheServerStillHoldsAndOpensIt() throws Exception {
        visitReport("Zenith ltd", R.id.sendform);
        // Waits until the answer is in formok and isSending is false; while the key is missing the
        // default of true keeps the wait going.
        StandIn.waitFor(() -> answers("formok").length == 1 && !StandIn.prefs().getBoolean("isSending", true));
        File old = new File(dir("formok"), answers("formok")[0]);
        // 61 days is 61 × 24 × 3600 × 1000 = 5,270,400,000 ms; the L suffix keeps this product in
        // long, as it would overflow an int.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 61L * 24 * 3600 * 1000));
        Thread.sleep(1000); // another answer, named by the second
        visitReport("Acme corp", R.id.sendform);
        StandIn.waitFor(() -> answers("formok").length == 2);

        NewHistoryActivity history = history(main);
        StandIn.waitFor(() -> !old.exists()); // sent more than 60 days ago
        // Only the recent answer is left in formok, so the Zenith answer can now be found only on
        // the server.
        assertEquals(1, answers("formok").length);
        showTab(history, 3);
        ((EditText) history.findViewById(R.id.searchedText)).setText("zenith");
        history.findViewById(R.id.launchSearch).performClick();

        StandIn.waitFor(() -> rows(history).getCount() == 1);
        assertEquals("Zenith ltd", ((FileStruct) rows(history).getItemAtPosition(0)).title);
        act(history, 0, R.string.histo_preview);
        FormActivity form = opened(history);
        // Previewing a search hit opens the form from "formsearched" and not from a local
        // directory.
        assertEquals("formsearched", form.getIntent().getStringExtra("pathFile"));
        assertEquals("Zenith ltd", customer(form).getText().toString());
    }

    @Test
    public void aScannedCodeWithNoHitListsNothing() throws Exception {
        NewHistoryActivity history = history(main);
        showTab(history, 3);
        history.findViewById(R.id.launchSearchFromScan).performClick();
        Intent scanner = shadowOf(history).getNextStartedActivityForResult().intent;
        // The scan button asks the ZXing scanner app for a result through its SCAN action.
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());

        shadowOf(history).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));

        // The dialog shown during the search closes once the search is over, and only then are the
        // results checked.
        StandIn.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("4006381333931", ((EditText) history.findViewById(R.id.searchedText)).getText().toString());
        assertEquals(0, rows(history).getCount());
        // A search with no hit shows no toast and leaves the list empty.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
