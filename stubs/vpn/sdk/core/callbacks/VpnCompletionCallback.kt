// Stand-in for the VPN SDK's completion callback that ignores its outcome.
package vpn.sdk.core.callbacks

import e.b.i.m.c_2
import e.b.i.p.o

class VpnCompletionCallback private constructor() : c_2 {
    override fun complete() {}
    override fun a(e: o) {}

    companion object {
        @JvmField
        val INSTANCE = VpnCompletionCallback()
    }
}
