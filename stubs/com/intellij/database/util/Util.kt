// Stand-in for the host IDE's database helpers: not the real one.
package com.intellij.database.util

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicModel
import com.intellij.lang.Language
import com.intellij.openapi.util.text.StringUtil
import com.intellij.sql.psi.SqlLanguageDialect

object DasUtil {
  fun getSchemas(ds: RawDataSource): List<DasObject> = (ds.model as BasicModel).getObjects(ObjectKind.SCHEMA)
}

class ObjectPath(val database: String?, val schema: String) {
  val displayName: String get() = StringUtil.getQualifiedName(database, schema)
}

object ObjectPaths {
  fun searchPathOf(schema: DasObject): ObjectPath = ObjectPath(schema.dasParent?.name, schema.name)
}

class SearchPath private constructor(val path: ObjectPath) {
  companion object {
    fun of(path: ObjectPath?): SearchPath? = path?.let { SearchPath(it) }
  }
}

object DbImplUtil {
  fun getDatabaseDialect(dbms: String): Language = SqlLanguageDialect(dbms)

  fun getAutoSwitchPath(ds: LocalDataSource, path: ObjectPath): SearchPath? = SearchPath.of(path)
}

class SqlBuilder {
  /**
   * Always wraps a name in double quotes and doubles any quote inside it, whatever the database.
   * The IDE's builder quotes names according to the dialect.
   */
  fun quote(name: String): String = "\"" + name.replace("\"", "\"\"") + "\""
}

object DbImplUtilCore {
  fun getSearchPathObject(dialect: Language, obj: DasObject): DasObject? =
    generateSequence(obj) { it.dasParent }.find { it.kind == ObjectKind.SCHEMA }

  /**
   * Ignores dbms and obj and returns the same double-quoting builder for every database.
   */
  fun createBuilderForUIExec(dbms: String, obj: DasObject): SqlBuilder = SqlBuilder()
}

class ErrorHandler {
  private val messages = mutableListOf<String>()

  val summary: String get() = messages.joinToString("\n")

  fun addError(message: String, throwable: Throwable?) = messages.add(message)
}

interface Out {
  fun appendText(text: CharSequence): Out

  class Readable : Out {
    private val builder = StringBuilder()

    val string: String get() = builder.toString()

    override fun appendText(text: CharSequence): Out = apply { builder.append(text) }
  }
}

object DataSourceUtil {
  fun formatDataSourceInfoString(ds: LocalDataSource): String = "${ds.name} (${ds.url})"
}

/** A tier check: answers free (unpaid); only a test may set it otherwise. */
object DbeTierUtilCore {
  internal var freeTier = true

  fun isFreeTier(): Boolean = freeTier
}
