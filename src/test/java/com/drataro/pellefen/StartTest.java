/*
 * Walks through what a user meets before being logged in, with serverUrl pointed at a fresh
 * StandIn server for each test. logIn fills the login screen, copying the server field from that
 * preference, and presses connect. The tests then wait on the screen's text or on an alert,
 * because the answer arrives later. The licence tests rely on the server refusing every licence.
 * That refusal sets userState to 2 and leads to ProblemLicenseActivity, whose countdown blocks
 * Back until it reaches 0 and is saved to preferences when the screen is left.
 */
package com.drataro.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.drataro.pellefen.utilities.DrataroLibrary;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start of the app: the welcome slideshow, the login screen and its refusals, the licence screens, the info item. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final SharedPreferences prefs = StandIn.prefs();
    /**
     * Returns the current text of a TextView as a String; the wait conditions below poll it.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The login screen, its server field at the stand-in, the login typed in and sent. */
    private ConnectionActivity logIn(String login, String password) {
        ConnectionActivity screen = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.server_url)).setText(prefs.getString("serverUrl", ""));
        ((TextView) screen.findViewById(R.id.login)).setText(login);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        ((TextView) screen.findViewById(R.id.globalCode)).setText("ACME");
        // connect only starts the login, so callers wait on the screen for the answer.
        screen.findViewById(R.id.connect).performClick();
        return screen;
    }

    @Test
    public void aNewUserReachesTheSlideshowAndFromItTheLoginScreen() throws Exception {
        // With no one logged in, the main screen shows its connection button and starts the
        // welcome slideshow for a result.
        PelleFenActivity main = Robolectric.buildActivity(PelleFenActivity.class).setup().get();

        assertNotNull(main.findViewById(R.id.buttonconnection));
        Intent welcome = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(GetStartedActivity.class.getName(), welcome.getComponent().getClassName());
        GetStartedActivity slides = Robolectric.buildActivity(GetStartedActivity.class, welcome).setup().get();
        WebView page = (WebView) slides.findViewById(R.id.webview);
        // The slideshow page is loaded from the app's assets, with the language passed as a query
        // parameter.
        assertEquals("file:///android_asset/modules/startSlides/index.html?lang=en", shadowOf(page).getLastLoadedUrl());
        // Each bridge method that the page calls can be called from it.
        InputStream html = slides.getAssets().open("modules/startSlides/index.html");
        // The whole page is read in one piece (the \A delimiter), and a regex finds each
        // Android.name( call in it.
        Matcher call = Pattern.compile("Android\\.(\\w+)\\(").matcher(new Scanner(html, "UTF-8").useDelimiter("\\A").next());
        ArrayList<String> called = new ArrayList<String>();
        while (call.find()) {
            called.add(call.group(1));
            // getMethod throws if the bridge has no public no-argument method of that name, and
            // each one must carry @JavascriptInterface for the WebView to reach it.
            assertNotNull(GetStartedAppInterface.class.getMethod(call.group(1)).getAnnotation(JavascriptInterface.class));
        }
        assertTrue(called.containsAll(Arrays.asList("startLogin", "startDemo", "finishAndExit")));

        // The bridge method is called directly, as the page's script would call it.
        slides.getStartedAppInterface.startLogin();

        assertEquals(ConnectionActivity.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordOrAnEmptyLoginIsRefusedAndNoCredentialsAreKept() throws Exception {
        // Credentials are stored beforehand so that the refusal can be seen to clear them.
        prefs.edit().putString("login", "alice").putString("password", "alice-pass").putString("globalCode", "ACME").commit();
        final ConnectionActivity screen = logIn("alice", "wrong");
        final String refusal = screen.getString(R.string.connection_unknown_user_Android);

        StandIn.waitFor(() -> refusal.equals(text(screen, R.id.nameConnected)));
        // The values must be empty strings rather than removed, since a removed key would give the
        // null default. userState drops to 0.
        assertEquals("", prefs.getString("login", null));
        assertEquals("", prefs.getString("password", null));
        assertEquals("", prefs.getString("token", null));
        assertEquals(0, prefs.getLong("userState", -1));
        // A refusal leaves the screen open for another try.
        assertFalse(screen.isFinishing());

        // The screen checks no field itself: an empty login is sent, and the server refuses it.
        ((TextView) screen.findViewById(R.id.nameConnected)).setText("");
        ((TextView) screen.findViewById(R.id.login)).setText("");
        ((TextView) screen.findViewById(R.id.password)).setText("alice-pass");
        screen.findViewById(R.id.connect).performClick();
        // The refusal text was blanked before this second try, so the wait ends only on the new
        // answer.
        StandIn.waitFor(() -> refusal.equals(text(screen, R.id.nameConnected)));
        assertEquals("", prefs.getString("password", null));
    }

    @Test
    public void aGoodLoginMeetsTheLicenceRefusalAndTheLicenceScreenHoldsBack() throws Exception {
        ConnectionActivity screen = logIn("alice", "alice-pass");
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.license_problem), shadowOf(alert).getMessage().toString());
        // The right password passes, but the licence refusal shows the licence-problem alert and
        // sets userState to 2.
        assertEquals(2, prefs.getLong("userState", 0));

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the started intent in place, so getNextStartedActivity
        // can still take it below.
        StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent licence = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProblemLicenseActivity.class.getName(), licence.getComponent().getClassName());
        ActivityController<ProblemLicenseActivity> controller = Robolectric.buildActivity(ProblemLicenseActivity.class, licence).setup();
        final ProblemLicenseActivity problem = controller.get();
        assertEquals(screen.getString(R.string.license_problem), problem.getTitle().toString());
        // With nothing saved from an earlier showing, the countdown starts at 10.
        assertEquals("10", text(problem, R.id.problemLicenseCounter));
        problem.onBackPressed();
        // Back is ignored while the countdown runs.
        assertFalse(problem.isFinishing());

        // The countdown goes on, and what is left of it is kept when the screen is left.
        StandIn.waitFor(() -> !"10".equals(text(problem, R.id.problemLicenseCounter)));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        String left = text(problem, R.id.problemLicenseCounter);
        controller.stop().destroy();
        // The value kept under suspendedLicenseMessageCounterVal must equal the count shown once
        // the screen was paused.
        assertEquals(Integer.parseInt(left), prefs.getInt("suspendedLicenseMessageCounterVal", -1));
    }

    @Test
    public void anUnknownServerIsRefusedAndTheFormerOneStillLogsInWithFormsWaiting() throws Exception {
        ConnectionActivity screen = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.server_url)).setText("https://elsewhere.example/");
        screen.findViewById(R.id.connect).performClick();
        // The unknown server is refused at once: the result is read right after the click, with no
        // wait.
        assertEquals(screen.getString(R.string.unknown_server), text(screen, R.id.resultConnection));

        // A form is left waiting first, so the login must go through even with the waiting folder
        // not empty.
        DrataroLibrary.writeFile(new File(screen.getDir("formattente", Context.MODE_PRIVATE), "c1f2u7_20240501100000.xml"), "<formid/>");
        ((TextView) screen.findViewById(R.id.server_url)).setText(prefs.getString("serverUrl", ""));
        ((TextView) screen.findViewById(R.id.login)).setText("alice");
        ((TextView) screen.findViewById(R.id.password)).setText("alice-pass");
        ((TextView) screen.findViewById(R.id.globalCode)).setText("ACME");
        screen.findViewById(R.id.connect).performClick();

        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Reaching the licence alert and userState 2 shows that the login itself was accepted.
        assertEquals(2, prefs.getLong("userState", 0));
    }

    @Test
    public void theLicenceScreenLetsBackGoOnlyOnceItsCountdownEnds() throws Exception {
        // What an earlier showing of the screen left of its countdown.
        prefs.edit().putInt("suspendedLicenseMessageCounterVal", 1).commit();
        final ProblemLicenseActivity problem = Robolectric.buildActivity(ProblemLicenseActivity.class).setup().get();
        // The saved value of 1 is where the countdown starts, instead of 10.
        assertEquals("1", text(problem, R.id.problemLicenseCounter));
        problem.onBackPressed();
        assertFalse(problem.isFinishing());

        // waitFor idles the main looper until the counter shows 0.
        StandIn.waitFor(() -> "0".equals(text(problem, R.id.problemLicenseCounter)));
        problem.onBackPressed();

        // Only once the counter is at 0 does Back finish the screen.
        assertTrue(problem.isFinishing());
    }

    @Test
    public void theWelcomeMenuShowsLoginAndInfoAndInfoShowsTheVersion() {
        GetStartedActivity slides = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        Menu menu = new RoboMenu(slides);
        slides.onCreateOptionsMenu(menu);
        // Both create and prepare are called, since item visibility may be set in either.
        slides.onPrepareOptionsMenu(menu);
        ArrayList<Integer> visible = new ArrayList<Integer>();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                visible.add(menu.getItem(i).getItemId());
        // Only visible items are kept, in menu order, so the check also requires connection to
        // come before info.
        assertEquals(Arrays.asList(R.id.connection, R.id.info), visible);

        slides.onOptionsItemSelected(menu.findItem(R.id.info));

        // The info item's alert gives the version name followed by the version code in
        // parentheses.
        assertEquals("Version : 1.0 (1)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
