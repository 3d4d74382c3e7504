/*
 * Exercises the History and Mitra tabs of the main menu end to end against Stands and the Center
 * answer helper. Each test creates purchases or transfers through Center.answer, opens a fresh
 * main menu on the wanted bottom tab and finds a pager page by its name argument. It then waits on
 * the row count label and the adapter size. Pages show ten rows at first and load the next page
 * when scrolled to the end. The tests cover printing with an edited amount, the filter dialogs, a
 * page the pager makes late, a downline picked in the Mitra filter, and next pages that come back
 * empty or fail.
 */
package unnamed

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView
import com.zendelin.apkservpul.btprint4.BtPrint4
import com.zendelin.apkservpul.ui.RegDownline
import com.zendelin.apkservpul.ui.uiMenuUtama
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.Center
import stubs.server.DataStore

/** The main menu's tabs History (own) and Mitra (downlines), shown as the user picks them. */
@RunWith(RobolectricTestRunner::class)
class HistoryFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val idle = { shadowOf(Looper.getMainLooper()).idle() }

    @Before fun startStandIns() { Stands.start(); Stands.registeredState(app) }
    @After fun stopStandIns() = Stands.stop()

    private fun tab(item: Int): Fragment {
        // Each call builds a new main menu activity, so every tab obtained this way starts fresh.
        val menu = Robolectric.buildActivity(uiMenuUtama::class.java, Intent(app, uiMenuUtama::class.java)).setup().get()
        menu.findViewById<BottomNavigationView>(R.id.bottomBarPulsa).selectedItemId = item
        idle()
        return menu.supportFragmentManager.findFragmentById(R.id.frame_container)!!
    }

    /**
     * Pages are told apart by the name string in their arguments, such as Transaksi or Mutasi.
     */
    private fun Fragment.page(name: String) = childFragmentManager.fragments.first { it.arguments?.getString("name") == name }.view!!
    private fun View.rows() = findViewById<PullLoadMoreRecyclerView>(R.id.pullLoadMoreRecyclerView).recyclerView
    private fun View.count() = findViewById<TextView>(R.id.tvJumah).text.toString()
    /**
     * The wait lasts until the row at that position has a holder, that is, until it is laid out.
     */
    private fun RecyclerView.row(at: Int) = Stands.waitFor { findViewHolderForAdapterPosition(at) }.itemView
    private fun RecyclerView.text(at: Int, id: Int) = row(at).findViewById<TextView>(id).text.toString()

    /** Picks [text] in the list of the MaterialDialog on screen. */
    private fun pickItem(text: String) {
        val list = (ShadowDialog.getLatestDialog() as MaterialDialog).recyclerView
        // Takes the first row whose title equals the wanted text, and throws if none does.
        val at = (0 until list.adapter!!.itemCount).first { list.text(it, R.id.md_title) == text }
        list.row(at).performClick()
        idle()
    }

    /**
     * Opens the page's filter dialog, lets set fill its custom view, confirms with the positive
     * button and idles so the reload starts.
     */
    private fun filter(page: View, set: (View) -> Unit) {
        page.findViewById<Button>(R.id.fabFilter).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        set(dialog.customView!!)
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        idle()
    }

    /**
     * Center answers each message for the given account id, so the transactions exist before the
     * tab loads.
     */
    private fun buy(jid: String, vararg messages: String) = messages.forEach { Center.answer(jid, it) }

    /** Scrolls [page]'s list back a little and down to its last row, as the user asks for more. */
    private fun scrollOn(page: View) = page.rows().run { scrollBy(0, -10); scrollBy(0, 100000) }
    /**
     * The load-more footer is read as the second child of the PullLoadMoreRecyclerView.
     */
    private fun View.footer() = (findViewById<PullLoadMoreRecyclerView>(R.id.pullLoadMoreRecyclerView).getChildAt(1) as TextView).text.toString()
    /**
     * Gives the error text only while the empty layout is visible, and null otherwise.
     */
    private fun View.shownStatus() = findViewById<TextView>(R.id.tvError).text.toString().takeIf { findViewById<View>(R.id.lyKosong).visibility == View.VISIBLE }

    /** Picks the downline DS0002 in the filter of the Mitra [page]. */
    private fun pickMitra(page: View) = filter(page) { dialog ->
        dialog.findViewById<Button>(R.id.btnOperatorDialog).performClick()
        val choices = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<ListView>(R.id.list)
        // Picks the entry whose text is the downline code and name joined by a bar.
        choices.performItemClick(null, (0 until choices.count).first { choices.adapter.getItem(it) == "DS0002 | Mitra Kenanga" }, 0)
    }

    @Test
    fun ownTransactionsPageFilterAndPrintWithEditedAmounts() {
        val me = "ds0001_081234567890@j003.chat.example"
        // One purchase of 100 plus eleven of 5 makes twelve rows, and the format gives the eleven
        // numbers endings 00 to 10.
        buy(me, "S100.081299990000.1234", *Array(11) { "S5.0812111122%02d.1234".format(it) })
        val history = tab(R.id.navigation_dashboard)
        val trx = history.page("Transaksi")
        // The label counts all twelve rows while the adapter holds only the first page of ten.
        Stands.waitFor { trx.count().takeIf { it == "Jumlah Baris : 12" && trx.rows().adapter!!.itemCount == 10 } }
        trx.rows().scrollBy(0, 100000) // to the last row: page 2
        Stands.waitFor { trx.rows().adapter!!.itemCount.takeIf { it == 12 } }

        trx.rows().scrollToPosition(0)
        trx.rows().row(0).findViewById<Button>(R.id.btnCetakHistory).performClick()
        val print = ShadowDialog.getLatestDialog() as MaterialDialog
        // The print dialog comes pre-filled with the first row's amount, grouped, and the amount
        // is replaced with 7000 before printing.
        assertEquals("6.150", print.customView!!.findViewById<EditText>(R.id.edtdcTag).text.toString())
        print.customView!!.findViewById<EditText>(R.id.edtdcTag).setText("7000")
        print.getActionButton(DialogAction.POSITIVE).performClick()
        val receipt = Stands.nextScreen(app)!!
        assertEquals(BtPrint4::class.java.name, receipt.component!!.className)
        // The receipt screen gets the edited amount in both the tag and ttag extras, prefixed
        // HARGA~ and TOTAL~, and the first stored transaction's id as notrx.
        assertEquals("HARGA~7000", receipt.getStringExtra("tag"))
        assertEquals("TOTAL~7000", receipt.getStringExtra("ttag"))
        assertEquals(DataStore.data.transactions[0]["id"], receipt.getStringExtra("notrx"))

        filter(trx) { dialog ->
            dialog.findViewById<EditText>(R.id.edtHPDialog).setText("9999")
            dialog.findViewById<Button>(R.id.btnStatusDialog).performClick()
            pickItem("Gagal")
        }
        Stands.waitFor { trx.count().takeIf { it == "Jumlah Baris : 1" } }
        assertEquals("Gagal", trx.rows().text(0, R.id.tvStatusHistoryTrx))
        assertEquals("081299990000", trx.rows().text(0, R.id.tvNomorHistory))

        filter(trx) { dialog ->
            dialog.findViewById<Button>(R.id.btnTanggalDialog).performClick()
            idle()
            val picker = ShadowAlertDialog.getLatestAlertDialog()
            val days = (picker.findViewById<ViewGroup>(android.R.id.custom)).let { pickers(it) }
            // DatePicker months start at 0, so this picks January. No transaction falls in that
            // range, so the count drops to zero.
            days[0].updateDate(2024, 0, 1)
            days[1].updateDate(2024, 0, 31)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        Stands.waitFor { trx.count().takeIf { it == "Jumlah Baris : 0" } }
        assertEquals(View.VISIBLE, trx.findViewById<View>(R.id.lyKosong).visibility)

        // a tab the pager had not made yet: loaded once, 10 rows of 11 (it was loaded twice)
        history.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        val mutasi = Stands.waitFor { history.page("Mutasi").takeIf { it.count() == "Jumlah Baris : 11" } }
        // Gives a second load a short chance to add rows and ignores the wait failing. The assert
        // below then requires that only ten rows remain.
        runCatching { Stands.waitFor(2) { mutasi.rows().adapter!!.itemCount.takeIf { it > 10 } } }
        assertEquals(10, mutasi.rows().adapter!!.itemCount)
    }

    @Test
    fun mitraListThenADownlinesTransactionsAndDepositsByTheFilter() {
        // The first account transfers to DS0002, which then buys, so the downline has one
        // transaction and a changed balance.
        Center.answer("ds0001_081234567890@j003.chat.example", "TRF.DS0002.25000.1234")
        Center.answer("ds0002_081298765432@j003.chat.example", "S5.081277776666.4321")
        val mitra = tab(R.id.navigation_notifications)
        val list = mitra.page("List")
        Stands.waitFor { list.count().takeIf { it == "Jumlah Baris : 1" } }
        assertEquals("DS0002", list.rows().text(0, R.id.tvKodeM))
        // The downline's balance after the transfer and the purchase is shown grouped with Rp.
        assertEquals("Saldo : Rp. 93.850", list.rows().text(0, R.id.tvSaldoM))

        val tabs = mitra.view!!.findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(1)!!.select()
        val trx = Stands.waitFor { mitra.page("Transaksi").takeIf { it.count() == "Jumlah Baris : 0" } } // no mitra picked yet
        pickMitra(trx)
        Stands.waitFor { trx.count().takeIf { it == "Jumlah Baris : 1" } }
        assertEquals("081277776666", trx.rows().text(0, R.id.tvNomorHistory))
        // Clicking a downline's transaction row toasts its number.
        trx.rows().row(0).performClick()
        assertEquals("081277776666", ShadowToast.getTextOfLatestToast())

        tabs.getTabAt(2)!!.select()
        val deposits = Stands.waitFor { mitra.page("Deposit").takeIf { it.count() == "Jumlah Baris : 0" } }
        pickMitra(deposits)
        Stands.waitFor { deposits.count().takeIf { it == "Jumlah Baris : 1" } }
        assertEquals("Balance : 100.000", deposits.rows().text(0, R.id.tvSaldoD))

        list.findViewById<Button>(R.id.fabFilter2).performClick() // Tambah Mitra
        // The button starts the RegDownline screen.
        assertEquals(RegDownline::class.java.name, Stands.nextScreen(app)!!.component!!.className)
    }

    @Test
    fun aNextPageThatFailedLoadsOnTheNextScrollAndOneWithoutBodyEndsTheList() {
        buy("ds0001_081234567890@j003.chat.example", *Array(12) { "S5.0812111122%02d.1234".format(it) })
        buy("ds0002_081298765432@j003.chat.example", *Array(12) { "S5.0812777766%02d.4321".format(it) })
        // The normal base URL is kept here so it can be restored between the failing steps.
        val stands = ApiEndpoints.primaryBaseUrl
        val failing = Stands.answering(503) // reached, but every answer is 503 without a body
        val trx = tab(R.id.navigation_dashboard).page("Transaksi")
        Stands.waitFor { trx.rows().adapter!!.itemCount.takeIf { it == 10 } }
        // The URL is switched only after the first page has loaded, so only the next page meets
        // the failure.
        ApiEndpoints.primaryBaseUrl = failing
        scrollOn(trx) // page 2 answered without a body
        // An answer without a body shows Data Kosong Boss in the empty layout.
        Stands.waitFor { trx.shownStatus()?.takeIf { it == "Data Kosong Boss" } }
        scrollOn(trx)
        // A further scroll does not try again, and the footer marks the list as ended.
        assertEquals("Sudah tak ada Data", trx.footer())

        ApiEndpoints.primaryBaseUrl = stands
        // Refreshing with the URL restored reloads the first page and hides the empty layout.
        trx.findViewById<PullLoadMoreRecyclerView>(R.id.pullLoadMoreRecyclerView).refresh()
        Stands.waitFor { trx.rows().adapter!!.itemCount.takeIf { it == 10 && trx.shownStatus() == null } }
        ApiEndpoints.primaryBaseUrl = "http://127.0.0.1:1/" // nothing answers: page 2 fails on the network
        scrollOn(trx)
        // A network failure shows another message and leaves the list open, so the next scroll
        // with the URL restored loads the remaining two rows.
        Stands.waitFor { trx.shownStatus()?.takeIf { it == "Gagal menghubungi Server" } }
        ApiEndpoints.primaryBaseUrl = stands
        scrollOn(trx)
        Stands.waitFor { trx.rows().adapter!!.itemCount.takeIf { it == 12 } }

        val mitra = tab(R.id.navigation_notifications)
        mitra.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // A downline's transactions take the same path once the Mitra filter picks DS0002.
        val theirs = Stands.waitFor { mitra.page("Transaksi").takeIf { it.count() == "Jumlah Baris : 0" } }
        pickMitra(theirs)
        Stands.waitFor { theirs.rows().adapter!!.itemCount.takeIf { it == 10 } }
        ApiEndpoints.primaryBaseUrl = failing
        scrollOn(theirs)
        Stands.waitFor { theirs.shownStatus()?.takeIf { it == "Data Kosong Boss" } }
        scrollOn(theirs)
        assertEquals("Sudah tak ada Data", theirs.footer())
    }

    /**
     * Collects every DatePicker in the view tree depth first, so the pickers come in layout order,
     * start date before end date.
     */
    private fun pickers(group: ViewGroup): List<DatePicker> = (0 until group.childCount).flatMap {
        when (val v = group.getChildAt(it)) { is DatePicker -> listOf(v); is ViewGroup -> pickers(v); else -> listOf() }
    }
}
