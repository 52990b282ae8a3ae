/*
 * Runs Facebook login with the email permission and turns the access token caught by its callback
 * into an AuthResult tagged "facebook". login must come first, because it registers the callback
 * on the lazily created callback manager that onActivityResult later feeds the result into.
 */
package com.dc7.android.viewmodel

import android.content.Intent
import android.util.Log

import androidx.fragment.app.Fragment

import com.dc7.android.entity.AuthResult
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

internal class FacebookModule : LoginModule {
    /**
     * Only onSuccess sets this. LoginPlatformModel builds a new module per login, so each attempt
     * starts with no token.
     */
    private var token: String? = null
    private val callbackManager by lazy { CallbackManager.Factory.create() }

    override fun login(fragment: Fragment) {
        // Registering on every login call ties the LoginManager singleton's outcome to this
        // module's callback manager.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                token = result.accessToken.token
            }

            override fun onCancel() {
                Log.d("LoginPlatformModel", "facebook: cancelled")
            }

            override fun onError(error: FacebookException) {
                Log.w("LoginPlatformModel", "facebook: failed", error)
            }
        })
        LoginManager.getInstance().logIn(fragment, listOf("email"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): AuthResult? {
        // The callback above runs inside this call and keeps the token of a successful login.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        return token?.let { AuthResult("facebook", it) }
    }
}
