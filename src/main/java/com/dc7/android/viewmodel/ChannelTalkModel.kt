/*
 * Starts the chat plugin with the plugin key alone. It boots again with a full BootConfig whenever
 * the page sends a user profile, and it opens chats by id. Booting is the only path by which the
 * profile reaches the plugin, so each updateUser call hands over a fresh configuration built from
 * that profile.
 */
package com.dc7.android.viewmodel

import android.app.Activity
import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dc7.android.entity.ChannelTalkUserProfile
import com.zoyi.channel.plugin.android.BootConfig
import com.zoyi.channel.plugin.android.ChannelIO
import com.zoyi.channel.plugin.android.Profile

class ChannelTalkModel(application: Application) : AndroidViewModel(application) {
    private val pluginKey = "YOUR_CHANNEL_TALK_PLUGIN_KEY"

    fun boot() {
        ChannelIO.boot(BootConfig(pluginKey))
    }

    /**
     * Boots again with the page's profile: as that member, or as an anonymous user without a memberId.
     */
    fun updateUser(profile: ChannelTalkUserProfile) {
        // Name, email and avatar fill the standard fields. The page's boothId, productId and
        // playHistoryId travel as custom properties under those exact keys.
        val userProfile = Profile(
            name = profile.name,
            email = profile.email,
            avatarUrl = profile.avatarUrl,
            properties = mapOf(
                "boothId" to profile.boothId,
                "productId" to profile.productId,
                "playHistoryId" to profile.playHistoryId,
            ),
        )
        // takeIf yields null when isMember is false. For example, in ChannelTalkTest, a profile
        // with an empty memberId boots with a null memberId but still carries the name Aki.
        ChannelIO.boot(BootConfig(pluginKey, profile.memberId.takeIf { profile.isMember }, userProfile))
    }

    fun openChat(activity: Activity, chatId: String) {
        ChannelIO.openChat(activity, chatId)
    }

    class Factory(val application: Application) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ChannelTalkModel(application) as T
    }
}
