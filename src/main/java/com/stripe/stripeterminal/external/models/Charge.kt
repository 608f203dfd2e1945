package com.stripe.stripeterminal.external.models

/**
 * One charge in a [ChargesList].
 */
data class Charge(
    val id: String?,
    val amount: Long = 0L
)
