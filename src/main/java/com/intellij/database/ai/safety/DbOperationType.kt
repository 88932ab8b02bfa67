/*
 * Kinds of database operation: reading or writing data or schema, or unknown.
 */
package com.intellij.database.ai.safety

enum class DbOperationType {
  READ_DATA,
  WRITE_DATA,
  READ_SCHEMA,
  WRITE_SCHEMA,
  UNKNOWN
}
