/*
 * Runs queries through executeQuery against schema S of a shared in-memory H2 database, checking
 * how results, row pages and errors turn into text, and that a running query can be listed, found
 * by session id and cancelled. The init block recreates S.T empty for each test instance, so rows
 * inserted in one test do not reach another.
 */
package com.intellij.database.ai.queryProcessing

import com.intellij.database.ai.findSchema
import com.intellij.database.ai.getQueryInfos
import com.intellij.database.ai.getSessionById
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.console.session.DatabaseSession
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.extractors.DataExtractor
import com.intellij.database.extractors.ExtractionConfig
import com.intellij.database.util.ObjectPaths
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.assertThrows
import java.sql.DriverManager

class QueryProcessorTest {
  private val project = Project()
  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database between connections, so init and the queries
   * see the same tables.
   */
  private val ds = LocalDataSource("queries", "jdbc:h2:mem:queries;DB_CLOSE_DELAY=-1")

  private fun context(query: String, pageSize: Int = 10): QueryContext {
    val schema = findSchema(ds, "", "S")!!
    // S is both search path and target, so an unqualified T resolves to S.T.
    return QueryContext(project, ds, ObjectPaths.searchPathOf(schema), schema, query, pageSize)
  }

  init {
    DriverManager.getConnection(ds.url).use {
      it.createStatement().execute("CREATE SCHEMA IF NOT EXISTS S; CREATE TABLE IF NOT EXISTS S.T(ID INT); DELETE FROM S.T")
    }
  }

  @Test
  fun runsQueriesInTheTargetSchemaAndRendersThem() = runBlocking {
    val mapper = QueryResultTextMapper(DataExtractor(), ExtractionConfig(true))
    // An INSERT returns no rows, which maps to the single EmptyText object.
    assertSame(QueryResultText.EmptyText, mapper.map(executeQuery(context("INSERT INTO T VALUES (1), (2), (3)"))))
    // Success text is the column label line followed by one line per row, joined by newlines.
    assertEquals("ID\n1\n2\n3", (mapper.map(executeQuery(context("SELECT ID FROM T ORDER BY ID"))) as QueryResultText.Success).text)
    // With pageSize 2 only the first two of the three rows come back.
    val page = executeQuery(context("SELECT ID, ID * 2 AS D FROM T ORDER BY ID", 2)) as QueryResult.Success
    assertEquals(listOf(listOf(1, 2), listOf(2, 4)), page.rows.map { it.values })

    // A failing query yields ErrorText rather than an exception, and its message names the missing
    // table.
    val error = mapper.map(executeQuery(context("SELECT * FROM MISSING"))) as QueryResultText.ErrorText
    assertTrue(error.message.contains("MISSING"), error.message)
  }

  @Test
  @Timeout(60)
  fun listsAndCancelsTheRunningQuery() = runBlocking {
    val mapTo = { request: DataRequest.QueryRequest, session: DatabaseSession, _: DatabaseSession.State.Work -> request.query to session }
    assertEquals(listOf<Any>(), getQueryInfos(project, ds, mapTo))
    val long = "SELECT SUM(X) FROM SYSTEM_RANGE(1, 100000000000)"
    // Dispatched to IO so this coroutine can keep polling while the query runs.
    val pending = async(Dispatchers.IO) { executeQuery(context(long)) }
    var infos = getQueryInfos(project, ds, mapTo)
    while (infos.isEmpty()) infos = getQueryInfos(project, ds, mapTo).also { delay(20) }
    val (query, session) = infos.single()
    assertEquals(long, query)
    assertSame(session, getSessionById(project, session.id))
    assertNull(getSessionById(project, -1))
    // The session reports its work before it has a statement to cancel, so cancelling at once
    // could find nothing running.
    delay(200)
    // The lambda builds the exception thrown when there is nothing to cancel.
    cancelQuery(session) { IllegalStateException("not cancelled") }
    assertTrue((pending.await() as QueryResult.Error).message.contains("cancel"))
    // After the query has ended, a second cancel throws the lambda's exception.
    assertEquals("nothing runs", assertThrows<IllegalStateException> {
      runBlocking { cancelQuery(session) { IllegalStateException("nothing runs") } }
    }.message)
  }
}
