package com.dc7.android.viewmodel

import android.content.Context

import java.util.Locale

/**
 * What the page is told about the app, as cookies.
 */
object ConfigurationModel {
    const val platform = "android"

    fun appVersion(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    val locale: String
        get() = Locale.getDefault().toLanguageTag()
}
