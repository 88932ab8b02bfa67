/*
 * Checks three helpers: testConnection against a reachable in-memory H2 database and a missing
 * file database, onFreeTier running its action only while the free-tier flag is set, and
 * resolveClientDisplayName picking a known display name for a client id.
 */
package com.intellij.database.ai

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.util.DbeTierUtilCore
import com.intellij.openapi.project.Project
import com.intellij.util.ThreeState
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AiUtilsTest {
  @Test
  fun testsConnections() = runBlocking {
    val good = testConnection(Project(), LocalDataSource("good", "jdbc:h2:mem:good"))
    assertEquals(ThreeState.NO, good.failed)
    assertTrue(good.serverInfo.startsWith("H2 2."), good.serverInfo)

    // IFEXISTS=TRUE makes H2 refuse to create the missing file database, so the connection fails
    // instead.
    val url = "jdbc:h2:./target/missing;IFEXISTS=TRUE"
    val bad = testConnection(Project(), LocalDataSource("bad", url))
    assertEquals(ThreeState.YES, bad.failed)
    assertEquals("bad ($url)", bad.dataSourceInfo)
    assertTrue(bad.errorMessage.contains("not found"), bad.errorMessage)
  }

  @Test
  fun runsActionsOnlyOnTheFreeTier() {
    var runs = 0
    onFreeTier { runs++ }
    DbeTierUtilCore.freeTier = false
    try {
      onFreeTier { runs++ }
    }
    finally {
      // Restored in finally so later tests see the free tier even if this one throws.
      DbeTierUtilCore.freeTier = true
    }
    assertEquals(1, runs)
  }

  @Test
  fun resolvesClientDisplayNames() {
    assertEquals("My Agent", resolveClientDisplayName("my-agent", listOf("Other", "My Agent")))
    // With no matching display name the client id itself is returned.
    assertEquals("my-agent", resolveClientDisplayName("my-agent", listOf("Other")))
  }
}
