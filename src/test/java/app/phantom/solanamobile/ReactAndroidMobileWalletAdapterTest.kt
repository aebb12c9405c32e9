/*
 * Tests ReactAndroidMobileWalletAdapter under Robolectric with the walletlib stubs, covering
 * sessions opened from association URIs and, for each response type, the completion it leaves on
 * the wrapped walletlib request. The stub requests record that completion as the call name
 * followed by its arguments. The stub scenario only fires the callbacks that count starts and
 * closes, so the assertions compare those records and counters.
 */
package app.phantom.solanamobile

import android.net.Uri
import app.phantom.solanamobile.mwa.*
import app.phantom.solanamobile.mwa.models.RequestEventsConfig
import com.facebook.react.bridge.ReactApplicationContext
import com.solana.mobilewalletadapter.walletlib.scenario.Scenario
import com.solana.mobilewalletadapter.walletlib.scenario.SignPayloadsRequest
import com.solana.mobilewalletadapter.walletlib.scenario.WalletRequest
import java.util.Base64
import kotlinx.coroutines.*
import org.bitcoinj.core.Base58
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.solana.mobilewalletadapter.walletlib.scenario.AuthorizeRequest as WalletAuthorize
import com.solana.mobilewalletadapter.walletlib.scenario.ReauthorizeRequest as WalletReauthorize
import com.solana.mobilewalletadapter.walletlib.scenario.SignAndSendTransactionsRequest as WalletSignAndSend

@RunWith(RobolectricTestRunner::class)
class ReactAndroidMobileWalletAdapterTest {
    private val key = ByteArray(32) { it.toByte() }
    /**
     * The key goes in as URL-safe base64 without padding, which the stub's parse decodes; the
     * numeric port is required, since the stub returns null for a local URI without one.
     */
    private val local = "solana-wallet:/v1/associate/local?port=49152&association=" +
        Base64.getUrlEncoder().withoutPadding().encodeToString(key)
    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    private val adapter = ReactAndroidMobileWalletAdapter(context)
    private var started = 0
    private var closed = 0
    private val callbacks = object : Scenario.Callbacks {
        override fun onScenarioReady() { started++ }
        override fun onScenarioTeardownComplete() { closed++ }
    }

    private fun open(uri: String) = runBlocking {
        adapter.initializeWebsocket(MobileWalletAdapterConfig(AssociationDeepLink(uri), true, 10, 10), callbacks, "events")
    }

    /**
     * launch only queues the handler on runBlocking's single thread, so yield lets it run up to
     * its first suspension before the response is sent, and join then waits for it to finish.
     */
    private fun answer(request: MobileWalletAdapterRequest, response: MobileWalletAdapterResponse) = runBlocking {
        val handler = launch { adapter.onMobileWalletAdapterRequest(request) }
        yield()
        adapter.onMobileWalletAdapterResponse(response)
        handler.join()
    }

    /**
     * For each pair, builds a fresh walletlib request, answers it and compares the recorded call
     * and arguments; nested byte and boolean arrays compare by content, and the response's
     * toString labels a failure.
     */
    private fun <R : WalletRequest> assertCompletions(
        create: () -> R, wrap: (R) -> MobileWalletAdapterRequest, vararg cases: Pair<MobileWalletAdapterResponse, Array<Any?>>
    ) = cases.forEach { (response, expected) ->
        val request = create()
        answer(wrap(request), response)
        assertArrayEquals("$response", expected, request.completion)
    }

    /**
     * Standard base64, the alphabet base64Decode reads, so these round-trip to the bytes from
     * bytes().
     */
    private fun base64(vararg texts: String) = texts.map { Base64.getEncoder().encodeToString(it.toByteArray()) }
    private fun bytes(vararg texts: String) = texts.map { it.toByteArray() }.toTypedArray()

    @Test
    fun sessionOpensFromALocalUriAndEndsOnce() {
        assertTrue(adapter.isAvailable())
        // The URI's key must come back Base58-encoded, paired with the event name passed to open.
        assertEquals(RequestEventsConfig("events", Base58.encode(key)), open(local))
        assertEquals(1 to 0, started to closed)
        adapter.onServingComplete()
        // Once serving completes and the host is destroyed, the one scenario must have been closed
        // once.
        context.onHostDestroy()
        assertEquals(1 to 1, started to closed)
        // Two more opens bring started to 3; a single host destroy must still bring closed to 3,
        // so both of these scenarios end up torn down.
        open(local)
        open(local)
        context.onHostDestroy()
        assertEquals(3 to 3, started to closed)
    }

