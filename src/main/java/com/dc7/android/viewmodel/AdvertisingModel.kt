/*
 * Fetches the device advertising ID through Google Play services, returning an empty string when
 * the ID is null.
 */
package com.dc7.android.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdvertisingModel : ViewModel() {
    suspend fun loadAdvertisingId(context: Context): String =
        AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
}
