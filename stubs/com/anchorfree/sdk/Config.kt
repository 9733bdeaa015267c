// Stand-in for the VPN SDK's configuration types (a device and a server: no tunnel behind them).
package com.anchorfree.sdk

import com.anchorfree.sdk.f7.a.c_2

/** A transport configuration, named by its transport. */
class m6(val name: String)

object HydraTransportConfig {
    fun create(): m6 = m6("hydra")
}

class UnifiedSDKConfig private constructor(val idfaEnabled: Boolean) {
    class Builder {
        private var idfaEnabled = true
        fun b(enabled: Boolean) = apply { idfaEnabled = enabled }
        fun build() = UnifiedSDKConfig(idfaEnabled)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

/** What the VPN notification shows. */
class NotificationConfig private constructor(val title: String?, val smallIconId: Int, val channelId: String?) {
    class Builder {
        private var title: String? = null
        private var smallIconId = 0
        private var channelId: String? = null
        fun title(title: String) = apply { this.title = title }
        fun smallIconId(id: Int) = apply { smallIconId = id }
        fun channelId(id: String) = apply { channelId = id }
        fun build() = NotificationConfig(title, smallIconId, channelId)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

/** A session request: reason, transports, virtual location, servers and bypass rules. */
class SessionConfig private constructor(
    val reason: String,
    val transports: List<String?>,
    val transport: String,
    val virtualLocation: String,
    val servers: List<String>,
    val bypass: c_2?,
) {
    class Builder {
        private var reason = ""
        private var transports: List<String?> = emptyList()
        private var transport = ""
        private var virtualLocation = ""
        private var servers: List<String> = emptyList()
        private var bypass: c_2? = null
        fun u(reason: String) = apply { this.reason = reason }
        fun w(transports: List<String?>) = apply { this.transports = transports.toList() }
        fun v(transport: String) = apply { this.transport = transport }
        fun x(location: String) = apply { virtualLocation = location }
        fun q(servers: List<String>) = apply { this.servers = servers.toList() }
        fun o(rule: c_2) = apply { bypass = rule }
        fun p() = SessionConfig(reason, transports, transport, virtualLocation, servers, bypass)
    }

    companion object {
        fun b() = Builder()
    }
}

/** A running session; `c()` is its virtual location. */
class h6(private val config: SessionConfig) {
    fun c(): String = config.virtualLocation
}
