package com.stripe.stripeterminal.external.models

/**
 * The payment method of a PaymentIntent, under its JSON key "paymentMethod".
 */
data class PaymentMethodUnion(
    val id: String?,
    val type: PaymentMethodType?
)
