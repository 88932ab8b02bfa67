// Stand-in for the host IDE's database sessions, running requests over JDBC: not the real one.
package com.intellij.database.console.session

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.connection.throwable.info.ErrorInfo
import com.intellij.database.console.client.VisibleDatabaseSessionClient
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataRequest
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.MessageBus
import com.intellij.database.datagrid.SchemaSwitchRequest
import com.intellij.database.util.ErrorHandler
import com.intellij.database.util.SearchPath
import com.intellij.openapi.project.Project
import java.sql.Connection
import java.sql.Statement
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

class DatabaseSession internal constructor(private val ds: LocalDataSource) : DataRequest.OwnerEx {
  class State(val work: List<Work>) {
    class Work(val request: DataRequest)
  }

  val id: Long = ids.incrementAndGet()

  @Volatile
  var state = State(listOf())
    private set

  private val executor = Executors.newSingleThreadExecutor { Thread(it, "session $id").apply { isDaemon = true } }
  private val connection: Connection by lazy { ds.connect() }

  @Volatile
  private var running: Statement? = null

  override val messageBus = MessageBus { request ->
    if (request is DataRequest.Cancel) cancel(request) else executor.execute { run(request) }
  }

  private fun cancel(request: DataRequest) {
    val statement = running
    if (statement == null) {
      request.promise.future.completeExceptionally(IllegalStateException("No query is running on session $id"))
      return
    }
    statement.cancel()
    request.promise.future.complete(Unit)
  }

  private fun run(request: DataRequest) {
    state = State(listOf(State.Work(request)))
    val context = object : GridDataRequest.Context {}
    val bus = request.owner.messageBus
    try {
      when (request) {
        is SchemaSwitchRequest -> connection.schema = request.path.path.schema
        is DataRequest.QueryRequest -> connection.createStatement().use { statement ->
          running = statement
          if (statement.execute(request.query)) {
            val resultSet = statement.resultSet
            val meta = resultSet.metaData
            val columns = Array(meta.columnCount) { GridColumn(meta.getColumnLabel(it + 1)) }
            val rows = mutableListOf<GridRow>()
            while (rows.size < request.pageSize && resultSet.next()) {
              rows += GridRow(List(columns.size) { resultSet.getObject(it + 1) })
            }
            bus.consumers.forEach { it.setColumns(context, 0, 0, columns, 0) }
            bus.consumers.forEach { it.addRows(context, rows) }
          }
        }
      }
      request.promise.future.complete(Unit)
    }
    catch (e: Exception) {
      bus.auditors.forEach { it.error(context, ErrorInfo(e.message ?: e.toString(), e)) }
      request.promise.future.completeExceptionally(e)
    }
    finally {
      running = null
      state = State(listOf())
      ds.modelChanged()
    }
  }

  private companion object {
    val ids = AtomicLong()
  }
}

class DatabaseSessionFacade internal constructor() {
  fun client(session: DatabaseSession): VisibleDatabaseSessionClient = VisibleDatabaseSessionClient(session)
}

object DatabaseSessionManager {
  private val sessions = ConcurrentHashMap<Pair<Project, LocalDataSource>, DatabaseSession>()

  /**
   * This stub keeps one session per project and data source, so getSessions gives at most one; the
   * IDE can hold several sessions for a data source.
   */
  fun getSession(project: Project, ds: LocalDataSource): DatabaseSession = sessions.computeIfAbsent(project to ds) { DatabaseSession(ds) }

  fun getSessions(project: Project, ds: LocalDataSource): List<DatabaseSession> = listOfNotNull(sessions[project to ds])

  fun getExactSession(project: Project, id: Long): DatabaseSession? =
    sessions.filterKeys { it.first == project }.values.find { it.id == id }

  /**
   * Every argument is ignored here and a new facade is returned on each call, unlike the IDE,
   * whose facade is tied to the data source it is given.
   */
  fun getFacade(
    project: Project,
    ds: LocalDataSource,
    credentials: DatabaseCredentials,
    searchPath: SearchPath?,
    headless: Boolean,
    errorHandler: ErrorHandler,
    department: DGDepartment,
  ) = DatabaseSessionFacade()
}
