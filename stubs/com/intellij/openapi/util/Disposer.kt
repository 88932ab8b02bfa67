// Stand-in for the host IDE's disposal helpers: not the real one.
package com.intellij.openapi.util

interface Disposable {
  fun dispose()
}

object Disposer {
  /**
   * Disposes only this object, where the platform also disposes children registered under it.
   */
  fun dispose(disposable: Disposable) = disposable.dispose()
}
