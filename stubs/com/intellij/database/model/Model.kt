// Stand-in for the host IDE's database model: not the real one.
package com.intellij.database.model

enum class ObjectKind { DATABASE, SCHEMA, TABLE, VIEW, COLUMN }

interface DasObject {
  val kind: ObjectKind
  val name: String
  val dasParent: DasObject?

  fun getDasChildren(kind: ObjectKind): List<DasObject>
}

interface DasDataSource

interface DasModel {
  val metaModel: MetaModel
}

object MetaModel {
  fun getChildKinds(kind: ObjectKind): List<ObjectKind> = when (kind) {
    ObjectKind.DATABASE -> listOf(ObjectKind.SCHEMA)
    ObjectKind.SCHEMA -> listOf(ObjectKind.TABLE, ObjectKind.VIEW)
    ObjectKind.TABLE, ObjectKind.VIEW -> listOf(ObjectKind.COLUMN)
    ObjectKind.COLUMN -> listOf()
  }
}

object ModelConsts {
  val TABLE_OR_VIEW_KINDS: Set<ObjectKind> = setOf(ObjectKind.TABLE, ObjectKind.VIEW)
}

object ModelDescribing {
  fun describeTree(element: DasObject): String = buildString {
    append("${element.kind} ${element.name}")
    for (kind in MetaModel.getChildKinds(element.kind)) {
      for (child in element.getDasChildren(kind)) {
        append("\n  ${child.kind} ${child.name}")
        (child as? com.intellij.database.model.basic.BasicElement)?.type?.let { append(" $it") }
      }
    }
  }
}
