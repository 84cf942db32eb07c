// Stand-in for the secure input library's request verbs.
package com.torsadex.vgscollect.core

enum class HTTPMethod { GET, POST, PUT, PATCH, DELETE }
