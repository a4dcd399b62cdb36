/*
 * Stand-in for the push client of Google Play services (play-services-gcm is not served), compiled with
 * the app. register() gives this install its registration id: made once, then kept in the app's
 * preferences. No push service is reached; pushes reach receiver.GCMBroadcast as the host delivers them.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final SharedPreferences preferences;

    private GoogleCloudMessaging(Context context) {
        preferences = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public synchronized String register(String... senderIds) throws IOException {
        String regid = preferences.getString("regid", null);
        if (regid == null) {
            regid = UUID.randomUUID().toString();
            preferences.edit().putString("regid", regid).commit();
        }
        return regid;
    }
}
