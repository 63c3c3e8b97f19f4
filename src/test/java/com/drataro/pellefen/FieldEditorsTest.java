/*
 * Tests each field editor of the "Site inspection" form. Before each test a user logs in, the main
 * screen's form list loads and the form opens. A test taps an item's row, builds the editor from
 * the intent that the tap started, works the editor, hands its result to the form through
 * giveBack, and then checks the row. tap, editor and giveBack share the request field and must run
 * in that order. A Geocoder shadow answers a single place and a content provider serves a single
 * contact, so the location and contact editors run without the device's services.
 */
package com.drataro.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pellefen.models.SelectRow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The field editors, each opened from its item of the "Site inspection" form, whose row then shows the result. */
@RunWith(RobolectricTestRunner.class)
public class FieldEditorsTest {

    /**
     * Supplies the login, waitFor, shared preferences and context used throughout.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private FormActivity form;
    private LinearLayout rows;
    /**
     * Set by tap and read by editor and giveBack, so each tap replaces the previous request.
     */
    private IntentForResult request;

    @Before
    public void openTheSiteInspection() throws Exception {
        standIn.logInBehindTheLicence("alice", "alice-pass");
        final PelleFenActivity main = Robolectric.buildActivity(PelleFenActivity.class).setup().get();
        // The form list loads asynchronously; tapForm can find the form only once
        // GettingListXmlDone is set.
        main.refresh();
        StandIn.waitFor(() -> main.GettingListXmlDone);
        form = StandIn.shown(Robolectric.buildActivity(FormActivity.class, StandIn.tapForm(main, "Site inspection")).setup().get());
        // Rows and their parts carry tags ending in the item's position, e.g. layout3, cp3, tv3,
        // et3.
        rows = form.findViewById(R.id.displayXml);
    }

    /** Taps the item's row and returns its position; the editor that it starts is in request. */
    private int tap(String caption) {
        // Positions are tried from 0 upward and missing rows are skipped; the loop returns only
        // once a label starts with caption.
        for (int i = 0; ; i++) {
            View row = rows.findViewWithTag("layout" + i);
            TextView label = row == null ? null : row.findViewWithTag("cp" + i);
            // A prefix match lets labels carry text after the caption, and the lowest such
            // position wins.
            if (label != null && label.getText().toString().startsWith(caption)) {
                row.performClick();
                // Runs the click's posted work so the started editor is queued before it is read.
                shadowOf(Looper.getMainLooper()).idle();
                // Takes the request from the queue; if the row started nothing for a result it is
                // null and editor then fails.
                request = shadowOf(form).getNextStartedActivityForResult();
                return i;
            }
        }
    }

