/*
 * Checks that loadState changes the existing state object rather than replacing it, that
 * plugin.xml registers the configurable under id database.ai.tools, and that the page shows one
 * titled group of four checkboxes bound to the consent flags, with apply and reset copying values
 * between page and settings.
 */
package com.intellij.database.ai.settings

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.border.TitledBorder

class DatabaseSettingsAiToolsConfigurableTest {
  @Test
  fun pageEditsTheConsentSettings() {
    val settings = DatabaseAiConsentSettings.getInstance()
    val state = settings.getState()
    settings.loadState(DatabaseAiConsentSettings.State(canReadDatabaseSchema = true))
    // The same object comes back, so an earlier getState() reference sees the loaded values.
    assertSame(state, settings.getState())

    val xml = javaClass.classLoader.getResource("META-INF/plugin.xml")!!.readText()
    assertTrue(xml.contains("instance=\"${DatabaseSettingsAiToolsConfigurable::class.java.name}\" id=\"database.ai.tools\""))
    val page = DatabaseSettingsAiToolsConfigurable()
    // The first child of the page's component is the titled group holding the boxes.
    val group = page.createComponent().getComponent(0) as JComponent
    assertEquals("AI assistant access", (group.border as TitledBorder).title)
    fun all(c: Container): List<Component> = c.components.flatMap { listOf(it) + all(it as Container) }
    val boxes = all(group).filterIsInstance<JCheckBox>()
    assertEquals(listOf("Read database schema", "Change database schema", "Read database data", "Change database data"), boxes.map { it.text })
    // Only the schema-read box starts ticked, matching the state loaded above.
    assertEquals(listOf(true, false, false, false), boxes.map { it.isSelected })
    assertEquals(5, all(group).filterIsInstance<JLabel>().size)

    // Ticking Change database data marks the page modified until apply writes it into the
    // settings.
    boxes[3].isSelected = true
    assertTrue(page.isModified())
    page.apply()
    assertFalse(page.isModified())
    assertEquals(DatabaseAiConsentSettings.State(canReadDatabaseSchema = true, canWriteDatabaseData = true), settings.getState())
    boxes[0].isSelected = false
    // reset drops the unapplied untick and reloads the box from the settings.
    page.reset()
    assertTrue(boxes[0].isSelected)
  }
}
