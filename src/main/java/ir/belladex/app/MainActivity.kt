package ir.belladex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs again on every activity recreation, always before AppRoot composes.
        App.init(this)
        setContent { AppRoot() }
    }
}
