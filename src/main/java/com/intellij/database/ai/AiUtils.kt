/*
 * Helpers for the database AI features. They match a raw client name against known names, ignoring
 * case and punctuation, and run an action only on the free tier. They also run a connection test
 * that turns every failure except cancellation into a result, and they build qualified table names
 * and a query that selects all columns of a table for preview. The functions do not depend on each
 * other, except that the client-name match uses the private normalizer at the end.
 */
package com.intellij.database.ai

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.ui.DataSourceTestConnectionManager
import com.intellij.database.model.DasObject
import com.intellij.database.model.RawDataSource
import com.intellij.database.script.generator.dml.SelectGenerationResult
import com.intellij.database.script.generator.dml.allColumns
import com.intellij.database.script.generator.dml.dmlGenerator
import com.intellij.database.util.DataSourceUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbeTierUtilCore
import com.intellij.database.util.ErrorHandler
import com.intellij.idea.AppMode
import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ThreeState
import java.util.Locale
import kotlinx.coroutines.CancellationException

fun resolveClientDisplayName(clientRawName: String, knownClientNames: List<String>): String {
  // Returns the first known name whose normalized form equals the raw one, so "Foo-Bar" matches a
  // known "foobar" and yields "foobar". Without a match, the raw name comes back unchanged.
  return knownClientNames.firstOrNull { normalizeClientName(it) == normalizeClientName(clientRawName) } ?: clientRawName
}

fun onFreeTier(action: () -> Unit) {
  if (DbeTierUtilCore.isFreeTier()) {
    action()
  }
}

private val log = fileLogger()

/**
 * Throws only on cancellation: any other failure becomes a result built from the data source info
 * and the error handler's summary.
 */
suspend fun testConnection(project: Project, ds: LocalDataSource): DataSourceTestConnectionManager.ProcessedTestConnectionResult {
  val errorHandler = ErrorHandler()
  return try {
    val result = DataSourceTestConnectionManager.performTestConnection(
      project,
      ds,
      DatabaseCredentials.getInstance(),
      errorHandler,
      !AppMode.isHeadless()
    )
    DataSourceTestConnectionManager.processTestConnectionResult(result, ds, errorHandler)
  }
  catch (e: CancellationException) {
    // This catch must come before the Throwable one. CancellationException is itself a Throwable,
    // so otherwise cancellation would be swallowed into a failure result instead of propagating to
    // the coroutine.
    throw e
  }
  catch (e: Throwable) {
    val dsInfo = DataSourceUtil.formatDataSourceInfoString(ds.dataSource)
    // The same errorHandler passed to the test is read here, so its summary holds whatever it
    // recorded before the failure.
    log.info("DB connection test fails on DS: ${ds.name}, details: ${errorHandler.summary}", e)
    DataSourceTestConnectionManager.ProcessedTestConnectionResult(ThreeState.YES, dsInfo, "", errorHandler.summary, listOf())
  }
}

fun qualifiedTableName(schema: DasObject, tableName: String): String {
  // Schema "public" under database "shop" with table "orders" gives "shop.public.orders". If the
  // schema has no parent, the inner call yields just "public", giving "public.orders".
  return StringUtil.getQualifiedName(StringUtil.getQualifiedName(schema.dasParent?.name, schema.name), tableName)
}

fun generatePreviewTableQuery(ds: RawDataSource, table: DasObject): String {
  val generator = dmlGenerator(ds.dbms)
  // The task covers every column of the table, is tied to the data source's version, and uses a
  // builder meant for UI execution for that DBMS.
  val task = allColumns(table).version(ds.version).build(DbImplUtilCore.createBuilderForUIExec(ds.dbms, table))
  // The cast throws ClassCastException if the generator returns a different result type.
  val generationResult = generator.generate(task) as SelectGenerationResult
  return generationResult.statement
}

// Lowercases the name and keeps only letters and digits, so names can be compared loosely
private fun normalizeClientName(s: String): String {
  return s.lowercase(Locale.ROOT).filter { it.isLetterOrDigit() }
}
