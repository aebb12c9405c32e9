/*
 * Runs one scripted session and prints each step. It opens a local association, answers an
 * authorize request, then a message-signing and a transaction-signing request, and finally
 * destroys the host. It asserts nothing; the printed completion arrays show which walletlib call
 * each answer produced.
 */
package app.phantom.solanamobile

import app.phantom.solanamobile.mwa.*
import com.facebook.react.bridge.ReactApplicationContext
import com.solana.mobilewalletadapter.walletlib.scenario.Scenario
import com.solana.mobilewalletadapter.walletlib.scenario.SignPayloadsRequest
import com.solana.mobilewalletadapter.walletlib.scenario.WalletRequest
import java.util.Base64
import kotlinx.coroutines.*
import org.bitcoinj.core.Base58
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.solana.mobilewalletadapter.walletlib.scenario.AuthorizeRequest as WalletAuthorize

@RunWith(RobolectricTestRunner::class)
class WalletSessionExample {
    @Test
    fun run() = runBlocking {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val adapter = ReactAndroidMobileWalletAdapter(context)
        // 32 bytes of value 7 in URL-safe base64; unlike the test, this encoder keeps its padding,
        // and the URI puts the association parameter before the port.
        val dappKey = Base64.getUrlEncoder().encodeToString(ByteArray(32) { 7 })
        val config = MobileWalletAdapterConfig(
            AssociationDeepLink("solana-wallet:/v1/associate/local?association=$dappKey&port=49152"), true, 10, 10)
        val callbacks = object : Scenario.Callbacks {
            override fun onScenarioReady() = println("scenario ready")
            override fun onScenarioTeardownComplete() = println("scenario closed")
        }
        println("session: " + adapter.initializeWebsocket(config, callbacks, "mwaRequests"))

        // Same launch, yield, respond and join order as the test's answer helper;
        // contentDeepToString prints nested byte arrays as numbers, not as array identities.
        suspend fun serve(walletRequest: WalletRequest, request: MobileWalletAdapterRequest, answer: MobileWalletAdapterResponse) {
            val handler = launch { adapter.onMobileWalletAdapterRequest(request) }
            yield()
            adapter.onMobileWalletAdapterResponse(answer)
            handler.join()
            println(request.javaClass.simpleName + ": " + walletRequest.completion.contentDeepToString())
        }
        // Wraps one text as a one-item list in standard base64, the alphabet base64Decode reads.
        val signed = { text: String -> listOf(Base64.getEncoder().encodeToString(text.toByteArray())) }
        // The null walletUriBase takes the nullable path that the test's authorize case does not.
        WalletAuthorize().let { serve(it, AuthorizeRequest(it), AuthorizeSuccess(Base58.encode(ByteArray(32) { 1 }), "Main", null, "read")) }
        SignPayloadsRequest().let { serve(it, SignMessagesRequest(it), SignPayloadsSuccess(signed("signed message"))) }
        SignPayloadsRequest().let { serve(it, SignTransactionsRequest(it), SignPayloadsSuccess(signed("signed tx"))) }
        context.onHostDestroy()
    }
}
