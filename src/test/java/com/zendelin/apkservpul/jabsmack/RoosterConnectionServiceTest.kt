/*
 * Runs the XMPP message service against a local chat server on 127.0.0.1. It logs in with the JID
 * and password kept in preferences, sends a transaction text to the center, and rebroadcasts the
 * center's reply. It reports DISCONNECTED after a stop or a refused login. A receiver registered
 * in setUp collects every broadcast the service sends, and await idles the main looper while
 * polling that list. The center account list is written into ResellerDatabase config 17 before the
 * service starts.
 */
package com.zendelin.apkservpul.jabsmack

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.preference.PreferenceManager

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

import stubs.server.Center
import stubs.server.DataStore

import unnamed.ApiConstants
import unnamed.ConnectionStatus
import unnamed.MessageServiceController
import unnamed.ResellerDatabase

/** Needs prosody of stubs/prosody (start.sh) on 127.0.0.1:5222; the center stand-in answers. */
@RunWith(RobolectricTestRunner::class)
class RoosterConnectionServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Appended by the receiver when broadcasts are delivered on the main looper; await idles the
     * looper before each look.
     */
    private val got = mutableListOf<Intent>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) { got.add(intent) }
    }
    /**
     * Kept so tearDown can destroy a service that a failed assertion left running. It is null once
     * a test has destroyed the service itself.
     */
    private var service: ServiceController<RoosterConnectionService>? = null

    @Before
    fun setUp() {
        // Set before any start, so the service dials the local server.
        RoosterConnectionService.xmppHost = "127.0.0.1"
        val filter = IntentFilter(RoosterConnectionService.newMessageAction)
        filter.addAction(RoosterConnectionService.connectedAction())
        filter.addAction(RoosterConnectionService.connectionChangedAction())
        // Registered before the service starts, so the first connected broadcast cannot be missed.
        app.registerReceiver(receiver, filter)
    }

    @After
    fun tearDown() {
        service?.destroy()
        app.unregisterReceiver(receiver)
    }

    /** Starts the service as the app does, then as Android would. */
    private fun start(password: String) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(ApiConstants.ApiPaths.XMPP_JID_KEY, "ds0001_081234567890@j003.chat.example")
            .putString(ApiConstants.ApiPaths.XMPP_PASSWORD_KEY, password)
            .apply()
        // MessageServiceController only asks Android to start the service. Robolectric records
        // that request, and the test then feeds the intent into a real service instance to run
        // onCreate and onStartCommand.
        MessageServiceController().startService(app)
        val intent = shadowOf(app).nextStartedService
        assertEquals(RoosterConnectionService::class.java.name, intent.component!!.className)
        service = Robolectric.buildService(RoosterConnectionService::class.java, intent).create().startCommand(0, 1)
    }

    private fun await(action: String): Intent {
        // Twenty-second deadline. check then throws with the missing action named, so the test
        // fails instead of hanging.
        val end = System.currentTimeMillis() + 20000
        while (true) {
            // Idling runs queued main-thread work, which is where registered receivers get their
            // broadcasts.
            shadowOf(Looper.getMainLooper()).idle()
            got.firstOrNull { it.action == action }?.let { return it }
            check(System.currentTimeMillis() < end) { "no $action" }
            Thread.sleep(20)
        }
    }

    @Test
    fun connectsSendsToTheCenterAndBroadcastsItsAnswer() {
        DataStore.reset()
        Center.start()
        try {
            // The semicolon-separated list is stored under config 17; the reply below is expected
            // from its first entry.
            ResellerDatabase(app).replaceConfig(17, "center", "center@j003.chat.example;cs@j003.chat.example")
            start("xds0001")
            await(RoosterConnectionService.connectedAction())
            assertEquals(ConnectionStatus.State.CONNECTED, RoosterConnectionService.connectionState)

            // sendMessage returns 1 while the service is connected, and the sent text is stored as
            // a notification row, read back below.
            assertEquals(1, MessageServiceController().sendMessage(app, "S10.081211112222.1234"))
            val answer = await(RoosterConnectionService.newMessageAction)
            assertEquals("center@j003.chat.example", answer.getStringExtra(RoosterConnectionService.fromJidExtra))
            assertTrue(answer.getStringExtra(RoosterConnectionService.bodyExtra)!!.startsWith("SUKSES"))
            assertEquals("S10.081211112222.1234", ResellerDatabase(app).getNotifications()[0].message)
            // the center recorded it, for the history pages
            assertEquals("081211112222", synchronized(DataStore) { DataStore.data.transactions.last()["hp_tujuan"] })

            // a screen that starts the running service is told at once that it is connected
            got.clear()
            service!!.startCommand(0, 2)
            await(RoosterConnectionService.connectedAction())

            MessageServiceController().stopService(app)
            // Destroying the service disconnects it. service is cleared so tearDown does not
            // destroy it a second time.
            service!!.destroy()
            service = null
            assertEquals(ConnectionStatus.State.DISCONNECTED, RoosterConnectionService.connectionState)
            // With no service running, the send is refused with 0.
            assertEquals(0, MessageServiceController().sendMessage(app, "T10.081299990000.1234"))
        } finally {
            Center.stop()
        }
    }

    @Test
    fun aRefusedLoginLeavesItDisconnected() {
        // The server refuses this password. The service still broadcasts a connection change, but
        // never the connected action.
        start("wrong")
        await(RoosterConnectionService.connectionChangedAction())
        assertEquals(ConnectionStatus.State.DISCONNECTED, RoosterConnectionService.connectionState)
        assertFalse(got.any { it.action == RoosterConnectionService.connectedAction() })
    }
}
