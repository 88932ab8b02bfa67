// Stand-in for the host IDE's credential store; credentials ride in the JDBC URL: not the real one.
package com.intellij.database.access

class DatabaseCredentials private constructor() {
  companion object {
    private val instance = DatabaseCredentials()

    fun getInstance(): DatabaseCredentials = instance
  }
}
