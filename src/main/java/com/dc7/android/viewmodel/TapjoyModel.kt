/*
 * Connects Tapjoy and hands it the user id and push token. Placements are shown in two steps:
 * prepare suspends until the requested placement is ready or has failed, then show displays it
 * only if its content is ready. Both steps share the placement field, so show acts on the
 * placement from the latest prepare.
 */
package com.dc7.android.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel

import com.google.firebase.messaging.FirebaseMessaging
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.Tapjoy

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class TapjoyModel : ViewModel() {
    private var placement: TJPlacement? = null

    fun connect(context: Context, sdkKey: String) {
        Tapjoy.connect(context.applicationContext, sdkKey)
    }

    /**
     * Hands Tapjoy the device's current push token; MessagingService.onNewToken hands on later ones.
     */
    fun sendToken(context: Context?) {
        // The token arrives asynchronously. On failure it is only logged, and Tapjoy receives no
        // token.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) Tapjoy.setDeviceToken(task.result) else Log.w("DC7_Debug", "no push token", task.exception)
        }
    }

    fun setId(id: String) {
        Tapjoy.setUserID(id)
    }

    /**
     * Returns once the placement's content is ready or its request has failed.
     */
    suspend fun prepare(name: String) = suspendCoroutine<Unit> { cont ->
        placement = Tapjoy.getPlacement(name, object : TJPlacementListener {
            override fun onContentReady(placement: TJPlacement) = cont.resume(Unit)

            override fun onRequestFailure(placement: TJPlacement, error: TJError) {
                Log.w("DC7_Debug", "Tapjoy ${placement.name}: ${error.message}")
                // Failure resumes too, so a caller awaiting prepare continues. The later show then
                // finds no ready content and does nothing.
                cont.resume(Unit)
            }

            override fun onContentShow(placement: TJPlacement) {
                Log.d("DC7_Debug", "Tapjoy ${placement.name} shown")
            }
        })
        placement?.requestContent()
    }

    fun show() {
        placement?.takeIf { it.isContentReady }?.showContent()
    }
}
