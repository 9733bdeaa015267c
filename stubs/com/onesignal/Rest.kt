// Stand-in for OneSignal's REST client and its response handler (no server behind them).
package com.onesignal

import org.json.JSONObject

/** A response handler. */
interface l2

/** The REST client: keeps each request it is asked to send. */
open class j2 {
    class Request(val path: String, val json: JSONObject, val handler: l2)

    val requests = mutableListOf<Request>()

    open fun a(path: String, json: JSONObject, handler: l2) {
        requests.add(Request(path, json, handler))
    }
}
