/*
 * Sends analytics and purchase-validation calls to AppsFlyer and Firebase Analytics, borrowing the
 * fragment's activity for each call. trackEvent parses a JSON object into a map and logs it to
 * both services under the event key. validatePurchase passes a billing purchase's signature and
 * JSON to AppsFlyer with the app's public key. It also passes appUserId, which the appUserId
 * setter has already registered with AppsFlyer.
 */
package com.dc7.android.viewmodel

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.android.billingclient.api.Purchase
import com.appsflyer.AppsFlyerLib
import com.dc7.android.R
import com.dc7.android.entity.TrackingEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.HashMap

class AppsFlyerModel(
    var fragment: Fragment
) : ViewModel() {
    val firebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(fragment.requireActivity())
    }

    val appsFlyerId by lazy {
        AppsFlyerLib.getInstance().getAppsFlyerUID(fragment.requireActivity())
    }
    var appUserId: String? = null
        set(value) {
            // Null assignments are ignored, so once an ID is set it cannot be cleared.
            if (value != null) {
                field = value
                AppsFlyerLib.getInstance().setCustomerUserId(value)
            }
        }

    fun trackEvent(event: TrackingEvent, json: String) {
        val map = createMapFromJson(json)
        AppsFlyerLib.getInstance().logEvent(fragment.requireActivity(), event.key, map)
        // The spread turns each map entry into a Bundle pair. For example, {"level":3} gives level
        // = 3.0, because Gson reads JSON numbers into Any as Double.
        firebaseAnalytics.logEvent(event.key, bundleOf(*(map.toList()).toTypedArray()))
    }

    fun validatePurchase(purchase: Purchase, price: String, currencyCode: String) {
        val key = fragment.getString(R.string.public_key)
        val additionalParameters: MutableMap<String, String> = HashMap()
        this.appUserId?.let { additionalParameters["dc7_user_id"] = it }
        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(
            fragment.requireActivity(),
            key,
            purchase.signature,
            purchase.originalJson,
            price,
            currencyCode,
            additionalParameters
        )
    }

    private fun createMapFromJson(json: String): HashMap<String, Any> {
        val type = object : TypeToken<HashMap<String, Any>>() {}.type
        return Gson().fromJson(json, type)
    }

    /**
     * Lets ViewModelProvider build the model with the fragment as its constructor argument.
     */
    class Factory(val fragment: Fragment) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AppsFlyerModel(fragment) as T
        }
    }
}
