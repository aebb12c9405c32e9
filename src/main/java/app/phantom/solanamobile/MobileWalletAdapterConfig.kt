/*
 * Pairs the dapp's association deep link with signing limits; toScenarioConfig passes only the
 * limits on to walletlib.
 */
package app.phantom.solanamobile

import com.solana.mobilewalletadapter.walletlib.scenario.MobileWalletAdapterConfig as ScenarioConfig

data class AssociationDeepLink(val associationURI: String)

data class MobileWalletAdapterConfig(
    val associationDeepLink: AssociationDeepLink,
    val supportsSignAndSendTransactions: Boolean,
    val maxTransactionsPerSigningRequest: Int,
    val maxMessagesPerSigningRequest: Int,
) {
    /**
     * Arguments are positional, so swapping the two Int limits would still compile.
     */
    fun toScenarioConfig() = ScenarioConfig(
        supportsSignAndSendTransactions,
        maxTransactionsPerSigningRequest,
        maxMessagesPerSigningRequest
    )
}
