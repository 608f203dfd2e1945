/*
 * Runs one Moshi adapter both ways: it decodes the file's text, then encodes the result again.
 */
package example

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.stripe.stripeterminal.external.models.PaymentIntent
import java.io.File

/**
 * Reads the PaymentIntent JSON file named by the one argument, prints the decoded PaymentIntent,
 * then writes it back as indented JSON.
 */
fun main(args: Array<String>) {
    val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(PaymentIntent::class.java)
    // args[0] throws without an argument; a JSON null decodes to null, and both lines then print
    // "null".
    val paymentIntent = adapter.fromJson(File(args[0]).readText())
    println(paymentIntent)
    println(adapter.indent("  ").toJson(paymentIntent))
}
