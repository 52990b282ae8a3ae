/*
 * Plays a reward movie for the page. showMovie sets a listener and starts a load; the listener
 * plays the movie once it is prepared, passing the page's token as a custom parameter.
 */
package com.dc7.android.viewmodel

import android.app.Activity
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieListener
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward
import jp.tjkapp.adfurikunsdk.moviereward.MovieData

class RewardModel(activity: Activity) : ViewModel() {
    val reward = AdfurikunMovieReward("YOUR_ADFURIKUN_REWARD_APP_ID", activity)

    /**
     * Loads a reward movie and plays it once prepared; the page's token goes with the reward.
     */
    fun showMovie(token: String) {
        // The listener captures this call's token. In AdsTest, a token of tok9 comes back as
        // {token=tok9} in the played movie's custom params.
        reward.setListener(object : AdfurikunMovieListener {
            override fun onPrepareSuccess() {
                reward.play(mapOf("token" to token))
            }

            override fun onFinishedPlaying(data: MovieData) {
                Log.d("DC7_Debug", "reward movie played: ${data.customParams}")
            }
        })
        reward.load()
    }

    class Factory(val activity: Activity) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = RewardModel(activity) as T
    }
}
