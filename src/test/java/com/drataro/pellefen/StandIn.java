package com.drataro.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drataro.pellefen.standin.StandInServer;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.pellefen.models.RowForm;
import com.pellefen.models.UserModel;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Test support: the stand-in server on a free localhost port, the app's server setting pointed at it,
 * and the app's static state as a new process has it. Use as a JUnit @Rule in Robolectric tests.
 */
public class StandIn extends ExternalResource {
    public final TemporaryFolder folder = new TemporaryFolder();
    private final String dataFolder;
    public StandInServer server;

    public StandIn() {
        this("stubs/server-data");
    }

    /** A copy of stubs/server-data that a test has changed can be served instead. */
    public StandIn(String dataFolder) {
        this.dataFolder = dataFolder;
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
        server = StandInServer.start(0, new File(dataFolder), folder.newFolder("run"));
        // What the main screen creates, and what the last test left, start again.
        PelleFenLibrary.setDbHelper(null);
        PelleFenLibrary.currentUser = new UserModel();
        PelleFenLibrary.drataroFormActivityContext = null;
        prefs().edit().putString("serverUrl", "http://localhost:" + server.port() + "/").commit();
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return DrataroLibrary.getSharedPreferences(context());
    }

    /**
     * What a licensed login leaves: the user logs in on the stand-in, whose licence answer is always a
     * refusal, and the state is then set to authorised (1), as a licence server that accepts would.
     */
    public void logInBehindTheLicence(String login, String password) {
        assertEquals("ok", PelleFenLibrary.autorization(context(), login, password, "ACME", true));
        prefs().edit().putLong("userState", 1).putBoolean("displayMessageLicense", false).commit();
    }

    /** Idles the main looper until the worker threads have done what is awaited (30 s at most). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The form screen once its items show: onCreate has a worker thread post their building to the main looper. */
    public static FormActivity shown(FormActivity form) throws Exception {
        waitFor(() -> form.findViewById(R.id.displayXml) instanceof ViewGroup && ((ViewGroup) form.findViewById(R.id.displayXml)).getChildCount() > 0);
        return form;
    }

    /** Taps the main screen's row of the form with this title; the intent that it starts. */
    public static Intent tapForm(PelleFenActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.listForm);
        for (int i = 0; i < list.getCount(); i++)
            if (title.equals(((RowForm) list.getItemAtPosition(i)).title))
                list.performItemClick(null, i, 0);
        return shadowOf(main).getNextStartedActivity();
    }
}
