// Stand-in for the host IDE's logger: not the real one.
package com.intellij.openapi.diagnostic

class Logger(private val logger: java.util.logging.Logger) {
  fun info(message: String, t: Throwable) = logger.log(java.util.logging.Level.INFO, message, t)

  fun warn(message: String) = logger.warning(message)
}

/**
 * Every caller shares one fixed logger name here, where the platform names the logger after the
 * calling file.
 */
fun fileLogger(): Logger = Logger(java.util.logging.Logger.getLogger("database.ai"))
