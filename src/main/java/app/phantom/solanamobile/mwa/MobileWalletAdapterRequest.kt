/*
 * Tags each incoming walletlib request with its kind so a sealed when can branch on it.
 * SignTransactionsRequest and SignMessagesRequest wrap the same SignPayloadsRequest type and
 * differ only in which wrapper is used.
 */
package app.phantom.solanamobile.mwa

import com.solana.mobilewalletadapter.walletlib.scenario.SignPayloadsRequest
import com.solana.mobilewalletadapter.walletlib.scenario.AuthorizeRequest as ScenarioAuthorizeRequest
import com.solana.mobilewalletadapter.walletlib.scenario.ReauthorizeRequest as ScenarioReauthorizeRequest
import com.solana.mobilewalletadapter.walletlib.scenario.SignAndSendTransactionsRequest as ScenarioSignAndSendTransactionsRequest

/**
 * Sealed, so a when over it must cover all five wrappers to be exhaustive.
 */
sealed class MobileWalletAdapterRequest

class AuthorizeRequest(val request: ScenarioAuthorizeRequest) : MobileWalletAdapterRequest()

class ReauthorizeRequest(val request: ScenarioReauthorizeRequest) : MobileWalletAdapterRequest()

class SignTransactionsRequest(val request: SignPayloadsRequest) : MobileWalletAdapterRequest()

class SignMessagesRequest(val request: SignPayloadsRequest) : MobileWalletAdapterRequest()

class SignAndSendTransactionsRequest(val request: ScenarioSignAndSendTransactionsRequest) : MobileWalletAdapterRequest()
