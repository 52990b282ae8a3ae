package com.dc7.android.viewmodel

import android.content.Intent

import androidx.fragment.app.Fragment

import com.dc7.android.entity.AuthResult

/**
 * One sign-in platform: login starts it from the fragment, and onActivityResult answers an AuthResult
 * once the platform handed back a token.
 */
internal interface LoginModule {
    fun login(fragment: Fragment)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): AuthResult?
}
