/*
 * Stand-in for the Tapjoy SDK (com.tapjoy), which no registry here serves: only the members the app
 * calls. It keeps what it is given; a placement's content is ready at once once Tapjoy is connected,
 * and showing it is recorded and reported to the placement's listener.
 */
package com.tapjoy

import android.app.Activity
import android.content.Context

object Tapjoy {
    var currentActivity: Activity? = null
    var connectedSdkKey: String? = null
    var userId: String? = null
    var pushToken: String? = null
    val remoteNotifications = mutableListOf<Map<String, String>>()
    val shownPlacements = mutableListOf<String>()

    fun setActivity(activity: Activity) {
        currentActivity = activity
    }

    fun connect(context: Context, sdkKey: String) {
        connectedSdkKey = sdkKey
    }

    fun setUserID(id: String) {
        userId = id
    }

    fun setDeviceToken(token: String) {
        pushToken = token
    }

    fun setReceiveRemoteNotification(context: Context, data: Map<String, String>) {
        remoteNotifications += data
    }

    fun getPlacement(name: String, listener: TJPlacementListener) = TJPlacement(name, listener)
}

class TJPlacement(val name: String, private val listener: TJPlacementListener) {
    var isContentReady = false
        private set

    fun requestContent() {
        if (Tapjoy.connectedSdkKey == null) return listener.onRequestFailure(this, TJError(-1, "Tapjoy is not connected"))
        isContentReady = true
        listener.onContentReady(this)
    }

    fun showContent() {
        if (!isContentReady) return
        isContentReady = false
        Tapjoy.shownPlacements += name
        listener.onContentShow(this)
    }
}

interface TJPlacementListener {
    fun onContentReady(placement: TJPlacement)

    fun onRequestFailure(placement: TJPlacement, error: TJError)

    fun onContentShow(placement: TJPlacement)
}

class TJError(val code: Int, val message: String)
