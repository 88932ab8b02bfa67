/*
 * Turns a query result into text. An error keeps only its message, and a success with no columns
 * becomes EmptyText. Any other success is rendered through GridExtractorsUtilCore, using this
 * mapper's fixed DataExtractor and ExtractionConfig, and the output is returned as a string.
 */
package com.intellij.database.ai.queryProcessing

import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import com.intellij.database.extractors.DataExtractor
import com.intellij.database.extractors.ExtractionConfig
import com.intellij.database.extractors.GridExtractorsUtilCore
import com.intellij.database.util.Out
import java.util.stream.IntStream

class QueryResultTextMapper(
  private val dataExtractor: DataExtractor,
  private val extractionConfig: ExtractionConfig,
) {

  fun map(result: QueryResult): QueryResultText {
    return when (result) {
      is QueryResult.Success -> mapSuccessResult(result.columns, result.rows)
      is QueryResult.Error -> QueryResultText.ErrorText(result.message)
    }
  }

  private fun mapSuccessResult(
    cols: List<GridColumn>,
    rows: List<GridRow>,
  ): QueryResultText {
    // Only the column list is checked, so a result with rows but no columns still gives EmptyText.
    return if (cols.isEmpty()) QueryResultText.EmptyText
    else QueryResultText.Success(extractData(dataExtractor, extractionConfig, cols, rows))
  }

  private fun extractData(extractor: DataExtractor,
                          config: ExtractionConfig,
                          columns: List<GridColumn>,
                          rows: List<GridRow>): String {
    val out = Out.Readable()
    // The index array is built as 0 until columns.size, for example [0, 1, 2] for three columns,
    // so every column is passed in its given order.
    GridExtractorsUtilCore.extract(out, config, columns, extractor, rows, IntStream.range(0, columns.size).toArray())
    return out.string
  }
}
