// Stand-in for the host IDE's SQL editor area: a read-only text area, not the real one.
package com.intellij.database.view

import com.intellij.database.model.DasDataSource
import com.intellij.database.util.SearchPath
import com.intellij.openapi.project.Project
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.JTextArea

object DatabaseDialogsHelper {
  /**
   * dataSource and path are ignored, so there is no SQL highlighting or completion.
   */
  fun createLanguageEditorArea(project: Project, dataSource: DasDataSource, path: SearchPath?, text: String, readonly: Boolean): JComponent =
    JScrollPane(JTextArea(text).apply { isEditable = !readonly })
}
