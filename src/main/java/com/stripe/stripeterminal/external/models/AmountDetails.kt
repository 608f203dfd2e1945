package com.stripe.stripeterminal.external.models

/**
 * Parts of a PaymentIntent's amount, under its JSON key "amountDetails".
 */
data class AmountDetails(
    val tip: Long?
)
