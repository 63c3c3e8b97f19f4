package com.drataro.pellefen.utilities;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.drataro.pellefen.R;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Helper class used to communicate with the demo server.
 */
public final class ServerUtilities {

    private static final int MAX_ATTEMPTS = 5;


	/**
	 * Register this account with the server.
	 * @param context application's context.
	 * @param regId The registration token for this device.
	 * @return whether the registration succeeded or not.
	 */
	public static boolean register(final Context context, final String regId, String ficheClientOption, String PushForms, String idTel) {
        String serverUrl = PelleFenLibrary.getServerUrl(context, false);
        serverUrl += context.getString(R.string.urlRegisterNotification);

        // The device fields are appended to the pairs built by initPairsWithVersionApp, so both
        // sets go in the same request.
        List<NameValuePair> params = PelleFenLibrary.initPairsWithVersionApp(context);
        Log.e("DRATARO JD", "passe");
        params.add(new BasicNameValuePair("deviceToken", regId));
        params.add(new BasicNameValuePair("deviceType", "and_fcm"));
        params.add(new BasicNameValuePair("version", String.valueOf(DrataroLibrary.getVersionCode(context))));
        params.add(new BasicNameValuePair("idTel", idTel));

		// Up to five attempts run back to back with no delay; the first send that returns without
		// throwing ends the loop and returns true.
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {

			try {
                Log.e("DRATARO JD", "passe attempts");
				CommonUtilities.displayMessage(context, "Trying (attempt " + String.valueOf(i) + "/" + String.valueOf(MAX_ATTEMPTS) + ") to register device on Demo Server.");
                // Any exception from the POST counts as a failed attempt; the same parameter list
                // is resent on the next try.
                PelleFenLibrary.sendPostHttp(context, serverUrl, params, null);
                // The device is marked registered only after the POST returned, so a failed run
                // leaves the flag untouched.
                GCMRegistrar.setRegisteredOnServer(context, true);
                String message = "From Demo Server: successfully added device!";
                CommonUtilities.displayMessage(context, message);
                Log.e("DRATARO JD", "passe attempts ok");
                return true;
			} catch (Exception e) {
                Log.e("DRATARO JD", "passe attempts error");
				e.printStackTrace();
			}
		}

		// Reached only when all five attempts threw.
		String message = "Could not register device on Demo Server after " + String.valueOf(MAX_ATTEMPTS) + " attempts.";
		CommonUtilities.displayMessage(context, message);

        return false;

	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	public static void unregister() {
        try{
            // Failures while deleting the instance id are logged; the caller gets no signal
            // either way.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        }catch (Exception e){
            Log.e("DRATARO JD", "unregister failed", e);
        }
    }

	/**
	 * Context and registrationId are not used; this does the same as the no-argument overload.
	 */
	public static void unregister(final Context context, final String registrationId) {

		try{
            FirebaseInstanceId.getInstance().deleteInstanceId();
        }catch (Exception e){
            Log.e("DRATARO JD", "unregister failed", e);
        }

	}

}
