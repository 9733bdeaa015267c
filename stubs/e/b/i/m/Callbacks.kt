// Stand-in for the VPN SDK's callback types (obfuscated names as the app calls them). No tunnel behind them.
package e.b.i.m

import com.anchorfree.vpnsdk.vpnservice.r2
import e.b.i.p.o

/** A result callback: `b` on success, `a` on failure. */
interface b<T> {
    fun b(value: T)
    fun a(e: o)
}

/** A completion callback. */
interface c_2 {
    fun complete()
    fun a(e: o)
}

/** A VPN state listener: state changes and errors. */
interface f_2 {
    fun q(vpnState: r2)
    fun r(e: o)
}

/** A traffic listener. */
interface i_2 {
    fun g(credentialsRevoked: Long, vpnRevoked: Long)
}
