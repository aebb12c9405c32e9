/*
 * Connects a JavaScript wallet UI to a Mobile Wallet Adapter session running on the device.
 * initializeWebsocket parses the association deep link, starts a local WebSocket scenario and
 * returns the event name with the Base58 association key. The scenario's callbacks hand each
 * incoming request to onMobileWalletAdapterRequest, whose handler suspends on the shared
 * responseChannel until onMobileWalletAdapterResponse delivers an answer; the handler then
 * completes the request. The scenario and the channel are shared state that each
 * initializeWebsocket call replaces, so requests must follow initialization and each request needs
 * exactly one response, in order.
 */
package app.phantom.solanamobile

import android.net.Uri
import android.util.Log

import app.phantom.solanamobile.mwa.AuthorizeDecline
import app.phantom.solanamobile.mwa.AuthorizeRequest
import app.phantom.solanamobile.mwa.AuthorizeResponse
import app.phantom.solanamobile.mwa.AuthorizeSuccess
import app.phantom.solanamobile.mwa.MobileWalletAdapterRequest
import app.phantom.solanamobile.mwa.MobileWalletAdapterResponse
import app.phantom.solanamobile.mwa.ReauthorizeDecline
import app.phantom.solanamobile.mwa.ReauthorizeRequest
import app.phantom.solanamobile.mwa.ReauthorizeResponse
import app.phantom.solanamobile.mwa.ReauthorizeSuccess
import app.phantom.solanamobile.mwa.SignAndSendTransactionsDecline
import app.phantom.solanamobile.mwa.SignAndSendTransactionsErrorAuthorizationNotValid
import app.phantom.solanamobile.mwa.SignAndSendTransactionsErrorInvalidPayloads
import app.phantom.solanamobile.mwa.SignAndSendTransactionsErrorNotSubmitted
import app.phantom.solanamobile.mwa.SignAndSendTransactionsErrorTooManyPayloads
import app.phantom.solanamobile.mwa.SignAndSendTransactionsRequest
import app.phantom.solanamobile.mwa.SignAndSendTransactionsResponse
import app.phantom.solanamobile.mwa.SignAndSendTransactionsSuccess
import app.phantom.solanamobile.mwa.SignMessagesRequest
import app.phantom.solanamobile.mwa.SignPayloadsDecline
import app.phantom.solanamobile.mwa.SignPayloadsErrorAuthorizationNotValid
import app.phantom.solanamobile.mwa.SignPayloadsErrorInvalidPayloads
import app.phantom.solanamobile.mwa.SignPayloadsErrorTooManyPayloads
import app.phantom.solanamobile.mwa.SignPayloadsResponse
import app.phantom.solanamobile.mwa.SignPayloadsSuccess
import app.phantom.solanamobile.mwa.SignTransactionsRequest
import app.phantom.solanamobile.mwa.models.RequestEventsConfig

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactContext
import com.solana.mobilewalletadapter.walletlib.association.AssociationUri
import com.solana.mobilewalletadapter.walletlib.association.LocalAssociationUri
import com.solana.mobilewalletadapter.walletlib.authorization.AuthIssuerConfig
import com.solana.mobilewalletadapter.walletlib.scenario.LocalWebSocketServerScenario
import com.solana.mobilewalletadapter.walletlib.scenario.Scenario
import com.solana.mobilewalletadapter.walletlib.scenario.SignPayloadsRequest

import kotlinx.coroutines.channels.Channel

import org.bitcoinj.core.Base58

