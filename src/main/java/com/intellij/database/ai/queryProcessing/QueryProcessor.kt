/*
 * Runs one SQL text against a data source through a temporary session client and collects the
 * resulting grid in memory. executeQuery builds the client, may send a schema-switch request so
 * the query resolves against the target's search path, and then submits the query. An error
 * auditor and a data consumer are attached to the client's message bus, and the consumer appends
 * columns and rows into lists that the Success result then holds. Each request's promise callbacks
 * complete a CompletableDeferred, so callers suspend until the request succeeds or fails.
 * cancelQuery uses the same bridge to send a cancel request on an existing session.
 */
package com.intellij.database.ai.queryProcessing

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.connection.throwable.info.ErrorInfo
import com.intellij.database.console.client.VisibleDatabaseSessionClient
import com.intellij.database.console.session.DatabaseSession
import com.intellij.database.console.session.DatabaseSessionManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.datagrid.DataAuditor
import com.intellij.database.datagrid.DataConsumer
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataRequest
import com.intellij.database.datagrid.GridRow
import com.intellij.database.model.DasObject
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.ErrorHandler
import com.intellij.database.util.ObjectPaths
import com.intellij.database.util.SearchPath
import com.intellij.idea.AppMode
import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.util.Disposer
import com.intellij.util.io.await
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred

private val log = fileLogger()

/**
 * Runs one query on a fresh client and returns either the rows read or an error message;
 * exceptions other than cancellation never escape as such, only as QueryResult.Error.
 */
suspend fun executeQuery(context: QueryContext): QueryResult {
  val errorHandler = ErrorHandler()
  val client = buildClient(context, errorHandler)
  try {
    val queryRequestOwner = client.switchSearchPath(context.ds, context.target)
    return queryRequestOwner.processQuery(context.queryText, context.pageSize)
  } catch (e: CancellationException) {
    throw e
  } catch (e: Throwable) {
    // The message comes from the handler's summary if it is not blank, then the exception message,
    // then "Unknown error"; a blank summary and a null message give "Unknown error".
    val errorMessage = errorHandler.summary.ifBlank { null } ?: e.message ?: "Unknown error"
    log.warn("Database request failed on '${context.ds.name}': $errorMessage")
    return QueryResult.Error(errorMessage)
  } finally {
    // Runs on success, on error and on cancellation, so the client is released in every case.
    Disposer.dispose(client)
  }
}

/**
 * The errorHandler passed here is the one executeQuery reads in its catch block, so errors the
 * facade records there appear in the returned message.
 */
private fun buildClient(context: QueryContext, errorHandler: ErrorHandler): VisibleDatabaseSessionClient {
  val facade = DatabaseSessionManager.getFacade(context.project,
                                                context.ds,
                                                DatabaseCredentials.getInstance(),
                                                SearchPath.of(context.objectPath),
                                                AppMode.isHeadless(),
                                                errorHandler,
                                                DGDepartment.RunConfigurationRunner(
                                                  "AI Query Executor"))
  val session = DatabaseSessionManager.getSession(context.project, context.ds)
  return facade.client(session)
}

private suspend fun DataRequest.OwnerEx.switchSearchPath(ds: LocalDataSource, target: DasObject): DataRequest.OwnerEx {
  val databaseDialect = DbImplUtil.getDatabaseDialect(ds.dbms)
  // If the dialect gives no search-path object, or no auto-switch path is needed, the receiver is
  // returned and no switch request is sent.
  val searchPathObject = DbImplUtilCore.getSearchPathObject(databaseDialect, target) ?: return this
  val autoSwitchPath = DbImplUtil.getAutoSwitchPath(ds, ObjectPaths.searchPathOf(searchPathObject)) ?: return this
  val schemaSwitchRequest: GridDataRequest = DataRequest.newSchemaSwitchRequest(this, autoSwitchPath, false)
  messageBus.dataProducer.processRequest(schemaSwitchRequest)
  // Suspends until the switch request completes, so the query sent afterwards runs in the switched
  // schema.
  schemaSwitchRequest.promise.await()
  return this
}

private suspend fun DataRequest.OwnerEx.processQuery(queryText: String, pageSize: Int): QueryResult {
  val readColumns = mutableListOf<GridColumn>()
  val readRows = mutableListOf<GridRow>()

  // This handler is separate from the one in executeQuery; only processRequest's error callback
  // reads its summary.
  val errorHandler = ErrorHandler()
  messageBus.addAuditor(errorAuditorWith(errorHandler))

  // The consumer fills readColumns and readRows, and the Success result returns these same lists.
  messageBus.addConsumer(dataConsumerWith(readColumns, readRows))

  val request = DataRequest.newRequest(this, queryText, 0, 0, pageSize, 0, 0)
  return processRequest(request, readColumns, readRows, errorHandler)
}

private suspend fun DataRequest.OwnerEx.processRequest(
  request: GridDataRequest,
  readColumns: List<GridColumn>,
  readRows: List<GridRow>,
  errorHandler: ErrorHandler,
): QueryResult {
  val result = CompletableDeferred<QueryResult>()
  // Both callbacks are registered before the request is submitted, so the result is always
  // completed when the promise settles.
  request.promise.onSuccess {
    result.complete(QueryResult.Success(readColumns, readRows))
  }
  request.promise.onError {
    // Uses the same message order as executeQuery: non-blank summary, then the throwable's
    // message, then "Unknown error".
    val errorMessage = errorHandler.summary.ifBlank { null } ?: it.message ?: "Unknown error"
    log.warn("Query execution failed: $errorMessage")
    result.complete(QueryResult.Error(errorMessage))
  }
  messageBus.dataProducer.processRequest(request)
  return result.await()
}

private fun errorAuditorWith(errorHandler: ErrorHandler): DataAuditor {
  return object : DataAuditor {
    override fun error(context: DataRequest.Context, errorInfo: ErrorInfo) {
      // Runs the default handling first, then records the message and throwable so processRequest
      // can report them.
      super.error(context, errorInfo)
      errorHandler.addError(errorInfo.message, errorInfo.originalThrowable)
    }
  }
}

private fun dataConsumerWith(columnsHolder: MutableList<GridColumn>, rowsHolder: MutableList<GridRow>): DataConsumer {
  return object : DataConsumer {
    override fun setColumns(context: GridDataRequest.Context, subQueryIndex: Int, resultSetIndex: Int, columns: Array<GridColumn>, firstRowNum: Int) {
      // Columns are appended, not replaced; a query that returns two result sets of 2 and 3
      // columns gives one list of 5 columns.
      columnsHolder.addAll(columns)
    }

    override fun addRows(context: GridDataRequest.Context, rows: MutableList<out GridRow>) {
      rowsHolder.addAll(rows)
    }
  }
}

/**
 * Returns normally when the cancel succeeds; on failure, await throws the exception that onFailure
 * builds.
 */
suspend fun cancelQuery(session: DatabaseSession, onFailure: () -> Exception) {
  val cancelRequest = DataRequest.Cancel(session)
  val result = CompletableDeferred<Unit>()
  cancelRequest.promise.onSuccess {
    result.complete(Unit)
  }
  cancelRequest.promise.onError {
    result.completeExceptionally(onFailure())
  }
  session.messageBus.dataProducer.processRequest(cancelRequest)
  result.await()
}
