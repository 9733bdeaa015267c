/*
 * Holds an influence id and a channel, returned unchanged by two accessors.
 */
package com.onesignal.u3.b

open class a(private val influenceId: String, private val channel: com.onesignal.t3.c.b) {

    open fun a(): com.onesignal.t3.c.b = channel

    open fun b(): String = influenceId
}
