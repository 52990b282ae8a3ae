/*
 * Starts each login platform from the page bridge and answers the launched login activity with a
 * result. It then checks what script the page received. Only a successful login turns the last
 * script into window.onCompleteLogin; cancelled attempts leave the feature-list script in place.
 */
package com.dc7.android

import android.app.Activity
import android.content.Intent

import com.facebook.FacebookActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.linecorp.linesdk.auth.LineLoginApi

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val activity = Start.launch("dc7-register://t").get()
    private val webView = Start.waitForPage(activity)
    private val page = Start.page(webView)
    private val pageScript get() = shadowOf(webView).lastEvaluatedJavascript

    /**
     * Takes the activity started for a result, delivers the given data and result code to it, then
     * idles.
     */
    private fun answer(data: Intent?, resultCode: Int = Activity.RESULT_OK) =
        shadowOf(activity).nextStartedActivityForResult.also {
            shadowOf(activity).receiveResult(it.intent, resultCode, data)
            Start.idle()
        }

    @Test
    fun lineAndFacebook() {
        page.loginPlatform("""{"platform":"line"}""")
        val started = answer(Intent().putExtra(LineLoginApi.EXTRA_CANCELLED, true))
        // The started intent carries the channel id configured in LineModule.
        assertEquals("YOUR_LINE_CHANNEL_ID", started.intent.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID))
        assert(pageScript!!.startsWith("window.dc7AppFeature"))

        page.loginPlatform("""{"platform":"line"}""")
        answer(Intent().putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token"))
        assertEquals("window.onCompleteLogin( 'line', 'line-token' );", pageScript)

        page.loginPlatform("""{"platform":"facebook"}""")
        // Facebook login runs through FacebookActivity. Cancelling it only logs, so the page keeps
        // the earlier LINE call.
        assertEquals(FacebookActivity::class.java.name, answer(null, Activity.RESULT_CANCELED).intent.component!!.className)
        assert(ShadowLog.getLogsForTag("LoginPlatformModel").any { it.msg == "facebook: cancelled" })
        assertEquals("window.onCompleteLogin( 'line', 'line-token' );", pageScript)
    }

    @Test
    fun apple() {
        page.loginPlatform("""{"platform":"apple"}""")
        // Before signInPageAccount is set, Apple login leaves the page untouched.
        Start.idle()
        assert(pageScript!!.startsWith("window.dc7AppFeature"))

        FirebaseAuth.getInstance().signInPageAccount = FirebaseUser("apple-user", "apple-id-token")
        page.loginPlatform("""{"platform":"apple"}""")
        // Once an account is given, its id token reaches the page tagged apple.
        Start.waitFor("the page's login call") { pageScript == "window.onCompleteLogin( 'apple', 'apple-id-token' );" }
    }
}
