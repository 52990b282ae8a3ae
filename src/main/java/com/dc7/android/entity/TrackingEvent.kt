/*
 * Maps analytics events to their key strings. Most keys use the af_ prefix, six app-specific ones
 * use dc7_, and first_purchase and completed_purchase have no prefix.
 */
package com.dc7.android.entity

enum class TrackingEvent(val key: String) {

    TutorialCompletion("af_tutorial_completion"),
    Login("af_login"),
    CompleteRegistration("af_complete_registration"),
    AddToCart("af_add_to_cart"),
    AddPaymentInfo("af_add_payment_info"),
    SpentCredits("af_spent_credits"),
    InitiatedCheckout("af_initiated_checkout"),
    Purchase("af_purchase"),
    FirstPurchase("first_purchase"),
    CompletedPurchase("completed_purchase"),
    ContentView("af_content_view"),
    Search("af_search"),
    ListView("af_list_view"),
    PlayStart("dc7_play_start"),
    PlayContinue("dc7_play_continue"),
    PlaySuccess("dc7_play_success"),
    PlayFailure("dc7_play_failure"),
    DeliveryRequest("dc7_delivery_request"),
    DeliveryRequestSuccess("dc7_delivery_request_success"),
    Share("af_share"),
    ReEngage("af_re_engage"),
    OpenedFromPushNotification("af_opened_from_push_notification"),
    Update("af_update");

    companion object {
        /**
         * Scans values() in order and returns the first constant whose key matches exactly. An
         * unknown key, such as "af_unknown", makes first throw NoSuchElementException.
         */
        fun convert(key: String) = values().first { it.key == key }
    }
}
