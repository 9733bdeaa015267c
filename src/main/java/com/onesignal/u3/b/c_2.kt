/*
 * Declares eight abstract methods taking influence ids, notification id sets, a name with integer
 * weight, and a response handler.
 */
package com.onesignal.u3.b

import com.onesignal.l2

interface c_2 {
    fun a(
        influenceId: String, channels: List<com.onesignal.t3.c.a>
    ): List<com.onesignal.t3.c.a>

    fun b(): Set<String>

    fun c(influence: b)

    fun d(): List<b>

    fun e(notificationIds: Set<String>)

    fun f(influence: b)

    fun g(
        name: String,
        weight: Int,
        notMatchingInfluence: b,
        responseHandler: l2
    )

    fun h(influence: b)

}
