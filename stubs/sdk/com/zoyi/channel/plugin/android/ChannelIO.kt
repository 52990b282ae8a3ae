/*
 * Stand-in for the Channel Talk SDK (com.zoyi.channel.plugin.android), which no registry here serves:
 * only the members the app calls. It keeps what it is given. Its rule for a Channel push: the message's
 * data carries "provider" = "Channel.io"; a received Channel push is stored until
 * openStoredPushNotification opens the chat that its "chatId" names.
 */
package com.zoyi.channel.plugin.android

import android.app.Activity
import android.app.Application

data class Profile(
    val name: String?,
    val email: String?,
    val avatarUrl: String?,
    val properties: Map<String, String>,
)

/**
 * A null memberId boots an anonymous user.
 */
data class BootConfig(val pluginKey: String, val memberId: String? = null, val profile: Profile? = null)

object ChannelIO {
    var application: Application? = null
    var bootConfig: BootConfig? = null
    var pushToken: String? = null
    var openedChatId: String? = null
    private var storedPush: Map<String, String>? = null

    fun initialize(application: Application) {
        this.application = application
    }

    fun boot(config: BootConfig) {
        checkNotNull(application) { "ChannelIO.initialize was not called" }
        bootConfig = config
    }

    fun openChat(activity: Activity, chatId: String?) {
        openedChatId = chatId
    }

    fun isChannelPushNotification(data: Map<String, String>) = data["provider"] == "Channel.io"

    fun receivePushNotification(application: Application, data: Map<String, String>) {
        if (isChannelPushNotification(data)) storedPush = data
    }

    fun hasStoredPushNotification(activity: Activity) = storedPush != null

    fun openStoredPushNotification(activity: Activity) {
        storedPush?.let { openChat(activity, it["chatId"]) }
        storedPush = null
    }

    fun initPushToken(token: String) {
        pushToken = token
    }
}
