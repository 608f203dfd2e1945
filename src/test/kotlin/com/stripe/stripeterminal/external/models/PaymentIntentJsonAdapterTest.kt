/*
 * Checks the PaymentIntent adapter that Moshi looks up against fixed JSON and objects. everyKey
 * sets every JSON key, and full is the object it must decode to; the first test and the round-trip
 * test share both. Other tests decode partial JSON to check constructor defaults, skipped unknown
 * keys, how explicit nulls are treated, and that paymentMethodId is filled from the decoded
 * payment method though it has no JSON key.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.stripe.stripeterminal.external.api.ApiError
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PaymentIntentJsonAdapterTest {
    /**
     * KotlinJsonAdapterFactory is registered here as in the example, and the last test checks that
     * lookup still returns the generated adapter.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val adapter = moshi.adapter(PaymentIntent::class.java)

    /**
     * Uses the JSON key "paymentMethod", not the property name paymentMethodUnion, and leaves out
     * paymentMethodId, which has no key.
     */
    private val everyKey = """
        {"id": "pi_1", "amount": 1000, "amountCapturable": 900, "amountReceived": 800,
         "application": "app_1", "applicationFeeAmount": 30, "canceledAt": 1700000001,
         "cancellationReason": "duplicate", "captureMethod": "manual",
         "charges": {"data": [{"id": "ch_1", "amount": 1000}]}, "clientSecret": "secret",
         "confirmationMethod": "automatic", "created": 1700000000, "currency": "usd",
         "customer": "cus_1", "description": "coffee", "invoice": "in_1",
         "lastPaymentError": {"code": "card_declined", "declineCode": "insufficient_funds",
         "message": "declined"}, "livemode": true, "metadata": {"order": "42"},
         "onBehalfOf": "acct_1", "paymentMethod": {"id": "pm_1", "type": "CARD_PRESENT"},
         "receiptEmail": "a@example.com", "review": "rev_1", "setupFutureUsage": "off_session",
         "statementDescriptor": "SHOP", "status": "REQUIRES_CAPTURE", "transferGroup": "grp_1",
         "amountDetails": {"tip": 100}, "amountTip": 100, "statementDescriptorSuffix": "SFX",
         "paymentMethodOptions": {"requestExtendedAuthorization": true,
         "requestIncrementalAuthorizationSupport": true},
         "paymentMethodTypes": ["CARD_PRESENT", "INTERAC_PRESENT"], "nextAction": {"type": "redirect"}}
    """.trimIndent()

    /**
     * Must equal everyKey decoded, field for field; paymentMethodId is not passed, so the
     * constructor default fills it with "pm_1".
     */
    private val full = PaymentIntent(
        id = "pi_1", amount = 1000, amountCapturable = 900, amountReceived = 800,
        application = "app_1", applicationFeeAmount = 30, canceledAt = 1700000001,
        cancellationReason = "duplicate", captureMethod = "manual",
        charges = ChargesList(listOf(Charge("ch_1", 1000))), clientSecret = "secret",
        confirmationMethod = "automatic", created = 1700000000, currency = "usd",
        customer = "cus_1", description = "coffee", invoice = "in_1",
        lastPaymentError = ApiError("card_declined", "insufficient_funds", "declined"),
        livemode = true, metadata = mapOf("order" to "42"), onBehalfOf = "acct_1",
        paymentMethodUnion = PaymentMethodUnion("pm_1", PaymentMethodType.CARD_PRESENT),
        receiptEmail = "a@example.com", review = "rev_1", setupFutureUsage = "off_session",
        statementDescriptor = "SHOP", status = PaymentIntentStatus.REQUIRES_CAPTURE,
        transferGroup = "grp_1", amountDetails = AmountDetails(100), amountTip = 100,
        statementDescriptorSuffix = "SFX", paymentMethodOptions = PaymentMethodOptions(true, true),
        paymentMethodTypes = listOf(PaymentMethodType.CARD_PRESENT, PaymentMethodType.INTERAC_PRESENT),
        nextAction = NextAction("redirect")
    )

    @Test
    fun decodesEveryKey() {
        val decoded = adapter.fromJson(everyKey)!!
        // Data-class equality compares paymentMethodId too, so this holds only if decoding fills
        // it.
        assertEquals(full, decoded)
        assertEquals("pm_1", decoded.paymentMethodId)
    }

    @Test
    fun decodesSomeKeysWithDefaultsAndSkipsUnknownKeys() {
        // The "unknown" key, with its nested array and null, must be skipped without error; every
        // key left out keeps its constructor default.
        val decoded = adapter.fromJson(
            """{"id": "pi_2", "unknown": {"a": [1, null]}, "amount": 500,
               "paymentMethod": {"id": "pm_2", "type": "CARD"}, "nextAction": {"type": "wait"}}"""
        )
        assertEquals(
            PaymentIntent(
                id = "pi_2", amount = 500,
                paymentMethodUnion = PaymentMethodUnion("pm_2", PaymentMethodType.CARD),
                nextAction = NextAction("wait")
            ),
            decoded
        )
        // Comes from the decoded paymentMethod, even though no JSON key names it.
        assertEquals("pm_2", decoded!!.paymentMethodId)
        // A missing list key gives the default empty list, not null.
        assertEquals(emptyList<PaymentMethodType>(), decoded.paymentMethodTypes)
    }

    @Test
    fun explicitNullIsRefusedOnlyForNonNullValues() {
        // These three properties have non-null types with defaults, so a missing key is fine but
        // an explicit null must fail.
        for (key in listOf("amount", "livemode", "paymentMethodTypes")) {
            val error = assertThrows(JsonDataException::class.java) {
                adapter.fromJson("""{"id": "pi_3", "$key": null}""")
            }
            // The message ends with the JSON path of the rejected value, for example " $.amount".
            assertTrue(error.message!!.endsWith(" $.$key"), error.message)
        }
        // Nullable properties take explicit nulls; a null paymentMethod leaves paymentMethodId
        // null as well.
        val decoded = adapter.fromJson("""{"id": null, "currency": null, "amountTip": null, "paymentMethod": null}""")!!
        assertNull(decoded.id)
        assertNull(decoded.currency)
        assertNull(decoded.amountTip)
        assertNull(decoded.paymentMethodId)
    }

    @Test
    fun encodesThePaymentMethodUnderItsJsonKeyAndRoundTrips() {
        val json = adapter.toJson(full)
        // The property paymentMethodUnion must be written under the key "paymentMethod".
        assertTrue(json.contains(""""paymentMethod":{"id":"pm_1","type":"CARD_PRESENT"}"""), json)
        // paymentMethodId is transient and must not be written.
        assertTrue(!json.contains("paymentMethodUnion") && !json.contains("paymentMethodId"), json)
        assertEquals(full, adapter.fromJson(json))

        // The looked-up adapter writes a null PaymentIntent as "null", while the generated adapter
        // made directly throws NullPointerException for it.
        assertEquals("null", adapter.toJson(null))
        assertThrows(NullPointerException::class.java) { PaymentIntentJsonAdapter(moshi).toJson(null) }
    }

    @Test
    fun lookupGivesTheGeneratedAdapter() {
        // This text comes from the generated adapter's toString, so the check shows that lookup
        // returned PaymentIntentJsonAdapter.
        assertTrue(adapter.toString().contains("GeneratedJsonAdapter(PaymentIntent)"), adapter.toString())
    }
}
