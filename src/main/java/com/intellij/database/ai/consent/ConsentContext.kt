package com.intellij.database.ai.consent

import com.intellij.database.psi.DbDataSource
import com.intellij.database.util.ObjectPath
import com.intellij.openapi.project.Project

/**
 * What the consent dialog names: the AI client, the data source and, when given, the schema; a null
 * objectPath stands for all schemas.
 */
data class ConsentContext(
  val project: Project,
  val clientName: String,
  val dataSource: DbDataSource,
  val objectPath: ObjectPath?,
)
