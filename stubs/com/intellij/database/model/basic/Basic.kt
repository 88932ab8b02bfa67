// Stand-in for the host IDE's in-memory model: not the real one.
package com.intellij.database.model.basic

import com.intellij.database.model.DasModel
import com.intellij.database.model.DasObject
import com.intellij.database.model.MetaModel
import com.intellij.database.model.ObjectKind

class BasicElement(
  override val kind: ObjectKind,
  override val name: String,
  override val dasParent: BasicElement?,
  val type: String? = null,
) : DasObject {
  val children = mutableListOf<BasicElement>()

  init {
    dasParent?.children?.add(this)
  }

  override fun getDasChildren(kind: ObjectKind): List<DasObject> = children.filter { it.kind == kind }
}

class BasicModel(private val elements: List<BasicElement>) : DasModel {
  class NameIndex(private val elements: List<BasicElement>) {
    fun getObjectsByName(name: String): List<BasicElement> = elements.filter { it.name == name }
  }

  override val metaModel = MetaModel

  fun getNameIndex(): NameIndex = NameIndex(elements)

  fun getObjects(kind: ObjectKind): List<BasicElement> = elements.filter { it.kind == kind }
}
