// Stand-in for OneSignal's influence channel types (bare types that the app's code names).
package com.onesignal.t3.c

class a

class b
