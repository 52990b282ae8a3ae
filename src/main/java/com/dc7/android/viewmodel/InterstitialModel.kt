/*
 * Wraps one interstitial movie. The page asks for a load first, and a later show plays only a
 * prepared movie; otherwise the show does nothing.
 */
package com.dc7.android.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieInter

class InterstitialModel(activity: Activity) : ViewModel() {
    val inter = AdfurikunMovieInter("YOUR_ADFURIKUN_INTERSTITIAL_APP_ID", activity)

    fun loadMovieInter() {
        inter.load()
    }

    /**
     * Plays only what an earlier load prepared.
     */
    fun showMovieInter() {
        if (inter.isPrepared) inter.play()
    }

    /**
     * Hands the activity to every model it creates, whatever class is requested.
     */
    class Factory(val activity: Activity) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = InterstitialModel(activity) as T
    }
}
