/*
 * Holds four application-wide consents for AI tools: reading and writing database schema and
 * reading and writing database data. The platform persists them to database-ai-consent.xml. It
 * reads the state through getState and passes loaded values to loadState, which copies them into
 * the one State object kept here. The public properties read and write that same object, so edits
 * made through them are what gets saved. Every consent defaults to false until it is set.
 */
package com.intellij.database.ai.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.annotations.OptionTag

@Service(Service.Level.APP)
@State(name = "DatabaseAiConsentSettings", storages = [Storage("database-ai-consent.xml")])
class DatabaseAiConsentSettings : PersistentStateComponent<DatabaseAiConsentSettings.State> {

  /**
   * The OptionTag names fix the keys stored in the XML, so renaming a Kotlin property does not
   * lose saved values.
   */
  data class State(
    @get:OptionTag("can_read_database_schema")
    var canReadDatabaseSchema: Boolean = false,

    @get:OptionTag("can_read_database_data")
    var canReadDatabaseData: Boolean = false,

    @get:OptionTag("can_write_database_data")
    var canWriteDatabaseData: Boolean = false,

    @get:OptionTag("can_write_database_schema")
    var canWriteDatabaseSchema: Boolean = false
  )

  /**
   * This object is only mutated and never replaced, so getState always hands out the instance that
   * the properties edit.
   */
  private val _state = State()

  override fun getState(): State = _state

  /**
   * Fields are copied one by one so that _state keeps its identity. A field added to State must
   * also be copied here, or it would not be loaded.
   */
  override fun loadState(state: State) {
    _state.canReadDatabaseData = state.canReadDatabaseData
    _state.canReadDatabaseSchema = state.canReadDatabaseSchema
    _state.canWriteDatabaseData = state.canWriteDatabaseData
    _state.canWriteDatabaseSchema = state.canWriteDatabaseSchema
  }

  var canReadDatabaseSchema: Boolean
    get() = _state.canReadDatabaseSchema
    set(value) { _state.canReadDatabaseSchema = value }

  var canReadDatabaseData: Boolean
    get() = _state.canReadDatabaseData
    set(value) { _state.canReadDatabaseData = value }

  var canWriteDatabaseData: Boolean
    get() = _state.canWriteDatabaseData
    set(value) { _state.canWriteDatabaseData = value }

  var canWriteDatabaseSchema: Boolean
    get() = _state.canWriteDatabaseSchema
    set(value) { _state.canWriteDatabaseSchema = value }

  companion object {
    @JvmStatic
    fun getInstance(): DatabaseAiConsentSettings {
      // The service container gives one shared instance per application.
      return ApplicationManager.getApplication().getService(DatabaseAiConsentSettings::class.java)
    }
  }
}
