/*
 * Declares the native operations of a Mobile Wallet Adapter session. In the tests, a session opens
 * with initializeWebsocket, and each request passed to onMobileWalletAdapterRequest is answered
 * through onMobileWalletAdapterResponse. onServingComplete ends the serving.
 */
package app.phantom.solanamobile

import app.phantom.solanamobile.mwa.MobileWalletAdapterRequest
import app.phantom.solanamobile.mwa.MobileWalletAdapterResponse
import app.phantom.solanamobile.mwa.models.RequestEventsConfig

import com.solana.mobilewalletadapter.walletlib.scenario.Scenario

/** The native side of Mobile Wallet Adapter that the React Native app drives. */
interface MobileWalletAdapter {
    fun isAvailable(): Boolean
    suspend fun initializeWebsocket(
        mobileWalletAdapterConfig: MobileWalletAdapterConfig,
        scenarioCallbacks: Scenario.Callbacks,
        requestEventsName: String,
    ): RequestEventsConfig
    suspend fun onMobileWalletAdapterRequest(request: MobileWalletAdapterRequest)
    fun onMobileWalletAdapterResponse(response: MobileWalletAdapterResponse)
    fun onServingComplete()
}
