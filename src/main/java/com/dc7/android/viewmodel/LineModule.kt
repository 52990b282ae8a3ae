/*
 * Starts LINE login for the profile scope through an activity launched from the fragment. It then
 * reads the returned intent back into an AuthResult tagged "line".
 */
package com.dc7.android.viewmodel

import android.content.Intent

import androidx.fragment.app.Fragment

import com.dc7.android.entity.AuthResult
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi

internal class LineModule : LoginModule {
    override fun login(fragment: Fragment) {
        val loginIntent = LineLoginApi.getLoginIntent(
            fragment.requireContext(),
            "YOUR_LINE_CHANNEL_ID",
            LineAuthenticationParams.Builder()
                .scopes(listOf(Scope.PROFILE))
                .build()
        )
        // Request code 101 is the one onActivityResult accepts; results under any other code
        // answer null.
        fragment.startActivityForResult(loginIntent, 101)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): AuthResult? {
        if (requestCode != 101) return null
        val loginResult = LineLoginApi.getLoginResultFromIntent(data)
        // A cancelled or failed login answers null, so LoginPlatformModel sends nothing to the
        // page, as LoginTest's cancelled case checks.
        if (loginResult.responseCode != LineApiResponseCode.SUCCESS) return null
        return loginResult.lineCredential?.accessToken?.tokenString?.let { AuthResult("line", it) }
    }
}
