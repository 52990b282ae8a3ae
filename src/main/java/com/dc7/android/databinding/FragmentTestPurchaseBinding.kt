/*
 * Binds the test purchase layout's one button and routes its clicks to whichever fragment is
 * assigned last.
 */
package com.dc7.android.databinding

import android.view.View
import android.widget.Button

import com.dc7.android.R
import com.dc7.android.fragment.TestPurchaseFragment

class FragmentTestPurchaseBinding private constructor(val root: View, val startPurchaseButton: Button) {
    /**
     * The layout's button calls fragment.onClickedStartPurchase.
     */
    var fragment: TestPurchaseFragment? = null
        set(value) {
            // Each assignment installs a new listener. Assigning null leaves a listener whose
            // clicks do nothing.
            field = value
            startPurchaseButton.setOnClickListener { value?.onClickedStartPurchase(it) }
        }

    companion object {
        fun bind(view: View) = FragmentTestPurchaseBinding(view, view.findViewById(R.id.start_purchase_button))
    }
}
