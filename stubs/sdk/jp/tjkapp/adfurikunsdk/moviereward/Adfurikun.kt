/*
 * Stand-in for the Adfurikun ad SDK (jp.tjkapp.adfurikunsdk.moviereward), which no registry here serves:
 * only the members the app calls. Movies load at once, report prepared, and report played with the
 * parameters the app passed; each movie keeps what it played. The banner is a plain coloured view.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout

object AdfurikunSdk {
    var application: Application? = null

    fun init(application: Application) {
        this.application = application
    }
}

class MovieData(val appId: String, val customParams: Map<String, String>)

interface AdfurikunMovieListener {
    fun onPrepareSuccess()

    fun onFinishedPlaying(data: MovieData)
}

open class AdfurikunMovie(val appId: String, val activity: Activity) {
    private var listener: AdfurikunMovieListener? = null
    val played = mutableListOf<MovieData>()
    var isPrepared = false
        private set

    fun setListener(listener: AdfurikunMovieListener) {
        this.listener = listener
    }

    fun load() {
        isPrepared = true
        listener?.onPrepareSuccess()
    }

    fun play(customParams: Map<String, String> = emptyMap()) {
        isPrepared = false
        val data = MovieData(appId, customParams)
        played += data
        listener?.onFinishedPlaying(data)
    }
}

class AdfurikunMovieReward(appId: String, activity: Activity) : AdfurikunMovie(appId, activity)

class AdfurikunMovieInter(appId: String, activity: Activity) : AdfurikunMovie(appId, activity)

class AdfurikunBanner(val appId: String, activity: Activity) {
    val view = View(activity).apply {
        setBackgroundColor(Color.rgb(255, 193, 7))
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            (50 * activity.resources.displayMetrics.density).toInt()
        )
        visibility = View.GONE
    }

    fun play() {
        view.visibility = View.VISIBLE
    }

    fun stop() {
        view.visibility = View.GONE
    }
}
