package com.zendelin.apkservpul.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.zendelin.apkservpul.btprint4.BtPrint4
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
import org.robolectric.shadows.ShadowToast
import stubs.server.DataStore

/** Opened by the home screen's "Transfer Saldo" button (no extras) or by its scanner ("barcodenya"). */
@RunWith(RobolectricTestRunner::class)
class uiTransferTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * start() must come first because it resets DataStore, and registeredState reads the reseller
     * DS0001 from it.
     */
    @Before fun startStandIns() { Stands.start(); Stands.registeredState(app) }
    @After fun stopStandIns() = Stands.stop()

    /**
     * setup() runs create, start and resume, so the returned activity already shows its layout.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(uiTransfer::class.java, intent).setup().get()

    @Test
    fun aDownlinePickedFromTheListGetsTheTransferAndItsReceiptPrints() {
        // back from another app before the transfer: still one receiver, one dialog per message
        val screen = Robolectric.buildActivity(uiTransfer::class.java, Intent(app, uiTransfer::class.java)).setup().pause().resume().get()
        // Each round creates or restarts the services the app started, since Robolectric only
        // records those starts. The wait ends once the indicator is green and the downline list
        // has entries.
        Stands.waitFor { Stands.runServices(app); screen.indicatorGreen.takeIf { it && screen.downlineList.isNotEmpty() } }
        // At this point no downline has been chosen, so send must only raise the empty-ID toast.
        screen.findViewById<Button>(R.id.btnKirim).performClick()
        assertEquals(" ID Agen Masih Kosong", ShadowToast.getTextOfLatestToast())

        screen.findViewById<android.view.View>(R.id.iBtnKontakTS).performClick()
        // The picker is a platform AlertDialog, and its list is found under the app's R.id.list.
        val downlines = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<ListView>(R.id.list)
        assertEquals("DS0002 | Mitra Kenanga", downlines.adapter.getItem(0))
        // A null view at position 0 picks the first row, "DS0002 | Mitra Kenanga", which the
        // screen splits into the ID field and the name label.
        downlines.performItemClick(null, 0, 0)
        assertEquals("DS0002", screen.findViewById<EditText>(R.id.edtNomorTS).text.toString())
        assertEquals("Mitra Kenanga", screen.findViewById<TextView>(R.id.tvNamaAgen).text)
        // This option decides which side the transfer is booked on, and the debt of 50000 checked
        // below depends on it.
        screen.findViewById<RadioButton>(R.id.rdHutang).performClick()
        screen.findViewById<EditText>(R.id.edtJumlah).setText("25000")
        screen.findViewById<Button>(R.id.btnKirim).performClick()
        // The PIN prompt is a MaterialDialog with a custom view, and the !! fails the test if
        // there is none.
        val pin = (ShadowDialog.getLatestDialog() as MaterialDialog).customView!!
        pin.findViewById<EditText>(R.id.edtPinD).setText("1234")
        pin.findViewById<Button>(R.id.btnKirimD).performClick()

        // The print question is taken before the waits so that it can still be clicked after the
        // success message appears on top of it.
        val done = Stands.shownDialogWith("Mau Cetak Bukti Transfer ?") as android.support.v7.app.AlertDialog
        // The read is synchronized on DataStore, like the other reads of it here. The wait lasts
        // until DS0002's balance reaches 100000.
        val to = Stands.waitFor { synchronized(DataStore) { DataStore.reseller("DS0002")!!.takeIf { it.balance == 100000L } } }
        assertEquals(50000L, to.debt) // "H": on the downline's debt
        Stands.waitFor { Stands.shownDialogWith("SUKSES. Transfer saldo Rp 25.000 ke DS0002") }
        // Every shown dialog is counted, not only the newest, so a repeated success message would
        // make the count 2.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.startsWith("SUKSES. Transfer saldo") == true })
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick() // Cetak Struk
        // Idling runs the work the click posted, so the print screen's start is recorded before
        // nextScreen reads it.
        shadowOf(Looper.getMainLooper()).idle()
        val receipt = Stands.nextScreen(app)!!
        assertEquals(BtPrint4::class.java.name, receipt.component!!.className)
        assertEquals("TRANSFER SALDO", receipt.getStringExtra("title"))
        // Each receipt line is a label and a value joined by '~'.
        assertEquals("ID~DS0002", receipt.getStringExtra("v5"))
        assertEquals("NAMA~Mitra Kenanga", receipt.getStringExtra("v6"))
        assertEquals("JUMLAH~Rp. 25.000", receipt.getStringExtra("v9"))
        // Choosing to print also ends the transfer screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aScannedCodeFillsTheDownlineAndAnUnreadableOneClosesTheScreen() {
        // The scanned text holds the ID and the name joined by '#', and both parts fill the
        // fields.
        val filled = open(Intent(app, uiTransfer::class.java).putExtra("barcodenya", "DS0002#Mitra Kenanga"))
        assertEquals("DS0002", filled.findViewById<EditText>(R.id.edtNomorTS).text.toString())
        assertEquals("Mitra Kenanga", filled.findViewById<TextView>(R.id.tvNamaAgen).text)

        // A code with no '#' part is refused: an alert is shown instead of filling the fields.
        val unreadable = open(Intent(app, uiTransfer::class.java).putExtra("barcodenya", "DS0002"))
        val sorry = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Maaf QRCode tak bisa di Terapkan !!", shadowOf(sorry).message)
        sorry.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The alert's button only posts its work, so the looper must idle before the screen can be
        // finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(unreadable.isFinishing)
    }
}
