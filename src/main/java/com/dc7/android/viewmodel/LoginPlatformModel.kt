/*
 * Chooses a LoginModule per platform and keeps it until the fragment's activity result arrives.
 * Any token is then passed to the page by calling window.onCompleteLogin on the web view given to
 * setWebView. Each login replaces the module, so only the latest platform's result is read.
 */
package com.dc7.android.viewmodel

import android.content.Intent
import android.webkit.WebView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dc7.android.entity.AuthPlatform

class LoginPlatformModel(var fragment: Fragment) : ViewModel() {
    private var module: LoginModule? = null
    private var webView: WebView? = null

    fun setWebView(webView: WebView) {
        this.webView = webView
    }

    /**
     * Google has no module, so its login starts nothing.
     */
    fun login(platform: AuthPlatform) {
        module = when (platform) {
            AuthPlatform.Line -> LineModule()
            AuthPlatform.Facebook -> FacebookModule()
            AuthPlatform.Apple -> AppleModule()
            AuthPlatform.Google -> null
        }
        module?.login(fragment)
    }

    /**
     * Hands the page the platform id and token once the module in use answers.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null module, as after a Google request, or a null answer returns here without touching
        // the page.
        val result = module?.onActivityResult(requestCode, resultCode, data) ?: return
        // For example, LINE with token line-token gives window.onCompleteLogin( 'line',
        // 'line-token' );
        val script = "window.onCompleteLogin( '${result.id}', '${result.token}' );"
        webView?.post {
            webView?.evaluateJavascript(script, {})
        }
    }

    class Factory(val fragment: Fragment) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LoginPlatformModel(fragment) as T
        }
    }
}
