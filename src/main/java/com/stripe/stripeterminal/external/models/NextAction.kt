package com.stripe.stripeterminal.external.models

/**
 * What must happen next for a PaymentIntent to go on, under its JSON key "nextAction".
 */
data class NextAction(
    val type: String?
)
