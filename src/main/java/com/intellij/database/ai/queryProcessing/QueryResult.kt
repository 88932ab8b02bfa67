/*
 * Outcome of executeQuery: either the columns and rows read, or an error message.
 */
package com.intellij.database.ai.queryProcessing

import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow

sealed class QueryResult {
  class Success(val columns: List<GridColumn>, val rows: List<GridRow>) : QueryResult()
  class Error(val message: String) : QueryResult()
}
