/*
 * Shows the title screen with a version label, then moves on to the main web view. If the
 * launching intent carries a dc7-register URI, it navigates at once and passes the URI host as
 * registerToken. Otherwise it waits two seconds and navigates only once the fragment is resumed.
 */
package com.dc7.android.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.dc7.android.R
import com.dc7.android.databinding.FragmentTitleBinding

class TitleFragment : Fragment() {
    lateinit var fragmentBind: FragmentTitleBinding

    /** lifecycle **/
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_title, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is built from the already inflated view, and this fragment is set as the
        // binding's fragment variable.
        fragmentBind = FragmentTitleBinding.bind(view).also {
            it.fragment = this
            it.version.text = "Ver 3.5.1"
        }

        activity?.intent.let { intent ->
            if (intent != null && intent.data != null && intent.data!!.scheme == "dc7-register") {
                findNavController().navigate(
                    R.id.action_titleFragment_to_mainWebViewFragment,
                    bundleOf("registerToken" to intent.data!!.host)
                )
                // Returning here skips the delayed navigation, so only one navigate call is made.
                return
            }
        }
        Handler().postDelayed({
            // launchWhenResumed holds the navigation until the fragment is resumed, so a screen
            // left during the delay navigates on return.
            lifecycleScope.launchWhenResumed {
                val action = TitleFragmentDirections.actionTitleFragmentToMainWebViewFragment()
                findNavController().navigate(action)
            }
        }, 2000)
    }
}
