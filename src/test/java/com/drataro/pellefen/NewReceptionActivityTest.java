/*
 * Checks the Reception screen against the StandIn server, with one user's waiting form sent and
 * another user receiving it. The StandIn rule starts each test with a fresh server and reset
 * statics. So openReceptionAsBob must log in, build the main screen and wait for its form list
 * before it builds Reception. The first test follows the received form from its list row to the
 * server's stored confirmation, then to its map marker and to the form screen that the marker's
 * info window starts. The second checks that a refresh with nothing new keeps the list empty.
 */
package com.drataro.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Reception: forms that another user sent, through the stand-in server, in the list and on the map. */
@RunWith(RobolectricTestRunner.class)
public class NewReceptionActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = StandIn.context();

    /**
     * Returns true only when no dialog that Robolectric recorded as shown is still showing; an
     * empty record also gives true. Waits use it to know that any dialog a load put up has been
     * dismissed.
     */
    static boolean noDialogShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                return false;
        return true;
    }

    /** Bob logged in, the main screen up with his definitions, then Reception opened on its list. */
    private NewReceptionActivity openReceptionAsBob(final int rows) throws Exception {
        // bob must be logged in before either screen is built, because the StandIn rule starts
        // each test with the app's statics reset.
        standIn.logInBehindTheLicence("bob", "bob-pass");
        final PelleFenActivity main = Robolectric.buildActivity(PelleFenActivity.class).setup().get();
        // refresh starts loading the form definitions, and GettingListXmlDone turns true once they
        // have arrived; Reception is built only after that.
        main.refresh();
        StandIn.waitFor(() -> main.GettingListXmlDone);
        final NewReceptionActivity reception = Robolectric.buildActivity(NewReceptionActivity.class).setup().get();
        final ListView list = (ListView) reception.findViewById(R.id.listReception);
        // Three conditions must hold together: the file list exists, the adapter holds exactly the
        // expected number of rows, and no dialog is still showing. waitFor fails the test after 30
        // s if they never do.
        StandIn.waitFor(() -> reception.mFileStructArrayList != null && list.getAdapter().getCount() == rows && noDialogShowing());
        return reception;
    }

    @Test
    public void aFormSentToBobShowsInHisListAndOnHisMapOpensAndIsConfirmed() throws Exception {
        standIn.logInBehindTheLicence("alice", "alice-pass");
        // A form is written into the private formattente folder while alice is logged in, so that
        // sendAllForms finds it waiting; its recipient_id attribute names whom it is sent to.
        DrataroLibrary.writeFile(new File(context.getDir("formattente", Context.MODE_PRIVATE), "c1f2u7_20240501100000.xml"),
                "<formid><form customer=\"1\" user=\"7\" id=\"2\" time=\"2024-05-01 10:00:00\" countMedia=\"0\" mediaList=\"\""
                        + " recipient_id=\"8\" secure=\"false\"><site hidden=\"false\">North depot</site><location hidden=\"false\">"
                        + "<latitude>45.5</latitude><longitude>4.8</longitude></location></form></formid>");
        // Every waiting form is sent while alice is still the current user, which is why the row
        // later reads as sent by her.
        PelleFenLibrary.sendAllForms(context);

        NewReceptionActivity reception = openReceptionAsBob(1);

        ListView list = (ListView) reception.findViewById(R.id.listReception);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("North depot", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Sent by Alice Martin", ((TextView) row.findViewById(R.id.push_info)).getText().toString());
        // Opening the list is enough to confirm reception: the server's record for the form, under
        // the run folder, has confirmed set to Y.
        Properties stored = new Properties();
        stored.load(new FileInputStream(new File(standIn.folder.getRoot(), "run/formdata/1.properties")));
        assertEquals("Y", stored.getProperty("confirmed"));

        ((TabHost) reception.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Idling the main looper lets the tab change take effect before the map is asked for.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array, because the anonymous callback can only write through a variable
        // that is effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) reception.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // getMapAsync answers later, so this waits for both the map and its single marker.
        StandIn.waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        Marker marker = map[0].getMarkers().get(0);
        // The title holds the form's site text, a bar, then "Site inspection", a name that the
        // form XML itself does not contain.
        assertEquals("North depot|Site inspection", marker.getTitle());
        assertEquals(45.5, marker.getPosition().latitude, 1e-9);

        map[0].tapInfoWindow(marker);
        // Tapping the info window must start FormActivity for a result. Its fileNameData extra
        // names the received data file, and isPush is set.
        ShadowActivity.IntentForResult opened = shadowOf(reception).getNextStartedActivityForResult();
        assertEquals(999, opened.requestCode);
        assertEquals(FormActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("c1f2u8_d1.xml", opened.intent.getStringExtra("fileNameData"));
        assertTrue(opened.intent.getBooleanExtra("isPush", false));
    }

    @Test
    public void aRefreshWithNothingNewLeavesTheListEmpty() throws Exception {
        NewReceptionActivity reception = openReceptionAsBob(0);

        long start = System.currentTimeMillis();
        shadowOf(reception).clickMenuItem(R.id.refresh);
        // Waiting on the main thread for the main screen's flag, which only the main thread sets, ends at 15 s.
        assertTrue(System.currentTimeMillis() - start < 15000);
        // The list is read only after every dialog has closed, so a refresh that is still running
        // cannot pass for an empty result.
        StandIn.waitFor(NewReceptionActivityTest::noDialogShowing);

        ListView list = (ListView) reception.findViewById(R.id.listReception);
        assertEquals(0, list.getAdapter().getCount());
        // The activity's own mFileStructArrayList must be empty too, not only the adapter.
        assertEquals(0, reception.mFileStructArrayList.size());
    }
}
