// Stand-in for Solana Mobile's walletlib, which no registry here serves: it reads the Mobile
// Wallet Adapter association URI.
package com.solana.mobilewalletadapter.walletlib.association

import android.content.Context
import android.net.Uri
import com.solana.mobilewalletadapter.walletlib.authorization.AuthIssuerConfig
import com.solana.mobilewalletadapter.walletlib.scenario.LocalWebSocketServerScenario
import com.solana.mobilewalletadapter.walletlib.scenario.MobileWalletAdapterConfig
import com.solana.mobilewalletadapter.walletlib.scenario.Scenario
import java.util.Base64

abstract class AssociationUri(val uri: Uri, val associationPublicKey: ByteArray) {
    companion object {
        /** Returns null for anything but a local or remote association URI with a key that decodes. */
        fun parse(uri: Uri): AssociationUri? {
            if (uri.scheme != "solana-wallet") return null
            val key = try {
                Base64.getUrlDecoder().decode(uri.getQueryParameter("association") ?: return null)
            } catch (e: IllegalArgumentException) {
                return null
            }
            return when (uri.path) {
                "/v1/associate/local" ->
                    uri.getQueryParameter("port")?.toIntOrNull()?.let { LocalAssociationUri(uri, key, it) }
                "/v1/associate/remote" -> RemoteAssociationUri(uri, key)
                else -> null
            }
        }
    }
}

class LocalAssociationUri(uri: Uri, associationPublicKey: ByteArray, val port: Int) :
    AssociationUri(uri, associationPublicKey) {
    /**
     * Ignores context, config and authIssuerConfig and never uses port; walletlib's version builds
     * a LocalWebSocketServerScenario that serves a websocket on that port.
     */
    fun createScenario(
        context: Context,
        mobileWalletAdapterConfig: MobileWalletAdapterConfig,
        authIssuerConfig: AuthIssuerConfig,
        callbacks: Scenario.Callbacks
    ) = LocalWebSocketServerScenario(callbacks)
}

class RemoteAssociationUri(uri: Uri, associationPublicKey: ByteArray) : AssociationUri(uri, associationPublicKey)
