/*
 * Signs in with Apple through Firebase's OAuth provider and keeps the resulting Firebase ID token.
 * login either resumes a pending sign-in or starts the provider activity. On success it stores the
 * token and calls the fragment's onActivityResult with request code 103. This module's
 * onActivityResult, called with code 103, then returns an AuthResult tagged "apple" carrying that
 * token, or null.
 */
package com.dc7.android.viewmodel

import android.content.Intent
import android.util.Log

import androidx.fragment.app.Fragment

import com.dc7.android.entity.AuthResult
import com.facebook.CallbackManager
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.OAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

internal class AppleModule : LoginModule {
    val TAG = "LoginPlatformModel"

    private var token: String? = null
    private var auth: FirebaseAuth = Firebase.auth
    private val callbackManager by lazy { CallbackManager.Factory.create() }

    override fun login(fragment: Fragment) {
        val provider = OAuthProvider.newBuilder("apple.com")

        // A pending result exists when an earlier provider sign-in is still in progress, so it is
        // reused instead of starting a second flow.
        val pending = auth.pendingAuthResult
        if (pending != null) {
            pending
                .addOnSuccessListener { authResult ->
                    if (onSuccess(authResult)) {
                        // 103 is the code that onActivityResult below turns into the Apple
                        // AuthResult.
                        fragment.onActivityResult(103, 0, null)
                    }
                }
                .addOnFailureListener { e ->
                    Log.w(TAG, "checkPending:onFailure", e)
                }

        } else {
            Log.d(TAG, "pending: null")
            auth.startActivityForSignInWithProvider(fragment.requireActivity(), provider.build())
                .addOnSuccessListener { authResult ->
                    if (onSuccess(authResult)) {
                        fragment.onActivityResult(103, 0, null)
                    }
                }
                .addOnFailureListener { e ->
                    Log.w(TAG, "activitySignIn:onFailure", e)
                }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ): AuthResult? {
        when (requestCode) {
            103 -> {
                callbackManager.onActivityResult(requestCode, resultCode, data)
                // token stays null until onSuccess has stored one, and in that case null is
                // returned.
                token?.let { token ->
                    return AuthResult("apple", token)
                }
            }
        }
        return null
    }

    private fun onSuccess(authResult: com.google.firebase.auth.AuthResult): Boolean {
        Log.d(TAG, "activitySignIn:onSuccess:${authResult.user}")
        try {
            val task = authResult.user?.getIdToken(false)
            // getIdToken(false) may reuse a cached token instead of forcing a refresh. An
            // ApiException from the task lands in the catch and yields false.
            val account = task?.getResult(ApiException::class.java)
            Log.d(TAG, "firebaseAuthWithApple:${account!!.token}")
            token = account.token
            return true
        } catch (e: ApiException) {
            Log.w(TAG, "Apple sign in failed", e)
        }
        return false
    }

}
