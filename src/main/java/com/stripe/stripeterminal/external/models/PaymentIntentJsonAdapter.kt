/*
 * Converts PaymentIntent objects to and from JSON objects keyed by property name, using Moshi.
 * Reading walks the object once and passes each recognized key to a delegate adapter for its type.
 * It also records which keys were seen by clearing bits in two Int masks. Once the object closes,
 * the masks choose between two paths: a direct constructor call when every tracked key was
 * present, or Kotlin's synthetic defaults constructor, invoked by reflection, so that absent
 * properties take their defaults. Writing emits every property in a fixed order through the same
 * delegates, and the reflected constructor is cached in a field shared by all calls on one adapter
 * instance.
 */
package com.stripe.stripeterminal.external.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.stripe.stripeterminal.external.api.ApiError
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [com.stripe.stripeterminal.external.models.PaymentIntent].
 */
class PaymentIntentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PaymentIntent>() {
    /**
     * Key names in the order whose index selectName returns. Each index maps to one branch in
     * fromJson and, except index 0 (id), to one bit in mask0 or mask1. Index 21 is
     * "paymentMethod", which fills paymentMethodUnion. Reordering or inserting a name shifts every
     * later index, and the when branches and bit constants must change with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "id",
            "amount",
            "amountCapturable",
            "amountReceived",
            "application",
            "applicationFeeAmount",
            "canceledAt",
            "cancellationReason",
            "captureMethod",
            "charges",
            "clientSecret",
            "confirmationMethod",
            "created",
            "currency",
            "customer",
            "description",
            "invoice",
            "lastPaymentError",
            "livemode",
            "metadata",
            "onBehalfOf",
            "paymentMethod",
            "receiptEmail",
            "review",
            "setupFutureUsage",
            "statementDescriptor",
            "status",
            "transferGroup",
            "amountDetails",
            "amountTip",
            "statementDescriptorSuffix",
            "paymentMethodOptions",
            "paymentMethodTypes",
            "nextAction")
    /**
     * Shared by every String-typed property, not only id; "id" is just the name handed to Moshi
     * with the lookup.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Primitive long adapter for the non-null Long properties; fromJson turns a null result into
     * an exception instead of storing it.
     */
    private val longAdapter: JsonAdapter<Long> =
            moshi.adapter(java.lang.Long.TYPE, emptySet(), "amount")
    /**
     * Delegate for the nested charges object; fromJson stores whatever it returns, null included.
     */
    private val nullableChargesListAdapter: JsonAdapter<ChargesList?> =
            moshi.adapter(ChargesList::class.java, emptySet(), "charges")
    private val nullableApiErrorAdapter: JsonAdapter<ApiError?> =
            moshi.adapter(ApiError::class.java, emptySet(), "lastPaymentError")
    /**
     * Primitive boolean adapter for livemode; like longAdapter, a null result is rejected in
     * fromJson.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(java.lang.Boolean.TYPE, emptySet(), "livemode")
    /**
     * Built from a parameterized Map<String, String> type, so Moshi resolves string handling for
     * both keys and values.
     */
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(),
            "metadata")
    /**
     * Looked up under the name paymentMethodUnion, while the JSON key it reads and writes is
     * "paymentMethod".
     */
    private val nullablePaymentMethodUnionAdapter: JsonAdapter<PaymentMethodUnion?> =
            moshi.adapter(PaymentMethodUnion::class.java, emptySet(), "paymentMethodUnion")
    private val nullablePaymentIntentStatusAdapter: JsonAdapter<PaymentIntentStatus?> =
            moshi.adapter(PaymentIntentStatus::class.java, emptySet(), "status")
    private val nullableAmountDetailsAdapter: JsonAdapter<AmountDetails?> =
            moshi.adapter(AmountDetails::class.java, emptySet(), "amountDetails")
    /**
     * Boxed Long type, unlike longAdapter, so amountTip can hold JSON null without an exception.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, emptySet(), "amountTip")
    private val nullablePaymentMethodOptionsAdapter: JsonAdapter<PaymentMethodOptions?> =
            moshi.adapter(PaymentMethodOptions::class.java, emptySet(), "paymentMethodOptions")
    /**
     * Non-null list type: fromJson rejects a null paymentMethodTypes, and the direct-constructor
     * branch relies on that when it casts the variable.
     */
    private val listOfPaymentMethodTypeAdapter: JsonAdapter<List<PaymentMethodType>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PaymentMethodType::class.java),
            emptySet(), "paymentMethodTypes")
    private val nullableNextActionAdapter: JsonAdapter<NextAction?> =
            moshi.adapter(NextAction::class.java, emptySet(), "nextAction")

    @Volatile
    private var constructorRef: Constructor<PaymentIntent>? = null

    /**
     * Reads one JSON object into a PaymentIntent. Keys may arrive in any order, and a repeated key
     * overwrites the earlier value and re-clears a bit already cleared. Unknown keys are skipped.
     * A null for amount, the other non-null Long fields, livemode or paymentMethodTypes throws
     * through Util.unexpectedNull.
     */
    override fun fromJson(reader: JsonReader): PaymentIntent {
        // Bit i of mask0 covers constructor parameter i (0 to 31), and bit i of mask1 covers
        // parameter 32 + i. Both start with every bit set, and a bit is cleared only when its key
        // is read. A bit still set when the defaults constructor runs tells it to use that
        // parameter's default.
        var mask0 = -1
        var mask1 = -1
        // These starting values are placeholders. For an absent key other than id, the matching
        // bit stays set and the defaults constructor is told to use the default, so a missing
        // canceledAt does not become 0L.
        var id: String? = null
        var amount: Long = 0L
        var amountCapturable: Long = 0L
        var amountReceived: Long = 0L
        var application: String? = null
        var applicationFeeAmount: Long = 0L
        var canceledAt: Long = 0L
        var cancellationReason: String? = null
        var captureMethod: String? = null
        var charges: ChargesList? = null
        var clientSecret: String? = null
        var confirmationMethod: String? = null
        var created: Long = 0L
        var currency: String? = null
        var customer: String? = null
        var description: String? = null
        var invoice: String? = null
        var lastPaymentError: ApiError? = null
        var livemode: Boolean = false
        var metadata: Map<String, String>? = null
        var onBehalfOf: String? = null
        var paymentMethodUnion: PaymentMethodUnion? = null
        var receiptEmail: String? = null
        var review: String? = null
        var setupFutureUsage: String? = null
        var statementDescriptor: String? = null
        var status: PaymentIntentStatus? = null
        var transferGroup: String? = null
        var amountDetails: AmountDetails? = null
        var amountTip: Long? = null
        var statementDescriptorSuffix: String? = null
        var paymentMethodOptions: PaymentMethodOptions? = null
        var paymentMethodTypes: List<PaymentMethodType>? = null
        var nextAction: NextAction? = null
        // beginObject throws if the next token is not the start of an object, so a JSON array or
        // null here fails before any key is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName compares the next key against options and returns its index, or -1 when
            // the key is not listed.
            when (reader.selectName(options)) {
                // id clears no mask bit, so its presence never changes which construction branch
                // runs; when absent it is passed as null.
                0 ->
                id = nullableStringAdapter.fromJson(reader)
                1 -> {
                    amount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "amount",
                            reader)
                    // 0x2 is bit 1, matching amount's position as parameter 1. For each index k up
                    // to 31 the bit is 1 shl k; for example, created at index 12 clears 0x1000.
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    amountCapturable = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amountCapturable",
                            "amountCapturable", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    amountReceived = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amountReceived",
                            "amountReceived", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    // Nullable fields store whatever the delegate returns, JSON null included, and
                    // still clear their bit. An explicit null therefore reaches the constructor as
                    // null, while an absent key gets the default.
                    application = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    applicationFeeAmount = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("applicationFeeAmount",
                            "applicationFeeAmount", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    canceledAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("canceledAt", "canceledAt",
                        reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    cancellationReason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    captureMethod = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    charges = nullableChargesListAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    clientSecret = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    confirmationMethod = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    created = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created", "created",
                            reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    customer = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    invoice = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }
                17 -> {
                    lastPaymentError = nullableApiErrorAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000.inv()
                }
                18 -> {
                    livemode = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("livemode",
                            "livemode", reader)
                    mask0 = mask0 and 0x40000.inv()
                }
                19 -> {
                    metadata = nullableMapOfStringStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80000.inv()
                }
                20 -> {
                    onBehalfOf = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100000.inv()
                }
                21 -> {
                    // The key "paymentMethod" lands here and fills paymentMethodUnion.
                    paymentMethodUnion = nullablePaymentMethodUnionAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200000.inv()
                }
                22 -> {
                    receiptEmail = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400000.inv()
                }
                23 -> {
                    review = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800000.inv()
                }
                24 -> {
                    setupFutureUsage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000000.inv()
                }
                25 -> {
                    statementDescriptor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000000.inv()
                }
                26 -> {
                    status = nullablePaymentIntentStatusAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000000.inv()
                }
                27 -> {
                    transferGroup = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000000.inv()
                }
                28 -> {
                    amountDetails = nullableAmountDetailsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000000.inv()
                }
                29 -> {
                    amountTip = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000000.inv()
                }
                30 -> {
                    statementDescriptorSuffix = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000000.inv()
                }
                31 -> {
                    paymentMethodOptions = nullablePaymentMethodOptionsAdapter.fromJson(reader)
                    // 0x80000000 exceeds Int.MAX_VALUE, so Kotlin types it as Long and toInt() is
                    // needed before inv(). The result is 0x7fffffff, which clears bit 31.
                    mask0 = mask0 and 0x80000000.toInt().inv()
                }
                // Option 32 is constructor parameter 33, because parameter 32 is a String that no
                // key fills; options and parameter positions diverge from here on.
                32 -> {
                    paymentMethodTypes = listOfPaymentMethodTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("paymentMethodTypes", "paymentMethodTypes",
                            reader)
                    // 0xfffffffd clears bit 1 of mask1 (parameter 33). Bit 0 of mask1, for the
                    // unfilled String, is never cleared.
                    mask1 = mask1 and 0xfffffffd.toInt()
                }
                33 -> {
                    nextAction = nullableNextActionAdapter.fromJson(reader)
                    // 0xfffffffb clears bit 2 of mask1, constructor parameter 34.
                    mask1 = mask1 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unconsumed, so the name and then its
                    // whole value are skipped to reach the next key.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace; the masks are complete only after every key has been read.
        reader.endObject()
        // mask0 == 1 means bits 1 to 31 were all cleared, with bit 0 (id) never touched.
        // 0xfffffff9 means bits 1 and 2 of mask1 were cleared while bit 0 stays set. For example,
        // JSON without amountTip leaves 0x20000000 set, mask0 becomes 0x20000001, and decoding
        // takes the reflective branch. The direct call omits the unfilled String, so it takes its
        // default here too, and the paymentMethodTypes cast sees a list because only a non-null
        // read clears its bit.
        if (mask0 == 1 && mask1 == 0xfffffff9.toInt()) {
            // All parameters with default values are present in the JSON.
            return PaymentIntent(
                id = id,
                amount = amount,
                amountCapturable = amountCapturable,
                amountReceived = amountReceived,
                application = application,
                applicationFeeAmount = applicationFeeAmount,
                canceledAt = canceledAt,
                cancellationReason = cancellationReason,
                captureMethod = captureMethod,
                charges = charges,
                clientSecret = clientSecret,
                confirmationMethod = confirmationMethod,
                created = created,
                currency = currency,
                customer = customer,
                description = description,
                invoice = invoice,
                lastPaymentError = lastPaymentError,
                livemode = livemode,
                metadata = metadata,
                onBehalfOf = onBehalfOf,
                paymentMethodUnion = paymentMethodUnion,
                receiptEmail = receiptEmail,
                review = review,
                setupFutureUsage = setupFutureUsage,
                statementDescriptor = statementDescriptor,
                status = status,
                transferGroup = transferGroup,
                amountDetails = amountDetails,
                amountTip = amountTip,
                statementDescriptorSuffix = statementDescriptorSuffix,
                paymentMethodOptions = paymentMethodOptions,
                paymentMethodTypes = paymentMethodTypes as List<PaymentMethodType>,
                nextAction = nextAction
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
            PaymentIntent::class.java.getDeclaredConstructor(
                String::class.java,
                java.lang.Long.TYPE,
                java.lang.Long.TYPE,
                java.lang.Long.TYPE,
                String::class.java,
                java.lang.Long.TYPE,
                java.lang.Long.TYPE,
                String::class.java,
                String::class.java,
                ChargesList::class.java,
                String::class.java,
                String::class.java,
                java.lang.Long.TYPE,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                ApiError::class.java,
                java.lang.Boolean.TYPE,
                Map::class.java,
                String::class.java,
                PaymentMethodUnion::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                PaymentIntentStatus::class.java,
                String::class.java,
                AmountDetails::class.java,
                Long::class.javaObjectType,
                String::class.java,
                PaymentMethodOptions::class.java,
                String::class.java,
                List::class.java,
                NextAction::class.java,
                java.lang.Integer.TYPE,
                java.lang.Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The lookup above lists 38 types: the 35 parameters, two Int masks and the
            // DefaultConstructorMarker. The values passed here are the 35 parameters, with null at
            // position 32 for the unfilled String, then mask0, mask1 and null for the marker.
            // Parameters whose bit is still set receive their defaults rather than the
            // placeholders. An exception thrown inside the constructor arrives wrapped in
            // InvocationTargetException.
            return localConstructor.newInstance(
                id,
                amount,
                amountCapturable,
                amountReceived,
                application,
                applicationFeeAmount,
                canceledAt,
                cancellationReason,
                captureMethod,
                charges,
                clientSecret,
                confirmationMethod,
                created,
                currency,
                customer,
                description,
                invoice,
                lastPaymentError,
                livemode,
                metadata,
                onBehalfOf,
                paymentMethodUnion,
                receiptEmail,
                review,
                setupFutureUsage,
                statementDescriptor,
                status,
                transferGroup,
                amountDetails,
                amountTip,
                statementDescriptorSuffix,
                paymentMethodOptions,
                null,
                paymentMethodTypes,
                nextAction,
                mask0,
                mask1,
                null
            )
        }
    }

    /**
     * Writes every property under a fixed key, in the same order as options, through the delegate
     * adapters. Null values are handed to the delegates as null, and whether they appear in the
     * output depends on the writer's serializeNulls setting. The String parameter that fromJson
     * never fills is not written.
     */
    override fun toJson(writer: JsonWriter, value_: PaymentIntent?) {
        // A null PaymentIntent is rejected here; to write JSON null, wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key below must stay spelled as in options, or output from this method will not
        // decode back through fromJson.
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("amount")
        longAdapter.toJson(writer, value_.amount)
        writer.name("amountCapturable")
        longAdapter.toJson(writer, value_.amountCapturable)
        writer.name("amountReceived")
        longAdapter.toJson(writer, value_.amountReceived)
        writer.name("application")
        nullableStringAdapter.toJson(writer, value_.application)
        writer.name("applicationFeeAmount")
        longAdapter.toJson(writer, value_.applicationFeeAmount)
        writer.name("canceledAt")
        longAdapter.toJson(writer, value_.canceledAt)
        writer.name("cancellationReason")
        nullableStringAdapter.toJson(writer, value_.cancellationReason)
        writer.name("captureMethod")
        nullableStringAdapter.toJson(writer, value_.captureMethod)
        writer.name("charges")
        nullableChargesListAdapter.toJson(writer, value_.charges)
        writer.name("clientSecret")
        nullableStringAdapter.toJson(writer, value_.clientSecret)
        writer.name("confirmationMethod")
        nullableStringAdapter.toJson(writer, value_.confirmationMethod)
        writer.name("created")
        longAdapter.toJson(writer, value_.created)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.name("customer")
        nullableStringAdapter.toJson(writer, value_.customer)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("invoice")
        nullableStringAdapter.toJson(writer, value_.invoice)
        writer.name("lastPaymentError")
        nullableApiErrorAdapter.toJson(writer, value_.lastPaymentError)
        writer.name("livemode")
        booleanAdapter.toJson(writer, value_.livemode)
        writer.name("metadata")
        nullableMapOfStringStringAdapter.toJson(writer, value_.metadata)
        writer.name("onBehalfOf")
        nullableStringAdapter.toJson(writer, value_.onBehalfOf)
        // The key is "paymentMethod", the same name option 21 matches, so this value decodes back
        // into paymentMethodUnion.
        writer.name("paymentMethod")
        nullablePaymentMethodUnionAdapter.toJson(writer, value_.paymentMethodUnion)
        writer.name("receiptEmail")
        nullableStringAdapter.toJson(writer, value_.receiptEmail)
        writer.name("review")
        nullableStringAdapter.toJson(writer, value_.review)
        writer.name("setupFutureUsage")
        nullableStringAdapter.toJson(writer, value_.setupFutureUsage)
        writer.name("statementDescriptor")
        nullableStringAdapter.toJson(writer, value_.statementDescriptor)
        writer.name("status")
        nullablePaymentIntentStatusAdapter.toJson(writer, value_.status)
        writer.name("transferGroup")
        nullableStringAdapter.toJson(writer, value_.transferGroup)
        writer.name("amountDetails")
        nullableAmountDetailsAdapter.toJson(writer, value_.amountDetails)
        writer.name("amountTip")
        nullableLongAdapter.toJson(writer, value_.amountTip)
        writer.name("statementDescriptorSuffix")
        nullableStringAdapter.toJson(writer, value_.statementDescriptorSuffix)
        writer.name("paymentMethodOptions")
        nullablePaymentMethodOptionsAdapter.toJson(writer, value_.paymentMethodOptions)
        // The list is non-null by type, which matches fromJson's rejection of a null
        // paymentMethodTypes.
        writer.name("paymentMethodTypes")
        listOfPaymentMethodTypeAdapter.toJson(writer, value_.paymentMethodTypes)
        writer.name("nextAction")
        nullableNextActionAdapter.toJson(writer, value_.nextAction)
        writer.endObject()
    }

    /**
     * The capacity of 35 equals the length of the result, GeneratedJsonAdapter(PaymentIntent).
     */
    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("PaymentIntent").append(')')
        }
}
