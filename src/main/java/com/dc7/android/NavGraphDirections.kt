/*
 * Wraps the global action to the main web view fragment as NavDirections with no arguments, for
 * use in navigate calls.
 */
package com.dc7.android

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class NavGraphDirections private constructor() {
    companion object {
        fun actionGlobalMainWebViewFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_mainWebViewFragment)
    }
}
