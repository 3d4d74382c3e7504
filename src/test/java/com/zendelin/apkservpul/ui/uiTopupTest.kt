/*
 * Tests uiTopup, the deposit screen. It covers a top-up sent with the PIN and the ticket that then
 * appears in the paged list, and a broadcast message after pause and resume opening exactly one
 * dialog. It also covers a failing page load leaving the list as it was, and the switch to SMS
 * when the connection is gone. Setup marks the app registered through Stands.registeredState.
 * openWhenGreen runs Stands.runServices on each poll until the screen reports a connection.
 * Replies and tickets come from Center and DataStore.
 */
package com.zendelin.apkservpul.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Center
import stubs.server.DataStore
import unnamed.ApiEndpoints
import unnamed.MessageServiceController
import unnamed.PrefsHelper

/** The home screen's "Isi Saldo" button opens uiTopup with no extras. */
@RunWith(RobolectricTestRunner::class)
class uiTopupTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() { Stands.start(); Stands.registeredState(app) }
    @After fun stopStandIns() = Stands.stop()

    private fun openWhenGreen(): uiTopup {
        // The screen is built with an explicit intent and no extras. Each poll runs the services
        // again until isConnected is true.
        val screen = Robolectric.buildActivity(uiTopup::class.java, Intent(app, uiTopup::class.java)).setup().get()
        Stands.waitFor { Stands.runServices(app); screen.isConnected().takeIf { it } }
        return screen
    }

    @Test
    fun aTopUpWithThePinIsSentAndItsTicketListed() {
        val screen = openWhenGreen()
        val count = screen.findViewById<TextView>(R.id.tvJumah)
        // At first the list is empty: the count reads 0 and the empty layout shows its message.
        Stands.waitFor { count.text.takeIf { it == "Jumlah Baris : 0" } }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.lyKosong).visibility)
        assertEquals("Data Kosong Boss", screen.findViewById<TextView>(R.id.tvError).text)

        val amount = screen.findViewById<EditText>(R.id.edtNomor)
        // 49000 is below the 50.000 minimum, so sending only shows a toast.
        amount.setText("49000")
        screen.findViewById<Button>(R.id.btnKirim).performClick()
        assertEquals("Minimal Deposit Rp.50.000", ShadowToast.getTextOfLatestToast())

        amount.setText("150000")
        // The field reformats the typed amount with "." as the thousands separator.
        assertEquals("150.000", amount.text.toString())
        screen.findViewById<Button>(R.id.btnKirim).performClick()
        // With no stored PIN, a MaterialDialog asks for it, and btnKirimD sends the deposit.
        val pin = (ShadowDialog.getLatestDialog() as MaterialDialog).customView!!
        pin.findViewById<EditText>(R.id.edtPinD).setText("1234")
        pin.findViewById<Button>(R.id.btnKirimD).performClick()
        assertTrue(Stands.shownDialogWith("Transaksi Anda Kami Terima") != null)

        // the center's answer, and the ticket it made, on the next page 1
        val ticket = Stands.waitFor { synchronized(DataStore) { DataStore.data.tickets.firstOrNull { it["tiket"]!!.toLong() in 150100..150999 }?.get("tiket") } }
        // The center's reply quotes the ticket in rupiah form, as DataStore.rupiah prints it.
        Stands.waitFor { Stands.shownDialogWith("SUKSES. Tiket deposit Rp " + DataStore.rupiah(ticket.toLong())) }
        val list = screen.findViewById<PullLoadMoreRecyclerView>(R.id.pullLoadMoreRecyclerView)
        // refresh reloads page 1. The count becomes 1, the first row shows the ticket as Pending,
        // and the empty layout is hidden.
        list.refresh()
        Stands.waitFor { count.text.takeIf { it == "Jumlah Baris : 1" } }
        val row = Stands.waitFor { list.recyclerView.findViewHolderForAdapterPosition(0) }.itemView
        assertEquals(DataStore.rupiah(ticket.toLong()), row.findViewById<TextView>(R.id.tvTiket).text)
        assertEquals("Pending", row.findViewById<TextView>(R.id.tvStatusHistory).text)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.lyKosong).visibility)
    }

    @Test
    fun aMessageAfterTheScreenCameBackOpensOneDialog() {
        // The screen is paused and resumed before the broadcast, and exactly one showing dialog
        // may carry its text. Two would mean the message was handled twice.
        Robolectric.buildActivity(uiTopup::class.java, Intent(app, uiTopup::class.java)).setup().pause().resume()
        app.sendBroadcast(Intent(RoosterConnectionService.newMessageAction)
            .putExtra(RoosterConnectionService.fromJidExtra, "center@j003.chat.example")
            .putExtra(RoosterConnectionService.bodyExtra, "SUKSES. Tiket deposit Rp 50.123 dibuat."))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowDialog.getShownDialogs().count {
            it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == "SUKSES. Tiket deposit Rp 50.123 dibuat."
        })
    }

    @Test
    fun aTicketPageTheServerCannotServeLeavesTheListAsItWas() {
        // Eleven deposit messages give eleven tickets. The first page holds 10 of them, while the
        // count line reports all 11.
        repeat(11) { Center.answer("ds0001_081234567890@j003.chat.example", "DEP.${50000 + it}.1234") }
        val screen = Robolectric.buildActivity(uiTopup::class.java, Intent(app, uiTopup::class.java)).setup().get()
        val count = screen.findViewById<TextView>(R.id.tvJumah)
        val list = screen.findViewById<PullLoadMoreRecyclerView>(R.id.pullLoadMoreRecyclerView).recyclerView
        Stands.waitFor { count.text.takeIf { it == "Jumlah Baris : 11" && list.adapter!!.itemCount == 10 } }
        // the server, down for maintenance, answers page 2 with 503
        ApiEndpoints.primaryBaseUrl = Stands.answering(503)
        // Scrolling far down asks for page 2, which now fails with 503. The error text shows, and
        // the count and item total stay as they were.
        list.scrollBy(0, 100000)
        Stands.waitFor(5) { screen.findViewById<TextView>(R.id.tvError).text.takeIf { it == "Gagal menghubungi Server" } }
        assertEquals("Jumlah Baris : 11", count.text)
        assertEquals(10, list.adapter!!.itemCount)
        list.scrollBy(0, 100000) // the next load-more still finds a page count
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withTheConnectionGoneTheTopUpIsRetriedThenGoesBySms() {
        val screen = openWhenGreen()
        // Stopping the message service and running the services again leaves the screen without a
        // connection.
        MessageServiceController().stopService(app)
        Stands.runServices(app)
        PrefsHelper().saveInt(app, "pintrx", 1) // the stored PIN, no dialog

        // an amount past Int (the check once threw)
        screen.findViewById<EditText>(R.id.edtNomor).setText("3000000000")
        screen.findViewById<Button>(R.id.btnKirim).performClick()
        val failed = Stands.shownDialogWith("transaksi via online tak dapat diproses") as android.support.v7.app.AlertDialog
        // "Coba Lagi" retries. Still offline, the retry shows a new dialog with the same message,
        // not the old one.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick() // Coba Lagi
        shadowOf(Looper.getMainLooper()).idle()
        val again = Stands.shownDialogWith("transaksi via online tak dapat diproses") as android.support.v7.app.AlertDialog
        assertTrue(again !== failed)
        // "Trx Via SMS" offers a list of two centers. Picking index 1 starts an ACTION_VIEW sms
        // intent to the second center, with body DEP, the amount and the stored PIN joined by ".".
        // Then the screen finishes.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // Trx Via SMS
        shadowOf(Looper.getMainLooper()).idle()

        val centers = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<ListView>(R.id.list)
        assertEquals(2, centers.adapter.count)
        centers.performItemClick(null, 1, 1)
        val sms = Stands.waitFor { Stands.nextScreen(app) }
        assertEquals(Intent.ACTION_VIEW, sms.action)
        assertEquals("sms:085700000002", sms.data.toString())
        assertEquals("DEP.3000000000.1234", sms.getStringExtra("sms_body"))
        assertTrue(screen.isFinishing)
    }
}
