// Stand-in for the VPN SDK's country entry; `a()` is its country code.
package com.anchorfree.partner.api.f

class d_2(private val code: String) {
    fun a(): String = code

    override fun toString() = code
}
