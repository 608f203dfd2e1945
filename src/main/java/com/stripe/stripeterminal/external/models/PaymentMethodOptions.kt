package com.stripe.stripeterminal.external.models

/**
 * Options asked for on a PaymentIntent's payment method, under its JSON key "paymentMethodOptions".
 */
data class PaymentMethodOptions(
    val requestExtendedAuthorization: Boolean = false,
    val requestIncrementalAuthorizationSupport: Boolean = false
)
