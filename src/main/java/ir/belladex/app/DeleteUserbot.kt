package ir.belladex.app

/** درخواست حذف userbot. */
suspend fun deleteUserbot() {
    // The reply is toasted as returned, with no fallback for blank text.
    App.toast(App.api.userbotAction("delete"))
}
