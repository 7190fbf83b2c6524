/*
 * Immutable snapshot of one device: its key, name, presence flag, last-seen time and connection
 * counts per transport.
 */
package live.ditto.presencedegradationreporter.model

data class Peer(
    val key: String,
    val name: String,
    val connected: Boolean,
    val lastSeenFormatted: String,
    val transportInfo: PeerTransportInfo,
)

data class PeerTransportInfo(
    val bluetoothConnections: Int,
    val lanConnections: Int,
    val p2pConnections: Int,
    val cloudConnections: Int,
)
