/*
 * Wraps Google Play Billing for one-time in-app products: setup connects the BillingClient on the
 * IO dispatcher, then loads product details for the given SKUs into a shared list. purchase
 * launches the billing flow for the matching detail, and the result comes back through
 * onPurchasesUpdated, which shows toasts for cancel or error codes and passes each purchase to
 * handlePurchase. Purchased items are consumed, and on success completion receives the purchase, a
 * whole-unit price string and a currency code. setup must finish loading details before purchase
 * is called, because details is lateinit. The state field records progress through these steps.
 */
package com.dc7.android.viewmodel

import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.dc7.android.entity.Sku

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.properties.Delegates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 購入関連のViewModel
 */
class PurchaseModel(
    var fragment: Fragment,
    private val skus: List<Sku>,
    var completion: (purchase: Purchase, price: String, currencyCode: String) -> Unit
) : ViewModel(), PurchasesUpdatedListener, CoroutineScope {

    enum class State{
        None,
        SetupFinished,
        SetupFailed,
        QueryProductDetailsFinished,
        LaunchPurchase,
        HandlePurchase,
        ConsumePurchase,
        ProcessedPurchase
    }
    /**
     * Each assignment logs the previous and next value under the DC7_Debug tag; logging is its
     * only side effect.
     */
    var state: State by Delegates.observable(State.None){ _, prev, next ->
        Log.d("DC7_Debug", "prev: $prev=> next:$next")
    }

    /**
     * Every launch in this class runs on Dispatchers.IO, so setup's suspending calls and consume
     * run off the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    /**
     * Only onBillingSetupFinished sets this, and only on an OK response; setup reads it to decide
     * whether to query details.
     */
    var isReady: Boolean = false

    /**
     * purchase and consume both read this list, so reading it before setup assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var details: List<ProductDetails>

    // BillingClient
    private val client: BillingClient = BillingClient.newBuilder(fragment.requireContext())
        .setListener(this)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        ).build()

    /**
     * セットアップ
     */
    fun setup() {
        launch {
            // 接続開始
            try {
                // Suspends until onBillingSetupFinished resumes the continuation, whatever
                // response code it reports.
                startConnection()
            } catch (e: IllegalStateException) { }

            // SKU一覧からProduct一覧を取得
            if (isReady) {
                // If the connection failed, details stays unassigned.
                details = queryProductDetails(skus)
            }
        }
    }

    /**
     * 購入
     */
    fun purchase(sku: Sku) {
        // A SKU with no matching productId returns here without changing state.
        val details = this.details.find { it.productId == sku.id} ?: return

        state = State.LaunchPurchase
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
        )
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build()
        // If the fragment is detached, activity is null and no flow starts, although state is
        // already LaunchPurchase.
        fragment.activity?.let {
            client.launchBillingFlow(it, params)
        }


    }

    // 購入を消費する
    private fun consume(purchase: Purchase) {
        val purchaseToken = purchase.purchaseToken
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()

        client.consumeAsync(
            params
        ) { result: BillingResult, _: String ->
            // 購入完了成功
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                state = State.ProcessedPurchase

                // Matches on the purchase's first product id; first throws NoSuchElementException
                // if no loaded detail has that id.
                val details = this.details.first {
                    it.productId == purchase.products.first()
                }
                val amountMicros = details.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
                // Integer division drops the fraction: 1,990,000 micros becomes 1 and 120,000,000
                // becomes 120. A missing offer gives 0 and an empty currency code.
                val price = amountMicros / 1000000
                val currencyCode = details.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""

                // The toast is posted to the main thread, but completion is called directly on the
                // consume callback's thread.
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(fragment.requireContext() ,"購入完了しました。", Toast.LENGTH_LONG)
                        .show()
                }
                completion(purchase, price.toString(), currencyCode)
            }
        }
    }

    // 購入更新 コールバック
    override fun onPurchasesUpdated(billingResult: BillingResult,
                                    purchases: MutableList<Purchase>?) {
        // Set for every response code, including cancel and error.
        state = State.HandlePurchase
        // 購入完了時
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        }

        // ユーザキャンセル時
        if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(
                fragment.requireContext(),
                "購入をキャンセルしました。",
                Toast.LENGTH_SHORT
            ).show()
        }

        // 課金利用不可時
        if (billingResult.responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            Toast.makeText(
                fragment.requireContext(),
                "購入処理中エラーが発生しました。",
                Toast.LENGTH_SHORT
            ).show()
        }

        // エラー時
        if (billingResult.responseCode == BillingClient.BillingResponseCode.ERROR) {
            Toast.makeText(
                fragment.requireContext(),
                "予期しないエラーが発生しました。",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // 購入完了時呼び出し
    private fun handlePurchase(purchase: Purchase) {

        // A pending purchase shows a non-cancelable dialog and returns without consuming;
        // consumption waits for a later update in which the purchase is PURCHASED.
        if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            AlertDialog.Builder(fragment.requireContext())
                .setTitle("注意")
                .setMessage("購入保留中です。\n支払完了までアプリを終了しないようにご注意ください。")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .show()
            return
        }

        // Any other non-purchased state is ignored.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }

        if (purchase.isAcknowledged) {
            throw Exception("処理必要無いよ！")
        }

        // Runs consume on the IO scope after marking the ConsumePurchase state.
        launch {
            state = State.ConsumePurchase
            consume(purchase)
        }
    }

    /**
     * Bridges the listener to a suspend call; only onBillingSetupFinished resumes it, so a
     * disconnect before setup finishes leaves setup suspended.
     */
    private suspend fun startConnection() = suspendCoroutine<Unit> { cont ->

        client.startConnection(object : BillingClientStateListener {

            override fun onBillingServiceDisconnected() {
                state = State.SetupFailed
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // 接続成功時
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isReady = true
                    state = State.SetupFinished
                }
                // Resumes on success and failure alike; the catch absorbs the
                // IllegalStateException that a second resume raises if this callback runs again.
                try { cont.resume(Unit) } catch (e: IllegalStateException) { }
            }
        })
    }

    /**
     * Requests every SKU as an INAPP product and resumes with the returned list whatever the
     * response code, which is only logged.
     */
    private suspend fun queryProductDetails(skus: List<Sku>): List<ProductDetails> = suspendCoroutine { cont ->

        val productList = skus.map { sku ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku.id)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        client.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            Log.d("DC7_Debug", "${billingResult.responseCode}, ${billingResult.debugMessage}")
            state = State.QueryProductDetailsFinished
            cont.resume(productDetailsList)
        }
    }

    /**
     * Lets ViewModelProvider build a PurchaseModel with constructor arguments; create ignores
     * modelClass and casts the new instance to the requested type.
     */
    class Factory(
        val fragment: Fragment,
        private val skus: List<Sku>,
        private val completion: (purchase: Purchase, price: String, currencyCode: String) -> Unit
    ) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PurchaseModel(fragment, skus, completion) as T
        }
    }
}
