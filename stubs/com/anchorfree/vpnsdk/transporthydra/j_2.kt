// Stand-in for the VPN SDK's transport exception, which carries the transport's error code.
package com.anchorfree.vpnsdk.transporthydra

import e.b.i.p.o

class j_2(val code: Int) : o("transport error $code")
