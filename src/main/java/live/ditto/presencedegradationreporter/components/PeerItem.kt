/*
 * Renders one peer as a Compose card. The card colour follows the peer's connected flag, and a
 * column lists the name, key and last-seen time, then a divider and a row of per-transport
 * connection counts. PeerItem passes the transport info and connected flag down to Transports,
 * which shows a placeholder instead of every count when the peer is not connected. Two previews
 * render the shared testPeer sample, once connected and once not.
 */
package live.ditto.presencedegradationreporter.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import live.ditto.presencedegradationreporter.R
import live.ditto.presencedegradationreporter.model.Peer
import live.ditto.presencedegradationreporter.model.PeerTransportInfo
import live.ditto.presencedegradationreporter.theme.PresenceDegradationReporterTheme
import live.ditto.presencedegradationreporter.theme.dashboardCardConnected
import live.ditto.presencedegradationreporter.theme.dashboardCardNotConnected

@Composable
fun PeerItem(peer: Peer) {
    // An Int passed to RoundedCornerShape is a percentage, so the corners are 8 percent of the
    // card's shorter side rather than 8 dp.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (peer.connected) dashboardCardConnected else dashboardCardNotConnected
        )
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            Text(peer.name, fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.key, peer.key))
            Text(stringResource(R.string.last_seen, peer.lastSeenFormatted))
            Divider(modifier = Modifier.padding(vertical = 4.dp))
            Transports(peer.transportInfo, peer.connected)
        }
    }
}

@Composable
private fun Transports(
    transportInfo: PeerTransportInfo,
    isConnected: Boolean,
) {
    val placeHolder = stringResource(R.string.connection_placeholder)
    // The values are typed Any so each can hold either the Int count or the placeholder String as
    // a format argument to stringResource. For example, a disconnected peer with 2 LAN connections
    // shows the placeholder, not 2.
    val bt: Any = if (isConnected) transportInfo.bluetoothConnections else placeHolder
    val lan: Any = if (isConnected) transportInfo.lanConnections else placeHolder
    val p2p: Any = if (isConnected) transportInfo.p2pConnections else placeHolder
    val cloud: Any = if (isConnected) transportInfo.cloudConnections else placeHolder

    Row {
        Text(stringResource(R.string.bt, bt))
        // The three spacers all have weight 1f, so they share the leftover row width equally and
        // spread the four labels evenly across the card.
        Spacer(modifier = Modifier.weight(1f))
        Text(stringResource(R.string.lan, lan))
        Spacer(modifier = Modifier.weight(1f))
        Text(stringResource(R.string.p2p, p2p))
        Spacer(modifier = Modifier.weight(1f))
        Text(stringResource(R.string.cloud, cloud))
    }
}

@Preview
@Composable
private fun PeerItemConnectedPreview() {
    PresenceDegradationReporterTheme {
        PeerItem(
            peer = testPeer.copy(
                connected = true
            )
        )
    }
}

@Preview
@Composable
private fun PeerItemNotConnectedPreview() {
    PresenceDegradationReporterTheme {
        PeerItem(
            peer = testPeer.copy(
                connected = false
            )
        )
    }
}

/**
 * Both previews copy this sample and change only connected. The connected preview therefore shows
 * BT 1, LAN 2, P2P 0 and Cloud 1, and the other shows placeholders.
 */
val testPeer = Peer(
    key = "a1b2c3",
    name = "Pixel 7",
    connected = true,
    lastSeenFormatted = "12:00:00",
    transportInfo = PeerTransportInfo(
        bluetoothConnections = 1,
        lanConnections = 2,
        p2pConnections = 0,
        cloudConnections = 1,
    ),
)
