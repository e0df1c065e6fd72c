/*
 * Starts the app and chooses the visible screen from shared App state. onCreate passes the
 * activity to App.init, then shows AppRoot, which wraps Root in DominusTheme using App.themeMode.
 * Root starts App.boot and, as App state changes, shows a loading splash, an error splash with
 * retry, the login screen or the main screen.
 */
package ir.belladex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so App is initialised before any composable reads it.
        App.init(this)
        setContent { AppRoot() }
    }
}

@Composable
fun AppRoot() {
    // The saved theme mode is in force; App.themeMode changes recolour at once.
    DominusTheme(App.themeMode) { Root() }
}


@Composable
fun Root() {
    val scope = rememberCoroutineScope()
    // The Unit key never changes, so boot starts once when Root enters composition, not on each
    // recomposition; retries go through the button.
    LaunchedEffect(Unit) { App.boot() }

    when {
        App.booting -> Splash(null) {}
        // The click handler is not composable, so the retry boot runs in the scope remembered for
        // Root.
        App.bootError != null -> Splash(App.bootError) { scope.launch { App.boot() } }
        App.me == null -> LoginScreen()
        else -> MainScreen()
    }
}

@Composable
private fun Splash(error: String?, retry: () -> Unit) {
    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(dxBlue, dxBlueDark))),
        contentAlignment = Alignment.Center,
    ) {
        Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // A null contentDescription leaves the logo out of accessibility reading.
            Image(
                painter = painterResource(R.drawable.logo),
                contentDescription = null,
                modifier = Modifier
                    .size(110.dp)
                    .clip(CircleShape)
                    .border(3.dp, Color.White.copy(alpha = 0.9f), CircleShape),
            )
            Text("BellaDex", color = Color.White, style = MaterialTheme.typography.headlineMedium)
            // A null error means still loading, so only a spinner shows; otherwise the message and
            // retry button show.
            if (error == null) {
                CircularProgressIndicator(color = Color.White)
            } else {
                Text(error, color = Color.White, textAlign = TextAlign.Center)
                Button(onClick = retry) { Text("تلاش دوباره") }
                Spacer(Modifier.height(4.dp))
            }
        }
    }
}
