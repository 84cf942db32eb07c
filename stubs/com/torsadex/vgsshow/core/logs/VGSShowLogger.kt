// Stand-in for the secure display library's logger: the process-wide log level of the show stand-in.
package com.torsadex.vgsshow.core.logs

import android.util.Log

object VGSShowLogger {
  var level: Level = Level.WARN

  enum class Level { NONE, WARN, DEBUG }

  internal fun log(level: Level, message: String) {
    if (level != Level.NONE && level <= this.level) Log.println(if (level == Level.WARN) Log.WARN else Log.DEBUG, "VGSShow", message)
  }
}
