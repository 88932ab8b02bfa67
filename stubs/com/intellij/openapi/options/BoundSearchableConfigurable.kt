// Stand-in for the host IDE's settings page base class: not the real one.
package com.intellij.openapi.options

import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent

abstract class BoundSearchableConfigurable(val displayName: String, id: String) {
  private val panel by lazy { createPanel() }

  abstract fun createPanel(): DialogPanel

  fun createComponent(): JComponent = panel.also { it.reset() }

  fun isModified(): Boolean = panel.isModified()

  fun apply() = panel.apply()

  fun reset() = panel.reset()
}
