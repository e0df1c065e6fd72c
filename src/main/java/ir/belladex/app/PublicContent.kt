/*
 * Groups the public text fields with bot and support link strings.
 */
package ir.belladex.app

data class PublicContent(
    val heroTitle: String,
    val heroSub: String,
    val announcement: String,
    val botLink: String,
    val supportLink: String
)
