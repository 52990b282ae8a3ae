/*
 * Shows a test menu whose buttons navigate to the main web view or the purchase test screen, or
 * start a LINE or Facebook login. The Facebook callback is registered with a lazily created
 * CallbackManager when the view is created. onActivityResult hands every result to that manager
 * before checking for LINE's result under request code 101. Login outcomes are only written to the
 * debug log.
 */
package com.dc7.android.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.dc7.android.R
import com.dc7.android.databinding.FragmentTestTopBinding
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi

class TestTopFragment: Fragment() {
    /**
     * Lazy creation keeps one manager for both the callback registration and onActivityResult.
     */
    private val callbackManager:CallbackManager by lazy {CallbackManager.Factory.create()}
    private lateinit var binding:FragmentTestTopBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_test_top, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration repeats each time the view is created, always against the same manager.
        LoginManager.getInstance().registerCallback(callbackManager,object: FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // Only the user id of the access token is logged.
                Log.d("DCDebug",result.accessToken.userId)
            }

            override fun onCancel() {
                Log.d("DCDebug","Cancelled")
            }

            override fun onError(error: FacebookException) {
                error.message?.let { Log.d("DCDebug", it) }
            }
        })

        binding = FragmentTestTopBinding.bind(view)
        binding.webViewButton.setOnClickListener {
            Navigation.findNavController(it)
                .navigate(R.id.action_testTopFragment_to_mainWebViewFragment)
        }

        binding.lineButton.setOnClickListener {
            // Requests only the profile scope.
            val loginIntent = LineLoginApi.getLoginIntent(
                it.context,
                "YOUR_LINE_CHANNEL_ID",
                LineAuthenticationParams.Builder()
                    .scopes(listOf(Scope.PROFILE))
                    .build()
            )
            // Request code 101 must match the check in onActivityResult, or the LINE result is
            // never read.
            startActivityForResult(loginIntent, 101)
        }

        binding.facebookButton.setOnClickListener {
            // Passing the fragment makes the result return through this fragment's
            // onActivityResult, where callbackManager receives it.
            LoginManager.getInstance().logIn(this, listOf("email"))
        }

        binding.purchaseButton.setOnClickListener {
            Navigation.findNavController(it)
                .navigate(R.id.action_testTopFragment_to_testPurchaseFragment)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs before the request-code check so Facebook results reach their callback whatever
        // their request code.
        callbackManager.onActivityResult(requestCode, resultCode, data)

        // Any other code, including a Facebook result already handled above, is logged as an error
        // and ends here.
        if (requestCode != 101) {
            Log.d("DCDebug","error request code: $requestCode");
            return;
        }

        // LINEからのログイン結果取得
        val loginResult = LineLoginApi.getLoginResultFromIntent(data);

        // SUCCESS and CANCEL get their own log lines; every other response code is logged as an
        // unknown error.
        when (loginResult.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                // ログイン成功
                Log.d("DCDebug","login ok");
            }
            LineApiResponseCode.CANCEL -> {
                // ログインキャンセル
                Log.d("DCDebug","login ng. user canceled");
            }
            else -> {
                // ログイン失敗
                Log.d("DCDebug","login ng. unknown error");
            }
        };
    }
}
