// Stand-in for the host IDE's three-valued flag: not the real one.
package com.intellij.util

enum class ThreeState { YES, NO, UNSURE }
