// Stand-in for the VPN SDK's partner API error; `content` is the server's error name.
package com.anchorfree.sdk.exceptions

import e.b.i.p.o

class PartnerApiException(val content: String) : o(content)
