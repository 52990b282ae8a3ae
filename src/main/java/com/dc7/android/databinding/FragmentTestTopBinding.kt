/*
 * Binds the test top layout by id lookup. It exposes the root and the web_view, line, facebook and
 * purchase buttons, each found under its own id in the given view.
 */
package com.dc7.android.databinding

import android.view.View
import android.widget.Button

import com.dc7.android.R

class FragmentTestTopBinding private constructor(
    val root: View,
    val webViewButton: Button,
    val lineButton: Button,
    val facebookButton: Button,
    val purchaseButton: Button,
) {
    companion object {
        fun bind(view: View) = FragmentTestTopBinding(
            view,
            view.findViewById(R.id.web_view_button),
            view.findViewById(R.id.line_button),
            view.findViewById(R.id.facebook_button),
            view.findViewById(R.id.purchase_button)
        )
    }
}
