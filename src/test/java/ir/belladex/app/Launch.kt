package ir.belladex.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start: MainActivity under Robolectric, pointed at the server in the setting
 * -Dbelladex.server (none: the app starts with no saved server). Prints what the first screen after
 * the splash says. Not a *Test class, so `mvn test` runs it only when asked: -Dtest=Launch.
 */
@RunWith(AndroidJUnit4::class)
class Launch {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun firstScreen() {
        System.getProperty("belladex.server")?.let { Store(ctx).baseUrl = it }
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(20_000) { !App.booting }
        rule.waitForIdle()
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }
        println("---- first screen ----\n" + texts.joinToString("\n") + "\n----------------------")
    }
}
