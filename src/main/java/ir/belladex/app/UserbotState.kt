package ir.belladex.app

/**
 * Equality compares every field, including log entries element by element.
 */
data class UserbotState(
    val enabled: Boolean,
    val exists: Boolean,
    val status: String,
    val alive: Boolean,
    val phone: String,
    val accountName: String,
    val lastError: String,
    val restarts: Int,
    val log: List<String>,
    val pendingLogin: Boolean,
    val needPassword: Boolean,
) {
    /** An account exists and no login is waiting for a code or password. */
    val loggedIn: Boolean get() = exists && !pendingLogin
}
