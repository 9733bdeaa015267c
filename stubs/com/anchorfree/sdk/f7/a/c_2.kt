// Stand-in for the VPN SDK's traffic rule: the domains that bypass the tunnel.
package com.anchorfree.sdk.f7.a

class c_2 private constructor() {
    var domains: List<String> = emptyList()
        private set

    fun b(domains: List<String>): c_2 = apply { this.domains = domains.toList() }

    companion object {
        fun a(): c_2 = c_2()
    }
}
