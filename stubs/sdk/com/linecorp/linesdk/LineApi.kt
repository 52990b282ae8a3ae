/*
 * Stand-in for the LINE SDK's result types (com.linecorp.linesdk), which no registry here serves: only
 * the members the app calls.
 */
package com.linecorp.linesdk

enum class LineApiResponseCode { SUCCESS, CANCEL, INTERNAL_ERROR }

class Scope private constructor(val code: String) {
    companion object {
        val PROFILE = Scope("profile")
    }
}

class LineAccessToken(val tokenString: String)

class LineCredential(val accessToken: LineAccessToken)
