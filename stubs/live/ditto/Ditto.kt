// Stand-in for the Ditto sync SDK, which is not served here: an in-memory store and presence of
// this one process, with only the members that this app calls. Nothing is synced to other devices.
package live.ditto

import android.os.Build
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class Ditto {
    val presence = DittoPresence()
}

/** The callbacks observing one source: each is called at once with the current value. */
internal class DittoObservers<T> {
    private val callbacks = CopyOnWriteArrayList<(T) -> Unit>()
    val isEmpty get() = callbacks.isEmpty()

    fun observe(current: T, callback: (T) -> Unit): AutoCloseable {
        callbacks += callback
        callback(current)
        return AutoCloseable { callbacks -= callback }
    }

    fun notify(value: T) = callbacks.forEach { it(value) }
}

class DittoStore {
    private val collections = mutableMapOf<String, DittoCollection>()

    @Synchronized
    fun collection(name: String) = collections.getOrPut(name) { DittoCollection() }
}

class DittoDocument(val id: String, val value: Map<String, Any?>)

enum class DittoLiveQueryEvent { Initial, Update }

class DittoCollection internal constructor() {
    private val documents = LinkedHashMap<String, DittoDocument>()
    internal val liveQueries = DittoObservers<Pair<List<DittoDocument>, DittoLiveQueryEvent>>()

    internal fun documents() = synchronized(documents) { documents.values.toList() }

    fun findAll() = DittoPendingCursorOperation(this)

    fun upsert(id: String, value: Map<String, Any?>) {
        synchronized(documents) { documents[id] = DittoDocument(id, value) }
        liveQueries.notify(documents() to DittoLiveQueryEvent.Update)
    }
}

class DittoPendingCursorOperation internal constructor(private val collection: DittoCollection) {
    fun observeLocal(callback: (List<DittoDocument>, DittoLiveQueryEvent) -> Unit): AutoCloseable =
        collection.liveQueries.observe(collection.documents() to DittoLiveQueryEvent.Initial) {
            callback(it.first, it.second)
        }
}

enum class DittoTransport { Bluetooth, Lan, P2P, Cloud }

/** One device; each entry of [connections] is one connection to it over that transport. */
class DittoPeer(val key: String, val deviceName: String, val connections: List<DittoTransport> = emptyList())

class DittoPresenceGraph(val localPeer: DittoPeer, val remotePeers: List<DittoPeer>)

class DittoPresence internal constructor() {
    private val observers = DittoObservers<DittoPresenceGraph>()

    /** This machine has no radio or network for presence: the graph changes only when set. */
    var graph = DittoPresenceGraph(DittoPeer(UUID.randomUUID().toString(), Build.MODEL), emptyList())
        set(value) {
            field = value
            observers.notify(value)
        }

    fun observe(callback: (DittoPresenceGraph) -> Unit) = observers.observe(graph, callback)
}
