// Stand-in for the host IDE's dialogs and settings panels, on plain Swing: not the real one.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Frame
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import kotlin.reflect.KMutableProperty0

class DialogPanel : JPanel() {
  internal val bindings = mutableListOf<Pair<JCheckBox, KMutableProperty0<Boolean>>>()

  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
  }

  fun reset() = bindings.forEach { (box, property) -> box.isSelected = property.get() }

  fun apply() = bindings.forEach { (box, property) -> property.set(box.isSelected) }

  fun isModified(): Boolean = bindings.any { (box, property) -> box.isSelected != property.get() }
}

interface DoNotAskOption {
  fun getDoNotShowMessage(): String

  fun rememberChoice(isSelected: Boolean, exitCode: Int)

  abstract class Adapter : DoNotAskOption
}

/**
 * Ignores project and canBeParent, so the dialog always has no owner window and is centred on the
 * screen. The IDE's dialog instead takes its parent from the project's window.
 */
abstract class DialogWrapper(project: Project?, canBeParent: Boolean) {
  companion object {
    const val OK_EXIT_CODE = 0
    const val CANCEL_EXIT_CODE = 1
  }

  private val dialog = JDialog(null as Frame?, true)
  private var doNotAskOption: DoNotAskOption? = null
  private var exitCode = CANCEL_EXIT_CODE
  protected var myCheckBoxDoNotShowDialog: JCheckBox? = null

  var title: String
    get() = dialog.title
    set(value) { dialog.title = value }

  val okAction: Action = closeAction("OK", OK_EXIT_CODE)
  val cancelAction: Action = closeAction("Cancel", CANCEL_EXIT_CODE)

  private fun closeAction(name: String, code: Int) = object : AbstractAction(name) {
    override fun actionPerformed(e: ActionEvent?) {
      exitCode = code
      dialog.dispose()
    }
  }

  protected abstract fun createCenterPanel(): JComponent?

  protected open fun createDoNotAskCheckbox(): JComponent? = myCheckBoxDoNotShowDialog

  fun setDoNotAskOption(option: DoNotAskOption) {
    doNotAskOption = option
  }

  protected fun init() {
    doNotAskOption?.let { myCheckBoxDoNotShowDialog = JCheckBox(it.getDoNotShowMessage()) }
    val south = JPanel(BorderLayout())
    createDoNotAskCheckbox()?.let { south.add(it, BorderLayout.WEST) }
    south.add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(JButton(okAction)); add(JButton(cancelAction)) }, BorderLayout.EAST)
    dialog.contentPane.add(createCenterPanel() ?: JPanel(), BorderLayout.CENTER)
    dialog.contentPane.add(south, BorderLayout.SOUTH)
  }

  fun showAndGet(): Boolean {
    dialog.pack()
    dialog.setLocationRelativeTo(null)
    dialog.isVisible = true
    doNotAskOption?.rememberChoice(myCheckBoxDoNotShowDialog?.isSelected == true, exitCode)
    return exitCode == OK_EXIT_CODE
  }
}
