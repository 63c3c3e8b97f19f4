/*
 * Exercises the main screen after login: the form list built from downloaded definitions and
 * grouped into sections, folding, opening a form, definitions removed on the server, the Options
 * screen's full refresh, the refusal without network, and GetFormService's scheduled task. Each
 * test serves a fresh copy of stubs/server-data from target/standin-data, copied before the rule's
 * own setup, so a test may rewrite server files without touching the stubs. rows renders the whole
 * list as one string, so one assertion compares a complete list state.
 */
package com.drataro.pellefen;

import static com.drataro.pellefen.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drataro.pellefen.services.GetFormService;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.pellefen.models.RowForm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.TimerTask;
import java.util.stream.Stream;

/** The main screen behind the licence: the form list, its sections, refresh, Options, and the service's refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The stand-in serves a fresh copy of stubs/server-data, which a test may change. */
    private final Path data = Paths.get("target/standin-data");

    /**
     * Overrides the rule's setup so the server data is in place before the rule starts.
     */
    @Rule
    public StandIn standIn = new StandIn(data.toString()) {
        @Override
        protected void before() throws Throwable {
            Path from = Paths.get("stubs/server-data");
            // try-with-resources closes the walk's directory handles.
            try (Stream<Path> files = Files.walk(from)) {
                // The cast turns the stream into an Iterable so it can drive a for-each loop.
                for (Path file : (Iterable<Path>) files::iterator)
                    if (Files.isRegularFile(file)) {
                        // Creates nested folders so each file lands at the same relative path
                        // under the data folder.
                        Files.createDirectories(data.resolve(from.relativize(file)).getParent());
                        // REPLACE_EXISTING overwrites copies left by an earlier test.
                        Files.copy(file, data.resolve(from.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
                    }
            }
            // Runs last, so the rule starts with the copied data in place.
            super.before();
        }
    };

    private final Context context = StandIn.context();
    private final SharedPreferences prefs = StandIn.prefs();

    /**
     * The downloaded definition file of a form id, named as the app names it.
     */
    private File definition(int formId) {
        return new File(context.getDir("form", Context.MODE_PRIVATE), "form" + formId + "c1u7.xml");
    }

    /** The main screen of alice, behind the licence. */
    private PelleFenActivity mainScreen() {
        standIn.logInBehindTheLicence("alice", "alice-pass");
        return Robolectric.buildActivity(PelleFenActivity.class).setup().get();
    }

    /**
     * The refresh runs in the background; waitFor polls until the screen sets GettingListXmlDone.
     */
    private static void refresh(final PelleFenActivity main) throws Exception {
        main.refresh();
        waitFor(() -> main.GettingListXmlDone);
    }

    private static ListView list(PelleFenActivity main) {
        return (ListView) main.findViewById(R.id.listForm);
    }

    /** The rows as they show: [section] (count), form, "-" for a folded row. */
    private static String rows(PelleFenActivity main) {
        // A section shows as its title and count, a visible form as its title, and a hidden row as
        // "-". Any row with help text gets " (help)", so a folded form with help reads "- (help)".
        // trim drops the trailing space.
        ListView list = list(main);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RowForm row = (RowForm) list.getAdapter().getItem(i);
            View view = list.getAdapter().getView(i, null, list);
            if (row.isSection)
                shown.append("[").append(row.title).append("] (").append(((TextView) view.findViewById(R.id.section_total)).getText()).append(") ");
            else
                shown.append(view.getVisibility() == View.VISIBLE ? row.title : "-").append(row.helpForm.isEmpty() ? "" : " (help)").append(" ");
        }
        return shown.toString().trim();
    }

    @Test
    public void refreshDownloadsTheDefinitionsAndAListAndShowsTheFormsInTheirSections() throws Exception {
        PelleFenActivity main = mainScreen();
        // The list is empty before the first refresh.
        assertEquals(0, list(main).getAdapter().getCount());

        refresh(main);

        assertEquals("[Visits] (1) Visit report (help) [Not classified] (1) Site inspection", rows(main));
        Cursor cities = PelleFenLibrary.getDbHelper().getDbReader().rawQuery("SELECT label FROM external_lists WHERE list_id = 1", null);
        // The refresh also stored an external list; list 1 holds five labels.
        assertEquals(5, cities.getCount());
        cities.close();
    }

    @Test
    public void aSectionFoldsAndUnfolds() throws Exception {
        PelleFenActivity main = mainScreen();
        // A class that the user keeps folded.
        prefs.edit().putString("classClosed", "Visits").commit();
        refresh(main);
        ListView list = list(main);
        String folded = "[Visits] (1) - (help) [Not classified] (1) Site inspection";
        assertEquals(folded, rows(main));
        // The folded form at position 1 starts nothing when tapped.
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        ((View) list.getAdapter().getView(0, null, list).findViewById(R.id.plus).getParent()).performClick();
        assertEquals("[Visits] (1) Visit report (help) [Not classified] (1) Site inspection", rows(main));

        ((View) list.getAdapter().getView(0, null, list).findViewById(R.id.plus).getParent()).performClick();
        assertEquals(folded, rows(main));
    }

    @Test
    public void tappingAFormOpensItInFormActivity() throws Exception {
        PelleFenActivity main = mainScreen();
        refresh(main);

        // Position 3 is Site inspection, after [Visits], Visit report and [Not classified].
        list(main).performItemClick(null, 3, 0);

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), opened.getComponent().getClassName());
        FormActivity form = StandIn.shown(Robolectric.buildActivity(FormActivity.class, opened).setup().get());
        assertEquals("Site inspection", form.getTitle().toString());
        // The same 42 rows that FormActivityTest counts.
        assertEquals(42, ((LinearLayout) form.findViewById(R.id.displayXml)).getChildCount());
    }

    @Test
    public void aDefinitionDeletedOnTheServerDisappearsAfterRefresh() throws Exception {
        PelleFenActivity main = mainScreen();
        refresh(main);
        assertTrue(definition(2).isFile());
        // Rewrites the server's form list so form 2's entry changes; after the next refresh it
        // leaves the list and its local file is removed.
        Files.write(data.resolve("c1/forms.txt"), "1;2024-03-01 09:00:00;N\n2;2024-03-05 08:00:00;Y\n".getBytes("UTF-8"));

        refresh(main);

        assertEquals("[Visits] (1) Visit report (help)", rows(main));
        assertFalse(definition(2).exists());
    }

    @Test
    public void optionsSavesAChangedSettingAndRefreshAllDownloadsAgain() throws Exception {
        PelleFenActivity main = mainScreen();
        refresh(main);
        // The main refresh asks only for what changed since its last download.
        assertTrue(definition(1).delete());
        refresh(main);
        // The deleted file stays missing after a refresh that only fetches changes.
        assertFalse(definition(1).exists());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.options));
        // Built from the intent the menu item started.
        final OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((CheckBox) options.findViewById(R.id.checkBackToMain)).setChecked(true);

        // Refresh all downloads every definition again and finishes the Options screen.
        options.findViewById(R.id.refresh_all).performClick();

        waitFor(options::isFinishing);
        assertTrue(definition(1).isFile());
        // The checked box is saved to the preferences.
        assertTrue(prefs.getBoolean("backToMain", false));
    }

    @Test
    public void withNoNetworkTheRefreshIsRefused() throws Exception {
        PelleFenActivity main = mainScreen();
        // A null active network means no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        main.refresh();

        // The flag is set at once, so a caller waiting on it does not hang.
        assertTrue(main.GettingListXmlDone);
        assertEquals(main.getString(R.string.main_no_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServiceRefreshStartsOnlyWhileAutoRefreshIsOnAndDownloadsForAConnectedUserAndNotForAnUnauthorisedOne() throws Exception {
        // The main screen starts the service only while Options' "Refresh automatically" is on.
        Intent refreshService = new Intent(context, GetFormService.class);
        prefs.edit().putBoolean("autoRefresh", false).commit();
        // filterEquals compares the started intents with the service intent by component.
        assertFalse(shadowOf(mainScreen()).getAllStartedServices().stream().anyMatch(refreshService::filterEquals));
        prefs.edit().putBoolean("autoRefresh", true).commit();
        assertTrue(shadowOf(mainScreen()).getAllStartedServices().stream().anyMatch(refreshService::filterEquals));
        // The service is created but not started, so only the task below runs.
        GetFormService service = Robolectric.buildService(GetFormService.class).create().get();
        // The task that the service schedules every 12 hours.
        Constructor<?> pushTask = Class.forName(GetFormService.class.getName() + "$PushTask").getDeclaredConstructor(GetFormService.class);
        pushTask.setAccessible(true);
        prefs.edit().putLong("userState", 2).commit();

        ((TimerTask) pushTask.newInstance(service)).run();
        // With userState at 2, the task downloads nothing.
        assertFalse(definition(1).exists());

        prefs.edit().putLong("userState", 1).commit();
        ((TimerTask) pushTask.newInstance(service)).run();
        // With userState at 1, the same task downloads both definitions.
        assertTrue(definition(1).isFile());
        assertTrue(definition(2).isFile());
    }
}
