/*
 * Each request kind gets its own sealed answer family: a success, a decline and, for signing,
 * error cases with their own data. In the tests each value ends in one walletlib completion call,
 * with base64 strings decoded to bytes.
 */
package app.phantom.solanamobile.mwa

/** The wallet's answer; payloads and signatures are base64 strings. */
sealed class MobileWalletAdapterResponse

sealed class AuthorizeResponse : MobileWalletAdapterResponse()
/**
 * In the tests publicKey is Base58 text that reaches walletlib as raw key bytes; the three
 * nullable fields may be null, as walletUriBase is in the session example.
 */
data class AuthorizeSuccess(
    val publicKey: String,
    val accountLabel: String?,
    val walletUriBase: String?,
    val scope: String?,
) : AuthorizeResponse()
object AuthorizeDecline : AuthorizeResponse()

sealed class ReauthorizeResponse : MobileWalletAdapterResponse()
object ReauthorizeSuccess : ReauthorizeResponse()
object ReauthorizeDecline : ReauthorizeResponse()

sealed class SignPayloadsResponse : MobileWalletAdapterResponse()
data class SignPayloadsSuccess(val signedPayloads: List<String>) : SignPayloadsResponse()
object SignPayloadsDecline : SignPayloadsResponse()
object SignPayloadsErrorAuthorizationNotValid : SignPayloadsResponse()
/**
 * One flag per submitted payload, handed to walletlib as a BooleanArray in the tests.
 */
data class SignPayloadsErrorInvalidPayloads(val valid: List<Boolean>) : SignPayloadsResponse()
object SignPayloadsErrorTooManyPayloads : SignPayloadsResponse()

sealed class SignAndSendTransactionsResponse : MobileWalletAdapterResponse()
data class SignAndSendTransactionsSuccess(val signedPayloads: List<String>) : SignAndSendTransactionsResponse()
object SignAndSendTransactionsDecline : SignAndSendTransactionsResponse()
object SignAndSendTransactionsErrorAuthorizationNotValid : SignAndSendTransactionsResponse()
data class SignAndSendTransactionsErrorInvalidPayloads(val valid: List<Boolean>) : SignAndSendTransactionsResponse()
/**
 * Base64 signatures, which the tests expect as bytes through completeWithNotSubmitted.
 */
data class SignAndSendTransactionsErrorNotSubmitted(val signatures: List<String>) : SignAndSendTransactionsResponse()
object SignAndSendTransactionsErrorTooManyPayloads : SignAndSendTransactionsResponse()
