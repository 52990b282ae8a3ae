/*
 * Robolectric shadow standing in for the Play Store behind Play Billing 7.1.1, which this host lacks:
 * BillingClient.Builder.build() answers a client that talks to this stand-in store. The connection is ready at once; the store sells every product id asked for as an
 * in-app product at 120 JPY. The purchase flow answers as the user cancelling (unpaid) unless a test's
 * own call sets nextPurchaseState; consume, acknowledge and the owned-purchases query answer from the
 * purchases it holds. Like the Play Store, it answers on the main thread.
 */
package com.dc7.android.host;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(BillingClient.Builder.class)
public class ShadowBillingClientBuilder {
    private static final long PRICE_MICROS = 120_000_000L;
    private static final String CURRENCY = "JPY";

    /** Purchase.PurchaseState of what the next purchase flow answers; null: the user cancels. */
    public static Integer nextPurchaseState;
    /** Completed purchases not yet consumed, by purchase token. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    @RealObject private BillingClient.Builder builder;

    @Resetter
    public static void reset() {
        nextPurchaseState = null;
        owned.clear();
    }

    /**
     * The real builder throws when no purchases listener was set; this one passes on whatever the
     * field holds, null included.
     */
    @Implementation
    public BillingClient build() throws Exception {
        for (Field field : BillingClient.Builder.class.getDeclaredFields()) {
            if (field.getType() == PurchasesUpdatedListener.class) {
                field.setAccessible(true);
                return new PlayStoreClient((PurchasesUpdatedListener) field.get(builder));
            }
        }
        throw new IllegalStateException("BillingClient.Builder has no PurchasesUpdatedListener");
    }

    static class PlayStoreClient extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private boolean ready;

        PlayStoreClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            ready = true;
            // The connection is ready before the setup answer arrives, whereas the real client is
            // only ready once it has connected to the store.
            answer(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        /**
         * The product type asked for is ignored: every product comes back as an in-app product.
         */
        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
            List<ProductDetails> details = new ArrayList<>();
            // zza(): the requested products, and each product's id, in 7.1.1.
            for (Object product : params.zza()) {
                String id = ((QueryProductDetailsParams.Product) product).zza();
                String json = unchecked(() -> product(id).put("name", id).put("oneTimePurchaseOfferDetails", new JSONObject()
                    .put("priceAmountMicros", PRICE_MICROS).put("priceCurrencyCode", CURRENCY).put("formattedPrice", "¥120")))
                    .toString();
                details.add(ReflectionHelpers.callConstructor(ProductDetails.class, ClassParameter.from(String.class, json)));
            }
            answer(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            List<SkuDetails> details = new ArrayList<>();
            for (String id : params.getSkusList()) {
                details.add(unchecked(() -> new SkuDetails(product(id).put("price", "¥120")
                    .put("price_amount_micros", PRICE_MICROS).put("price_currency_code", CURRENCY).toString())));
            }
            answer(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (nextPurchaseState == null) {
                answer(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
                return result(BillingResponseCode.OK);
            }
            // zzh(): the product details params, zzg(): the SkuDetails, in 7.1.1.
            String id = params.zzh().isEmpty()
                ? ((SkuDetails) params.zzg().get(0)).getSku()
                : ((BillingFlowParams.ProductDetailsParams) params.zzh().get(0)).zza().getProductId();
            String token = UUID.randomUUID().toString();
            boolean pending = nextPurchaseState == Purchase.PurchaseState.PENDING;
            Purchase purchase = sign(unchecked(() -> new JSONObject().put("orderId", "GPA." + token)
                .put("packageName", activity.getPackageName()).put("productId", id)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", pending ? 4 : 0)
                .put("purchaseToken", token).put("quantity", 1).put("acknowledged", false)));
            // A pending purchase is not kept, so queryPurchasesAsync and consumeAsync never see
            // it, whereas the real store lists pending purchases among the owned ones.
            if (!pending) owned.put(token, purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            answer(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
            return result(BillingResponseCode.OK);
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            String token = params.getPurchaseToken();
            int code = owned.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            answer(() -> listener.onConsumeResponse(result(code), token));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            String token = params.getPurchaseToken();
            Purchase purchase = owned.get(token);
            if (purchase != null) {
                owned.put(token, sign(unchecked(() -> new JSONObject(purchase.getOriginalJson()).put("acknowledged", true))));
            }
            int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            answer(() -> listener.onAcknowledgePurchaseResponse(result(code)));
        }

        /**
         * The product type is ignored: every owned purchase comes back, where the real query
         * answers only purchases of that type.
         */
        @Override
        public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
            List<Purchase> purchases = new ArrayList<>(owned.values());
            answer(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public int getConnectionState() {
            // After endConnection this reports DISCONNECTED, where the real client reports CLOSED;
            // CONNECTING is never reported.
            return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }

        // What the app never asks of the store.
        @Override public BillingResult isFeatureSupported(String feature) { throw unsupported(); }
        /**
         * These throw, where the real client answers with a BillingResult or calls the listener.
         */
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { throw unsupported(); }
        @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { throw unsupported(); }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { throw unsupported(); }
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { throw unsupported(); }
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { throw unsupported(); }
        @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { throw unsupported(); }
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { throw unsupported(); }
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { throw unsupported(); }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { throw unsupported(); }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { throw unsupported(); }
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { throw unsupported(); }
    }

    private static JSONObject product(String id) throws Exception {
        return new JSONObject().put("productId", id).put("type", "inapp").put("title", id).put("description", id);
    }

    /** The store's signature stands in as a digest of the purchase data: no store key exists here. */
    private static Purchase sign(JSONObject json) {
        String data = json.toString();
        return unchecked(() -> new Purchase(data, Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")), Base64.NO_WRAP)));
    }

    private static <T> T unchecked(Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not offered by the Play Store stand-in");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
