// Stand-in for the host IDE's language: not the real one.
package com.intellij.lang

open class Language(val id: String)
