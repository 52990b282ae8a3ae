/*
 * Binds the title layout's version text. The fragment field is only held here, and nothing in this
 * class reads it.
 */
package com.dc7.android.databinding

import android.view.View
import android.widget.TextView

import com.dc7.android.R
import com.dc7.android.fragment.TitleFragment

class FragmentTitleBinding private constructor(val root: View, val version: TextView) {
    var fragment: TitleFragment? = null

    companion object {
        fun bind(view: View) = FragmentTitleBinding(view, view.findViewById(R.id.version))
    }
}