    private <T extends Activity> T editor(Class<T> type) {
        // A row that opens a different editor fails here, naming both classes, rather than in a
        // later cast.
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** What the editor leaves goes back to the form, as when it finishes. */
    private void giveBack(Activity editor) {
        // Lets finish() take effect; the assertion requires that the editor ended itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        // Delivers the editor's result code and intent under tap's request code, as Android would
        // on return.
        shadowOf(form).callOnActivityResult(request.requestCode, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown(int position) {
        // The tv view is the text the row displays once the editor's result is applied.
        return ((TextView) rows.findViewWithTag("tv" + position)).getText().toString();
    }

    /**
     * Each fix is stamped with the current time.
     */
    private static Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private static LocationManager locationManager() {
        return (LocationManager) StandIn.context().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's geocoder: it knows one place, and as its lookup waits on the network it refuses the main thread. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        /**
         * Reporting a geocoder as present lets the app attempt the lookup at all.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // A lookup on the main thread gets an IOException, so the address the tests wait for
            // appears only if the app geocodes on another thread.
            if (Looper.myLooper() == Looper.getMainLooper())
                throw new IOException("a lookup that waits on the main thread");
            Address place = new Address(Locale.FRANCE);
            place.setAddressLine(0, "1 place Grenette");
            place.setPostalCode("38000");
            place.setLocality("Grenoble");
            place.setCountryName("France");
            return Collections.singletonList(place);
        }
    }

    /** The phone's contacts: Julie Martin (contact 42). */
    public static class Contacts extends ContentProvider {
        /**
         * Columns are mimetype, data1, data2, data3 in cursor order; the two phone rows differ in
         * type (work fax, mobile), and the expected row text uses only the mobile one.
         */
        private static final Object[][] JULIE = {
                {StructuredName.CONTENT_ITEM_TYPE, "Julie Martin", "Julie", "Martin"},
                {Phone.CONTENT_ITEM_TYPE, "04 76 00 00 01", Phone.TYPE_FAX_WORK, null},
                {Phone.CONTENT_ITEM_TYPE, "06 12 34 56 78", Phone.TYPE_MOBILE, null},
                {Email.CONTENT_ITEM_TYPE, "julie@example.org", Email.TYPE_WORK, null},
                {Organization.CONTENT_ITEM_TYPE, "ACME", null, null}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone and email URIs fix the kind; any other query takes it from the quoted value in
            // selection, e.g. "mimetype = 'x' AND contact_id = ?" yields x.
            String kind = uri.equals(Phone.CONTENT_URI) ? Phone.CONTENT_ITEM_TYPE
                    : uri.equals(Email.CONTENT_URI) ? Email.CONTENT_ITEM_TYPE : selection.replaceAll(".*'(.*)'.*", "$1");
            MatrixCursor rows = new MatrixCursor(new String[] {"mimetype", "data1", "data2", "data3"});
            // Rows come back only when the first argument is 42; any other contact id gets an
            // empty cursor.
            for (Object[] row : JULIE)
                if (row[0].equals(kind) && "42".equals(args[0]))
                    rows.addRow(row);
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as started; the write and type methods below do
            // nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aTextAreaEditIsShownInTheForm() {
        int position = tap("Notes");
        TextareaActivity editor = editor(TextareaActivity.class);
        ((EditText) editor.findViewById(R.id.editText1)).setText("Roof\nleaks");
        editor.findViewById(R.id.button1).performClick();
        giveBack(editor);
        assertEquals("Roof\nleaks", shown(position));
    }

    @Test
    public void theCounterCountsUpAndDown() {
        // Two increments and one decrement from an empty field leave 1 in the row's et field.
        int position = tap("Visitors");
        CounterActivity editor = editor(CounterActivity.class);
        editor.findViewById(R.id.buttonMore).performClick();
        editor.findViewById(R.id.buttonMore).performClick();
        editor.findViewById(R.id.buttonLess).performClick();
        // The counter returns its value on back, not on a button.
        editor.onBackPressed();
        giveBack(editor);
        assertEquals("1", ((EditText) rows.findViewWithTag("et" + position)).getText().toString());

        // A value that is not a whole number stays as it is.
        ((EditText) rows.findViewWithTag("et" + position)).setText("1.5");
        // Reopening reads the row's current text; the increment must leave a value that is not a
        // whole number unchanged.
        tap("Visitors");
        editor = editor(CounterActivity.class);
        editor.findViewById(R.id.buttonMore).performClick();
        assertEquals("1.5", ((TextView) editor.findViewById(R.id.counterValue)).getText().toString());
    }

    /**
     * Opens the list at its first level, then the branch (tapped, or the only one that a search finds, which opens by
     * itself), and picks the leaf there.
     */
    private void pickTwoLevelsDown(String branch, String search, String leaf) throws Exception {
        // The first level lists branches; either path starts a second SelectActivity for the
        // chosen branch.
        SelectActivity first = editor(SelectActivity.class);
        if (search == null) {
            tapRow(first, branch);
        } else {
            // Waits for the first level to load before the search is typed and run.
            rowsOf(first);
            ((EditText) first.findViewById(R.id.searchedText)).setText(search);
            first.findViewById(R.id.search).performClick();
        }
        IntentForResult next = shadowOf(first).getNextStartedActivityForResult();
        SelectActivity second = Robolectric.buildActivity(SelectActivity.class, next.intent).setup().get();
        tapRow(second, leaf);
        // After a search, the second level must hold only the found leaf.
        if (search != null)
            assertEquals(1, rowsOf(second).getCount());
        // The second level's result goes to the first, then giveBack passes the first's result on
        // to the form.
        shadowOf(first).callOnActivityResult(next.requestCode, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        giveBack(first);
    }

    private static ListView rowsOf(Activity select) throws Exception {
        final ListView list = select.findViewById(R.id.listItems);
        // Lists fill asynchronously, so this polls until at least one row is present.
        StandIn.waitFor(() -> list.getCount() > 0);
        return list;
    }

    private static void tapRow(Activity select, String label) throws Exception {
        ListView list = rowsOf(select);
        // Every row whose label matches is clicked, not only the first; the view is null and the
        // id 0.
        for (int p = 0; p < list.getCount(); p++)
            if (label.equals(((SelectRow) list.getItemAtPosition(p)).label))
                list.performItemClick(null, p, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCityIsPickedTwoLevelsDownOrFoundDeletedFromTheCartOrEmptied() throws Exception {
        int position = tap("City");
        pickTwoLevelsDown("Germany", null, "Berlin");
        assertEquals("Berlin", shown(position));

        tap("City");
        SelectActivity select = editor(SelectActivity.class);
        // The cart lists what has been picked, labelled as the path joined with " -> ".
        shadowOf(select).clickMenuItem(R.id.cart);
        IntentForResult toCart = shadowOf(select).getNextStartedActivityForResult();
        SelectCartActivity cart = Robolectric.buildActivity(SelectCartActivity.class, toCart.intent).setup().get();
        tapRow(cart, "Germany -> Berlin");
        shadowOf(cart).clickMenuItem(R.id.delete);
        // The cart's result goes back to the list before back is pressed, so the deletion reaches
        // the form and the row becomes empty.
        shadowOf(select).callOnActivityResult(toCart.requestCode, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
        select.onBackPressed();
        giveBack(select);
        assertEquals("", shown(position));

        tap("City");
        pickTwoLevelsDown(null, "lyon", "Lyon");
        assertEquals("Lyon", shown(position));
        tap("City");
        select = editor(SelectActivity.class);
        // The empty item clears the value and finishes the list by itself, with no back press.
        shadowOf(select).clickMenuItem(R.id.empty);
        giveBack(select);
        assertEquals("", shown(position));
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void theBestFixIsTakenItsMarkerDraggedThenErased() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only the network provider is enabled here; the GPS fix below is simulated regardless.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        int position = tap("Location");
        GeolocActivity editor = editor(GeolocActivity.class);
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) editor.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no marker before a fix", map[0].getMarkers().isEmpty());
        // A precise GPS fix (8 m) is followed by a coarse network fix (500 m); the marker must
        // stay on the first, so accuracy decides, not arrival order.
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 45.19, 5.72, 8));
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 45.0, 5.0, 500));
        // Advances the main looper's clock five seconds so delayed work runs before the address is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView address = editor.findViewById(R.id.adresse);
        StandIn.waitFor(() -> "Address: 1 place Grenette, Grenoble".equals(address.getText().toString()));

        Marker marker = map[0].getMarkers().get(0);
        assertEquals(45.19, marker.getPosition().latitude, 0);
        assertEquals(5.72, marker.getPosition().longitude, 0);
        shadowOf(editor).clickMenuItem(R.id.satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
        // The stored position is the dragged one, not the fix, as the later row text shows.
        map[0].dragMarker(marker, new LatLng(45.2, 5.73));
        editor.findViewById(R.id.button1).performClick();
        giveBack(editor);
        assertEquals("Latitude : 45.2\nLongitude : 5.73", shown(position));

        tap("Location");
        editor = editor(GeolocActivity.class);
        // Erasing alone does not return; back press then sends the cleared value.
        editor.findViewById(R.id.erase).performClick();
        editor.onBackPressed();
        giveBack(editor);
        assertEquals("", shown(position));
    }

    @Test
    public void aPhoneContactOrABusinessCardIsImportedOrErased() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering under the contacts authority routes the editor's ContactsContract queries to
        // Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        int position = tap("Contact");
        ContactActivity editor = editor(ContactActivity.class);
        editor.findViewById(R.id.importContact).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Acts as the contact picker returning the URI of contact 42, the only id the provider
        // answers.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
        editor.findViewById(R.id.button1).performClick();
        giveBack(editor);
        // The row joins family name, given name, mobile number, email and organisation, with no
        // fax number.
        assertEquals("Martin Julie 06 12 34 56 78 julie@example.org ACME", shown(position));

        tap("Contact");
        editor = editor(ContactActivity.class);
        editor.findViewById(R.id.erase).performClick();
        editor.findViewById(R.id.button1).performClick();
        giveBack(editor);
        assertEquals("", shown(position));

        // For this customer only the business-card scanner fills the fields: the scanner (an outside app, not on
        // this device) leaves its card in vcard.txt, which is read when the screen comes back.
        StandIn.prefs().edit().putLong("customerId", 425).commit();
        tap("Contact");
        // The controller is kept so the screen can be paused and resumed around the scan.
        ActivityController<ContactActivity> scanning = Robolectric.buildActivity(ContactActivity.class, request.intent).setup();
        editor = scanning.get();
        // For this customerId the scan button must be shown.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.scanContact).getVisibility());
        // The company typed before the scan is kept: the card carries none.
        ((EditText) editor.findViewById(4)).setText("ACME");
        editor.findViewById(R.id.scanContact).performClick();
        // Pausing before the card is written makes the resume the point where vcard.txt is read.
        scanning.pause();
        // A vCard 2.1 with name, nickname, fax, mobile and email; the row expects the CELL number,
        // no nickname and the company typed before the scan.
        Files.write(new File(editor.getDir("business_cards", Context.MODE_PRIVATE), "vcard.txt").toPath(),
                ("BEGIN:VCARD\nVERSION:2.1\nN:Durand;Paul\nNICKNAME:Polo\nTEL;FAX:04 00 00 00 09\nTEL;CELL:07 00 00 00 01\n"
                        + "EMAIL:paul@example.org\nEND:VCARD\n").getBytes());
        scanning.resume();
        editor.onBackPressed();
        giveBack(editor);
        assertEquals("Durand Paul 07 00 00 00 01 paul@example.org ACME", shown(position));
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void anAddressIsFilledFromTheLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int position = tap("Address");
        AddressActivity editor = editor(AddressActivity.class);
        editor.findViewById(R.id.gps).performClick();
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 45.19, 5.72, 8));
        // Polls until the editor's et2 field holds the geocoded locality, which arrives off the
        // main thread.
        StandIn.waitFor(() -> "Grenoble".equals(((TextView) editor.findViewById(R.id.content).findViewWithTag("et2")).getText().toString()));
        editor.findViewById(R.id.button1).performClick();
        giveBack(editor);
        // The row joins the address line, postal code, locality and country with single spaces.
        assertEquals("1 place Grenette 38000 Grenoble France", shown(position));
    }
}
