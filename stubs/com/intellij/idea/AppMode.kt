// Stand-in for the host IDE's application mode: not the real one.
package com.intellij.idea

import java.awt.GraphicsEnvironment

object AppMode {
  fun isHeadless(): Boolean = GraphicsEnvironment.isHeadless()
}
