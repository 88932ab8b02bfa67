// Stand-in for the host IDE's data extractors: not the real one.
package com.intellij.database.extractors

import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import com.intellij.database.util.Out

/** Turns one row of values into a line, the values separated by a tab. */
class DataExtractor {
  fun line(values: List<Any?>): String = values.joinToString("\t")
}

class ExtractionConfig(val addColumnHeader: Boolean)

object GridExtractorsUtilCore {
  fun extract(out: Out, config: ExtractionConfig, columns: List<GridColumn>, extractor: DataExtractor, rows: List<GridRow>, columnIndices: IntArray) {
    val lines = rows.map { row -> extractor.line(columnIndices.map { row.values[it] }) }
    val header = if (config.addColumnHeader) listOf(extractor.line(columnIndices.map { columns[it].name })) else listOf()
    out.appendText((header + lines).joinToString("\n"))
  }
}
