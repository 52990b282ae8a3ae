/*
 * Builds the test top screen's three action directions, each an ActionOnlyNavDirections carrying
 * only an action id with no arguments, plus the graph's global action to the main web view.
 */
package com.dc7.android.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.dc7.android.NavGraphDirections
import com.dc7.android.R

class TestTopFragmentDirections private constructor() {
    companion object {
        fun actionTestTopFragmentToTestWebViewFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_testTopFragment_to_testWebViewFragment)

        fun actionTestTopFragmentToTestPurchaseFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_testTopFragment_to_testPurchaseFragment)

        fun actionTestTopFragmentToMainWebViewFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_testTopFragment_to_mainWebViewFragment)

        fun actionGlobalMainWebViewFragment(): NavDirections = NavGraphDirections.actionGlobalMainWebViewFragment()
    }
}
