/*
 * Loads a fixed page in a JavaScript-enabled WebView and exposes this fragment to page scripts
 * under the name fragment. Whenever a page finishes loading, the client runs a script that calls
 * testCall, which logs the message it receives.
 */
package com.dc7.android.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.dc7.android.R
import com.dc7.android.databinding.FragmentTestWebviewBinding

class TestWebViewFragment: Fragment() {
    private lateinit var binding:FragmentTestWebviewBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_test_webview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentTestWebviewBinding.bind(view)

        binding.webview.settings.javaScriptEnabled = true
        // Only methods marked @JavascriptInterface, here testCall, can be called from the page
        // through this name.
        binding.webview.addJavascriptInterface(this,"fragment")
        binding.webview.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url:String?) {
                Log.d("DC7_Debug","Finished Loading")
                // onPageFinished fires for each finished page, including pages reached after the
                // first URL, so testCall can run more than once.
                binding.webview.loadUrl("javascript:fragment.testCall( 'hello world' )")
            }
        }
        binding.webview.loadUrl("https://google.co.jp/")
        Log.d("DC7_Debug","Start Loading...")


    }

    /**
     * Called from page script on a WebView thread rather than the main thread; the returned string
     * goes back to the script.
     */
    @JavascriptInterface
    fun testCall(message:String): String {
        Log.d("DC7_Debug",message)
        return "false"
    }
}
