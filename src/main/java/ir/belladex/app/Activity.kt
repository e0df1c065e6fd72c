/*
 * Immutable entry; ts takes any value or null, unlike its two strings.
 */
package ir.belladex.app

data class Activity(val ts: Any?, val text: String, val extra: String)