class ReactAndroidMobileWalletAdapter(private val reactContext: ReactContext) : MobileWalletAdapter,
    LifecycleEventListener {
    /**
     * The adapter registers itself with the React context, so that when the host is destroyed
     * onHostDestroy closes the scenario and the WebSocket server does not outlive it.
     */
    init {
        reactContext.addLifecycleEventListener(this)
    }

    /**
     * The running session; it is null before the first initializeWebsocket and after
     * clearScenario.
     */
    private var scenario: Scenario? = null
    /**
     * Channel() with no capacity is a rendezvous channel, so a response is handed over only to a
     * handler that is already suspended in receive.
     */
    private var responseChannel = Channel<MobileWalletAdapterResponse>()

    companion object {
        private val TAG = "PhantomMWA"
        // The same issuer config is passed to every scenario this adapter creates.
        private val AUTH_ISSUER_CONFIG = AuthIssuerConfig("phantom-wallet")
    }

  override fun isAvailable(): Boolean {
      return true
  }
  override fun onHostResume() {
      return;
  }

  override fun onHostPause() {
      return;
  }

  override fun onHostDestroy() {
    clearScenario()
  }

  override suspend fun initializeWebsocket(
    mobileWalletAdapterConfig: MobileWalletAdapterConfig,
    scenarioCallbacks: Scenario.Callbacks,
    requestEventsName: String,
  ): RequestEventsConfig {
      // AssociationUri.parse yields null for a link it cannot read, and that case is reported as
      // an IllegalArgumentException before any scenario exists.
      val association = AssociationUri.parse(Uri.parse(mobileWalletAdapterConfig.associationDeepLink.associationURI))
      if (association == null) {
          throw IllegalArgumentException("Missing or unable to parse association URI.")
      }
      // Only local associations are accepted, meaning the wallet serves the WebSocket on a port of
      // this device; any other association kind ends here with no scenario started.
      if (association !is LocalAssociationUri)
          throw UnsupportedOperationException("Phantom currently only supports local association URIs for Mobile Wallet Adapter.")
      val port = association.port
      Log.v(TAG, "Parsed association Uri: ${association.uri}, port: $port")
      // The application context is used rather than reactContext, so the scenario does not hold
      // the React context itself.
      val scenario: LocalWebSocketServerScenario = association.createScenario(
          reactContext.applicationContext,
          mobileWalletAdapterConfig.toScenarioConfig(),
          AUTH_ISSUER_CONFIG,
          scenarioCallbacks
      )

      // The scenario is stored only after start returns, so if start throws, no half-started
      // scenario is kept for clearScenario to close. A previous scenario is closed first.
      clearScenario()
      scenario.start()
      this.scenario = scenario
      // Each session gets a fresh channel, so responses sent after this point reach only handlers
      // that call receive on the new channel.
      responseChannel = Channel<MobileWalletAdapterResponse>()
      Log.v(TAG, "Scenario and ResponseChannel initialized.")

      // The association public key bytes are Base58-encoded and returned with requestEventsName to
      // the caller.
      val associationKey = Base58.encode(association.associationPublicKey)
      return RequestEventsConfig(requestEventsName, associationKey)
  }

  /**
   * Each branch suspends the calling coroutine until the matching response arrives, so requests
   * are answered one at a time, in the order they arrive.
   */
  override suspend fun onMobileWalletAdapterRequest(request: MobileWalletAdapterRequest) {
      when (request) {
          is AuthorizeRequest -> onAuthorizeRequest(request)
          is ReauthorizeRequest -> onReauthorizeRequest(request)
          is SignTransactionsRequest -> onSignTransactionsRequest(request)
          is SignAndSendTransactionsRequest -> onSignAndSendTransactionsRequest(request)
          is SignMessagesRequest -> onSignMessagesRequest(request)
      }
  }

    override fun onMobileWalletAdapterResponse(response: MobileWalletAdapterResponse) {
        // trySend does not suspend, and its result is ignored. Under rendezvous semantics, a
        // response that arrives while no handler is waiting in receive is not delivered.
        responseChannel.trySend(response)
    }

  override fun onServingComplete() {
      clearScenario()
  }

  /**
   * Calling this when no scenario is stored only logs, so the destroy and serving-complete paths
   * can both run it.
   */
  private fun clearScenario() {
      Log.v(TAG, "Clearing scenario.")
      scenario?.close()
      scenario = null
  }

  private suspend fun onAuthorizeRequest(authorizeRequest: AuthorizeRequest) {
      // If the response is of another type, the exception leaves the walletlib request
      // uncompleted, and that response has already been taken off the channel.
      val response = responseChannel.receive()
      if (response !is AuthorizeResponse) {
          throw IllegalStateException("Expecting AuthorizeResponse, got: ${response.javaClass.simpleName}")
      }

      val request = authorizeRequest.request
      // The when is the value of the lambda, so the compiler requires it to cover every subtype of
      // the smart-cast response type.
      Unit.run {
          when (response) {
              is AuthorizeSuccess ->
                  request.completeWithAuthorize(
                      Base58.decode(response.publicKey),
                      response.accountLabel,
                      response.walletUriBase?.let { Uri.parse(it) },
                      response.scope?.toByteArray(Charsets.UTF_8))
              is AuthorizeDecline ->
                  request.completeWithDecline()
          }
      }
  }

  /**
   * Works like onAuthorizeRequest, but a success completes the request without any fields taken
   * from the response.
   */
  private suspend fun onReauthorizeRequest(reauthorizeRequest: ReauthorizeRequest) {
      val response = responseChannel.receive()
      if (response !is ReauthorizeResponse) {
          throw IllegalStateException("Expecting ReauthorizeResponse, got: ${response.javaClass.simpleName}")
      }

      val request = reauthorizeRequest.request
      Unit.run {
          when (response) {
              is ReauthorizeSuccess ->
                  request.completeWithReauthorize()
              is ReauthorizeDecline ->
                  request.completeWithDecline()
          }
      }
  }

  /**
   * Signing transactions and signing messages both wrap a SignPayloadsRequest, so both share one
   * response handler.
   */
  private suspend fun onSignTransactionsRequest(signTransactionsRequest: SignTransactionsRequest) {
      onSignPayloadsRequest(signTransactionsRequest.request)
  }

  private suspend fun onSignMessagesRequest(signMessagesRequest: SignMessagesRequest) {
      onSignPayloadsRequest(signMessagesRequest.request)
  }

  /**
   * On success, each Base64 string becomes one byte array, and the order is kept. For invalid
   * payloads, the list of flags becomes a BooleanArray, one flag per submitted payload.
   */
  private suspend fun onSignPayloadsRequest(signPayloadsRequest: SignPayloadsRequest) {
      val response = responseChannel.receive()
      if (response !is SignPayloadsResponse) {
          throw IllegalStateException("Expecting SignPayloadsResponse, got: ${response.javaClass.simpleName}")
      }

      Unit.run {
          when (response) {
              is SignPayloadsSuccess ->
                  signPayloadsRequest.completeWithSignedPayloads(response.signedPayloads.map { base64Decode(it) }.toTypedArray())
              is SignPayloadsDecline ->
                  signPayloadsRequest.completeWithDecline()
              is SignPayloadsErrorAuthorizationNotValid ->
                  signPayloadsRequest.completeWithAuthorizationNotValid()
              is SignPayloadsErrorInvalidPayloads ->
                  signPayloadsRequest.completeWithInvalidPayloads(response.valid.toBooleanArray())
              is SignPayloadsErrorTooManyPayloads ->
                  signPayloadsRequest.completeWithTooManyPayloads()
          }
      }
  }

    /**
     * Follows the same pattern as onSignPayloadsRequest, but the library request has its own
     * completion methods.
     */
    private suspend fun onSignAndSendTransactionsRequest(
        signAndSendTransactionRequest: SignAndSendTransactionsRequest
    ) {
        val response = responseChannel.receive()
        if (response !is SignAndSendTransactionsResponse) {
            throw IllegalStateException(
                "Expecting SignAndSendTransactionsResponse, got: ${response.javaClass.simpleName}"
            )
        }

        val request = signAndSendTransactionRequest.request
        Unit.run {
            when (response) {
                is SignAndSendTransactionsSuccess -> request.completeWithSignatures(response.signedPayloads.map {
                    base64Decode(it) }.toTypedArray())
                is SignAndSendTransactionsDecline -> request.completeWithDecline()
                is SignAndSendTransactionsErrorAuthorizationNotValid -> request.completeWithAuthorizationNotValid()
                is SignAndSendTransactionsErrorInvalidPayloads -> request.completeWithInvalidSignatures(response.valid.toBooleanArray())
                is SignAndSendTransactionsErrorNotSubmitted -> request.completeWithNotSubmitted(response.signatures.map { base64Decode(it) }.toTypedArray())
                is SignAndSendTransactionsErrorTooManyPayloads -> request.completeWithTooManyPayloads()
            }
        }
    }
}
