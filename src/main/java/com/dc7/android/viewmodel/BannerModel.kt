/*
 * Keeps one banner per model and attaches its view to the container set by setContainer. That call
 * must come before showBanner for the view to be attached.
 */
package com.dc7.android.viewmodel

import android.app.Activity
import android.widget.FrameLayout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBanner

class BannerModel(activity: Activity) : ViewModel() {
    private val banner = AdfurikunBanner("YOUR_ADFURIKUN_BANNER_APP_ID", activity)
    private var container: FrameLayout? = null

    fun setContainer(container: FrameLayout) {
        this.container = container
    }

    fun showBanner() {
        // The view is added only while it has no parent, so repeated shows never add it twice.
        // With no container set, nothing is added, but play still runs.
        if (banner.view.parent == null) container?.addView(banner.view)
        banner.play()
    }

    fun closeBanner() {
        banner.stop()
    }

    class Factory(val activity: Activity) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = BannerModel(activity) as T
    }
}
