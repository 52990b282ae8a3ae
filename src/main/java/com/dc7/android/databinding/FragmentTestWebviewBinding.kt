/*
 * Binds a layout whose root is itself the WebView; bind's cast throws for any other root.
 */
package com.dc7.android.databinding

import android.view.View
import android.webkit.WebView

class FragmentTestWebviewBinding private constructor(val root: View, val webview: WebView) {
    companion object {
        fun bind(view: View) = FragmentTestWebviewBinding(view, view as WebView)
    }
}
