/*
 * Tests uiNotifikasiTampil, opened from the main menu's toolbar. Rows are listed newest stored
 * first, and tapping a row opens a dialog. Its positive button copies the text and marks the row,
 * and its other buttons remove it. A separate button then removes the rows already read.
 * Notifications are written and read through LocalStore, the same store the screen uses. rows
 * idles the looper before reading the visible children, so each check sees the list after its
 * refresh.
 */
package com.zendelin.apkservpul.ui

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.LocalStore

@RunWith(RobolectricTestRunner::class)
class uiNotifikasiTampilTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    @Test
    fun aTapMarksOneReadThenCopyDeleteOneAndDeleteTheReadOnes() {
        // The list shows these in reverse order of insertion, not sorted by their time strings,
        // which is why the row with no time comes second in the expected list.
        val db = LocalStore(app)
        db.insertNotification("Deposit 100.000 masuk", "2024-06-05 10:00:00", 1)
        db.insertNotification("", "", 1)
        db.insertNotification("S5", "2024-06-05 10:30:00", 0)
        db.insertNotification("Saldo Anda 600.000", "2024-06-05 11:00:00", 1)
        val menu = Stands.registeredLaunch(app)
        // The toolbar's notification action starts uiNotifikasiTampil, and the intent it started
        // is used to build the screen.
        menu.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_notifikasi).actionView.performClick()
        val screen = Robolectric.buildActivity(uiNotifikasiTampil::class.java, Stands.nextScreen(app)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvNotifikasi)
        // rows idles the main looper so pending adapter updates are bound, then reads tvPesan from
        // each visible child in order.
        val rows = {
            ShadowLooper.idleMainLooper()
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvPesan).text.toString() }
        }
        assertEquals(listOf("Saldo Anda 600.000", "xxxxxx", "Tak ada Notifikasi", "Deposit 100.000 masuk"), rows())

        // tap clicks a row and returns the dialog it opened. press clicks a button, then idles so
        // the list refresh posted by that button runs.
        fun tap(row: Int) = list.getChildAt(row).performClick().let { ShadowAlertDialog.getLatestAlertDialog() }
        fun AlertDialog.press(button: Int) = getButton(button).performClick().also { ShadowLooper.idleMainLooper() }
        val saldo = tap(0)
        assertEquals("Saldo Anda 600.000", org.robolectric.Shadows.shadowOf(saldo).message)
        // The positive button puts the message on the clipboard and shows a toast. It also sets
        // the row's status to "1", after which countUnreadNotifications reports "2".
        saldo.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Saldo Anda 600.000", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("Notifikasi Telah disalin", ShadowToast.getTextOfLatestToast())
        assertEquals("1", db.getNotifications().first().status)
        assertEquals("2", db.countUnreadNotifications())

        // Neutral and then negative on the last row leave it removed, and the other three rows
        // stay in place.
        tap(3).press(DialogInterface.BUTTON_NEUTRAL)
        tap(3).press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("Saldo Anda 600.000", "xxxxxx", "Tak ada Notifikasi"), rows())

        // btnNotifBaca asks for confirmation first. After confirming, the row marked by the tap is
        // gone and the other two stay.
        screen.findViewById<View>(R.id.btnNotifBaca).performClick()
        ShadowAlertDialog.getLatestAlertDialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("xxxxxx", "Tak ada Notifikasi"), rows())
    }
}
