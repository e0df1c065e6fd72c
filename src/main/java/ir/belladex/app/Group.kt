/*
 * Holds one group's id, title, plan, optional subExpire, bot state, locks, learned count and owner
 * flag.
 */
package ir.belladex.app

data class Group(
    val gid: Long, val title: String, val plan: String,
    val subExpire: String?, val botActive: Boolean, val botLevel: String,
    val botLeft: Boolean, val locks: List<String>, val learned: Int, val isOwner: Boolean
)
