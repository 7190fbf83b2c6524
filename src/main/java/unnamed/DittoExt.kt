/*
 * Turns a Ditto local live query into a cold Flow of document lists paired with their events,
 * starting the query when collected and closing it when collection stops.
 */
package unnamed

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

import live.ditto.DittoDocument
import live.ditto.DittoPendingCursorOperation
import live.ditto.DittoLiveQueryEvent

fun DittoPendingCursorOperation.observeLocalAsFlow(
    bufferCapacity: Int = Channel.UNLIMITED,
): Flow<Pair<List<DittoDocument>, DittoLiveQueryEvent>> {
    return callbackFlow<Pair<List<DittoDocument>, DittoLiveQueryEvent>> {
        // With a bounded bufferCapacity, trySendBlocking stalls the observer callback while the
        // buffer is full.
        val liveQuery = observeLocal { documents, dittoLiveQueryEvent ->
            trySendBlocking(Pair(documents, dittoLiveQueryEvent))
        }
        // Suspends until the collector cancels; callbackFlow requires it.
        awaitClose {
            liveQuery.close()
        }
    }.buffer(bufferCapacity)
}
