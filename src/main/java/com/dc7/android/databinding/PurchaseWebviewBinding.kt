package com.dc7.android.databinding

import android.view.View
import android.webkit.WebView

import com.dc7.android.R

/**
 * Binding of purchase_webview, the bottom sheet included in fragment_main_webview.
 */
class PurchaseWebviewBinding private constructor(val root: View, val webview: WebView) {
    companion object {
        fun bind(view: View) = PurchaseWebviewBinding(view, view.findViewById(R.id.webview))
    }
}
