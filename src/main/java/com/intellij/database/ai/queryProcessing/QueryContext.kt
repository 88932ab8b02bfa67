/*
 * Bundles the project, data source, target object with its path, query text and page size that
 * query processing passes around together.
 */
package com.intellij.database.ai.queryProcessing

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.util.ObjectPath
import com.intellij.openapi.project.Project

data class QueryContext(
  val project: Project,
  val ds: LocalDataSource,
  val objectPath: ObjectPath,
  val target: DasObject,
  val queryText: String,
  val pageSize: Int,
)
