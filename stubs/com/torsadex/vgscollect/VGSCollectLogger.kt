// Stand-in for the secure input library's logger: the process-wide log level of the collect stand-in.
package com.torsadex.vgscollect

import android.util.Log

object VGSCollectLogger {
  var logLevel: Level = Level.WARN

  enum class Level { NONE, WARN, DEBUG }

  internal fun log(level: Level, message: String) {
    if (level != Level.NONE && level <= logLevel) Log.println(if (level == Level.WARN) Log.WARN else Log.DEBUG, "VGSCollect", message)
  }
}
