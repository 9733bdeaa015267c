/*
 * Data record of string fields whose defaults permit construction without arguments.
 */
package com.lordanor.firevpn.data

import androidx.annotation.Keep

@Keep
data class Product(
    val name : String = "",
    val discount : String = "",
    val discount_color : String = " ",
    val sku : String = "",
    val value : String = "",
)
