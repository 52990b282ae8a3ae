/*
 * Robolectric shadow standing in for Google Play services' advertising id, which this host lacks:
 * AdvertisingIdClient.getAdvertisingIdInfo answers a random id made once per installation of the app
 * (kept in the app's data), with ad tracking not limited.
 */
package com.dc7.android.host;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
    @Implementation
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return new AdvertisingIdClient.Info(id, false);
    }
}
