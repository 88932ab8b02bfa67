// Stand-in for the host IDE's serialization annotation: not the real one.
package com.intellij.util.xmlb.annotations

annotation class OptionTag(val value: String)
