// Stand-in for the host IDE's SQL analysis, parsing with JSqlParser: not the real one.
package com.intellij.sql.psi

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.util.ThreeState
import net.sf.jsqlparser.parser.CCJSqlParserUtil

/** The language of one database's SQL dialect. */
class SqlLanguageDialect(dbms: String) : Language("SQL:$dbms")

class SqlFile(val language: Language, val text: String)

class ExecutionFlowAnalyzer {
  enum class StatementKind { QUERY, DATA_CHANGE, SCHEMA_CHANGE, OTHER }

  /** Turns each statement's kind into a result, then folds those results into one. */
  interface Transformer<T> {
    fun transform(kind: StatementKind): T

    fun fold(results: List<T>): T
  }

  class Flow(private val statements: List<StatementKind>, val isPure: ThreeState) {
    fun <T> transform(transformer: Transformer<T>): T = transformer.fold(statements.map(transformer::transform))
  }

  /**
   * Parses the text with JSqlParser and sorts each statement by its class's package, not by the
   * IDE's own SQL analysis. Any parse error gives an empty flow marked UNSURE.
   */
  fun analyze(file: SqlFile): Flow {
    val statements = try {
      CCJSqlParserUtil.parseStatements(file.text).map { kindOf(it.javaClass.packageName.removePrefix("net.sf.jsqlparser.statement.")) }
    }
    catch (e: Exception) {
      return Flow(listOf(), ThreeState.UNSURE)
    }
    val isPure = when {
      statements.isEmpty() -> ThreeState.UNSURE
      statements.all { it == StatementKind.QUERY } -> ThreeState.YES
      statements.any { it == StatementKind.DATA_CHANGE || it == StatementKind.SCHEMA_CHANGE } -> ThreeState.NO
      else -> ThreeState.UNSURE
    }
    return Flow(statements, isPure)
  }

  private fun kindOf(statementPackage: String): StatementKind = when (statementPackage.substringBefore('.')) {
    "select" -> StatementKind.QUERY
    "insert", "update", "delete", "merge", "upsert" -> StatementKind.DATA_CHANGE
    "create", "alter", "drop", "truncate" -> StatementKind.SCHEMA_CHANGE
    else -> StatementKind.OTHER
  }
}

class SqlPsiFacade private constructor() {
  fun createROFile(language: Language, text: String) = SqlFile(language, text)

  fun getNestedExecutionFlowAnalyzer(language: Language): ExecutionFlowAnalyzer? =
    if (language is SqlLanguageDialect) ExecutionFlowAnalyzer() else null

  companion object {
    private val instance = SqlPsiFacade()

    fun getInstance(project: Project) = instance
  }
}
