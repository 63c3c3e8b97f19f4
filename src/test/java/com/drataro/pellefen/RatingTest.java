/*
 * Runs a whole quick-form cycle before each check. The helper logs in, waits for the main screen's
 * form list, opens "Visit report" and fills its et1 field. It then sends the form, goes back and
 * resumes the main screen, and that resume is where the rating dialog is expected to show. setUp
 * clears the two PelleFenLibrary flags that gate the dialog, because the StandIn rule resets other
 * statics but not these. Tests read the dialog through rateDialog and what the server received
 * through ratings, the tab-separated lines of run/ratings.txt.
 */
package com.drataro.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import com.drataro.pellefen.utilities.PelleFenLibrary;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rating dialogs: asked on the main screen after a form sent soon enough after it was opened, to a user whom
 * the stand-in lets rate (bob) and never to one whom it doesn't (alice); the rating is posted to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Kept as a controller so that tests can pause and resume the main screen again after the
     * helper returns.
     */
    private ActivityController<PelleFenActivity> main;

    @Before
    public void setUp() {
        // Statics that a new process starts without.
        PelleFenLibrary.canLaunchRateProcess = false;
        PelleFenLibrary.rateDialogIsShowing = false;
    }

    /** The user logs in, opens the short form "Visit report" from the main screen, fills it, sends it and comes back. */
    private void sendAQuickFormAndComeBack(String login) throws Exception {
        standIn.logInBehindTheLicence(login, login + "-pass");
        main = Robolectric.buildActivity(PelleFenActivity.class).setup();
        main.get().refresh();
        StandIn.waitFor(() -> main.get().GettingListXmlDone);
        Intent intent = StandIn.tapForm(main.get(), "Visit report");
        // The main screen is paused while the form is open, so the later resume runs as a return
        // to it.
        main.pause();
        FormActivity form = StandIn.shown(Robolectric.buildActivity(FormActivity.class, intent).setup().get());
        // Two seconds of main-looper time pass between opening and sending, and that must still
        // count as soon enough for the dialog to be asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) form.findViewById(R.id.displayXml).findViewWithTag("et1")).setText("ACME");
        form.findViewById(R.id.sendform).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved-data toast shows that the send went through before the test goes back.
        assertEquals(form.getString(R.string.form_data_saved), ShadowToast.getTextOfLatestToast());
        form.onBackPressed();
        // The form must be finishing before the main screen is resumed.
        assertTrue(form.isFinishing());
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog rateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing and contains ratingBar counts, so a dismissed rating
        // dialog, or any other latest dialog, gives null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ratingBar) != null ? dialog : null;
    }

    private List<String> ratings() throws Exception {
        File file = new File(standIn.folder.getRoot(), "run/ratings.txt");
        // A missing file means the server has received no rating, and gives an empty list instead
        // of failing.
        return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
    }

    @Test
    public void afterAQuickFormAUserWhoMayRateIsAsked() throws Exception {
        sendAQuickFormAndComeBack("bob");

        assertTrue(PelleFenLibrary.rateDialogIsShowing);
        // The static flag and the visible Later button must both show that the dialog is up.
        assertTrue(rateDialog().findViewById(R.id.dialogButtonAfter).isShown());
    }

    @Test
    public void aLowRatingWithACommentIsPostedWithTheUsersToken() throws Exception {
        sendAQuickFormAndComeBack("bob");
        Dialog dialog = rateDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(2);
        dialog.findViewById(R.id.dialogButtonOk).performClick();
        ((EditText) dialog.findViewById(R.id.comments)).setText("Too many fields");
        // After a rating of 2, OK leads to a comment step, and dialogOk there posts the rating
        // with the comment.
        dialog.findViewById(R.id.dialogOk).performClick();

        List<String> ratings = ratings();
        assertEquals(1, ratings.size());
        // Each line is split on tabs, and fields 1 and 2 are compared with fixed values. Field 3
        // is a JSON object whose data member is itself JSON text, so it is parsed twice.
        String[] line = ratings.get(0).split("\t");
        assertEquals("1", line[1]);
        assertEquals("8", line[2]);
        JSONObject rating = new JSONObject(new JSONObject(line[3]).getString("data"));
        assertEquals(2, rating.getInt("rate"));
        assertEquals("Too many fields", rating.getString("comment"));
        // The posted user_infos must carry the same token that the login stored in the
        // preferences.
        assertEquals(StandIn.prefs().getString("token", ""), new JSONObject(rating.getString("user_infos")).getString("token"));
        assertFalse(dialog.isShowing());
        // After posting, userCanRateApp is false in the preferences.
        assertFalse(StandIn.prefs().getBoolean("userCanRateApp", true));
        // The next login brings that rating back.
        assertEquals("ok", PelleFenLibrary.autorization(StandIn.context(), "bob", "bob-pass", "ACME", true));
        assertEquals(2, PelleFenLibrary.currentUser.lastRating.rate);
        assertEquals("Too many fields", PelleFenLibrary.currentUser.lastRating.comment);
    }

    @Test
    public void aGoodRatingThanksPostsAndOpensTheStore() throws Exception {
        sendAQuickFormAndComeBack("bob");
        Dialog dialog = rateDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        dialog.findViewById(R.id.dialogButtonOk).performClick();
        // A rating of 5 skips the comment step, so the dialog has no comments field after OK.
        assertEquals(null, dialog.findViewById(R.id.comments));
        dialog.findViewById(R.id.dialogOk).performClick();

        JSONObject rating = new JSONObject(new JSONObject(ratings().get(0).split("\t")[3]).getString("data"));
        assertEquals(5, rating.getInt("rate"));
        // The store link is started from the main screen's activity, with the app's package id in
        // a market URI.
        assertEquals("market://details?id=com.drataro.pellefen", shadowOf(main.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void laterPostsNothingAndAsksAgainOnlyAfterTheReminderInterval() throws Exception {
        sendAQuickFormAndComeBack("bob");
        // Later closes the dialog without posting anything to the server.
        rateDialog().findViewById(R.id.dialogButtonAfter).performClick();
        assertFalse(PelleFenLibrary.rateDialogIsShowing);
        assertEquals(0, ratings().size());

        // Another quick form the same day: not asked.
        PelleFenLibrary.canLaunchRateProcess = true;
        // The reminder date that Later stored is recent, so this resume must not ask again.
        main.pause().resume();
        assertFalse(PelleFenLibrary.rateDialogIsShowing);

        // Three days (bob's interval on the stand-in, the app's default is seven) after "later": asked again.
        StandIn.prefs().edit().putString("userCanRateAppLocalReminderDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 3 * 86400000L - 60000))).commit();
        // The stored date is three days and one minute back (3 × 86400000 ms plus 60000 ms), so
        // the interval has just passed, and this resume must ask again.
        main.pause().resume();
        assertTrue(PelleFenLibrary.rateDialogIsShowing);
        // Asking again posts nothing by itself.
        assertEquals(0, ratings().size());
    }

    @Test
    public void aUserWhoMayNotRateIsNeverAsked() throws Exception {
        sendAQuickFormAndComeBack("alice");

        // The gate flag is set after alice's quick form, so it is her not being allowed to rate,
        // and not the form, that keeps the dialog from showing.
        assertTrue(PelleFenLibrary.canLaunchRateProcess);
        assertFalse(PelleFenLibrary.rateDialogIsShowing);
        assertEquals(null, rateDialog());
    }
}
