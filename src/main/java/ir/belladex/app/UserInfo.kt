package ir.belladex.app

/**
 * Only memberSince and lastLogin may be null; every other field is required.
 */
data class UserInfo(
    val userId: Long,
    val name: String,
    val username: String,
    val phone: String,
    val status: String,
    val memberSince: String?,
    val lastLogin: String?,
    val loginCount: Int,
)
