// Stand-in for Firebase's instance id (not served in a version that fits this code): the device's push token
// is made here and kept in the app's preferences until deleteInstanceId drops it. Each new token is announced
// to the app's services that handle com.google.firebase.INSTANCE_ID_EVENT, as the real library does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** The instance id of the running application. */
    public static FirebaseInstanceId getInstance() {
        try {
            Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return new FirebaseInstanceId((Context) application);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }

    public String getToken() {
        String token = store().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store().edit().putString("token", token).commit();
            Intent refresh = new Intent(ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName());
            for (ResolveInfo service : context.getPackageManager().queryIntentServices(refresh, 0))
                context.startService(new Intent(refresh).setClassName(context, service.serviceInfo.name));
        }
        return token;
    }

    public void deleteInstanceId() throws IOException {
        store().edit().remove("token").commit();
    }
}
