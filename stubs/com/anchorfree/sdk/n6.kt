// Stand-in for the VPN SDK's entry point and its server (a device and a server: no tunnel is built).
// State, sessions and sign-in live in memory; every answer comes later, on the main looper, as the
// real SDK answers from its service. What the server offers is set by the host's part: StandIn.
package com.anchorfree.sdk

import android.os.Handler
import android.os.Looper
import com.anchorfree.partner.api.ClientInfo
import com.anchorfree.partner.api.f.d_2
import com.anchorfree.partner.api.i.a
import com.anchorfree.partner.api.i.e_2
import com.anchorfree.partner.api.i.f_2
import com.anchorfree.sdk.exceptions.PartnerApiException
import com.anchorfree.vpnsdk.vpnservice.r2
import e.b.i.m.b
import e.b.i.m.c_2
import e.b.i.m.i_2
import e.b.i.p.o

/** What the host's part (the start command, a test) sets: the server's countries, one failure. */
object StandIn {
    /** Country codes the server answers, in its order. */
    val countries = mutableListOf<String>()

    /** Makes the next sign-in, country list or session start fail with this error. */
    var nextError: o? = null

    /** Back to a fresh device: idle, no session, no listeners, no countries. */
    fun reset() {
        countries.clear()
        nextError = null
        n6.reset()
    }

    internal fun takeError(): o? = nextError.also { nextError = null }

    internal fun later(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

object n6 {
    private var client: p6? = null
    private val stateListeners = mutableListOf<e.b.i.m.f_2>()
    private val trafficListeners = mutableListOf<i_2>()
    var transports: List<m6> = emptyList()
        private set
    var notificationConfig: NotificationConfig? = null
        private set
    var logLevel = 0
        private set
    internal var state = r2.IDLE
        private set
    internal var session: h6? = null

    /** Makes the client for this host and carrier; it replaces the current one. */
    fun d(clientInfo: ClientInfo, config: UnifiedSDKConfig): p6 = p6(clientInfo).also { client = it }

    fun c(): p6 = client ?: throw IllegalStateException("no client: call d() first")

    fun n(transports: List<m6>, callback: c_2) {
        this.transports = transports.toList()
        StandIn.later { callback.complete() }
    }

    fun m(config: NotificationConfig) {
        notificationConfig = config
    }

    fun l(level: Int) {
        logLevel = level
    }

    fun a(listener: e.b.i.m.f_2) {
        if (listener !in stateListeners) stateListeners.add(listener)
    }

    fun k(listener: e.b.i.m.f_2) {
        stateListeners.remove(listener)
    }

    fun b(listener: i_2) {
        if (listener !in trafficListeners) trafficListeners.add(listener)
    }

    fun j(listener: i_2) {
        trafficListeners.remove(listener)
    }

    fun h(callback: b<r2>) {
        StandIn.later { callback.b(state) }
    }

    fun g(callback: b<h6>) {
        StandIn.later {
            session?.let { callback.b(it) } ?: callback.a(o("no running session"))
        }
    }

    internal fun reset() {
        state = r2.IDLE
        session = null
        stateListeners.clear()
        trafficListeners.clear()
    }

    internal fun moveTo(newState: r2) {
        state = newState
        stateListeners.toList().forEach { it.q(newState) }
    }
}

class p6 internal constructor(val clientInfo: ClientInfo) {
    private val backend = Backend()
    private val vpn = Vpn()

    fun a(): Vpn = vpn
    fun b(): Backend = backend
}

/** The partner backend: sign-in, countries, traffic. */
class Backend internal constructor() {
    private var user: f_2? = null

    fun a(): Boolean = user != null

    fun f(authMethod: com.anchorfree.partner.api.d.a, callback: b<f_2>) {
        StandIn.later {
            val error = StandIn.takeError()
            if (error != null) callback.a(error)
            else callback.b(f_2(authMethod.type).also { user = it })
        }
    }

    fun d(callback: b<a>) {
        StandIn.later {
            val error = StandIn.takeError() ?: if (user == null) PartnerApiException("NOT_AUTHORIZED") else null
            if (error != null) callback.a(error)
            else callback.b(a(StandIn.countries.map { d_2(it) }))
        }
    }

    fun h(callback: b<e_2>) {
        StandIn.later {
            if (user == null) callback.a(PartnerApiException("NOT_AUTHORIZED"))
            else callback.b(e_2())
        }
    }
}

/** Starts and stops sessions; every state listener hears each change. */
class Vpn internal constructor() {
    fun a(config: SessionConfig, callback: c_2) {
        StandIn.later {
            val error = StandIn.takeError()
            if (error != null) {
                callback.a(error)
                return@later
            }
            n6.moveTo(r2.CONNECTING_VPN)
            StandIn.later {
                n6.session = h6(config)
                n6.moveTo(r2.CONNECTED)
                callback.complete()
            }
        }
    }

    fun b(reason: String, callback: c_2) {
        StandIn.later {
            n6.session = null
            n6.moveTo(r2.IDLE)
            callback.complete()
        }
    }
}
