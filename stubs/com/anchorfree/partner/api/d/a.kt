// Stand-in for the VPN SDK's authentication method.
package com.anchorfree.partner.api.d

class a private constructor(val type: String) {
    companion object {
        /** Anonymous sign-in. */
        fun a(): a = a("anonymous")
    }
}
