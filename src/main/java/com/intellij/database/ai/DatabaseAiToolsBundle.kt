/*
 * Formats the message stored under a key in the plug-in's properties bundle, filling {0}-style
 * placeholders through MessageFormat; a missing key throws MissingResourceException.
 */
package com.intellij.database.ai

import java.text.MessageFormat
import java.util.ResourceBundle

/**
 * Reads the plug-in's messages from messages/DatabaseAiToolsBundle.properties.
 */
object DatabaseAiToolsBundle {
  private val bundle = ResourceBundle.getBundle("messages.DatabaseAiToolsBundle")

  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
