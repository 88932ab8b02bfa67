/*
 * Builds the settings page where the user grants or withholds the four AI consents. Each checkbox
 * is bound to a property of the application-level DatabaseAiConsentSettings, so the bound
 * configurable handles reset, the modified check and apply against that service with no extra code
 * here. All labels and descriptions come from DatabaseAiToolsBundle keys.
 */
package com.intellij.database.ai.settings

import com.intellij.database.ai.DatabaseAiToolsBundle
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel

class DatabaseSettingsAiToolsConfigurable :
  BoundSearchableConfigurable(DatabaseAiToolsBundle.message("configurable.DatabaseSettingsConfigurable.AiTools.display.name"), "database.ai.tools") {

  override fun createPanel(): DialogPanel {
    return panel {
      // The service is fetched once when the panel is built, and the bound property references
      // then read and write this same instance.
      val settings = DatabaseAiConsentSettings.getInstance()

      group(DatabaseAiToolsBundle.message("settings.ai.tools.group")) {
        row {
          comment(DatabaseAiToolsBundle.message("settings.ai.tools.description"))
        }

        // The checkboxes appear as schema read, schema write, data read, data write, which is not
        // the order of the fields in the settings State.
        row {
          // bindSelected loads the stored value into the box on reset and writes the box back on
          // apply. A difference between the two marks the page as modified.
          checkBox(DatabaseAiToolsBundle.message("settings.ai.tools.can.read.database.schema"))
            .bindSelected(settings::canReadDatabaseSchema)
            .comment(DatabaseAiToolsBundle.message("settings.ai.tools.can.read.database.schema.description"))
        }

        row {
          checkBox(DatabaseAiToolsBundle.message("settings.ai.tools.can.write.database.schema"))
            .bindSelected(settings::canWriteDatabaseSchema)
            .comment(DatabaseAiToolsBundle.message("settings.ai.tools.can.write.database.schema.description"))
        }

        row {
          checkBox(DatabaseAiToolsBundle.message("settings.ai.tools.can.read.database.data"))
            .bindSelected(settings::canReadDatabaseData)
            .comment(DatabaseAiToolsBundle.message("settings.ai.tools.can.read.database.data.description"))
        }

        row {
          checkBox(DatabaseAiToolsBundle.message("settings.ai.tools.can.write.database.data"))
            .bindSelected(settings::canWriteDatabaseData)
            .comment(DatabaseAiToolsBundle.message("settings.ai.tools.can.write.database.data.description"))
        }
      }
    }
  }
}
