/*
 * Lists the sign-in providers; each one carries its lowercase identifier in id.
 */
package com.dc7.android.entity

enum class AuthPlatform(val id: String) {
    Line("line"),
    Facebook("facebook"),
    Google("google"),
    Apple("apple")
}
