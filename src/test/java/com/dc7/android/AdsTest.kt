/*
 * Drives the ad features through the page bridge on a launched main screen. It checks Tapjoy's
 * key, user id and shown placements, the reward token, interstitial load-before-show, and banner
 * visibility. Each page call is followed by Start.idle before the outcome is read.
 */
package com.dc7.android

import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.ViewModelProvider

import com.dc7.android.viewmodel.InterstitialModel
import com.dc7.android.viewmodel.RewardModel
import com.tapjoy.Tapjoy

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val activity = Start.launch("dc7-register://t").get()
    private val page = Start.page(Start.waitForPage(activity))

    @Test
    fun tapjoy() {
        assertEquals("YOUR_TAPJOY_SDK_KEY", Tapjoy.connectedSdkKey)
        page.setTapjoyId("u1")
        assertEquals("u1", Tapjoy.userId)
        page.openPlacement()
        Start.idle()
        // A bare openPlacement shows the placement named Insufficient Currency, while a tapjoy
        // video shows the one named video.
        assertEquals("Insufficient Currency", Tapjoy.shownPlacements.last())
        page.openVideo("tapjoy", "t")
        Start.idle()
        assertEquals("video", Tapjoy.shownPlacements.last())
    }

    @Test
    fun adfurikun() {
        page.openVideo("adfurikun", "tok9")
        Start.idle()
        assertEquals(mapOf("token" to "tok9"), ViewModelProvider(page)[RewardModel::class.java].reward.played.single().customParams)

        page.openInterstitial()
        Start.idle()
        val inter = ViewModelProvider(page)[InterstitialModel::class.java].inter
        // No load came first, so the interstitial is not prepared and plays nothing.
        assertEquals(0, inter.played.size)
        page.loadInterstitial()
        page.openInterstitial()
        Start.idle()
        assertEquals(1, inter.played.size)

        val container = activity.findViewById<FrameLayout>(R.id.ad_container)
        page.openBanner()
        Start.idle()
        // After closing, the same first child is still in the container, but GONE.
        assertEquals(View.VISIBLE, container.getChildAt(0).visibility)
        page.closeBanner()
        Start.idle()
        assertEquals(View.GONE, container.getChildAt(0).visibility)
    }
}
