/*
 * Exposes the graph-wide action to the main web view fragment by delegating to NavGraphDirections.
 */
package com.dc7.android.fragment

import androidx.navigation.NavDirections

import com.dc7.android.NavGraphDirections

class TestWebViewFragmentDirections private constructor() {
    companion object {
        fun actionGlobalMainWebViewFragment() = NavGraphDirections.actionGlobalMainWebViewFragment()
    }
}
