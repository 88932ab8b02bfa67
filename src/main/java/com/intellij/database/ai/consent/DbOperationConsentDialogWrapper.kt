/*
 * Builds and shows a modal dialog that asks the user to allow a database operation requested by a
 * named client, and reports the answer as a Boolean. showConsentDialog creates the wrapper. The
 * wrapper takes its title, message and remember-choice keys from the ConsentAccessor of the
 * operation type. The center panel shows the message and the data source. It adds the schema only
 * when an object path is present, and a read-only editor holding the query only when the query is
 * non-empty. Ticking the remember box and pressing Allow stores consent through persistConsent.
 */
package com.intellij.database.ai.consent

import com.intellij.database.ai.DatabaseAiToolsBundle
import com.intellij.database.ai.safety.DbOperationType
import com.intellij.database.ai.settings.DatabaseAiConsentSettings
import com.intellij.database.util.SearchPath
import com.intellij.database.view.DatabaseDialogsHelper
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.DoNotAskOption
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import icons.DatabaseIcons
import java.awt.Dimension
import javax.swing.Action
import javax.swing.JComponent

private class DbOperationConsentDialogWrapper(
  private val context: ConsentContext,
  private val operationType: DbOperationType,
  private val query: String,
) : DialogWrapper(context.project, true) {
  private val accessor = operationType.consentAccessor

  private val doNotAskCheckbox = object : DoNotAskOption.Adapter() {
    // An accessor with no remember-choice key yields an empty label instead of formatting a blank
    // bundle key.
    override fun getDoNotShowMessage(): String =
      accessor.rememberChoiceMessageKey.takeIf { it.isNotEmpty() }
        ?.let { DatabaseAiToolsBundle.message(it, context.clientName) }
        .orEmpty()

    override fun rememberChoice(isSelected: Boolean, exitCode: Int) {
      // Consent is stored only when the box is ticked and Allow was pressed, so ticking it and
      // then pressing Deny stores nothing.
      if (isSelected && exitCode == OK_EXIT_CODE) {
        persistConsent(DatabaseAiConsentSettings.getInstance(), operationType)
      }
    }
  }

  init {
    title = DatabaseAiToolsBundle.message(accessor.dialogTitleKey, context.clientName)

    // The option is set before init() so that the dialog built by init() includes the checkbox.
    setDoNotAskOption(doNotAskCheckbox)
    init()

    // Relabels the standard OK and Cancel actions, so Allow closes with OK_EXIT_CODE and
    // showAndGet returns true.
    okAction.putValue(Action.NAME, DatabaseAiToolsBundle.message("ai.consent.dialog.button.allow"))
    cancelAction.putValue(Action.NAME, DatabaseAiToolsBundle.message("ai.consent.dialog.button.deny"))
  }

  override fun createCenterPanel(): JComponent = panel {
    row {
      text(DatabaseAiToolsBundle.message(accessor.dialogMessageKey(context), context.clientName))
    }
    row {
      icon(context.dataSource.getIcon(0)).gap(RightGap.SMALL)
      text(DatabaseAiToolsBundle.message("ai.consent.dialog.message.context.datasource", context.dataSource.name))
    }.bottomGap(BottomGap.NONE)
    context.objectPath?.let {
      row {
        icon(DatabaseIcons.Schema).gap(RightGap.SMALL)
        text(DatabaseAiToolsBundle.message("ai.consent.dialog.message.context.schema", context.objectPath.displayName))
      }.topGap(TopGap.NONE)
    }

    // An empty query leaves out the editor row entirely.
    if (query.isNotEmpty())
      row {
        cell(
          component = DatabaseDialogsHelper.createLanguageEditorArea(
            /* myProject = */ context.project,
            /* dataSource = */ context.dataSource,
            /* path = */ SearchPath.of(context.objectPath),
            /* text = */ query,
            /* readonly = */ true
          )
        ).align(Align.FILL).applyToComponent {
          // Keeps the editor's natural width but fixes its preferred height at 200 scaled pixels,
          // for example 400 on a display scaled by 2.
          preferredSize = Dimension(preferredSize.width, JBUI.scale(200))
        }
      }.resizableRow()
  }

  /**
   * Wraps the checkbox so a hint comment appears under it, and returns null when the dialog has no
   * checkbox.
   */
  override fun createDoNotAskCheckbox(): JComponent? = myCheckBoxDoNotShowDialog?.let { checkBox ->
    panel {
      row {
        cell(checkBox).comment(DatabaseAiToolsBundle.message("ai.consent.dialog.remember.choice.comment"))
      }
    }
  }
}

/**
 * Shows the consent dialog and returns whether the user pressed Allow.
 */
fun showConsentDialog(context: ConsentContext, operationType: DbOperationType, query: String): Boolean =
  DbOperationConsentDialogWrapper(context, operationType, query).showAndGet()
