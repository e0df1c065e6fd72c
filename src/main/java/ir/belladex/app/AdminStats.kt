/*
 * Immutable counters and a connection flag; only uptimeS is Long, the counters are Int.
 */
package ir.belladex.app

data class AdminStats(
    val webUsers: Int,
    val blocked: Int,
    val active24h: Int,
    val liveSessions: Int,
    val groupsKnown: Int,
    val groupsDisabled: Int,
    val errors: Int,
    val connected: Boolean,
    val uptimeS: Long,
)
