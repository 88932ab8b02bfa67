/*
 * Groups, for one consent kind, lambdas that check and grant the stored setting and the message
 * keys the consent dialog needs.
 */
package com.intellij.database.ai.consent

import com.intellij.database.ai.settings.DatabaseAiConsentSettings

data class ConsentAccessor(
  val hasConsent: DatabaseAiConsentSettings.() -> Boolean,
  val grantConsent: DatabaseAiConsentSettings.() -> Unit,
  val dialogTitleKey: String,
  val dialogMessageKey: (ConsentContext) -> String,
  val rememberChoiceMessageKey: String,
)
