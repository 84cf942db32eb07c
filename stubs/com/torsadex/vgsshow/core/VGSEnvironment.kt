// Stand-in for the secure display library's vault environment.
package com.torsadex.vgsshow.core

sealed class VGSEnvironment {
  class Sandbox : VGSEnvironment()

  class Live : VGSEnvironment()
}
