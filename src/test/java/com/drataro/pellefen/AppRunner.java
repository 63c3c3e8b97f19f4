/*
 * Runs the app in Robolectric the way a new user would and prints each screen it reaches. It opens
 * the launcher activity that the package manager resolves for the package, then follows each
 * intent that a screen starts to the next screen. Along the way it triggers the welcome page's
 * login, fills in the credentials, and confirms the dialog that the login raises. open builds each
 * activity, next takes the intent that was started, and texts walks the view tree to gather what
 * the screen shows.
 */
package com.drataro.pellefen;

import static com.drataro.pellefen.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Scanner;

/**
 * README's start: the stand-in server, then the app as Android starts it (its Application, then the launcher
 * that the manifest names), walked from screen to screen as a new user goes, each screen printed. Not part
 * of the normal test run: mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    /**
     * A JUnit rule, so it is applied around run; the server URL printed first comes from its
     * preferences.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The application's shadow records every activity a screen starts, and next takes them from
     * that queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        System.out.println("Stand-in server: " + StandIn.prefs().getString("serverUrl", "") + " (users alice/alice-pass, bob/bob-pass, code ACME)");
        System.out.println("Application: " + app.getClass().getName());
        // Taking the first screen from the launch intent starts from what the manifest declares,
        // not from a chosen class.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        GetStartedActivity welcome = (GetStartedActivity) open(next());
        System.out.println("  tap \"Log in\" on the page");
        // Calls the object behind the page's button directly, since no page runs here; it starts
        // the login screen.
        welcome.getStartedAppInterface.startLogin();
        ConnectionActivity login = (ConnectionActivity) open(next());
        System.out.println("  log in as alice");
        ((TextView) login.findViewById(R.id.login)).setText("alice");
        ((TextView) login.findViewById(R.id.password)).setText("alice-pass");
        ((TextView) login.findViewById(R.id.globalCode)).setText("ACME");
        // The login reply arrives asynchronously, so the dialog is polled for rather than read at
        // once.
        login.findViewById(R.id.connect).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
        System.out.println("  tap OK");
        // Confirming is what starts the next screen; peekNextStartedActivity only looks and does
        // not take, so next still returns that intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        open(next());
    }

    /**
     * Each call removes the intent it returns, so successive calls give later screens; with
     * nothing queued it returns null and open fails.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the screen and prints it: activity, title, the texts it shows. */
    private Activity open(Intent intent) throws IOException {
        // setup runs create, start and resume, so the layout exists by the time its texts are
        // read.
        Activity screen = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        StringBuilder texts = new StringBuilder();
        texts(screen.findViewById(android.R.id.content), texts);
        System.out.println("Screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"" + texts);
        return screen;
    }

    /**
     * Class.forName yields Class<?>; a name that is not an Activity passes this cast and fails
     * only in buildActivity.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE is skipped together with its whole
     * subtree.
     */
    private static void texts(View view, StringBuilder texts) throws IOException {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof WebView) {
            // The page's text, read from the app's assets, since nothing renders it here.
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            String page = new Scanner(view.getContext().getAssets().open(url.replaceAll("^file:///android_asset/|\\?.*$", "")), "UTF-8").useDelimiter("\\A").next();
            // Script, style and title elements are dropped with their contents, then every
            // remaining tag, and runs of whitespace collapse to one space.
            texts.append(" | page ").append(url).append(": ").append(page.replaceAll("(?s)<(script|style|title).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
        // The icons drawn from the font's private code points are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && ((TextView) view).getText().charAt(0) < '\ue000')
            texts.append(" | ").append(((TextView) view).getText());
        // The instanceof test in the condition gives leaf views zero passes.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts(((ViewGroup) view).getChildAt(i), texts);
    }
}
