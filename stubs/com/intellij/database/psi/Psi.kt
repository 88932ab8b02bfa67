// Stand-in for the host IDE's per-project data source registry: not the real one.
package com.intellij.database.psi

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.RawDataSource
import com.intellij.openapi.project.Project
import java.awt.image.BufferedImage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon
import javax.swing.ImageIcon

class DataSourceManager {
  val dataSources: MutableList<LocalDataSource> = CopyOnWriteArrayList()

  companion object {
    private val managers = ConcurrentHashMap<Project, DataSourceManager>()

    fun getManagers(project: Project): List<DataSourceManager> = listOf(managers.computeIfAbsent(project) { DataSourceManager() })
  }
}

class DbDataSource(val delegateDataSource: RawDataSource) : DasDataSource {
  val name: String get() = delegateDataSource.name

  /**
   * Ignores flags and always returns a blank 16-by-16 image, unlike the IDE, which returns an icon
   * for the data source.
   */
  fun getIcon(flags: Int): Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}

class DbPsiFacade private constructor(private val project: Project) {
  fun findDataSource(id: String): DbDataSource? =
    DataSourceManager.getManagers(project).flatMap { it.dataSources }.find { it.id == id }?.let { DbDataSource(it) }

  companion object {
    fun getInstance(project: Project) = DbPsiFacade(project)
  }
}
