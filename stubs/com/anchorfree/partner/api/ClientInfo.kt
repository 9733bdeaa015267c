// Stand-in for the VPN SDK's client info: the backend host and carrier the client is built for.
package com.anchorfree.partner.api

class ClientInfo private constructor(val host: String, val carrierId: String) {
    class Builder {
        private var host = ""
        private var carrierId = ""
        fun c(host: String) = apply { this.host = host }
        fun e(carrierId: String) = apply { this.carrierId = carrierId }
        fun build() = ClientInfo(host, carrierId)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
