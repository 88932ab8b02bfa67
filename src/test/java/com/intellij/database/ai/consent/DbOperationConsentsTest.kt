/*
 * Drives the consent dialog from a test: askDbOperationConsent runs on a background coroutine
 * while the test thread polls for the showing dialog, records its texts, and on the Swing thread
 * ticks the checkbox and clicks a button or closes the window. The settings are reset to a fresh
 * State when the class is built, so nothing starts remembered; ticking "Always allow" on an
 * allowed dialog stores the permission, after which the same kind of operation is granted without
 * a dialog.
 */
package com.intellij.database.ai.consent

import com.intellij.database.ai.safety.DbOperationType
import com.intellij.database.ai.settings.DatabaseAiConsentSettings
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.psi.DataSourceManager
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.ObjectPath
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.awt.event.WindowEvent
import javax.swing.AbstractButton
import javax.swing.JCheckBox
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JTextArea
import javax.swing.SwingUtilities

class DbOperationConsentsTest {
  private val settings = DatabaseAiConsentSettings.getInstance().apply { loadState(DatabaseAiConsentSettings.State()) }
  private val project = Project()
  private val ds = LocalDataSource("Sales", "jdbc:h2:mem:sales").also { DataSourceManager.getManagers(project).first().dataSources += it }
  private val context = ConsentContext(project, "Bot", DbPsiFacade.getInstance(project).findDataSource(ds.id)!!, ObjectPath("DB", "S"))

  /** Asks, answers the dialog (ticks the box, presses a button or closes it), returns the answer and the texts shown. */
  private fun ask(type: DbOperationType, query: String, tick: Boolean, button: String?, context: ConsentContext = this.context) = runBlocking {
    // Runs off the test thread so that thread stays free to find and answer the dialog.
    val answer = async(Dispatchers.Default) { askDbOperationConsent(context, type, query) }
    var dialog: JDialog? = null
    // Polls every 20 ms until a dialog is showing; the test's 60 s @Timeout bounds this if none
    // appears.
    while (dialog == null) dialog = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing }.also { Thread.sleep(20) }
    val shown = mutableListOf(dialog.title)
    SwingUtilities.invokeAndWait {
      fun all(c: Container): List<Component> = c.components.flatMap { listOf(it) + all(it as Container) }
      val components = all(dialog.contentPane)
      // Texts are gathered in tree order from labels, buttons (the checkbox included) and text
      // areas; empty ones are dropped when returning.
      shown += components.mapNotNull { (it as? JLabel)?.text ?: (it as? AbstractButton)?.text ?: (it as? JTextArea)?.text }
      // Exactly one checkbox is expected; single() fails the test otherwise.
      if (tick) components.filterIsInstance<JCheckBox>().single().doClick()
      // A null button closes the window, which the tests expect to count as a refusal.
      if (button == null) dialog.dispatchEvent(WindowEvent(dialog, WindowEvent.WINDOW_CLOSING))
      else components.filterIsInstance<AbstractButton>().single { it.text == button }.doClick()
    }
    answer.await() to shown.filter { it.isNotEmpty() }
  }

  @Test
  @Timeout(60)
  fun asksAndRemembersConsent() {
    val (denied, shown) = ask(DbOperationType.WRITE_DATA, "DELETE FROM T", tick = true, button = "Deny")
    // Deny with the box ticked refuses, and the checks that follow show it stored nothing.
    assertFalse(denied)
    assertEquals(listOf("Bot wants to change data", "Bot wants to run a query that changes data.", "Data source: Sales", "Schema: DB.S",
                        "DELETE FROM T", "Always allow Bot to change data", "You can change this in Settings | AI Tools.", "Allow", "Deny"), shown)
    // Allow without the tick grants this once but leaves canWriteDatabaseData false.
    assertTrue(ask(DbOperationType.WRITE_DATA, "DELETE FROM T", tick = false, button = "Allow").first)
    assertFalse(settings.canWriteDatabaseData)
    assertTrue(ask(DbOperationType.WRITE_DATA, "DELETE FROM T", tick = true, button = "Allow").first)
    // The ticked Allow stores only canWriteDatabaseData; every other flag keeps its default.
    assertEquals(DatabaseAiConsentSettings.State(canWriteDatabaseData = true), settings.getState())
    // Called directly because no dialog appears now; ask() would wait for one until the timeout.
    assertTrue(runBlocking { askDbOperationConsent(context, DbOperationType.WRITE_DATA, "DELETE FROM T") })

    // With objectPath null the text speaks of all schemas, and closing the window refuses.
    val (closed, schemaRead) = ask(DbOperationType.READ_SCHEMA, "", tick = false, button = null, context.copy(objectPath = null))
    assertFalse(closed)
    assertEquals(listOf("Bot wants to read the schema", "Bot wants to read the structure of all schemas.", "Data source: Sales"), schemaRead.take(3))
    assertEquals("Always allow Bot to read the schema", schemaRead[3])

    // UNKNOWN operations are asked every time: ticking the box and allowing does not stop the next
    // call from showing the dialog, where Deny then refuses.
    assertTrue(ask(DbOperationType.UNKNOWN, "CALL X()", tick = true, button = "Allow").first)
    assertFalse(ask(DbOperationType.UNKNOWN, "CALL X()", tick = false, button = "Deny").first)
  }
}
