// Stand-in for the host IDE's error report: not the real one.
package com.intellij.database.connection.throwable.info

class ErrorInfo(val message: String, val originalThrowable: Throwable?)
