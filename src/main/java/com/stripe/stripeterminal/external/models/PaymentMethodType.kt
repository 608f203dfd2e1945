/*
 * Kinds of payment method; a JSON string decodes only if it matches a constant's name.
 */
package com.stripe.stripeterminal.external.models

/**
 * A kind of payment method, written in JSON as the constant's name.
 */
enum class PaymentMethodType {
    CARD_PRESENT,
    INTERAC_PRESENT,
    CARD
}
