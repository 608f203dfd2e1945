package com.stripe.stripeterminal.external.api

/**
 * The error the API reports, as read from a PaymentIntent's "lastPaymentError".
 */
data class ApiError(
    val code: String? = null,
    val declineCode: String? = null,
    val message: String? = null
)
