package app.phantom.solanamobile

import java.util.Base64

/** Decodes the app's standard base64 payloads and signatures. */
fun base64Decode(value: String): ByteArray = Base64.getDecoder().decode(value)
