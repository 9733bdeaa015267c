/*
 * Adapts a Boolean callback to an r2 state callback, passing true only for CONNECTED and
 * forwarding errors unchanged.
 */
package com.lordanor.firevpn.ui.activity.main

import com.anchorfree.vpnsdk.vpnservice.r2
import e.b.i.m.b
import e.b.i.p.o

class VpnStateCallback(private val callback: b<Boolean>) :
    b<r2> {

    override fun b(vpnState: r2) {
        callback.b(vpnState == r2.CONNECTED)
    }

    override fun a(e: o) {
        callback.a(e)
    }
}
