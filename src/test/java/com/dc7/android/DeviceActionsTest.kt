/*
 * Checks the page's device actions. Each link or settings request starts an activity with the
 * expected action, data and package. A cache clear requested off the main thread still happens.
 * Pausing or resuming the screen runs the page's onPause or onResume only if the page defines it.
 */
package com.dc7.android

import android.content.Intent
import android.provider.Settings

import kotlin.concurrent.thread

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceActionsTest {
    @Test
    fun intentsCacheAndLifecycleScripts() {
        val controller = Start.launch("dc7-register://t")
        val activity = controller.get()
        val webView = Start.waitForPage(activity)
        val page = Start.page(webView)
        // Reads the next started activity as its action, data string and target package.
        fun started() = shadowOf(activity).nextStartedActivity.let { listOf(it.action, it.dataString, it.`package`) }

        page.openExternalLink("https://example.com/a?b=1")
        assertEquals(listOf(Intent.ACTION_VIEW, "https://example.com/a?b=1", null), started())
        page.openNotificationSettings()
        // Notification settings open the app's details page, addressed by package.
        assertEquals(listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:com.dc7.android", null), started())
        page.openStorePage()
        assertEquals(
            listOf(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=com.dc7.android", "com.android.vending"),
            started()
        )

        // Called from another thread, as a page bridge call would be; the clear is then awaited.
        thread { page.clearCache() }.join()
        Start.waitFor("the cleared cache") { shadowOf(webView).wasClearCacheCalled() }

        controller.pause()
        assertEquals("if( window.onPause != undefined ){ window.onPause(); }", shadowOf(webView).lastEvaluatedJavascript)
        controller.resume()
        assertEquals("if( window.onResume != undefined ){ window.onResume(); }", shadowOf(webView).lastEvaluatedJavascript)
    }
}
