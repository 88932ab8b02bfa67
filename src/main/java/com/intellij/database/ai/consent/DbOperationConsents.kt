/*
 * Decides whether an AI-driven database operation may run by first checking a remembered consent
 * flag in the consent settings and otherwise asking the user in a dialog on the EDT. Each
 * DbOperationType maps to an accessor that reads and sets its own flag and supplies the resource
 * keys for the dialog. persistConsent sets that flag, so later checks for the same type return
 * true without showing a dialog.
 */
package com.intellij.database.ai.consent

import com.intellij.database.ai.safety.DbOperationType
import com.intellij.database.ai.settings.DatabaseAiConsentSettings
import com.intellij.openapi.application.EDT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun askDbSchemaReadConsent(context: ConsentContext): Boolean {
  // Schema reads reuse the general path with READ_SCHEMA and no query text.
  return askDbOperationConsent(context, DbOperationType.READ_SCHEMA, "")
}

suspend fun askDbOperationConsent(context: ConsentContext, operationType: DbOperationType, query: String): Boolean {
  val settings = DatabaseAiConsentSettings.getInstance()

  // A stored flag returns early, so there is no dispatcher switch and no dialog.
  if (hasExistingConsent(settings, operationType)) return true

  // The dialog has to run on the UI thread, and the coroutine suspends until it returns the user's
  // answer.
  return withContext(Dispatchers.EDT) {
    showConsentDialog(context, operationType, query)
  }
}

private fun hasExistingConsent(settings: DatabaseAiConsentSettings, operationType: DbOperationType): Boolean {
  return operationType.consentAccessor.hasConsent(settings)
}

fun persistConsent(settings: DatabaseAiConsentSettings, operationType: DbOperationType) {
  operationType.consentAccessor.grantConsent(settings)
}

/**
 * The lambdas are used with the settings as receiver. For READ_SCHEMA, a context without an
 * objectPath selects the all-schemas message key.
 */
val DbOperationType.consentAccessor: ConsentAccessor
  get() = when (this) {
    DbOperationType.READ_DATA -> ConsentAccessor(
      hasConsent = { canReadDatabaseData },
      grantConsent = { canReadDatabaseData = true },
      dialogTitleKey = "ai.consent.dialog.title.read.data",
      dialogMessageKey = { _ -> "ai.consent.dialog.message.read.data" },
      rememberChoiceMessageKey = "ai.consent.dialog.remember.choice.read.data",
    )

    DbOperationType.WRITE_DATA -> ConsentAccessor(
      hasConsent = { canWriteDatabaseData },
      grantConsent = { canWriteDatabaseData = true },
      dialogTitleKey = "ai.consent.dialog.title.write.data",
      dialogMessageKey = { _ -> "ai.consent.dialog.message.write.data" },
      rememberChoiceMessageKey = "ai.consent.dialog.remember.choice.write.data",
    )
    DbOperationType.READ_SCHEMA -> ConsentAccessor(
      hasConsent = { canReadDatabaseSchema },
      grantConsent = { canReadDatabaseSchema = true },
      dialogTitleKey = "ai.consent.dialog.title.read.schema",
      dialogMessageKey = { context -> if (context.objectPath == null) {
        "ai.consent.dialog.message.read.all.schemas"
      } else {
        "ai.consent.dialog.message.read.schema"
      } },
      rememberChoiceMessageKey = "ai.consent.dialog.remember.choice.read.schema",
    )

    DbOperationType.WRITE_SCHEMA -> ConsentAccessor(
      hasConsent = { canWriteDatabaseSchema },
      grantConsent = { canWriteDatabaseSchema = true },
      dialogTitleKey = "ai.consent.dialog.title.write.schema",
      dialogMessageKey = { _ -> "ai.consent.dialog.message.write.schema" },
      rememberChoiceMessageKey = "ai.consent.dialog.remember.choice.write.schema",
    )

    // UNKNOWN never reports stored consent and its grant does nothing, so every unknown operation
    // reaches the dialog.
    DbOperationType.UNKNOWN -> ConsentAccessor(
      hasConsent = { false },
      grantConsent = { },
      dialogTitleKey = "ai.consent.dialog.title.unknown",
      dialogMessageKey = { _ -> "ai.consent.dialog.message.unknown" },
      rememberChoiceMessageKey = "",
    )
  }
