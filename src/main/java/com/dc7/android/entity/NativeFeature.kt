/*
 * Enumerates the native capabilities, grouped as login, integration and actions.
 */
package com.dc7.android.entity

enum class NativeFeature {

    // login
    facebookLogin,
    lineLogin,
    appleLogin,

    // integration
    channelTalk,
    tapjoy,
    skyfall,

    // actions
    openStore,
    clearCache,
    ;

    companion object {
        /**
         * availables is a mutable var that starts out listing every constant, so reassigning it
         * changes the list for all readers.
         */
        var availables = listOf(
            facebookLogin,
            lineLogin,
            appleLogin,
            channelTalk,
            tapjoy,
            skyfall,
            openStore,
            clearCache,
        )
    }
}
