/*
 * Checks classifyQueryOperation with the H2 dialect on single statements, mixed scripts and
 * unparseable text, and with a language that is not SQL.
 */
package com.intellij.database.ai.safety

import com.intellij.database.ai.safety.DbOperationType.READ_DATA
import com.intellij.database.ai.safety.DbOperationType.UNKNOWN
import com.intellij.database.ai.safety.DbOperationType.WRITE_DATA
import com.intellij.database.ai.safety.DbOperationType.WRITE_SCHEMA
import com.intellij.database.util.DbImplUtil
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class QuerySafetyAnalyzerTest {
  private val project = Project()
  private val h2 = DbImplUtil.getDatabaseDialect("H2")

  @Test
  fun classifiesQueries() {
    // A script keeps a type only when all its statements agree: two data changes stay WRITE_DATA
    // while a query plus a DROP becomes UNKNOWN; TRUNCATE counts as a schema change, and text that
    // does not parse, or is empty, is UNKNOWN.
    val cases = mapOf(
      "SELECT * FROM T" to READ_DATA,
      "WITH X AS (SELECT 1 AS A) SELECT A FROM X" to READ_DATA,
      "INSERT INTO T VALUES (1)" to WRITE_DATA,
      "UPDATE T SET A = 1" to WRITE_DATA,
      "DELETE FROM T" to WRITE_DATA,
      "MERGE INTO T USING S ON (T.A = S.A) WHEN MATCHED THEN UPDATE SET T.B = S.B" to WRITE_DATA,
      "CREATE TABLE T (A INT)" to WRITE_SCHEMA,
      "ALTER TABLE T ADD COLUMN B INT" to WRITE_SCHEMA,
      "DROP TABLE T" to WRITE_SCHEMA,
      "TRUNCATE TABLE T" to WRITE_SCHEMA,
      "INSERT INTO T VALUES (1); DELETE FROM T" to WRITE_DATA,
      "SELECT 1; DROP TABLE T" to UNKNOWN,
      "SELEKT nonsense FROM" to UNKNOWN,
      "" to UNKNOWN,
    )
    cases.forEach { (sql, type) -> assertEquals(type, classifyQueryOperation(project, h2, sql), sql) }
    // A non-SQL language gives UNKNOWN even for valid SQL.
    assertEquals(UNKNOWN, classifyQueryOperation(project, Language("JSON"), "SELECT 1"))
  }
}
