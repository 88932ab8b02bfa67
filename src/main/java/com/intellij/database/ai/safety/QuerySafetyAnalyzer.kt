/*
 * Classifies SQL text by parsing it as a read-only PSI file and running the dialect's nested
 * execution flow analyzer on it. A flow proven pure counts as a data read, and any other flow goes
 * to OperationTypeTransformer.
 */
package com.intellij.database.ai.safety

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.sql.psi.ExecutionFlowAnalyzer
import com.intellij.sql.psi.SqlPsiFacade
import com.intellij.util.ThreeState

fun classifyQueryOperation(project: Project, language: Language, queryText: String): DbOperationType {
  val psiFacade = SqlPsiFacade.getInstance(project)
  val queryFile = psiFacade.createROFile(language, queryText)
  // A dialect with no analyzer gives UNKNOWN without any analysis.
  val queryFlowAnalyzer = psiFacade.getNestedExecutionFlowAnalyzer(language) ?: return DbOperationType.UNKNOWN
  val flow = queryFlowAnalyzer.analyze(queryFile)
  return if (flow.isSafe()) DbOperationType.READ_DATA else flow.transform(OperationTypeTransformer)
}

/**
 * Only ThreeState.YES counts as safe, so NO and UNSURE both fall through to the transformer.
 */
private fun ExecutionFlowAnalyzer.Flow.isSafe(): Boolean = isPure == ThreeState.YES
