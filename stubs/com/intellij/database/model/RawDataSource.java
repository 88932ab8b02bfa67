// Stand-in for the host IDE's data source interface: not the real one.
package com.intellij.database.model;

public interface RawDataSource {
  DasModel getModel();

  /**
   * A plain String here; the platform returns a Dbms object.
   */
  String getDbms();

  String getVersion();

  String getName();
}
