// Stand-in for React Native's DefaultNewArchitectureEntryPoint: no Fabric renderer is loaded here.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  /**
   * Fixed false; there is no load() to set it.
   */
  @JvmStatic
  val fabricEnabled: Boolean = false
}
