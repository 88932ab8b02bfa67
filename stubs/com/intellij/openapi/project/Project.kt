// Stand-in for the host IDE's project: not the real one.
package com.intellij.openapi.project

class Project
