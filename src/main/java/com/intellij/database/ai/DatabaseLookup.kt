/*
 * Lookup helpers over a project's data sources and their models. Data sources are found by id or
 * listed across every manager. Schemas and tables are located by name through the model's name
 * index, and schemas can be listed with optional filtering by introspection scope. Other helpers
 * give the object kinds a schema may hold, describe named children, and collect running queries
 * from sessions. The find functions return null rather than throwing when the model is not a
 * BasicModel or has no name index, and a typical chain is data source, then schema, then table.
 */
package com.intellij.database.ai

import com.intellij.database.console.session.DatabaseSession
import com.intellij.database.console.session.DatabaseSessionManager
import com.intellij.database.dataSource.DataSourceSchemaMapping
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.model.DasObject
import com.intellij.database.model.ModelConsts
import com.intellij.database.model.ModelDescribing
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.psi.DataSourceManager
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DasUtil
import com.intellij.openapi.project.Project

fun findDataSource(project: Project, id: String): RawDataSource? {
  // Returns the wrapped delegate, not the found object itself; null when no data source has this
  // id.
  return DbPsiFacade.getInstance(project).findDataSource(id)?.delegateDataSource
}

fun allDataSources(project: Project): List<RawDataSource> {
  return DataSourceManager.getManagers(project).flatMap { it.dataSources }
}

fun findSchema(ds: RawDataSource, databaseName: String, schemaName: String) : DasObject? {
  val model = ds.getModel() as? BasicModel ?: return null
  // The name index spans the whole model, so matches are filtered to schemas. An empty
  // databaseName accepts a schema under any parent. Otherwise the parent must be a DATABASE whose
  // name equals databaseName exactly. The first match wins.
  return model.getNameIndex()?.getObjectsByName(schemaName)
    ?.find { foundSchema ->
      foundSchema.kind == ObjectKind.SCHEMA &&
      (databaseName.isEmpty() || foundSchema.dasParent?.kind == ObjectKind.DATABASE && databaseName == foundSchema.dasParent?.name)
    }
}

fun <T : Any> getSchemasAndMap(ds: RawDataSource,
                         selectedOnly: Boolean,
                               mapper: (DasObject) -> T): List<T> {
  // Only a LocalDataSource supplies an introspection scope; for other sources this is null and no
  // schema is filtered out.
  val introspectionScope = (ds as? LocalDataSource)?.introspectionScope
  return DasUtil.getSchemas(ds).filter {
    // With selectedOnly false or no scope, every schema is kept.
    !selectedOnly || introspectionScope == null || DataSourceSchemaMapping.isIntrospected(introspectionScope, it)
  }.map { mapper(it) }
}

fun <T : Any> getChildKindsAndMap(ds: RawDataSource,
                               mapper: (ObjectKind) -> T): List<T> {
  // These are the kinds the metamodel allows under a schema, not the kinds actually present in
  // this data source.
  val childKinds = ds.model.metaModel.getChildKinds(ObjectKind.SCHEMA)
  return childKinds.map { mapper(it) }
}

fun getChildDefinitions(schema: DasObject, objectKind: ObjectKind, objectName: String): List<String> {
  // Names are compared ignoring case, and children that are not BasicElement are dropped. Several
  // same-named children produce one description each.
  return schema.getDasChildren(objectKind).asSequence()
    .filterIsInstance<BasicElement>()
    .filter { it.name.equals(objectName, true) }
    .map { ModelDescribing.describeTree(it) }
    .toList()
}

fun findTable(ds: RawDataSource, schema: DasObject, tableName: String) : DasObject? {
  val model = ds.getModel() as? BasicModel ?: return null
  // The parent is compared by equality with the given schema, so a same-named table or view in
  // another schema is ignored.
  return model.getNameIndex()?.getObjectsByName(tableName)
    ?.find { foundTable ->
      ModelConsts.TABLE_OR_VIEW_KINDS.contains(foundTable.kind) && foundTable.dasParent == schema
    }
}

fun getSessionById(project: Project, sessionId: Long): DatabaseSession? {
  return DatabaseSessionManager.getExactSession(project, sessionId)
}

fun <T: Any> getQueryInfos(project: Project, ds: LocalDataSource, mapTo: (DataRequest.QueryRequest, DatabaseSession, DatabaseSession.State.Work) -> T) : List<T> {
  // Only work items whose request is a QueryRequest are mapped, and other work is skipped. Results
  // from all sessions of this data source are flattened into one list.
  return DatabaseSessionManager.getSessions(project, ds)
    .flatMap { session ->
      session.state.work.mapNotNull { work -> (work.request as? DataRequest.QueryRequest)?.let { req -> mapTo(req, session, work) } }
    }
}
