/*
 * Runs a test in-app purchase through Google Play Billing. When the view is created it builds a
 * billing client with this fragment as purchase listener, connects, and queries details for the
 * single test product into detailsList. The start button first consumes every owned in-app
 * purchase, then launches the billing flow with the first queried detail. Results of that flow
 * come back to onPurchasesUpdated, which sends each completed, unacknowledged purchase to
 * consumption, with toasts reporting each outcome. Because the client and detailsList are filled
 * asynchronously, the button depends on the connection and the detail query having finished first.
 */
package com.dc7.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dc7.android.R
import com.dc7.android.databinding.FragmentTestPurchaseBinding
import com.dc7.android.entity.Sku

class TestPurchaseFragment: Fragment(),PurchasesUpdatedListener {
    private lateinit var binding:FragmentTestPurchaseBinding
    private lateinit var billingClient:BillingClient
    /**
     * Set only inside the detail query callback and read only by onClickedStartPurchase, so it
     * stays uninitialized until a non-null list arrives.
     */
    private lateinit var detailsList:List<SkuDetails>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_test_purchase,container,false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentTestPurchaseBinding.bind(view)
        // Gives the layout's binding variable a reference to this fragment.
        binding.fragment = this
        // Registering this fragment as listener is what routes the results of launchBillingFlow
        // into onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(
            requireContext()
        ).setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient.startConnection(object: BillingClientStateListener{
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The query runs whatever the setup result code is, with a one-element list
                // holding the test product id.
                querySku(listOf(Sku.TestPurchase.id))
            }

            // Nothing reconnects here; after a disconnect, isReady turns false and
            // onClickedStartPurchase stops at its check.
            override fun onBillingServiceDisconnected() {
            }
        })
    }



    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Any non-OK code, including a user cancel, shows one toast and handles no purchases.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Toast.makeText(context,"課金処理が完了しませんでした",Toast.LENGTH_SHORT).show()
            return
        }
        for (purchase in purchases!!) {
            handlePurchase(purchase)
        }
    }

    /**
     * The callback ignores the result code; any non-null list, even an empty one, replaces
     * detailsList, and a null list leaves it unchanged.
     */
    fun querySku(skus:List<String>) {
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skus).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if(skuDetailsList != null) {
                detailsList = skuDetailsList
            }
        }

    }

    private fun handlePurchase(purchase: Purchase) {
        // Only PURCHASED purchases go on; pending ones get a toast and are left untouched.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            Toast.makeText(context,"購入処理が完了していません",Toast.LENGTH_SHORT).show()
            return
        }
        // Already acknowledged purchases stop here, so only new unacknowledged ones are consumed.
        if (purchase.isAcknowledged) {
            Toast.makeText(context,"すでに購入が承認されています",Toast.LENGTH_SHORT).show()
            return
        }

        val token = purchase.purchaseToken
        val devPayload = purchase.developerPayload

        consumePurchase(token,devPayload)
    }

    /**
     * Consuming makes the product purchasable again. Only the token goes into ConsumeParams, and a
     * failed result shows nothing.
     */
    private fun consumePurchase(token:String,payload:String) {
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(token)

        billingClient.consumeAsync(params.build(),
        ConsumeResponseListener { billingResult, s ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Toast.makeText(context,"消費を行いました",Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Acknowledges without consuming, with a toast for success and another for any other result
     * code.
     */
    fun acknowledgePurchase(token:String) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(token)
            .build()

        billingClient.acknowledgePurchase(params) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Toast.makeText(context,"購入が承認されました",Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context,"購入の承認中にエラーが発生しました",Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun onClickedStartPurchase(v:View) {
        // Guards against calling the client before setup has completed or after a disconnect.
        if (!billingClient.isReady()) {
            Toast.makeText(context,"課金が有効ではありません",Toast.LENGTH_SHORT).show()
            return
        }

        //テスト用
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP){ billingResult,purchasesList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Every owned in-app purchase is consumed whatever its state. The query is
                // asynchronous, so the flow below launches without waiting for these consumptions.
                for (purchase in purchasesList) {
                    val token = purchase.purchaseToken
                    val devPayload = purchase.developerPayload
                    consumePurchase(token,devPayload)
                }
            }
        }

        // "detailsList" is filled by querySkuDetailsAsync() in querySku().
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(detailsList.first())
            .build()
        // Launches only while attached to an activity; the outcome arrives through
        // onPurchasesUpdated.
        activity?.let { billingClient.launchBillingFlow(it,flowParams) }
    }
}
