/*
 * Tracks device presence and switches between a form for the expected remote-peer count and API
 * toggle, and a dashboard of the local and remote peers. onCreate registers onPresence with
 * ditto.presence before composing, and the observer is called at once with the current graph. Each
 * graph replaces localPeer and remotePeers, which are Compose state, so the dashboard recomposes.
 * The form's values live in rememberSaveable state inside setContent, and onDestroy closes the
 * observation opened in onCreate.
 */
package live.ditto.presencedegradationreporter

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import live.ditto.Ditto
import live.ditto.DittoPeer
import live.ditto.DittoPresenceGraph
import live.ditto.DittoTransport
import live.ditto.presencedegradationreporter.components.Dashboard
import live.ditto.presencedegradationreporter.components.PeersForm
import live.ditto.presencedegradationreporter.model.Peer
import live.ditto.presencedegradationreporter.model.PeerTransportInfo
import live.ditto.presencedegradationreporter.theme.PresenceDegradationReporterTheme

class MainActivity : ComponentActivity() {
    val ditto = Ditto()
    /**
     * Fixed when the activity is constructed, as an HH:mm:ss string that the dashboard receives
     * unchanged.
     */
    private val sessionStartedAt = clockTime()
    private var localPeer by mutableStateOf<Peer?>(null)
    /**
     * Keeps first-seen order across updates, because onPresence appends new keys after the
     * existing ones.
     */
    private var remotePeers by mutableStateOf(emptyList<Peer>())
    /**
     * Assigned in onCreate, so onDestroy's close depends on onCreate having run.
     */
    private lateinit var presenceObservation: AutoCloseable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before setContent so that the first composition already has localPeer from
        // the immediate callback.
        presenceObservation = ditto.presence.observe(::onPresence)
        setContent {
            PresenceDegradationReporterTheme {
                var expectedPeers by rememberSaveable { mutableIntStateOf(0) }
                var reportApiEnabled by rememberSaveable { mutableStateOf(false) }
                var editing by rememberSaveable { mutableStateOf(true) }
                var hasSeenExpectedPeers by rememberSaveable { mutableStateOf(false) }
                // Latches true once the connected count reaches expectedPeers, and stays true
                // after peers drop. A value of zero never sets it because 1..n excludes 0. For
                // example, with 2 expected and 1 connected the check is 2 in 1..1, which is false;
                // with 3 connected it is 2 in 1..3, which is true. Changing expectedPeers later
                // does not reset it.
                if (expectedPeers in 1..remotePeers.count { it.connected }) hasSeenExpectedPeers = true
                if (editing) {
                    PeersForm(expectedPeers, reportApiEnabled) { peers, apiEnabled ->
                        expectedPeers = peers
                        reportApiEnabled = apiEnabled
                        editing = false
                    }
                } else {
                    // onChangeClick only flips editing, so the form reopens with the saved
                    // expectedPeers and reportApiEnabled.
                    Dashboard(
                        hasSeenExpectedPeers = hasSeenExpectedPeers,
                        expectedPeers = expectedPeers,
                        reportApiEnabled = reportApiEnabled,
                        sessionStartedAt = sessionStartedAt,
                        onChangeClick = { editing = true },
                        localPeer = localPeer,
                        remotePeers = remotePeers,
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        presenceObservation.close()
        super.onDestroy()
    }

    private fun onPresence(graph: DittoPresenceGraph) {
        // One timestamp is shared by every peer built from this graph.
        val now = clockTime()
        // associate keeps the last peer when two entries share a key.
        val inReach = graph.remotePeers.associate { it.key to it.toPeer(now) }
        // Captured before remotePeers is reassigned, so only keys absent earlier are appended. For
        // example, a list of A and B with a graph of B and C becomes A (not connected), the fresh
        // B, then C.
        val known = remotePeers.map { it.key }.toSet()
        localPeer = graph.localPeer.toPeer(now)
        // A peer seen earlier in this session stays listed, not connected, with its last-seen time.
        remotePeers = remotePeers.map { inReach[it.key] ?: it.copy(connected = false) } +
            inReach.filterKeys { it !in known }.values
    }
}

/**
 * Marks the peer connected because only peers present in a graph are converted, and counts the
 * entries in connections per transport. For example, Bluetooth, Lan, Lan gives 1 Bluetooth and 2
 * LAN.
 */
private fun DittoPeer.toPeer(lastSeen: String) = Peer(
    key = key,
    name = deviceName,
    connected = true,
    lastSeenFormatted = lastSeen,
    transportInfo = PeerTransportInfo(
        bluetoothConnections = connections.count { it == DittoTransport.Bluetooth },
        lanConnections = connections.count { it == DittoTransport.Lan },
        p2pConnections = connections.count { it == DittoTransport.P2P },
        cloudConnections = connections.count { it == DittoTransport.Cloud },
    ),
)

/**
 * Uses 24-hour local time with seconds, for example 14:05:09.
 */
private fun clockTime(): String = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
