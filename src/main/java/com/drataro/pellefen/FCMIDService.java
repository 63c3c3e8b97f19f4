/*
 * When Firebase issues a new instance ID token, re-registers for notifications with the userId and
 * customerId saved in shared preferences. This is the same registerNotification call the
 * connection screen makes after an authorized login. Each id defaults to 0 when nothing has been
 * saved.
 */
package com.drataro.pellefen;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.drataro.pellefen.utilities.DrataroLibrary;

public class FCMIDService extends FirebaseInstanceIdService{

    private static final String TAG = "FCMServiceIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        SharedPreferences settings = DrataroLibrary.getSharedPreferences(this);
        // registerNotification reads the same refreshed token from FirebaseInstanceId
        DrataroLibrary.registerNotification(this, (int) settings.getLong("userId", 0), (int) settings.getLong("customerId", 0));
    }
}
