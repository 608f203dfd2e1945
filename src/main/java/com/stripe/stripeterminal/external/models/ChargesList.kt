package com.stripe.stripeterminal.external.models

/**
 * The charges made for a PaymentIntent, under its JSON key "charges".
 */
data class ChargesList(
    val data: List<Charge> = emptyList()
)
