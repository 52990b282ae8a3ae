/*
 * Starts the app's SDKs once per process, before any activity is created. AppsFlyer is set up with
 * a key and a conversion listener and then started, and ChannelIO and AdfurikunSdk are initialized
 * after it.
 */
package com.dc7.android

import android.app.Application

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.zoyi.channel.plugin.android.ChannelIO

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY",
            object : AppsFlyerConversionListener {
                override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>) {}
                override fun onConversionDataFail(error: String) {}
                override fun onAppOpenAttribution(attributionData: MutableMap<String, String>) {}
                override fun onAttributionFailure(error: String) {}
            }, applicationContext
        )

        // start has to come after init, which supplies the key and the listener it uses.
        AppsFlyerLib.getInstance().start(this)

        // Note: 必ずonCreate()にて呼ぶこと
        ChannelIO.initialize(this)

        AdfurikunSdk.init(this)
    }
}
