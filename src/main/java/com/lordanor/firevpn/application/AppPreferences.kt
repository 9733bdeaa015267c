/*
 * Keeps three values in a private SharedPreferences file: a purchases-appear timestamp and two
 * boolean flags. Getters read the file directly, returning 0 or false when a key was never
 * written. Setters share one Editor and call commit, which writes to disk synchronously before the
 * setter returns.
 */
package com.lordanor.firevpn.application

import android.content.Context
import android.content.SharedPreferences

class AppPreferences(mContext: Context) {

    private val preferences: SharedPreferences =
        mContext.getSharedPreferences("pref_rocket_vpm", Context.MODE_PRIVATE)
    private val editor: SharedPreferences.Editor

    private val vipUpdateKey = "pref_is_vip_update"
    private val rateBeforeKey = "pref_is_rate_before"
    private val purchasesAppearKey = "pref_is_purchases_appear"

    val purchasesAppearTime: Long
        get() = preferences.getLong(purchasesAppearKey, 0)

    val isRateBefore: Boolean
        get() = preferences.getBoolean(rateBeforeKey, false)

    val isVipUpdate: Boolean
        get() = preferences.getBoolean(vipUpdateKey, false)

    init {
        // One Editor serves every setter, so a commit also writes any earlier puts still held in
        // it.
        editor = this.preferences.edit()
        editor.apply()
    }

    fun setPurchasesAppearTime(time: Long) {
        editor.putLong(purchasesAppearKey, time)
        editor.commit()
    }

    fun setRateBefore(isRateBefore: Boolean) {
        editor.putBoolean(rateBeforeKey, isRateBefore)
        editor.commit()
    }

    fun setVipUpdate(isVipUpdate: Boolean) {
        editor.putBoolean(vipUpdateKey, isVipUpdate)
        editor.commit()
    }

}
