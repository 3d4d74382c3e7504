/*
 * Exercises the downline registration screen. Once the message service is connected, empty fields
 * are rejected with an alert that returns focus to the name field. Filled fields plus a PIN send a
 * registration that the server records under the logged-in reseller, and the center's success
 * reply is shown in a dialog. A second test checks that after a pause and resume a single reply
 * opens only one dialog.
 */
package com.zendelin.apkservpul.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.tsreload2.R
import host.Stands
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubs.server.DataStore

/** Opened by the Mitra tab's "Tambah Mitra" button with no extras. */
@RunWith(RobolectricTestRunner::class)
class RegDownlineTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every test starts from the registered state, so the screen has an account to send under.
     */
    @Before fun startStandIns() { Stands.start(); Stands.registeredState(app) }
    @After fun stopStandIns() = Stands.stop()

    @Test
    fun aNewDownlineIsRegisteredByTheTemplate() {
        val screen = Robolectric.buildActivity(RegDownline::class.java, Intent(app, RegDownline::class.java)).setup().get()
        // runServices is called on each poll so the service the screen asked for gets started;
        // polling stops once connected is true.
        Stands.waitFor { Stands.runServices(app); screen.connected.takeIf { it } }
        val field = { id: Int -> screen.findViewById<EditText>(id) }
        screen.findViewById<Button>(R.id.btnKirim).performClick()
        // Kirim with empty fields shows this alert instead of the PIN dialog.
        val empty = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(empty).message.startsWith("Nama masih kosong"))
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the dismiss handler run before focus is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(field(R.id.edtRegdNama).hasFocus())

        field(R.id.edtRegdID).setText("DS0009")
        field(R.id.edtRegdNama).setText("Toko Baru")
        field(R.id.edtRegdAlamat).setText("Jl. Baru 1")
        field(R.id.edtRegdHP).setText("081377778888")
        // Selisih 50 ends up as the new downline's markup, asserted as 50L below.
        field(R.id.edtRegdSelisih).setText("50")
        screen.findViewById<Button>(R.id.btnKirim).performClick()
        val pin = (ShadowDialog.getLatestDialog() as MaterialDialog).customView!!
        pin.findViewById<EditText>(R.id.edtPinD).setText("1234")
        pin.findViewById<Button>(R.id.btnKirimD).performClick()
        // This dialog only confirms that the request was taken. The center's outcome comes later
        // in a separate dialog, so that one is awaited.
        assertTrue(Stands.shownDialogWith("Transaksi Anda Kami Terima") != null)

        // DataStore is read under its lock because the server side updates it on another thread.
        // waitFor repeats until DS0009 exists.
        val added = Stands.waitFor { synchronized(DataStore) { DataStore.reseller("DS0009") } }
        Stands.waitFor { Stands.shownDialogWith("SUKSES. Mitra DS0009 (Toko Baru) berhasil didaftarkan") }
        assertEquals("DS0001", added.upline)
        assertEquals("081377778888", added.phone)
        assertEquals(50L, added.markup)
    }

    @Test
    fun aMessageAfterTheScreenCameBackOpensOneDialog() {
        // The pause and resume happen before the broadcast, so a receiver left over from the first
        // resume would show up as a second dialog.
        Robolectric.buildActivity(RegDownline::class.java, Intent(app, RegDownline::class.java)).setup().pause().resume()
        app.sendBroadcast(Intent(RoosterConnectionService.newMessageAction)
            .putExtra(RoosterConnectionService.fromJidExtra, "center@j003.chat.example")
            .putExtra(RoosterConnectionService.bodyExtra, "SUKSES. Mitra DS0009 (Toko Baru) berhasil didaftarkan"))
        shadowOf(Looper.getMainLooper()).idle()
        // Counts the dialogs whose message view holds the reply; more than one would mean the
        // reply was handled twice.
        assertEquals(1, ShadowDialog.getShownDialogs().count {
            it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == "SUKSES. Mitra DS0009 (Toko Baru) berhasil didaftarkan"
        })
    }
}
