/*
 * Stand-in for the LINE SDK's login (com.linecorp.linesdk.auth), which no registry here serves: only the
 * members the app calls. The login intent carries the channel id and scopes to LINE's login screen; the
 * result intent that screen returns carries the access token, or says that the user cancelled.
 */
package com.linecorp.linesdk.auth

import android.content.Context
import android.content.Intent

import com.linecorp.linesdk.LineAccessToken
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.Scope

class LineAuthenticationParams private constructor(val scopes: List<Scope>) {
    class Builder {
        private var scopes = listOf<Scope>()

        fun scopes(scopes: List<Scope>) = apply { this.scopes = scopes }

        fun build() = LineAuthenticationParams(scopes)
    }
}

class LineLoginResult(val responseCode: LineApiResponseCode, val lineCredential: LineCredential? = null)

object LineLoginApi {
    const val ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN"
    const val EXTRA_CHANNEL_ID = "channel_id"
    const val EXTRA_SCOPES = "scopes"
    const val EXTRA_ACCESS_TOKEN = "access_token"
    const val EXTRA_CANCELLED = "cancelled"

    fun getLoginIntent(context: Context, channelId: String, params: LineAuthenticationParams): Intent =
        Intent(ACTION_LOGIN)
            .putExtra(EXTRA_CHANNEL_ID, channelId)
            .putExtra(EXTRA_SCOPES, params.scopes.map { it.code }.toTypedArray())

    fun getLoginResultFromIntent(intent: Intent?): LineLoginResult {
        val token = intent?.getStringExtra(EXTRA_ACCESS_TOKEN)
        return when {
            intent == null -> LineLoginResult(LineApiResponseCode.INTERNAL_ERROR)
            intent.getBooleanExtra(EXTRA_CANCELLED, false) -> LineLoginResult(LineApiResponseCode.CANCEL)
            token == null -> LineLoginResult(LineApiResponseCode.INTERNAL_ERROR)
            else -> LineLoginResult(LineApiResponseCode.SUCCESS, LineCredential(LineAccessToken(token)))
        }
    }
}
