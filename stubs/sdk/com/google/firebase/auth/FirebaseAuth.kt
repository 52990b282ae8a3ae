/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), which no registry here serves: only the members
 * the app calls, on the real Task API. Sign-in with a provider answers the account that the provider's
 * sign-in page returns; no page runs here, so it fails ("no account") unless a test's own call sets
 * signInPageAccount.
 */
package com.google.firebase.auth

import android.app.Activity

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseAuth private constructor() {
    var signInPageAccount: FirebaseUser? = null

    val pendingAuthResult: Task<AuthResult>? = null

    fun startActivityForSignInWithProvider(activity: Activity, provider: OAuthProvider): Task<AuthResult> {
        val account = signInPageAccount ?: return Tasks.forException(FirebaseException("no account"))
        return Tasks.forResult(AuthResult(account))
    }

    companion object {
        private val instance = FirebaseAuth()

        fun getInstance() = instance
    }
}

class AuthResult(val user: FirebaseUser?)

class FirebaseUser(val uid: String, private val idToken: String) {
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult(idToken))
}

class GetTokenResult(val token: String?)

class OAuthProvider private constructor(val providerId: String) {
    class Builder(private val providerId: String) {
        fun build() = OAuthProvider(providerId)
    }

    companion object {
        fun newBuilder(providerId: String) = Builder(providerId)
    }
}
