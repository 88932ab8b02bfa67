// Stand-in for the host IDE's promise await: not the real one.
package com.intellij.util.io

import com.intellij.database.datagrid.Promise
import kotlinx.coroutines.future.await

suspend fun <T> Promise<T>.await(): T = future.await()
