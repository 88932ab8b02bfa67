// Stand-in for the host IDE's UI scaling: not the real one.
package com.intellij.util.ui

object JBUI {
  /**
   * Returns the size unchanged, where the platform multiplies it by the current UI scale.
   */
  fun scale(size: Int): Int = size
}
