package ir.belladex.app

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// overview و sessions را هم‌زمان می‌گیرد و هر دو را با هم برمی‌گرداند.
internal suspend fun loadProfileData() = coroutineScope {
    val overviewD = async { App.api.overview() }
    val sessionsD = async { App.api.sessions() }
    // If either call fails, coroutineScope cancels the other and rethrows.
    Pair(overviewD.await(), sessionsD.await())
}
