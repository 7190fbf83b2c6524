/*
 * Presents a form for editing an expected peer count and a report-API switch, kept as local
 * Compose state seeded from the caller's values. Typed text goes through parseNumber, so the count
 * is always a non-negative Int. Save passes both values to onSave only when the count is positive.
 * Otherwise it sets an error flag, which the next edit clears.
 */
package live.ditto.presencedegradationreporter.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import live.ditto.presencedegradationreporter.theme.PresenceDegradationReporterTheme

@Composable
fun PeersForm(
    expectedPeers: Int,
    reportApiEnabled: Boolean,
    onSave: (peers: Int, apiEnabled: Boolean) -> Unit
) {
    // Keyed on the incoming value, so if the caller passes a different expectedPeers, local edits
    // are dropped and the field resets to it.
    var peers by remember(expectedPeers) { mutableStateOf(expectedPeers) }
    var apiEnabled by remember(reportApiEnabled) { mutableStateOf(reportApiEnabled) }
    // Not keyed, so an error shown stays until the field is edited, even if the caller's values
    // change.
    var isError by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
        ) {
            // The field always redisplays the parsed Int, so letters vanish at once and clearing
            // it shows "0"; typing 5 after that gives "05", which parses back to 5.
            TextField(
                value = peers.toString(),
                onValueChange = {
                    peers = parseNumber(it)
                    isError = false
                },
                label = { Text("Expected Peers") },
                isError = isError,
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                supportingText = { if (isError) Text("Value must be greater than zero.") },
            )

            Spacer(modifier = Modifier.height(16.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(apiEnabled, { apiEnabled = !apiEnabled })
                Text("Enable Report API")
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Zero, which also results from empty or overflowing input, is rejected here instead
            // of being saved.
            OutlinedButton(onClick = {
                if (peers <= 0) {
                    isError = true
                } else {
                    onSave(peers, apiEnabled)
                }
            }, shape = RoundedCornerShape(10)) {
                Text("Save")
            }
        }
    }
}

/**
 * Removes non-digits before converting, e.g. "1a2" becomes "12" and then 12.
 */
private fun parseNumber(text: String): Int {
    val numberStr = text.filter { it.isDigit() }
    return if (numberStr.isEmpty()) {
        0
    } else {
        // Digit strings too long for an Int fall back to 0
        numberStr.toIntOrNull() ?: 0
    }
}

@Preview
@Composable
private fun PeersFormPreview() {
    PresenceDegradationReporterTheme {
        // Seeded with 0, so pressing Save in the preview shows the error text.
        PeersForm(0, false) { _, _ -> }
    }
}
