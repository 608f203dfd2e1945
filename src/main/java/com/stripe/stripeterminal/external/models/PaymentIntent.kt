package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonClass
import com.stripe.stripeterminal.external.api.ApiError

/**
 * A payment intent. [PaymentIntentJsonAdapter] reads and writes it; `generateAdapter = true` is how
 * Moshi finds that adapter by name.
 *
 * The constructor's parameter order and JVM types are the ones the adapter's defaults-constructor
 * lookup lists, so they change only together with it.
 */
@JsonClass(generateAdapter = true)
data class PaymentIntent(
    val id: String?,
    val amount: Long = 0L,
    val amountCapturable: Long = 0L,
    val amountReceived: Long = 0L,
    val application: String? = null,
    val applicationFeeAmount: Long = 0L,
    val canceledAt: Long = 0L,
    val cancellationReason: String? = null,
    val captureMethod: String? = null,
    val charges: ChargesList? = null,
    val clientSecret: String? = null,
    val confirmationMethod: String? = null,
    val created: Long = 0L,
    val currency: String? = null,
    val customer: String? = null,
    val description: String? = null,
    val invoice: String? = null,
    val lastPaymentError: ApiError? = null,
    val livemode: Boolean = false,
    val metadata: Map<String, String>? = null,
    val onBehalfOf: String? = null,
    /** The payment method, under the JSON key "paymentMethod". */
    val paymentMethodUnion: PaymentMethodUnion? = null,
    val receiptEmail: String? = null,
    val review: String? = null,
    val setupFutureUsage: String? = null,
    val statementDescriptor: String? = null,
    val status: PaymentIntentStatus? = null,
    val transferGroup: String? = null,
    val amountDetails: AmountDetails? = null,
    val amountTip: Long? = null,
    val statementDescriptorSuffix: String? = null,
    val paymentMethodOptions: PaymentMethodOptions? = null,
    /** Has no JSON key: always the id of [paymentMethodUnion]. */
    @Transient val paymentMethodId: String? = paymentMethodUnion?.id,
    val paymentMethodTypes: List<PaymentMethodType> = emptyList(),
    val nextAction: NextAction? = null
)
