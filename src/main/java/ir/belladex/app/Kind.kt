/*
 * Declares a closed set of four constants: OK, ERR, WARN, INFO.
 */
package ir.belladex.app

enum class Kind { OK, ERR, WARN, INFO }
