package com.lordanor.firevpn.ui.activity.country

import com.anchorfree.partner.api.f.d_2

/**
 * selected and premium are read with !!, so both must be set before the item is bound or clicked.
 */
class CountryItem {
    var selected: Boolean? = null
    var premium: Boolean? = null
    var country: d_2? = null

    // The value is accepted but not stored
    fun setEnabled(enabled: Boolean?) {
    }
}
