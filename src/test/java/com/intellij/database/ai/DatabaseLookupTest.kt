/*
 * Builds a small H2 database with two schemas that each hold a table T, plus a view, registers it
 * with a project, and walks the lookup helpers from data sources down to schemas, tables, column
 * definitions, qualified names and a preview query. The introspection scope is changed midway to
 * show which schema listing honours it.
 */
package com.intellij.database.ai

import com.intellij.database.ai.queryProcessing.QueryContext
import com.intellij.database.ai.queryProcessing.QueryResult
import com.intellij.database.ai.queryProcessing.executeQuery
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DataSourceManager
import com.intellij.database.util.ObjectPaths
import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.sql.DriverManager

class DatabaseLookupTest {
  @Test
  fun browsesDataSourcesSchemasAndTables() = runBlocking {
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes, so
    // the data source sees the same tables.
    val url = "jdbc:h2:mem:lookup;DB_CLOSE_DELAY=-1"
    DriverManager.getConnection(url).use {
      it.createStatement().execute("CREATE SCHEMA A; CREATE SCHEMA B; CREATE TABLE A.T(ID INT, NAME VARCHAR(9)); " +
        "CREATE TABLE B.T(X INT); CREATE VIEW A.V AS SELECT ID FROM A.T; INSERT INTO A.T VALUES (1, 'one')")
    }
    val project = Project()
    val ds = LocalDataSource("lookup", url)
    DataSourceManager.getManagers(project).first().dataSources += ds
    assertEquals(listOf(ds), allDataSources(project))
    assertSame(ds, findDataSource(project, ds.id))
    assertNull(findDataSource(project, "unknown"))

    val all = listOf("A", "B", "INFORMATION_SCHEMA", "PUBLIC")
    assertEquals(all, getSchemasAndMap(ds, true) { it.name }.sorted())
    // With the scope set to A, the true flag limits the list to A while false still lists all four
    // schemas.
    ds.introspectionScope = setOf("A")
    assertEquals(listOf("A"), getSchemasAndMap(ds, true) { it.name })
    assertEquals(all, getSchemasAndMap(ds, false) { it.name }.sorted())

    val a = findSchema(ds, "LOOKUP", "A")!!
    // An empty database name matches any database; a wrong name gives null.
    assertSame(a, findSchema(ds, "", "A"))
    assertNull(findSchema(ds, "OTHER", "A"))
    assertEquals(listOf(ObjectKind.TABLE, ObjectKind.VIEW), getChildKindsAndMap(ds) { it })

    val table = findTable(ds, a, "T")!!
    assertSame(a, table.dasParent)
    // Both schemas hold a T, so the lookup must stay within the schema given.
    assertSame(findSchema(ds, "", "B"), findTable(ds, findSchema(ds, "", "B")!!, "T")!!.dasParent)
    assertEquals(ObjectKind.VIEW, findTable(ds, a, "V")!!.kind)
    // Lower-case "t" still finds T; the definition is the table line followed by its columns, each
    // indented two spaces; an unknown name gives an empty list.
    assertEquals(listOf("TABLE T\n  COLUMN ID INTEGER\n  COLUMN NAME CHARACTER VARYING"), getChildDefinitions(a, ObjectKind.TABLE, "t"))
    assertEquals(listOf<String>(), getChildDefinitions(a, ObjectKind.TABLE, "missing"))
    assertEquals("LOOKUP.A.T", qualifiedTableName(a, "T"))
    // The name is appended to the parent's full path: schema A with T gives LOOKUP.A.T, its
    // database LOOKUP with A gives LOOKUP.A.
    assertEquals("LOOKUP.A", qualifiedTableName(a.dasParent!!, "A"))

    val preview = generatePreviewTableQuery(ds, table)
    // Schema A is both search path and target, at most 10 rows; the cast fails the test if an
    // error comes back.
    val result = executeQuery(QueryContext(project, ds, ObjectPaths.searchPathOf(a), a, preview, 10)) as QueryResult.Success
    assertEquals(listOf("ID", "NAME"), result.columns.map { it.name })
    assertEquals(listOf(listOf<Any>(1, "one")), result.rows.map { it.values })
  }
}
