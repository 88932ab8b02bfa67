// Stand-in for the host IDE's string helpers: not the real one.
package com.intellij.openapi.util.text

object StringUtil {
  fun getQualifiedName(packageName: String?, name: String): String =
    if (packageName.isNullOrEmpty()) name else "$packageName.$name"
}
