// Stand-in for Solana Mobile's walletlib: names the wallet that issues auth tokens.
package com.solana.mobilewalletadapter.walletlib.authorization

class AuthIssuerConfig(val name: String)
