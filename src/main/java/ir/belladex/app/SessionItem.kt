/*
 * Describes one session by id, lastSeen value, ua string and current flag.
 */
package ir.belladex.app

data class SessionItem(val id: String, val lastSeen: Double, val ua: String, val current: Boolean)
