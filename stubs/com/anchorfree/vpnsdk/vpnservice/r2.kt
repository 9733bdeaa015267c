// Stand-in for the VPN SDK's connection states.
package com.anchorfree.vpnsdk.vpnservice

enum class r2 {
    IDLE, CONNECTING_CREDENTIALS, CONNECTING_PERMISSIONS, CONNECTING_VPN, CONNECTED, PAUSED
}
