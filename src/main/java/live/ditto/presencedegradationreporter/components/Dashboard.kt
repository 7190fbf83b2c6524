/*
 * Renders the presence-degradation dashboard: a header with the session settings and a change
 * button, then the local peer and a list of remote peers. Dashboard derives the connected-peer
 * count and the screen colour from its arguments and passes the settings to Header, which lays
 * each out as a label-value row through HeaderField. All state arrives as parameters, and the only
 * user action leaves through onChangeClick, so the caller owns the session data and new argument
 * values drive each recomposition.
 */
package live.ditto.presencedegradationreporter.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import live.ditto.presencedegradationreporter.R
import live.ditto.presencedegradationreporter.model.Peer
import live.ditto.presencedegradationreporter.theme.PresenceDegradationReporterTheme
import live.ditto.presencedegradationreporter.theme.dashboardError
import live.ditto.presencedegradationreporter.theme.dashboardSuccess
import live.ditto.presencedegradationreporter.theme.presenceDegradationReporterTypography
import live.ditto.presencedegradationreporter.theme.screenBackground

/**
 * The connected count is computed once per remotePeers instance, so the colour and the
 * remote-devices title read the same number.
 */
@Composable
fun Dashboard(
    hasSeenExpectedPeers: Boolean,
    expectedPeers: Int,
    reportApiEnabled: Boolean,
    sessionStartedAt: String,
    onChangeClick: () -> Unit,
    localPeer: Peer?,
    remotePeers: List<Peer>,
) {
    val connected = remember(remotePeers) { remotePeers.count { it.connected } }
    // The colour stays neutral until the expected peers have been seen, then compares the
    // connected count with the expected minimum. With expectedPeers = 3 and 2 of 4 remote peers
    // connected the result is dashboardError; with 3 connected it is dashboardSuccess. The
    // remember keys are remotePeers and hasSeenExpectedPeers only.
    val backgroundColor = remember(remotePeers, hasSeenExpectedPeers) {
        when {
            !hasSeenExpectedPeers -> screenBackground
            connected < expectedPeers -> dashboardError
            else -> dashboardSuccess
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(16.dp),
    ) {
        // The header is placed before the divider, so the settings and the change button always
        // sit at the top of the screen.
        Header(
            expectedPeers = expectedPeers,
            reportApiEnabled = reportApiEnabled,
            sessionStartedAt = sessionStartedAt,
            onChangeClick = onChangeClick,
        )

        Divider(Modifier.padding(vertical = 8.dp))

        // A null localPeer leaves out both the local-device title and its peer item.
        localPeer?.also {
            Text(
                modifier = Modifier.padding(vertical = 8.dp),
                text = stringResource(id = R.string.local_device),
                style = presenceDegradationReporterTypography.titleLarge,
            )
            PeerItem(it)
        }

        // An empty remote list shows neither the title nor the list.
        if (remotePeers.isNotEmpty()) {
            // The title string is formatted with the connected count first and the total second,
            // for example 2 and 4 when two of four remote peers are connected.
            Text(
                modifier = Modifier.padding(top = 8.dp),
                text = stringResource(
                    id = R.string.remote_devices,
                    connected,
                    remotePeers.size,
                ),
                style = presenceDegradationReporterTypography.titleLarge,
            )
            // The lazy list composes only the peer rows that are on screen, so a long remote list
            // does not compose every item at once.
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(vertical = 8.dp),
            ) {
                items(remotePeers) {
                    PeerItem(it)
                }
            }
        }
    }
}

@Composable
private fun Header(
    expectedPeers: Int,
    reportApiEnabled: Boolean,
    sessionStartedAt: String,
    onChangeClick: () -> Unit,
) {
    // The enabled or disabled label is resolved from string resources, so it follows the device
    // locale.
    val reportApiEnabledValue =
        if (reportApiEnabled) stringResource(id = R.string.enabled) else stringResource(
            id = R.string.disabled
        )
    // The inner Column groups the first two fields with a 2 dp gap between them, while the session
    // field and the button follow with no added spacing.
    Column {
        Column {
            HeaderField(
                message = stringResource(id = R.string.expected_minimum_peers),
                value = "$expectedPeers",
            )
            Spacer(Modifier.height(2.dp))
            HeaderField(
                message = stringResource(R.string.report_api),
                value = reportApiEnabledValue,
            )
        }

        HeaderField(
            message = stringResource(R.string.session_started_at),
            value = sessionStartedAt,
        )

        // RoundedCornerShape(10) rounds each corner by 10 percent of the button's shorter side,
        // and the content colour is fixed to black whatever the theme supplies.
        OutlinedButton(
            shape = RoundedCornerShape(10),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = Color.Black,
            ),
            onClick = onChangeClick,
        ) {
            Text(stringResource(R.string.change))
        }
    }
}

@Composable
private fun HeaderField(
    message: String,
    value: String,
) {
    // The label and the bold value sit on one line with a 4 dp gap, both in the bodyLarge style.
    Row {
        Text(
            text = message,
            style = presenceDegradationReporterTypography.bodyLarge,
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = value,
            fontWeight = FontWeight.Bold,
            style = presenceDegradationReporterTypography.bodyLarge,
        )
    }
}

@Preview
@Composable
private fun DashboardPreview() = PresenceDegradationReporterTheme {
}
