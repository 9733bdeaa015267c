// Stand-in for the VPN SDK's text helper that the app reads a session's virtual location through.
package e.b.i.n

object a {
    /** The location as text: empty when there is none. */
    fun a(location: String?): String = location ?: ""
}
