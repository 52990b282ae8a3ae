/*
 * Exposes the navigation graph's global action to the main web view screen by delegating to
 * NavGraphDirections.
 */
package com.dc7.android.fragment

import androidx.navigation.NavDirections

import com.dc7.android.NavGraphDirections

class MainWebViewFragmentDirections private constructor() {
    companion object {
        fun actionGlobalMainWebViewFragment(): NavDirections = NavGraphDirections.actionGlobalMainWebViewFragment()
    }
}
