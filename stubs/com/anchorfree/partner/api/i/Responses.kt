// Stand-in for the VPN SDK's backend answers.
package com.anchorfree.partner.api.i

import com.anchorfree.partner.api.f.d_2

/** The countries the server offers. */
class a(private val countries: List<d_2>) {
    fun a(): List<d_2> = countries

    override fun toString() = countries.toString()
}

/** The user's traffic info (no tunnel here, so nothing is counted). */
class e_2

/** The signed-in user. */
class f_2(val authMethod: String)
