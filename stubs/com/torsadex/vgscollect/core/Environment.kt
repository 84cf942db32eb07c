// Stand-in for the secure input library's vault environment.
package com.torsadex.vgscollect.core

enum class Environment { SANDBOX, LIVE }
