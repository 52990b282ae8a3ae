/*
 * Checks the chat features end to end. A page profile boots the plugin as a member or anonymously,
 * and openChat opens the given chat. Channel.io pushes are stored only while the main screen is
 * stopped, and the stored chat opens when a new main screen comes up. A refreshed push token must
 * reach both Tapjoy and the chat plugin.
 */
package com.dc7.android

import android.content.Intent
import android.net.Uri

import com.appsflyer.AppsFlyerLib
import com.dc7.android.service.MessagingService
import com.google.firebase.messaging.RemoteMessage
import com.tapjoy.Tapjoy
import com.zoyi.channel.plugin.android.ChannelIO
import com.zoyi.channel.plugin.android.Profile

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ChannelTalkTest {
    private val controller = Start.launch("dc7-register://t")
    private val page = Start.page(Start.waitForPage(controller.get()))

    @Test
    fun chatProfile() {
        val profile = """{"memberId":"m1","name":"Aki","familyName":null,"firstName":null,"boothId":"b2",
            "productId":"p3","playHistoryId":"h4","avatarUrl":null,"email":"aki@example.com"}"""
        page.setUserDataForChannelTalk(profile)
        assertEquals("m1", ChannelIO.bootConfig!!.memberId)
        assertEquals(
            Profile("Aki", "aki@example.com", null, mapOf("boothId" to "b2", "productId" to "p3", "playHistoryId" to "h4")),
            ChannelIO.bootConfig!!.profile
        )
        // Blanking the memberId boots anonymously, while the name still comes through.
        page.setUserDataForChannelTalk(profile.replace("m1", ""))
        assertEquals(null, ChannelIO.bootConfig!!.memberId)
        assertEquals("Aki", ChannelIO.bootConfig!!.profile!!.name)

        page.openChat("c7")
        assertEquals("c7", ChannelIO.openedChatId)
    }

    @Test
    fun pushMessages() {
        AppsFlyerLib.getInstance().setDebugLog(true)
        val service = Robolectric.setupService(MessagingService::class.java)
        val push = RemoteMessage.Builder("sender").setData(mapOf("provider" to "Channel.io", "chatId" to "c9")).build()
        service.onMessageReceived(push)
        // While the screen is running, the push is not stored.
        assertEquals(false, ChannelIO.hasStoredPushNotification(controller.get()))

        controller.pause().stop()
        Start.runFor(Duration.ofSeconds(1))
        service.onMessageReceived(push)
        assertEquals(true, ChannelIO.hasStoredPushNotification(controller.get()))
        // Both pushes, the running and the stopped one, are handed to Tapjoy.
        assertEquals(listOf(push.data, push.data), Tapjoy.remoteNotifications.takeLast(2))

        // Returning with a new link brings up a new main screen, which opens the stored chat c9.
        controller.start().resume().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("dc7-register://u")))
        Start.waitFor("the next main screen") { ChannelIO.openedChatId == "c9" }

        service.onNewToken("tk")
        // A new token goes to both services and is logged.
        assertEquals(listOf("tk", "tk"), listOf(Tapjoy.pushToken, ChannelIO.pushToken))
        assert(ShadowLog.getLogs().any { it.msg == "[register] Firebase Refreshed Token = tk" })
    }
}
