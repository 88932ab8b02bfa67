// Stand-in for the host IDE's UI layout builder, on plain Swing: not the real one.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import java.awt.Color
import java.awt.FlowLayout
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.reflect.KMutableProperty0

enum class Align { FILL }

enum class TopGap { NONE }

enum class BottomGap { NONE }

enum class RightGap { SMALL }

private fun column(): JPanel = JPanel().apply {
  layout = BoxLayout(this, BoxLayout.Y_AXIS)
  alignmentX = JComponent.LEFT_ALIGNMENT
}

private fun commentLabel(text: String): JLabel = JLabel(text).apply {
  foreground = Color.GRAY
  font = font.deriveFont(font.size2D - 1)
}

fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel()
  Panel(dialogPanel, dialogPanel).init()
  return dialogPanel
}

class Panel internal constructor(private val dialogPanel: DialogPanel, private val container: JComponent) {
  fun row(init: Row.() -> Unit): Row = Row(dialogPanel).also {
    container.add(it.component)
    it.init()
  }

  fun group(title: String, init: Panel.() -> Unit) {
    val box = column()
    box.border = BorderFactory.createTitledBorder(title)
    container.add(box)
    Panel(dialogPanel, box).init()
  }
}

class Row internal constructor(private val dialogPanel: DialogPanel) {
  internal val component = JPanel(FlowLayout(FlowLayout.LEFT)).apply { alignmentX = JComponent.LEFT_ALIGNMENT }

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component, dialogPanel).also { this.component.add(it.wrapper) }

  fun comment(text: String): Cell<JLabel> = cell(commentLabel(text))

  fun text(text: String): Cell<JLabel> = cell(JLabel(text))

  fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))

  fun checkBox(text: String): Cell<JCheckBox> = cell(JCheckBox(text))

  /**
   * topGap, bottomGap and resizableRow do nothing in this stub. The IDE's builder uses them to add
   * spacing and to let the row grow.
   */
  fun topGap(gap: TopGap): Row = this

  fun bottomGap(gap: BottomGap): Row = this

  fun resizableRow(): Row = this
}

class Cell<T : JComponent> internal constructor(val component: T, internal val dialogPanel: DialogPanel) {
  internal val wrapper = column().apply { add(component) }

  fun comment(text: String): Cell<T> = apply { wrapper.add(commentLabel(text)) }

  /**
   * gap and align are ignored here. The IDE's builder uses them to set a small right gap and to
   * stretch the cell across its row.
   */
  fun gap(gap: RightGap): Cell<T> = this

  fun align(align: Align): Cell<T> = this

  fun applyToComponent(action: T.() -> Unit): Cell<T> = apply { component.action() }
}

fun Cell<JCheckBox>.bindSelected(property: KMutableProperty0<Boolean>): Cell<JCheckBox> = apply {
  dialogPanel.bindings += component to property
}
