// Stand-in for the VPN SDK's exceptions (obfuscated names as the app calls them).
package e.b.i.p

/** The SDK's base exception. */
open class o(message: String? = null) : Exception(message)

/** No network. */
class i_2(message: String? = "network unavailable") : o(message)

/** The user cancelled the VPN permission. */
class p(message: String? = "permission cancelled") : o(message)

/** The VPN permission was revoked. */
class r(message: String? = "permission revoked") : o(message)
