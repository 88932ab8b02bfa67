/*
 * Text form of a query outcome: rendered text, an empty marker, or an error message.
 */
package com.intellij.database.ai.queryProcessing

sealed class QueryResultText {
  class Success(val text: String) : QueryResultText()
  data object EmptyText : QueryResultText()
  class ErrorText(val message: String) : QueryResultText()
}
