// Stand-in for OneSignal's outcome request base: holds the REST client the requests go through.
package com.onesignal.u3.a

import com.onesignal.j2
import com.onesignal.l2
import org.json.JSONObject

abstract class c_2(private val client: j2) {
    fun b(): j2 = client

    abstract fun a(jsonObject: JSONObject, responseHandler: l2)
}
