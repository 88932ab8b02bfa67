// Stand-in for the host IDE's credential store; credentials ride in the JDBC URL: not the real one.
package com.intellij.database.access

object DatabaseCredentials {
  fun getInstance() = this
}
