/*
 * Lists the states a PaymentIntent can be in; the test decodes "REQUIRES_CAPTURE" into one.
 */
package com.stripe.stripeterminal.external.models

/**
 * Where a PaymentIntent stands, written in JSON as the constant's name.
 */
enum class PaymentIntentStatus {
    REQUIRES_PAYMENT_METHOD,
    REQUIRES_CONFIRMATION,
    REQUIRES_ACTION,
    PROCESSING,
    REQUIRES_CAPTURE,
    CANCELED,
    SUCCEEDED
}
