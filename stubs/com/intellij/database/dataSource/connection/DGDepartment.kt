// Stand-in for the host IDE's connection owner tag: not the real one.
package com.intellij.database.dataSource.connection

open class DGDepartment {
  class RunConfigurationRunner(val name: String) : DGDepartment()
}
