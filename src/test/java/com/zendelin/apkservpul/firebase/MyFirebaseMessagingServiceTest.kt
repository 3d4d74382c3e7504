/*
 * Checks that a push message is stored in LocalStore, posted as a system notification that opens
 * uiNotifikasiTampil, and counted on the main menu badge. It also checks that a push lacking its
 * keys still stores a row. Stands starts and stops the backing services around each test.
 */
package com.zendelin.apkservpul.firebase

import android.app.NotificationManager
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.zendelin.apkservpul.ui.uiNotifikasiTampil
import com.zendelin.tsreload2.R
import host.Stands
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.LocalStore

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    @Test
    fun aPushIsStoredShownAndCountedOnTheMainMenuBadge() {
        val menu = Stands.registeredLaunch(app)
        // Polls until the count view exists and is shown, then yields its text.
        val badge = { Stands.waitFor { menu.findViewById<TextView>(R.id.view_alert_count_textview)?.takeIf { it.isShown }?.text } }
        val push = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // pesan and tanggal become the stored message and date, and the row's status starts at
        // "0".
        push.onMessageReceived(RemoteMessage(mapOf("pesan" to "Deposit 100.000 masuk", "tanggal" to "2024-06-05 10:00:00")))

        val row = LocalStore(app).getNotifications().single()
        assertEquals(listOf("Deposit 100.000 masuk", "2024-06-05 10:00:00", "0", 1), listOf(row.message, row.date, row.status, row.code))
        // The notification is looked up under id 1002, the id this service posts it with.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1002)
        assertEquals("Deposit 100.000 masuk", shadowOf(shown).contentText)
        assertEquals(uiNotifikasiTampil::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        assertEquals("1", badge())

        // a push without its keys is stored with empty text, a bare broadcast only refreshes the badge
        push.onMessageReceived(RemoteMessage(mapOf()))
        // The empty texts show that getNotifications lists the newest row first.
        assertEquals(listOf("", ""), LocalStore(app).getNotifications().first().let { listOf(it.message, it.date) })
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("MyData"))
        // The count reaches 2 only after this broadcast, although two rows are already stored.
        assertEquals("2", badge())
    }
}
