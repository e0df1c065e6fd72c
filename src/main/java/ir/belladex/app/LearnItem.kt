/*
 * Holds an id, trigger text, reply text and mode string, compared by value.
 */
package ir.belladex.app

data class LearnItem(val id: Int, val trigger: String, val reply: String, val mode: String)
