// Stand-in for OneSignal's influence type (a bare type that the app's interface names).
package com.onesignal.u3.b

class b
