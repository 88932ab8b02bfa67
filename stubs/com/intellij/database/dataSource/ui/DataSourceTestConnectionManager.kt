// Stand-in for the host IDE's connection test: not the real one.
package com.intellij.database.dataSource.ui

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.util.DataSourceUtil
import com.intellij.database.util.ErrorHandler
import com.intellij.openapi.project.Project
import com.intellij.util.ThreeState

object DataSourceTestConnectionManager {
  /** failed YES means the test failed. */
  data class ProcessedTestConnectionResult(
    val failed: ThreeState,
    val dataSourceInfo: String,
    val serverInfo: String,
    val errorMessage: String,
    val warnings: List<String>,
  )

  fun performTestConnection(
    project: Project,
    ds: LocalDataSource,
    credentials: DatabaseCredentials,
    errorHandler: ErrorHandler,
    interactive: Boolean,
  ): String = try {
    ds.connect().use { "${it.metaData.databaseProductName} ${it.metaData.databaseProductVersion}" }
  }
  catch (e: Exception) {
    errorHandler.addError(e.message ?: e.toString(), e)
    throw e
  }

  /**
   * Always reports ThreeState.NO and no warnings in this stub; the IDE's version derives them from
   * the test outcome.
   */
  fun processTestConnectionResult(serverInfo: String, ds: LocalDataSource, errorHandler: ErrorHandler) =
    ProcessedTestConnectionResult(ThreeState.NO, DataSourceUtil.formatDataSourceInfoString(ds), serverInfo, errorHandler.summary, listOf())
}
