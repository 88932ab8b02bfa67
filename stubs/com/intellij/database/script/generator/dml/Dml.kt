// Stand-in for the host IDE's DML generator: not the real one.
package com.intellij.database.script.generator.dml

import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind
import com.intellij.database.util.SqlBuilder

interface GenerationResult

class SelectGenerationResult(val statement: String) : GenerationResult

class SelectTask(val table: DasObject, val builder: SqlBuilder)

class SelectTaskBuilder(private val table: DasObject) {
  fun version(version: String): SelectTaskBuilder = this

  fun build(builder: SqlBuilder) = SelectTask(table, builder)
}

fun allColumns(table: DasObject) = SelectTaskBuilder(table)

class DmlGenerator {
  /** Selects every column of the table, quoted, from the schema-qualified table. */
  fun generate(task: SelectTask): GenerationResult {
    val quote = task.builder::quote
    val columns = task.table.getDasChildren(ObjectKind.COLUMN).joinToString(", ") { quote(it.name) }
    val schema = task.table.dasParent?.let { quote(it.name) + "." }.orEmpty()
    return SelectGenerationResult("SELECT $columns FROM $schema${quote(task.table.name)}")
  }
}

/**
 * One generator for every DBMS in this stub, regardless of dialect.
 */
fun dmlGenerator(dbms: String) = DmlGenerator()
