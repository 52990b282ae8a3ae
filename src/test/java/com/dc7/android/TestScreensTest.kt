/*
 * Drives the app's test screens under Robolectric: each test launches MainActivity through Start,
 * navigates to one test destination, clicks its buttons and checks the outcome in the "DCDebug"
 * log, toasts, the destination shown and the web view's shadow. Logins are answered by handing a
 * result back for the activity the screen started, and purchases by ShadowBillingClientBuilder,
 * whose nextPurchaseState a test sets before a click and clears afterwards.
 */
package com.dc7.android

import android.app.Activity
import android.content.Intent
import android.webkit.WebView

import androidx.navigation.fragment.NavHostFragment

import com.android.billingclient.api.Purchase
import com.dc7.android.fragment.TestWebViewFragment
import com.dc7.android.host.ShadowBillingClientBuilder
import com.facebook.FacebookActivity
import com.linecorp.linesdk.auth.LineLoginApi

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TestScreensTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts from a freshly launched
     * activity.
     */
    private val activity = Start.launch().get()

    private fun open(destination: Int) {
        NavHostFragment.findNavController(Start.shownFragment(activity)).navigate(destination)
        Start.idle()
    }
    private fun click(id: Int) = Start.shownFragment(activity).requireView().findViewById<android.view.View>(id).performClick()
    /**
     * Takes the activity the last click started for a result, hands it back with this result, and
     * returns it so the caller can check what was started.
     */
    private fun answer(data: Intent?, resultCode: Int = Activity.RESULT_OK) = shadowOf(activity).nextStartedActivityForResult.also {
        shadowOf(activity).receiveResult(it.intent, resultCode, data)
    }
    private fun logged(message: String) = ShadowLog.getLogsForTag("DCDebug").any { it.msg == message }

    @Test
    fun testTop() {
        open(R.id.testTopFragment)
        click(R.id.line_button)
        // The three answers map to SUCCESS (token present), CANCEL (cancelled extra) and
        // INTERNAL_ERROR (null intent), which the three log lines checked below stand for.
        assertEquals(LineLoginApi.ACTION_LOGIN, answer(Intent().putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "x")).intent.action)
        click(R.id.line_button)
        answer(Intent().putExtra(LineLoginApi.EXTRA_CANCELLED, true))
        click(R.id.line_button)
        answer(null)
        assert(logged("login ok") && logged("login ng. user canceled") && logged("login ng. unknown error"))

        click(R.id.facebook_button)
        assertEquals(FacebookActivity::class.java.name, answer(null, Activity.RESULT_CANCELED).intent.component!!.className)
        assert(logged("Cancelled"))

        click(R.id.purchase_button)
        Start.idle()
        assertEquals("testPurchaseFragment", Start.destination(activity))
        // Returns to the test top screen so that its web view button can be clicked.
        NavHostFragment.findNavController(Start.shownFragment(activity)).popBackStack()
        Start.idle()
        click(R.id.web_view_button)
        Start.idle()
        assertEquals("mainWebViewFragment", Start.destination(activity))
    }

    @Test
    fun testPurchase() {
        open(R.id.testPurchaseFragment)
        val fragment = Start.shownFragment(activity)
        val details = fragment.javaClass.getDeclaredField("detailsList").apply { isAccessible = true }
        Start.waitFor("the SkuDetails") { details.get(fragment) as List<*>? }.also { assertEquals(1, it.size) }

        click(R.id.start_purchase_button)
        Start.idle()
        // With nextPurchaseState null, the flow answers USER_CANCELED, so no purchase completes.
        assertEquals("課金処理が完了しませんでした", ShadowToast.getTextOfLatestToast())

        // PURCHASED puts the purchase among the owned ones, so the consume that follows finds its
        // token and answers OK.
        ShadowBillingClientBuilder.nextPurchaseState = Purchase.PurchaseState.PURCHASED
        click(R.id.start_purchase_button)
        Start.idle()
        assertEquals("消費を行いました", ShadowToast.getTextOfLatestToast())
        // The field is static and shared by every test, so leaving it set would turn the next
        // purchase flow into a completed one.
        ShadowBillingClientBuilder.nextPurchaseState = null
    }

    @Test
    fun testWebView() {
        open(R.id.testWebViewFragment)
        val fragment = Start.shownFragment(activity) as TestWebViewFragment
        val webView = fragment.requireView() as WebView
        assertEquals(fragment, shadowOf(webView).getJavascriptInterface("fragment"))
        assertEquals("https://google.co.jp/", shadowOf(webView).lastLoadedUrl)
        // Finishing the page makes the fragment call its own interface through a javascript: URL,
        // which shows as the last loaded URL.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://google.co.jp/")
        assertEquals("javascript:fragment.testCall( 'hello world' )", shadowOf(webView).lastLoadedUrl)
    }
}
