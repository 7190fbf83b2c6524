/*
 * Checks observeLocalAsFlow on a findAll cursor. The first emission carries the current documents
 * with Initial. Each upsert then emits every document in insertion order with Update. Cancelling
 * the collector must remove its live-query callback, which leaves liveQueries empty.
 */
package unnamed

import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import live.ditto.DittoDocument
import live.ditto.DittoLiveQueryEvent
import live.ditto.DittoStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DittoExtTest {
    @Test
    fun emitsDocumentsOnEachChangeAndClosesTheLiveQueryWhenCollectionStops() = runBlocking {
        val collection = DittoStore().collection("peers")
        collection.upsert("a", mapOf("name" to "A"))
        // Unlimited capacity lets send complete without suspending while called from inside the
        // live-query callback.
        val emissions = Channel<Pair<List<DittoDocument>, DittoLiveQueryEvent>>(Channel.UNLIMITED)
        // Launched in the runBlocking scope, so it runs only when the test suspends on receive.
        val collector = launch { collection.findAll().observeLocalAsFlow().collect(emissions::send) }

        val (documents, event) = emissions.receive()
        assertEquals(listOf("a") to DittoLiveQueryEvent.Initial, documents.map { it.id } to event)
        collection.upsert("b", mapOf("name" to "B"))
        val (changed, update) = emissions.receive()
        assertEquals(listOf("a", "b") to DittoLiveQueryEvent.Update, changed.map { it.id } to update)

        collector.cancelAndJoin()
        assertTrue(collection.liveQueries.isEmpty)
    }
}
