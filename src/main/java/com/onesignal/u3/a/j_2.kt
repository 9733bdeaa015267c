package com.onesignal.u3.a

import com.onesignal.j2
import com.onesignal.l2
import org.json.JSONObject

/**
 * Forwards the payload and handler unchanged; only the path is set here.
 */
class j_2(client: j2) : c_2(client) {
    // Sends the outcome payload to the measure_sources endpoint
    override fun a(jsonObject: JSONObject, responseHandler: l2) {
        b().a("outcomes/measure_sources", jsonObject, responseHandler)
    }
}
