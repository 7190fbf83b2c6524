/*
 * Runs Robolectric UI tests on MainActivity through a Compose rule. Each test saves an
 * expected-peer count in the form, then sets the presence graph directly on the activity's ditto
 * to simulate peers arriving and leaving. It checks the rendered texts and a sampled background
 * pixel. Native graphics mode lets the decor view draw real pixels into a bitmap.
 */
package live.ditto.presencedegradationreporter

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import live.ditto.DittoPeer
import live.ditto.DittoPresenceGraph
import live.ditto.DittoTransport.Bluetooth
import live.ditto.DittoTransport.Cloud
import live.ditto.DittoTransport.Lan
import live.ditto.presencedegradationreporter.theme.dashboardError
import live.ditto.presencedegradationreporter.theme.dashboardSuccess
import live.ditto.presencedegradationreporter.theme.screenBackground
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Has one Bluetooth connection and two LAN connections, so the tests expect "BT: 1" and "LAN:
     * 2".
     */
    private val peerA = DittoPeer("a", "Phone A", listOf(Bluetooth, Lan, Lan))
    private val peerB = DittoPeer("b", "Phone B", listOf(Cloud))

    private fun save(expectedPeers: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(expectedPeers)
        compose.onNodeWithText("Save").performClick()
    }

    /**
     * Runs on the UI thread because setting graph notifies onPresence synchronously, which writes
     * Compose state.
     */
    private fun inReach(vararg peers: DittoPeer) = compose.runOnUiThread {
        val presence = compose.activity.ditto.presence
        // Keeps the local peer and replaces the whole remote list, so any peer left out counts as
        // having left.
        presence.graph = DittoPresenceGraph(presence.graph.localPeer, peers.toList())
    }

    /**
     * waitForIdle lets recomposition after a presence change finish before drawing. The pixel is
     * taken near the left edge at mid-height as the background colour.
     */
    private fun background(): Int {
        compose.waitForIdle()
        val screen = compose.activity.window.decorView
        val image = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(image))
        return image.getPixel(1, screen.height / 2)
    }

    @Test
    fun formRejectsZeroThenSavesAndReopensWithTheValues() {
        // Saving an empty field must show the zero error and stay on the form.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Value must be greater than zero.").assertExists()

        // Turns the API toggle on, so the dashboard shows "Enabled" and the reopened form's toggle
        // is on.
        compose.onNode(isToggleable()).performClick()
        save("2")
        compose.onNodeWithText("2").assertExists()
        compose.onNodeWithText("Enabled").assertExists()

        compose.onNodeWithText("Change").performClick()
        compose.onNode(hasSetTextAction()).assert(hasText("2"))
        compose.onNode(isToggleable()).assertIsOn()
    }

    @Test
    fun peersThatLeaveStayListedAsNotConnected() {
        save("1")
        inReach(peerA, peerB)
        compose.onNodeWithText("Local device").assertExists()
        compose.onNodeWithText("Remote devices: 2 of 2 connected").assertExists()
        compose.onNodeWithText("Phone A").assertExists()
        compose.onNodeWithText("BT: 1").assertExists()
        compose.onNodeWithText("LAN: 2").assertExists()
        compose.onNodeWithText("Cloud: 1").assertExists()

        inReach(peerB)
        compose.onNodeWithText("Remote devices: 1 of 2 connected").assertExists()
        compose.onNodeWithText("Phone A").assertExists()
        compose.onNodeWithText("LAN: -").assertExists()
    }

    /**
     * With 1 expected and no peers the latch is unset, so the background is neutral. With peerA, 1
     * in 1..1 latches and shows success. With no peers again, 0 connected after the latch shows
     * error.
     */
    @Test
    fun backgroundIsNeutralUntilTheExpectedPeersAreSeenThenTellsTheState() {
        save("1")
        assertEquals(screenBackground.toArgb(), background())
        inReach(peerA)
        assertEquals(dashboardSuccess.toArgb(), background())
        inReach()
        assertEquals(dashboardError.toArgb(), background())
    }
}
