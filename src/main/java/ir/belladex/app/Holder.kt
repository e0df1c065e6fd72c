/*
 * Wraps one read-only value of any type; equality is by identity.
 */
package ir.belladex.app

class Holder<T>(val v: T)
