// Stand-in for Solana Mobile's walletlib: a scenario that opens no socket and only tells its
// callbacks when it starts and closes.
package com.solana.mobilewalletadapter.walletlib.scenario

class MobileWalletAdapterConfig(
    val supportsSignAndSendTransactions: Boolean,
    val maxTransactionsPerSigningRequest: Int,
    val maxMessagesPerSigningRequest: Int
)

interface Scenario {
    fun start()
    fun close()

    interface Callbacks {
        fun onScenarioReady()
        fun onScenarioTeardownComplete()
    }
}

class LocalWebSocketServerScenario(private val callbacks: Scenario.Callbacks) : Scenario {
    override fun start() = callbacks.onScenarioReady()
    override fun close() = callbacks.onScenarioTeardownComplete()
}
