// Stand-in for the host IDE's data source, read over JDBC: not the real one.
package com.intellij.database.dataSource

import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import java.util.Locale
import java.util.UUID

class LocalDataSource(private val name: String, val url: String) : RawDataSource {
  val id: String = UUID.randomUUID().toString()
  var introspectionScope: Set<String>? = null
  val dataSource: LocalDataSource get() = this

  @Volatile
  private var model: BasicModel? = null

  override fun getName(): String = name

  /**
   * Takes the URL's second colon-separated part, so "jdbc:h2:mem:x" gives "H2", as a String; the
   * IDE's LocalDataSource returns a Dbms object here.
   */
  override fun getDbms(): String = url.split(':')[1].uppercase(Locale.ROOT)

  private val serverVersion by lazy { connect().use { it.metaData.databaseProductVersion } }

  override fun getVersion(): String = serverVersion

  override fun getModel(): BasicModel = model ?: readModel().also { model = it }

  internal fun connect(): Connection = DriverManager.getConnection(url)

  /** Called after a query has run, so the next look reads the model again. */
  internal fun modelChanged() {
    model = null
  }

  private fun readModel(): BasicModel = connect().use { connection ->
    val meta = connection.metaData
    val elements = mutableListOf<BasicElement>()
    fun read(rs: ResultSet, add: (ResultSet) -> Unit) = rs.use { while (it.next()) add(it) }
    read(meta.catalogs) { catalogs ->
      val database = BasicElement(ObjectKind.DATABASE, catalogs.getString("TABLE_CAT"), null).also(elements::add)
      read(meta.getSchemas(database.name, null)) { schemas ->
        val schema = BasicElement(ObjectKind.SCHEMA, schemas.getString("TABLE_SCHEM"), database).also(elements::add)
        read(meta.getTables(database.name, schema.name, null, null)) { tables ->
          val kind = if (tables.getString("TABLE_TYPE") == "VIEW") ObjectKind.VIEW else ObjectKind.TABLE
          val table = BasicElement(kind, tables.getString("TABLE_NAME"), schema).also(elements::add)
          read(meta.getColumns(database.name, schema.name, table.name, null)) { columns ->
            elements += BasicElement(ObjectKind.COLUMN, columns.getString("COLUMN_NAME"), table, columns.getString("TYPE_NAME"))
          }
        }
      }
    }
    BasicModel(elements)
  }
}

object DataSourceSchemaMapping {
  fun isIntrospected(scope: Set<String>, schema: DasObject): Boolean = schema.name in scope
}
