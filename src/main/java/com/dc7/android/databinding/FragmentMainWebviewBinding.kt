/*
 * Binds fragment_main_webview by id lookup: the page's web view, plus the included purchase sheet,
 * which is bound in turn through PurchaseWebviewBinding.
 */
package com.dc7.android.databinding

import android.view.View
import android.webkit.WebView

import com.dc7.android.R

class FragmentMainWebviewBinding private constructor(
    val root: View,
    val webview: WebView,
    val purchaseWebview: PurchaseWebviewBinding,
) {
    companion object {
        fun bind(view: View) = FragmentMainWebviewBinding(
            view,
            view.findViewById(R.id.webview),
            PurchaseWebviewBinding.bind(view.findViewById(R.id.purchase_webview))
        )
    }
}
