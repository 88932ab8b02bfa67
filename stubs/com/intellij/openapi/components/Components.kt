// Stand-in for the host IDE's component annotations and persistent state: not the real one.
package com.intellij.openapi.components

annotation class Service(vararg val value: Level) {
  enum class Level { APP }
}

annotation class Storage(val value: String)

annotation class State(val name: String, val storages: Array<Storage>)

interface PersistentStateComponent<T> {
  fun getState(): T?

  fun loadState(state: T)
}
