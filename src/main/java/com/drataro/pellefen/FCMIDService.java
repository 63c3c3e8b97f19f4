package com.drataro.pellefen;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.ServerUtilities;

/**
 * Forwards refreshed FCM tokens to the server for the user stored in preferences.
 */
public class FCMIDService extends FirebaseInstanceIdService{

    private static final String TAG = "FCMServiceIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        SharedPreferences settings = DrataroLibrary.getSharedPreferences(this);

        String customerId_string = String.valueOf(settings.getLong("customerId", 0)) ;
        String deviceId_string = DrataroLibrary.getIdTel(this) ;
        String userId_string = String.valueOf(settings.getLong("userId",  0)) ;
        // No registration while no user is connected
        if (userId_string.equals("0") || customerId_string.equals("0")) return ;
        ServerUtilities.register(this, token, userId_string, customerId_string, deviceId_string) ;

    }
}
