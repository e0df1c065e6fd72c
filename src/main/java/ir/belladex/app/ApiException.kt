package ir.belladex.app

/** An API error (code + message + HTTP status). */
class ApiException(
    val code: String,
    message: String,
    val status: Int = 0,
) : Exception(message)
