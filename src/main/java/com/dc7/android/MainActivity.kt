/*
 * Inflates activity_main through data binding, registers itself with Tapjoy and turns on WebView
 * debugging only when the FLAG_DEBUGGABLE bit is set in applicationInfo.flags. Intents that carry
 * a data URI and reach the already running activity are sent to the main web view fragment through
 * a global navigation action.
 */
package com.dc7.android

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.findNavController

import com.dc7.android.databinding.ActivityMainBinding
import com.tapjoy.Tapjoy

class MainActivity : AppCompatActivity() {

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        // Tapjoyの処理の準備をするために呼ぶ
        Tapjoy.setActivity(this)

        // デバッグビルドのときだけWeb Contentsをデバッグできるように有効化
        WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        // Only the URI host is forwarded, so a URI whose host is abc123 yields registerToken
        // "abc123"; intents without data do nothing.
        intent.data?.let {
            val args = bundleOf(
                "registerToken" to it.host,
            )
            // The !! throws if nav_fragment is not found.
            supportFragmentManager
                .findFragmentById(R.id.nav_fragment)!!
                .findNavController()
                .navigate(R.id.action_global_mainWebViewFragment, args)
        }
    }

}
