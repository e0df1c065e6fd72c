package ir.belladex.app

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The app's shared state: settings, the API client, the signed-in user and the boot result. */
@SuppressLint("StaticFieldLeak")
object App {
    private lateinit var ctx: Context
    lateinit var store: Store
    lateinit var api: Api

    var booting by mutableStateOf(true)
    var bootError by mutableStateOf<String?>(null)
    var me by mutableStateOf<Me?>(null)
    var themeMode by mutableIntStateOf(0)

    fun init(c: Context) {
        ctx = c.applicationContext
        store = Store(ctx)
        api = Api(store)
        themeMode = store.themeMode
        booting = true
    }

    /** No saved server or no session (401) leads to sign-in; any other failure is shown on the splash. */
    suspend fun boot() {
        booting = true; bootError = null
        try {
            me = if (store.baseUrl.isEmpty()) null else api.me()
        } catch (e: ApiException) {
            me = null
            if (e.status != 401) bootError = e.message
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            me = null; bootError = e.message ?: "خطای ناشناخته"
        }
        booting = false
    }

    /** Safe from any thread: the toast is shown on the main thread. */
    fun toast(text: String) { Handler(Looper.getMainLooper()).post { Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show() } }
}

/** Runs an API call; an ApiException's message is toasted, then onOk (on success) and onDone run. */
fun CoroutineScope.act(onOk: () -> Unit = {}, onDone: () -> Unit = {}, block: suspend () -> Unit) = launch {
    try { block(); onOk() } catch (e: CancellationException) { throw e } catch (e: Exception) { App.toast(e.message ?: "خطای ناشناخته") }
    onDone()
}
