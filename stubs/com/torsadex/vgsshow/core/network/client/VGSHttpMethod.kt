// Stand-in for the secure display library's request verbs.
package com.torsadex.vgsshow.core.network.client

enum class VGSHttpMethod { GET, POST, PUT, PATCH, DELETE }
