/*
 * Runs login, the definitions download and the sending of waiting forms through PelleFenLibrary
 * against the StandIn rule's server. setUp sets the shared DbHelper before each test. Each test
 * first either seeds the preferences or logs in through standIn, then makes one library call. It
 * checks the result through the preferences, the files in the private "form", "mediaForm" and
 * "formattente" directories, and rows of the external_lists tables.
 */
package com.drataro.pellefen.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.drataro.pellefen.StandIn;
import com.pellefen.sqlite.DbHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login and the definitions download through PelleFenLibrary, against the stand-in server on a free port. */
@RunWith(RobolectricTestRunner.class)
public class PelleFenLibraryServerTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = StandIn.context();
    private final SharedPreferences prefs = StandIn.prefs();

    @Before
    public void setUp() {
        // As the main screen will.
        PelleFenLibrary.setDbHelper(new DbHelper(context));
    }

    /**
     * Definition files are named form<id>c<customer>u<user>.xml; c1u7 matches the customer 1 and
     * user 7 that the login stores.
     */
    private File formDefinition(int formId) {
        return new File(context.getDir("form", Context.MODE_PRIVATE), "form" + formId + "c1u7.xml");
    }

    @Test
    public void goodCredentialsLogInToTheLicenceRefusal() {
        // The login still answers "ok", while userState 2, the licence message flag and the stored
        // message "slm" record the refusal.
        assertEquals("ok", PelleFenLibrary.autorization(context, "alice", "alice-pass", "ACME", true));

        assertEquals(2, prefs.getLong("userState", 0));
        assertTrue(prefs.getBoolean("displayMessageLicense", false));
        assertEquals("slm", prefs.getString("suspendedLicenseMessage", ""));
        assertNotEquals("", prefs.getString("token", ""));
        assertEquals(7, prefs.getLong("userId", 0));
        assertEquals(1, prefs.getLong("customerId", 0));
        assertEquals("alice", prefs.getString("login", ""));
    }

    @Test
    public void aBadPasswordFailsAndKeepsNoCredentials() {
        // Earlier credentials and a token are seeded so the test can show that a failed login
        // empties them.
        prefs.edit().putString("login", "alice").putString("password", "alice-pass").putString("globalCode", "ACME")
                .putString("token", "earlier").commit();

        assertEquals("ko", PelleFenLibrary.autorization(context, "alice", "wrong", "ACME", true));

        assertNotEquals("sl", PelleFenLibrary.currentUser.reason);
        // The default of -1 makes a missing key fail the assert, so 0 must really be stored; the
        // null defaults below do the same for the strings.
        assertEquals(0, prefs.getLong("userState", -1));
        assertEquals("", prefs.getString("token", null));
        assertEquals("", prefs.getString("login", null));
        assertEquals("", prefs.getString("password", null));
        assertEquals("", prefs.getString("globalCode", null));
    }

    @Test
    public void theDefinitionsDownloadUnpacksFormsListsAndMedia() throws Exception {
        standIn.logInBehindTheLicence("alice", "alice-pass");

        PelleFenLibrary.getFormsDef(context, "1", "7", "0", "0", false);

        assertTrue(formDefinition(1).isFile());
        FormDefinition definition = PelleFenLibrary.defXmlToFormDefinition(formDefinition(2));
        assertEquals("Site inspection", definition.name);
        assertEquals(41, definition.rowItemsHashMap.size());
        File medias = context.getDir("mediaForm", Context.MODE_PRIVATE);
        assertTrue(new File(medias, "plan.png").isFile());
        assertTrue(new File(medias, "notice.pdf").isFile());
        // updateTime follows the newest form in the forms list, and updateTimeList follows the
        // lists, as the header row below also shows.
        assertEquals("2024-03-02 10:30:00", prefs.getString("updateTime", ""));
        assertEquals("2024-03-01 09:00:00", prefs.getString("updateTimeList", ""));
        // ORDER BY _id keeps insertion order, so the first row is the first entry of list 1: the
        // tree level fr/France with paris/Paris under it.
        Cursor rows = PelleFenLibrary.getDbHelper().getDbReader().rawQuery(
                "SELECT list_type, code1, label1, code, label FROM external_lists WHERE list_id = 1 ORDER BY _id", null);
        assertEquals(5, rows.getCount());
        rows.moveToFirst();
        assertEquals("tree", rows.getString(0));
        assertEquals("fr", rows.getString(1));
        assertEquals("France", rows.getString(2));
        assertEquals("paris", rows.getString(3));
        assertEquals("Paris", rows.getString(4));
        rows.close();
        Cursor header = PelleFenLibrary.getDbHelper().getDbReader().rawQuery("SELECT update_time FROM external_lists_header WHERE id = 1", null);
        assertTrue(header.moveToFirst());
        assertEquals("2024-03-01 09:00:00", header.getString(0));
        header.close();
    }

    @Test
    public void aBadTokenIsRefusedAndEndsTheSession() {
        prefs.edit().putLong("userState", 1).putLong("customerId", 1).putLong("userId", 7).putString("token", "not-issued").commit();

        PelleFenLibrary.getFormsDef(context, "1", "7", "0", "0", false);

        // The refused download installs nothing, empties the token and sets userState back to 0.
        assertFalse(formDefinition(1).exists());
        assertEquals("", prefs.getString("token", null));
        assertEquals(0, prefs.getLong("userState", -1));
    }

    @Test
    public void anOldTokenIsRenewedByLoggingInAgainAndTheDownloadGoesOn() {
        standIn.logInBehindTheLicence("alice", "alice-pass");
        String issued = prefs.getString("token", "");
        // Only the token is spoiled, so getFormsDef must log in again with the stored credentials;
        // the new token differs from both the issued one and "expired".
        prefs.edit().putString("token", "expired").commit();

        PelleFenLibrary.getFormsDef(context, "1", "7", "0", "0", false);

        assertTrue(formDefinition(2).isFile());
        assertNotEquals(issued, prefs.getString("token", ""));
        assertNotEquals("expired", prefs.getString("token", ""));
    }

    @Test
    public void aWaitingFormOfAnotherCustomerIsNotSentWithThisSession() throws Exception {
        standIn.logInBehindTheLicence("alice", "alice-pass");
        // The file name and its form element both say customer 12, while the session belongs to
        // customer 1, so sendAllForms must leave the file in place.
        File waiting = new File(context.getDir("formattente", Context.MODE_PRIVATE), "c12f2u7_20240501100000.xml");
        DrataroLibrary.writeFile(waiting, "<formid><form customer=\"12\" user=\"7\" id=\"2\" time=\"2024-05-01 10:00:00\""
                + " countMedia=\"0\" mediaList=\"\" secure=\"false\"><site hidden=\"false\">North depot</site></form></formid>");

        PelleFenLibrary.sendAllForms(context);

        assertTrue(waiting.isFile());
    }
}
