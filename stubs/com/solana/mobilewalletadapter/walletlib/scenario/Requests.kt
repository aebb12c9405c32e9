// Stand-in for Solana Mobile's walletlib: each request keeps how it was completed (the call's
// name, then its arguments) instead of answering the dapp.
package com.solana.mobilewalletadapter.walletlib.scenario

import android.net.Uri

abstract class WalletRequest {
    var completion: Array<Any?>? = null
        private set

    protected fun complete(call: String, vararg arguments: Any?) {
        completion = arrayOf(call, *arguments)
    }

    fun completeWithDecline() = complete("completeWithDecline")
}

/**
 * Takes no arguments and exposes no request fields here, while walletlib's requests carry the
 * dapp's data, such as AuthorizeRequest's identity and SignPayloadsRequest's payloads.
 */
class AuthorizeRequest : WalletRequest() {
    fun completeWithAuthorize(publicKey: ByteArray, accountLabel: String?, walletUriBase: Uri?, scope: ByteArray?) =
        complete("completeWithAuthorize", publicKey, accountLabel, walletUriBase, scope)
}

class ReauthorizeRequest : WalletRequest() {
    fun completeWithReauthorize() = complete("completeWithReauthorize")
}

abstract class SigningRequest : WalletRequest() {
    fun completeWithAuthorizationNotValid() = complete("completeWithAuthorizationNotValid")
    fun completeWithTooManyPayloads() = complete("completeWithTooManyPayloads")
}

class SignPayloadsRequest : SigningRequest() {
    fun completeWithSignedPayloads(signedPayloads: Array<ByteArray>) = complete("completeWithSignedPayloads", signedPayloads)
    fun completeWithInvalidPayloads(valid: BooleanArray) = complete("completeWithInvalidPayloads", valid)
}

class SignAndSendTransactionsRequest : SigningRequest() {
    fun completeWithSignatures(signatures: Array<ByteArray>) = complete("completeWithSignatures", signatures)
    fun completeWithInvalidSignatures(valid: BooleanArray) = complete("completeWithInvalidSignatures", valid)
    fun completeWithNotSubmitted(signatures: Array<ByteArray>) = complete("completeWithNotSubmitted", signatures)
}
