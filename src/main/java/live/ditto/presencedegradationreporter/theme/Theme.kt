/*
 * Colours for the screen background and dashboard states, plus a Material 3 theme with default
 * typography; the tests compare rendered pixels with screenBackground, dashboardSuccess and
 * dashboardError.
 */
package live.ditto.presencedegradationreporter.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val screenBackground = Color(0xFFF5F5F5)
val dashboardError = Color(0xFFEF9A9A)
val dashboardSuccess = Color(0xFFA5D6A7)
val dashboardCardConnected = Color(0xFFFFFFFF)
val dashboardCardNotConnected = Color(0xFFBDBDBD)

val presenceDegradationReporterTypography = Typography()

@Composable
fun PresenceDegradationReporterTheme(content: @Composable () -> Unit) =
    MaterialTheme(typography = presenceDegradationReporterTypography, content = content)
