package com.dc7.android

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.fragment.NavHostFragment

import com.dc7.android.fragment.MainWebViewFragment
import com.dc7.android.fragment.TitleFragment

import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The app's start under Robolectric, its host here: `mvn test -Dtest=Start [-Dlink=dc7-register://TOKEN]`.
 * It does the host's part only: grants the manifest's permissions and creates its content providers as
 * Android would at install and start, launches MainActivity (with the link, if one is given), has the web
 * views' pages finish loading as a web engine would, runs the main looper, and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = launch(System.getProperty("link")).get()
        println("destination: ${destination(activity)}")
        (shownFragment(activity) as? TitleFragment)?.let {
            println("title version: ${it.fragmentBind.version.text}")
            runFor(Duration.ofSeconds(2))
        }
        val webView = waitForPage(activity)
        println("destination: ${destination(activity)}")
        println("main web view URL: ${shadowOf(webView).lastLoadedUrl}")
        println("cookies: ${CookieManager.getInstance().getCookie(activity.getString(R.string.dc7_host))}")
        println("script: ${shadowOf(webView).lastEvaluatedJavascript}")
    }

    companion object {
        fun launch(link: String? = null): ActivityController<MainActivity> {
            val app = RuntimeEnvironment.getApplication()
            // Each start is a new process on Android, while this host's JVM keeps ProcessLifecycleOwner's counts.
            mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true).forEach { (name, value) ->
                ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(ProcessLifecycleOwner.get(), value)
            }
            val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_PERMISSIONS)
            shadowOf(app).grantPermissions(*info.requestedPermissions!!)
            info.providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
            }
            val intent = Intent(app, MainActivity::class.java).setData(link?.let(Uri::parse))
            val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
            // The host's web engine: each page that the main web view loads finishes loading and says so.
            controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                    v.findViewById<WebView>(R.id.webview)?.let { shadowOf(it).performSuccessfulPageLoadClientCallbacks() }
                }
            }, true)
            return controller.setup()
        }

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Runs the main looper for this much of its time. */
        fun runFor(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

        /** Runs the main looper, with what other threads post to it, until the condition holds. */
        fun <T> waitFor(what: String, condition: () -> T?): T {
            repeat(500) {
                idle()
                condition()?.takeIf { it != false }?.let { return it }
                Thread.sleep(10)
            }
            throw AssertionError("waited in vain for $what")
        }

        /** The main web view once it has loaded its page. */
        fun waitForPage(activity: MainActivity): WebView = waitFor("the main web view's page") {
            shownFragment(activity).view?.findViewById<WebView>(R.id.webview)?.takeIf { shadowOf(it).lastLoadedUrl != null }
        }

        /** The object the main web view's page calls as nativeInterface. */
        fun page(webView: WebView) = shadowOf(webView).getJavascriptInterface("nativeInterface") as MainWebViewFragment

        fun shownFragment(activity: MainActivity): Fragment =
            (activity.supportFragmentManager.findFragmentById(R.id.nav_fragment) as NavHostFragment)
                .childFragmentManager.primaryNavigationFragment!!

        fun destination(activity: MainActivity): String = activity.resources.getResourceEntryName(
            shownFragment(activity).let { NavHostFragment.findNavController(it).currentDestination!!.id })
    }
}