    @Test
    fun unparsableAndRemoteUrisStartNoScenario() {
        // An https link fails the stub's scheme check, so parse returns null and the adapter must
        // throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { open("https://dapp.example/") }
        // A remote URI does parse but must be refused with UnsupportedOperationException; in
        // neither case may a scenario start.
        assertThrows(UnsupportedOperationException::class.java) { open(local.replace("local", "remote")) }
        assertEquals(0, started)
    }

    @Test
    fun authorizeAndReauthorize() {
        // The Base58 key is expected back as the raw 32 bytes, the wallet URI string as a Uri and
        // the scope as its bytes.
        assertCompletions(::WalletAuthorize, ::AuthorizeRequest,
            AuthorizeSuccess(Base58.encode(key), "Main", "https://wallet.example/", "read") to
                arrayOf("completeWithAuthorize", key, "Main", Uri.parse("https://wallet.example/"), "read".toByteArray()),
            AuthorizeDecline to arrayOf("completeWithDecline"))
        assertCompletions(::WalletReauthorize, ::ReauthorizeRequest,
            ReauthorizeSuccess to arrayOf("completeWithReauthorize"),
            ReauthorizeDecline to arrayOf("completeWithDecline"))
    }

    @Test
    fun signTransactionsAndMessages() {
        assertCompletions(::SignPayloadsRequest, ::SignTransactionsRequest,
            SignPayloadsSuccess(base64("tx1", "tx2")) to arrayOf("completeWithSignedPayloads", bytes("tx1", "tx2")),
            SignPayloadsDecline to arrayOf("completeWithDecline"),
            SignPayloadsErrorAuthorizationNotValid to arrayOf("completeWithAuthorizationNotValid"),
            SignPayloadsErrorInvalidPayloads(listOf(true, false)) to
                arrayOf("completeWithInvalidPayloads", booleanArrayOf(true, false)),
            SignPayloadsErrorTooManyPayloads to arrayOf("completeWithTooManyPayloads"))
        assertCompletions(::SignPayloadsRequest, ::SignMessagesRequest,
            SignPayloadsSuccess(base64("hello")) to arrayOf("completeWithSignedPayloads", bytes("hello")))
    }

    @Test
    fun signAndSendTransactions() {
        // Sign-and-send answers map to differently named calls: success goes to
        // completeWithSignatures and invalid payloads to completeWithInvalidSignatures.
        assertCompletions(::WalletSignAndSend, ::SignAndSendTransactionsRequest,
            SignAndSendTransactionsSuccess(base64("sig1", "sig2")) to arrayOf("completeWithSignatures", bytes("sig1", "sig2")),
            SignAndSendTransactionsDecline to arrayOf("completeWithDecline"),
            SignAndSendTransactionsErrorAuthorizationNotValid to arrayOf("completeWithAuthorizationNotValid"),
            SignAndSendTransactionsErrorInvalidPayloads(listOf(false, true)) to
                arrayOf("completeWithInvalidSignatures", booleanArrayOf(false, true)),
            SignAndSendTransactionsErrorNotSubmitted(base64("sig2", "sig3")) to
                arrayOf("completeWithNotSubmitted", bytes("sig2", "sig3")),
            SignAndSendTransactionsErrorTooManyPayloads to arrayOf("completeWithTooManyPayloads"))
    }

    /**
     * Each request is paired with an answer from another family; whichever side throws,
     * runBlocking in answer rethrows the IllegalStateException to assertThrows.
     */
    @Test
    fun anAnswerOfTheWrongTypeThrows() = listOf(
        AuthorizeRequest(WalletAuthorize()) to ReauthorizeSuccess,
        ReauthorizeRequest(WalletReauthorize()) to AuthorizeDecline,
        SignMessagesRequest(SignPayloadsRequest()) to SignAndSendTransactionsDecline,
        SignAndSendTransactionsRequest(WalletSignAndSend()) to SignPayloadsDecline,
    ).forEach { (request, response) -> assertThrows(IllegalStateException::class.java) { answer(request, response) } }
}
