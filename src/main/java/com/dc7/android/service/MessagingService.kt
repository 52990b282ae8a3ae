/*
 * Receives Firebase Cloud Messaging callbacks and forwards them to third-party SDKs. Each incoming
 * message's data goes to Tapjoy, and Channel pushes are also handed to ChannelIO while the app is
 * not in the foreground. A refreshed token is registered with Tapjoy, AppsFlyer and ChannelIO.
 */
package com.dc7.android.service

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner

import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.tapjoy.Tapjoy
import com.zoyi.channel.plugin.android.ChannelIO

class MessagingService : FirebaseMessagingService(), LifecycleObserver {
    override fun onMessageReceived(message: RemoteMessage) {
        Tapjoy.setReceiveRemoteNotification(applicationContext, message.data)
        if (ChannelIO.isChannelPushNotification(message.data) && !isInForeground) {
            ChannelIO.receivePushNotification(application, message.data)
        }
    }

    override fun onNewToken(token: String) {
        Tapjoy.setDeviceToken(token)
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
        ChannelIO.initPushToken(token)
    }

    /**
     * True while any activity of the process is at least STARTED, that is, visible.
     */
    val isInForeground: Boolean
        get() = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
}
