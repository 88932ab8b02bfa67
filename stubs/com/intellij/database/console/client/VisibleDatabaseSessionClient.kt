// Stand-in for the host IDE's session client: not the real one.
package com.intellij.database.console.client

import com.intellij.database.console.session.DatabaseSession
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.datagrid.MessageBus
import com.intellij.openapi.util.Disposable

/** Hands its requests to its session; the results come back on its own message bus until disposed. */
class VisibleDatabaseSessionClient(private val session: DatabaseSession) : DataRequest.OwnerEx, Disposable {
  override val messageBus = MessageBus { session.messageBus.dataProducer.processRequest(it) }

  override fun dispose() {
    messageBus.auditors.clear()
    messageBus.consumers.clear()
  }
}
