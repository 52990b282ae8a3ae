/*
 * Exercises in-app purchases through the page bridge, with
 * ShadowBillingClientBuilder.nextPurchaseState choosing each purchase's outcome. A paid purchase
 * ends in ProcessedPurchase and is reported to the page and to AppsFlyer, and purchases still work
 * after the activity is recreated. Pending and cancelled purchases show a dialog or a toast, and
 * the purchase sheet opens half expanded. A null state means the purchase is cancelled, as the
 * last purchase test shows.
 */
package com.dc7.android

import android.util.Base64
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.android.billingclient.api.Purchase
import com.appsflyer.AppsFlyerLib
import com.dc7.android.host.ShadowBillingClientBuilder
import com.dc7.android.viewmodel.PurchaseModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.linecorp.linesdk.auth.LineLoginApi

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val controller = Start.launch("dc7-register://t")
    private val activity = controller.get()
    private val webView = Start.waitForPage(activity)
    private val page = Start.page(webView)
    private val pageScript get() = shadowOf(webView).lastEvaluatedJavascript
    private val point3 = """{"productId":"com.dc7.android.product_point_3"}"""

    /**
     * The page's PurchaseModel, whose state the tests read back.
     */
    private val model = ViewModelProvider(page)[PurchaseModel::class.java]

    init {
        // Reads the private details list by reflection and waits until product details have
        // loaded, expecting 51 products.
        val details = PurchaseModel::class.java.getDeclaredField("details").apply { isAccessible = true }
        Start.waitFor("the product details") { details.get(model) as List<*>? }.also { assertEquals(51, it.size) }
    }

    @Test
    fun paidPurchaseIsConsumedAndReachesPageAndAppsFlyer() {
        AppsFlyerLib.getInstance().setDebugLog(true)
        page.setUserId("42")
        ShadowBillingClientBuilder.nextPurchaseState = Purchase.PurchaseState.PURCHASED
        page.purchase(point3)

        // Waits for the script that hands the purchase to the page.
        val script = Start.waitFor("the page's purchase call") { pageScript?.takeIf { it.startsWith("window.onCompletePurchase") } }
        assertEquals("購入完了しました。", ShadowToast.getTextOfLatestToast())
        assertEquals(PurchaseModel.State.ProcessedPurchase, model.state)
        // The second argument decodes from Base64 into the purchase JSON and its signature joined
        // by '#', and is split here into the two parts.
        val (json, signature) = Regex("window.onCompletePurchase\\( 'com.dc7.android.product_point_3', '(.*)' \\);")
            .matchEntire(script)!!.groupValues[1].let { String(Base64.decode(it, Base64.NO_WRAP)) }.split("#")
        assertEquals("com.dc7.android.product_point_3", JSONObject(json).getString("productId"))
        assert(signature.isNotEmpty())
        val validation = Start.waitFor("AppsFlyer's purchase validation") {
            ShadowLog.getLogs().map { it.msg }.firstOrNull { it.startsWith("PURCHASE_VALIDATE") }
        }
        // The validation carries the 120 JPY price and, under extra_prms, the user id set earlier.
        assert(validation.contains("\"price\":\"120\"") && validation.contains("\"currency\":\"JPY\""))
        assert(validation.contains("\"extra_prms\":{\"dc7_user_id\":\"42\"}"))
        // Cleared because the value is static, so later purchases don't inherit the paid state.
        ShadowBillingClientBuilder.nextPurchaseState = null
    }

    @Test
    fun eventPurchaseAndLoginAfterRotation() {
        AppsFlyerLib.getInstance().setDebugLog(true)
        // Recreating the activity, as a rotation would, gives a new web view and page bridge,
        // which the rest of the test must use.
        controller.recreate()
        val webView = Start.waitForPage(controller.get())
        val page = Start.page(webView)

        page.trackEvent("dc7_play_start", "{}")
        Start.waitFor("AppsFlyer's event") { ShadowLog.getLogs().any { it.msg.startsWith("INAPP") && it.msg.contains("dc7_play_start") } }
        ShadowBillingClientBuilder.nextPurchaseState = Purchase.PurchaseState.PURCHASED
        page.purchase(point3)
        Start.waitFor("the page's purchase call") { shadowOf(webView).lastEvaluatedJavascript?.startsWith("window.onCompletePurchase") }
        Start.waitFor("AppsFlyer's purchase validation") { ShadowLog.getLogs().any { it.msg.startsWith("PURCHASE_VALIDATE") } }
        ShadowBillingClientBuilder.nextPurchaseState = null
        page.loginPlatform("""{"platform":"line"}""")
        // Login still starts LINE's activity, now from the recreated activity.
        val login = shadowOf(controller.get()).nextStartedActivityForResult.intent
        assertEquals("YOUR_LINE_CHANNEL_ID", login.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID))
    }

    @Test
    fun pendingAndCancelledPurchases() {
        // A pending purchase shows a dialog and leaves the model in HandlePurchase.
        ShadowBillingClientBuilder.nextPurchaseState = Purchase.PurchaseState.PENDING
        page.purchase(point3)
        val dialog = Start.waitFor("the pending dialog") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assert(dialog.findViewById<TextView>(android.R.id.message).text.startsWith("購入保留中です。"))
        assertEquals(PurchaseModel.State.HandlePurchase, model.state)

        // With no state set, the purchase is cancelled: a toast appears and the page keeps the
        // feature-list script.
        ShadowBillingClientBuilder.nextPurchaseState = null
        page.purchase(point3)
        Start.waitFor("the cancel toast") { ShadowToast.getTextOfLatestToast() == "購入をキャンセルしました。" }
        assert(pageScript!!.startsWith("window.dc7AppFeature"))
    }

    @Test
    fun purchaseViewOpensHalfExpanded() {
        val shop = activity.getString(R.string.dc7_host) + "shop/"
        page.openPurchaseView(shop)
        Start.waitFor("the sheet's page") {
            activity.findViewById<android.view.View>(R.id.purchase_webview).findViewById<android.webkit.WebView>(R.id.webview)
                .let { shadowOf(it).lastLoadedUrl == shop }
        }
        // The sheet opens half expanded, while the main web view keeps its register page.
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, BottomSheetBehavior.from(activity.findViewById<android.view.View>(R.id.purchase_webview)).state)
        assertEquals(activity.getString(R.string.dc7_host) + "register/?profile=t", shadowOf(webView).lastLoadedUrl)
    }
}
