/*
 * Drives the two push services the way the platform would start them, with alice logged in before
 * each test. notifyAndTap broadcasts a push message and checks that the broadcast starts
 * GCMIntentService. It then runs that service's handler on the test thread and returns the intent
 * that the posted notification would start. The first two tests check which screen that intent
 * opens for each message. The third forces a new FCM token, runs the FCMIDService that the change
 * starts, and waits for the server's devices file to hold the registration.
 */
package com.drataro.pellefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drataro.pellefen.utilities.DrataroLibrary;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push messages (GCMIntentService) and the device's registration when its token changes (FCMIDService). */
@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application application = (Application) StandIn.context();

    @Before
    public void logIn() {
        standIn.logInBehindTheLicence("alice", "alice-pass");
    }

    /** The message as the push service broadcasts it, handed on to GCMIntentService; what its notification opens. */
    private Intent notifyAndTap(String message) {
        // The broadcast's receiver is expected to hand the message on to GCMIntentService rather
        // than handle it itself; idling the main looper delivers the broadcast.
        application.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService consumes the recorded start, so each call sees the service that
        // its own broadcast started.
        Intent received = shadowOf(application).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), received.getComponent().getClassName());
        // Creating the service does not handle the intent, so onHandleIntent is called here
        // directly and synchronously, with the same intent.
        Robolectric.buildIntentService(GCMIntentService.class, received).create().get().onHandleIntent(received);
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1, so both messages are expected to post under
        // that id.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(application.getString(R.string.appDisplayName), shadowOf(notification).getContentTitle());
        // The saved intent is the one that tapping the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushMessagePostsANotificationThatOpensReception() {
        Intent opens = notifyAndTap("push");

        assertEquals(NewReceptionActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aLicenceProblemMessageOpensTheLicenceScreen() {
        Intent opens = notifyAndTap("license_problem");

        // The licence screen is built from that same intent and must show the licence-problem
        // title.
        ProblemLicenseActivity screen = Robolectric.buildActivity(ProblemLicenseActivity.class, opens).setup().get();
        assertEquals(application.getString(R.string.license_problem), screen.getTitle().toString());
    }

    @Test
    public void aNewTokenRegistersTheDeviceOnTheServer() throws Exception {
        // Deleting the instance id makes getToken produce a new token, and that change is what
        // starts FCMIDService.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        String token = FirebaseInstanceId.getInstance().getToken();

        Intent refresh = shadowOf(application).getNextStartedService();
        assertEquals(FCMIDService.class.getName(), refresh.getComponent().getClassName());
        // startCommand runs onStartCommand, but the registration reaches the server later, so the
        // file is polled below.
        Robolectric.buildService(FCMIDService.class, refresh).create().startCommand(0, 1);
        final File devices = new File(standIn.folder.getRoot(), "run/devices.properties");
        final Properties registered = new Properties();
        // The file may not exist yet, or may still be empty, so it is reloaded on each pass until
        // it holds an entry.
        StandIn.waitFor(() -> {
            if (devices.isFile())
                registered.load(new FileInputStream(devices));
            return !registered.isEmpty();
        });
        // The key is c1u7_ followed by the device id from getIdTel; the value is and_fcm, the new
        // token and 1, joined by semicolons.
        assertEquals("and_fcm;" + token + ";1", registered.getProperty("c1u7_" + DrataroLibrary.getIdTel(application)));
    }
}
