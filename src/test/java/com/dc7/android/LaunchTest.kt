/*
 * Covers launch: the title screen with its version, then the main web view with its cookies and
 * the injected feature list. It also covers teardown before the advertising id lookup ends,
 * register links at and after launch, and the help argument with back-key handling. Each test
 * launches through Start and waits for the page before checking the loaded URL or the last
 * evaluated script.
 */
package com.dc7.android

import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment

import java.time.Duration
import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun titleThenMainWebViewWithCookiesAndFeatures() {
        val activity = Start.launch().get()
        assertEquals("titleFragment", Start.destination(activity))
        assertEquals("Ver 3.5.1", Start.shownFragment(activity).requireView().findViewById<TextView>(R.id.version).text)

        // Two seconds pass on the title screen before the main web view is expected.
        Start.runFor(Duration.ofSeconds(2))
        val webView = Start.waitForPage(activity)
        val host = activity.getString(R.string.dc7_host)
        assertEquals(host, shadowOf(webView).lastLoadedUrl)
        val cookies = CookieManager.getInstance().getCookie(host).split("; ").associate { it.substringBefore("=") to it.substringAfter("=") }
        // Cookies come in exactly this order, with each id under both a camelCase and a snake_case
        // name.
        assertEquals(listOf("platform", "appVersion", "locale", "advertisingId", "advertising_id", "appsFlyerId", "appsflyer_id"), cookies.keys.toList())
        assertEquals(listOf("android", "3.5.1"), listOf(cookies["platform"], cookies["appVersion"]))
        assertEquals(cookies["advertisingId"], cookies["advertising_id"])
        assertEquals(cookies["appsFlyerId"], cookies["appsflyer_id"])
        // No cookie may be empty or the text null, so both the advertising id and the AppsFlyer id
        // must have arrived.
        assert(cookies.values.none { it.isEmpty() || it == "null" })
        val features = "window.dc7AppFeature = [\"facebookLogin\",\"lineLogin\",\"appleLogin\",\"channelTalk\",\"tapjoy\",\"skyfall\",\"openStore\",\"clearCache\"]"
        assertEquals(features, shadowOf(webView).lastEvaluatedJavascript)

        // The page moves on: the next page, which starts without the list, has it once loaded.
        webView.evaluateJavascript("window.dc7AppFeature = undefined", null)
        webView.loadUrl(host + "word/faq/")
        Start.idle()
        assertEquals(features, shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun leavingBeforeTheAdvertisingIdArrives() {
        val crashes = mutableListOf<Throwable>()
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions from any thread are collected instead of crashing the run, so a late
        // failure after destroy shows up in the list.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        // A slow lookup: the default dispatcher's workers stay busy until the screen is gone.
        val lookup = CountDownLatch(1)
        repeat(maxOf(2, Runtime.getRuntime().availableProcessors())) { GlobalScope.launch(Dispatchers.Default) { lookup.await() } }
        try {
            Start.launch("dc7-register://t").pause().stop().destroy()
        } finally {
            // Released in finally, so the blocked workers never outlive the test even if launching
            // throws.
            lookup.countDown()
        }
        // Gives the released lookup time to finish after the screen is destroyed, which is when a
        // crash would be recorded.
        Thread.sleep(500)
        Start.idle()
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun registerLinkAtLaunchAndWhileRunning() {
        val controller = Start.launch("dc7-register://abc123")
        val host = controller.get().getString(R.string.dc7_host)
        assertEquals(host + "register/?profile=abc123", shadowOf(Start.waitForPage(controller.get())).lastLoadedUrl)

        // A link arriving while running replaces the main web view, and the new one loads the new
        // profile.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("dc7-register://xyz789")))
        Start.waitFor("the new main web view") {
            Start.shownFragment(controller.get()).view?.findViewById<android.webkit.WebView>(R.id.webview)
                ?.let { shadowOf(it).lastLoadedUrl == host + "register/?profile=xyz789" }
        }
    }

    @Test
    fun helpArgumentAndBackKey() {
        val activity = Start.launch().get()
        NavHostFragment.findNavController(Start.shownFragment(activity))
            .navigate(R.id.action_titleFragment_to_mainWebViewFragment, bundleOf("requestedHelp" to true))
        val webView = Start.waitForPage(activity)
        assertEquals(activity.getString(R.string.dc7_host) + "word/faq/", shadowOf(webView).lastLoadedUrl)

        activity.onBackPressedDispatcher.onBackPressed()
        // With no history, back does not go back in the web view.
        assertEquals(0, shadowOf(webView).goBackInvocations)
        // The page's own navigation, which the host's web view keeps as history.
        shadowOf(webView).pushEntryToHistory(activity.getString(R.string.dc7_host))
        shadowOf(webView).pushEntryToHistory(activity.getString(R.string.dc7_host) + "word/faq/")
        activity.onBackPressedDispatcher.onBackPressed()
        // With two history entries, back goes back once and the screen stays on the main web view.
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertEquals("mainWebViewFragment", Start.destination(activity))
    }
}
