// The host's part: plays the IDE and the AI assistant that call the plug-in's tools.
package example

import com.intellij.database.ai.consent.ConsentContext
import com.intellij.database.ai.consent.askDbOperationConsent
import com.intellij.database.ai.consent.askDbSchemaReadConsent
import com.intellij.database.ai.findSchema
import com.intellij.database.ai.generatePreviewTableQuery
import com.intellij.database.ai.getChildDefinitions
import com.intellij.database.ai.getChildKindsAndMap
import com.intellij.database.ai.getSchemasAndMap
import com.intellij.database.ai.queryProcessing.QueryContext
import com.intellij.database.ai.queryProcessing.QueryResultText
import com.intellij.database.ai.queryProcessing.QueryResultTextMapper
import com.intellij.database.ai.queryProcessing.executeQuery
import com.intellij.database.ai.safety.classifyQueryOperation
import com.intellij.database.ai.settings.DatabaseAiConsentSettings
import com.intellij.database.ai.testConnection
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.extractors.DataExtractor
import com.intellij.database.extractors.ExtractionConfig
import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DataSourceManager
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.ObjectPaths
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.project.Project
import javax.swing.JOptionPane
import javax.swing.SwingUtilities
import kotlinx.coroutines.runBlocking

/**
 * One mapper turns every QueryResult the assistant gets into the text it prints.
 */
private val mapper = QueryResultTextMapper(DataExtractor(), ExtractionConfig(true))

fun main(args: Array<String>) {
  // With --settings first, only the settings page opens and any further arguments are ignored.
  if (args.firstOrNull() == "--settings") return settings()
  // Fewer than two arguments, a URL and a schema name, fails with IllegalArgumentException
  // carrying the usage text.
  require(args.size >= 2) { "usage: <jdbc-url> <schema> [sql ...] | --settings" }
  runBlocking { assistant(args[0], args[1], args.drop(2)) }
}

private suspend fun assistant(url: String, schemaName: String, queries: List<String>) {
  val project = Project()
  val ds = LocalDataSource("example", url)
  // Registering with the project's first manager is what lets DbPsiFacade find the source by id
  // two lines below; otherwise the !! there throws.
  DataSourceManager.getManagers(project).first().dataSources += ds
  println("connection: ${testConnection(project, ds)}")
  val dataSource = DbPsiFacade.getInstance(project).findDataSource(ds.id)!!
  // schema() repeats the lookup on each call, an empty database name matching any database, so
  // each use sees the model as reread after queries; a missing schema throws
  // IllegalStateException.
  fun schema() = findSchema(ds, "", schemaName) ?: error("no schema $schemaName")
  val path = ObjectPaths.searchPathOf(schema())
  val context = ConsentContext(project, "Example assistant", dataSource, path)
  // Each run caps results at 100 rows and uses the search path fixed above.
  suspend fun run(target: DasObject, sql: String) = println(text(mapper.map(executeQuery(QueryContext(project, ds, path, target, sql, 100)))))

  for (sql in queries) {
    // The dialect of the data source's DBMS classifies each statement, e.g. DELETE FROM T as
    // WRITE_DATA, and that type decides which consent question is asked.
    val type = classifyQueryOperation(project, DbImplUtil.getDatabaseDialect(ds.dbms), sql)
    println("$sql -> $type")
    if (askDbOperationConsent(context, type, sql)) run(schema(), sql) else println("denied")
  }
  // Schema reading is asked for all schemas; a refusal skips only the browsing, since the queries
  // above have already run.
  if (!askDbSchemaReadConsent(context.copy(objectPath = null))) return println("schema read denied")
  println("schemas: ${getSchemasAndMap(ds, false) { it.name }}")
  println("kinds under a schema: ${getChildKindsAndMap(ds) { it.name }}")
  // Fetched again after the queries, so tables they created are listed too.
  val schema = schema()
  for (table in schema.getDasChildren(ObjectKind.TABLE)) {
    getChildDefinitions(schema, ObjectKind.TABLE, table.name).forEach(::println)
    run(table, generatePreviewTableQuery(ds, table))
  }
}

/**
 * EmptyText covers statements without rows, such as an INSERT, as QueryProcessorTest shows.
 */
private fun text(result: QueryResultText): String = when (result) {
  is QueryResultText.Success -> result.text
  is QueryResultText.EmptyText -> "(done, no rows)"
  is QueryResultText.ErrorText -> "error: ${result.message}"
}

/** Opens the settings page that plugin.xml registers, as the host would. */
private fun settings() {
  val xml = Thread.currentThread().contextClassLoader.getResource("META-INF/plugin.xml")!!.readText()
  // Takes the instance attribute of the first applicationConfigurable entry as the page's class
  // name.
  val className = Regex("applicationConfigurable instance=\"([^\"]+)\"").find(xml)!!.groupValues[1]
  val page = Class.forName(className).getDeclaredConstructor().newInstance() as BoundSearchableConfigurable
  // The dialog runs on the Swing event thread; invokeAndWait blocks until it closes, so the state
  // printed below includes any applied change.
  SwingUtilities.invokeAndWait {
    val answer = JOptionPane.showConfirmDialog(null, page.createComponent(), page.displayName, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)
    // Only OK applies; Cancel or closing the dialog keeps the settings as they were.
    if (answer == JOptionPane.OK_OPTION) page.apply()
  }
  println(DatabaseAiConsentSettings.getInstance().getState())
}
