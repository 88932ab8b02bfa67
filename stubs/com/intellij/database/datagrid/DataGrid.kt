// Stand-in for the host IDE's data requests, message bus and grid data: not the real one.
package com.intellij.database.datagrid

import com.intellij.database.connection.throwable.info.ErrorInfo
import com.intellij.database.util.SearchPath
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList

class Promise<T> {
  val future = CompletableFuture<T>()

  fun onSuccess(handler: (T) -> Unit): Promise<T> = apply { future.thenAccept(handler) }

  fun onError(handler: (Throwable) -> Unit): Promise<T> = apply { future.exceptionally { handler(it); null } }
}

fun interface DataProducer {
  fun processRequest(request: DataRequest)
}

class MessageBus(val dataProducer: DataProducer) {
  val auditors = CopyOnWriteArrayList<DataAuditor>()
  val consumers = CopyOnWriteArrayList<DataConsumer>()

  fun addAuditor(auditor: DataAuditor) = auditors.add(auditor)

  fun addConsumer(consumer: DataConsumer) = consumers.add(consumer)
}

abstract class DataRequest(val owner: OwnerEx) {
  val promise = Promise<Unit>()

  interface OwnerEx {
    val messageBus: MessageBus
  }

  interface Context

  class QueryRequest(owner: OwnerEx, val query: String, val pageSize: Int) : GridDataRequest(owner)

  /** Cancels what runs on the session now; it is not queued behind it. */
  class Cancel(session: OwnerEx) : DataRequest(session)

  companion object {
    /**
     * Offset, rowNum, options and flags are dropped in this stub; only query and pageSize reach
     * the request.
     */
    fun newRequest(owner: OwnerEx, query: String, offset: Int, rowNum: Int, pageSize: Int, options: Int, flags: Int): GridDataRequest =
      QueryRequest(owner, query, pageSize)

    fun newSchemaSwitchRequest(owner: OwnerEx, path: SearchPath, force: Boolean): GridDataRequest = SchemaSwitchRequest(owner, path)
  }
}

/** Makes the session's current schema the path's schema. */
class SchemaSwitchRequest(owner: DataRequest.OwnerEx, val path: SearchPath) : GridDataRequest(owner)

abstract class GridDataRequest(owner: OwnerEx) : DataRequest(owner) {
  interface Context : DataRequest.Context
}

interface DataAuditor {
  fun error(context: DataRequest.Context, errorInfo: ErrorInfo) {}
}

interface DataConsumer {
  fun setColumns(context: GridDataRequest.Context, subQueryIndex: Int, resultSetIndex: Int, columns: Array<GridColumn>, firstRowNum: Int) {}

  fun addRows(context: GridDataRequest.Context, rows: MutableList<out GridRow>) {}
}

class GridColumn(val name: String)

class GridRow(val values: List<Any?>)
