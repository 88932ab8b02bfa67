package com.intellij.database.ai.safety

import com.intellij.sql.psi.ExecutionFlowAnalyzer.StatementKind
import com.intellij.sql.psi.ExecutionFlowAnalyzer.Transformer

/**
 * Maps each statement to the operation it performs; a script gets one type only when all its
 * statements share it, else UNKNOWN.
 */
object OperationTypeTransformer : Transformer<DbOperationType> {
  override fun transform(kind: StatementKind): DbOperationType = when (kind) {
    StatementKind.QUERY -> DbOperationType.READ_DATA
    StatementKind.DATA_CHANGE -> DbOperationType.WRITE_DATA
    StatementKind.SCHEMA_CHANGE -> DbOperationType.WRITE_SCHEMA
    StatementKind.OTHER -> DbOperationType.UNKNOWN
  }

  /**
   * [WRITE_DATA, WRITE_DATA] gives WRITE_DATA, [READ_DATA, WRITE_SCHEMA] gives UNKNOWN, and an
   * empty list also gives UNKNOWN.
   */
  override fun fold(results: List<DbOperationType>): DbOperationType = results.distinct().singleOrNull() ?: DbOperationType.UNKNOWN
}
