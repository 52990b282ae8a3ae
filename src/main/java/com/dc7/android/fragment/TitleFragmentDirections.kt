/*
 * Builds navigation actions for the title screen: one for this fragment with no arguments that
 * goes to the main web view, plus the graph-wide action taken from NavGraphDirections.
 */
package com.dc7.android.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.dc7.android.NavGraphDirections
import com.dc7.android.R

class TitleFragmentDirections private constructor() {
    companion object {
        fun actionTitleFragmentToMainWebViewFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_titleFragment_to_mainWebViewFragment)

        fun actionGlobalMainWebViewFragment() = NavGraphDirections.actionGlobalMainWebViewFragment()
    }
}
