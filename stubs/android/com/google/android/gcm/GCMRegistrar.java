// Stand-in for the old GCM client library's GCMRegistrar: whether the app's server has recorded this device,
// kept in preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return store(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        store(context).edit().putBoolean("onServer", flag).commit();
    }
}
