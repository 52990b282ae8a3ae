/*
 * Checks that page events reach AppsFlyer by reading its debug log lines. It also checks that
 * unknown event names are rejected before anything is logged, and that setUserId sets the
 * AppsFlyer user id.
 */
package com.dc7.android

import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @Test
    fun trackEventAndUserId() {
        AppsFlyerLib.getInstance().setDebugLog(true)
        val page = Start.page(Start.waitForPage(Start.launch("dc7-register://t").get()))
        // Waits for an INAPP log line naming the event and returns that line.
        fun appsFlyerEvent(name: String) = Start.waitFor("AppsFlyer's $name") {
            ShadowLog.getLogs().map { it.msg }.firstOrNull { it.startsWith("INAPP") && it.contains("\"eventName\":\"$name\"") }
        }

        page.trackEvent("af_purchase", """{"af_revenue": 120, "af_currency": "JPY"}""")
        // The event value is logged as re-encoded JSON, with af_currency now ahead of af_revenue.
        assert(appsFlyerEvent("af_purchase").contains("\"eventValue\":\"{\\\"af_currency\\\":\\\"JPY\\\",\\\"af_revenue\\\":120}\""))
        page.trackEvent("dc7_play_start", "{}")
        appsFlyerEvent("dc7_play_start")

        // An unknown name throws NoSuchElementException and never reaches the log.
        assertThrows(NoSuchElementException::class.java) { page.trackEvent("af_unknown", "{}") }
        assert(ShadowLog.getLogs().none { it.msg.contains("af_unknown") })

        page.setUserId("42")
        assertEquals("42", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID))
    }
}
