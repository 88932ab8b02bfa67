// Stand-in for the host IDE's connection owner tag: not the real one.
package com.intellij.database.dataSource.connection

sealed class DGDepartment {
  class RunConfigurationRunner(val name: String) : DGDepartment()
}
