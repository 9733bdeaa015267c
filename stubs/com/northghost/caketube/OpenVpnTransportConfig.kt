// Stand-in for the VPN SDK's OpenVPN transport configurations.
package com.northghost.caketube

import com.anchorfree.sdk.m6

object OpenVpnTransportConfig {
    fun tcp(): m6 = m6("openvpn_tcp")
    fun udp(): m6 = m6("openvpn_udp")
}
