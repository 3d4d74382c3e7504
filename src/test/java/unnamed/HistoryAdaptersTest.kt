/*
 * Binds single rows of the history adapters outside any screen, creating each holder in a plain
 * FrameLayout under the app theme and reading its text views. The list kind string given to an
 * adapter chooses the row layout and wording: mitra, transaction, deposit, check or price rows.
 * One test binds a holder to one item and then to another, as recycling does, and checks that
 * every field and the click reflect the second item. It runs that check for both
 * TransactionListAdapter and HistoryAdapter.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zendelin.tsreload2.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The row layouts of the history lists. */
@RunWith(RobolectricTestRunner::class)
class HistoryAdaptersTest {
    /**
     * Rows inflate under AppTheme instead of the bare application context.
     */
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    /**
     * This listener keeps every default, for tests that do not check clicks.
     */
    private val noOp = object : ItemListener {}

    /**
     * Creates a holder for the item's view type and binds it once, the two steps a RecyclerView
     * takes for a new row.
     */
    private fun <VH : RecyclerView.ViewHolder> bind(adapter: RecyclerView.Adapter<VH>, position: Int): View {
        val holder = adapter.onCreateViewHolder(FrameLayout(ctx), adapter.getItemViewType(position))
        adapter.onBindViewHolder(holder, position)
        return holder.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Only status, product code, sender and closing balance vary. The opening balance is fixed at
     * 50000 and the price at 10500, so the default closing 39500 fits 50000 - 10500.
     */
    private fun trx(status: String, code: String, sender: String = "081234567890", closing: String = "39500") = TransactionHistoryItem("1", status,
        "2024-01-02 15:30:00", sender, "TSEL", code, "0812999", "10500", "50000", closing, "SN123", "T1",
        "", "", "", "", "", "", "", "", "", "", "HARGA~0", "ADM~0", "TOTAL~0", "Struk", "Terima kasih", "R1")

    @Test
    fun mitraListsPickTheirRowLayoutByTheirOwnTab() {
        PrefsHelper().saveInt(ctx, "position_fragment", 0) // the page the pager shows, not these
        val rows = arrayListOf<Any>(DownlineListItem("1", "RS002", "Agen Dua", "150000", "2000", "0", "12", "3"))
        // The list kind List gives a mitra row, whose balance is grouped and prefixed with Rp.
        val mitra = bind(TransactionListAdapter("List", rows, ctx, noOp), 0)
        assertEquals("Jml Downline : 3", mitra.text(R.id.tvJDownlineM))
        assertEquals("Saldo : Rp. 150.000", mitra.text(R.id.tvSaldoM))

        val row = bind(TransactionListAdapter("Transaksi", arrayListOf<Any>(trx("1", "S10")), ctx, noOp), 0)
        // Status 1 shows as Sukses, and the timestamp is reformatted with a short month name.
        assertEquals("Sukses", row.text(R.id.tvStatusHistoryTrx))
        assertEquals("02-Jan-2024 15:30:00", row.text(R.id.tvTglHistory))
        // The sender is masked as xxx, then its characters from the fourth up to the tenth, then
        // an ellipsis: 081234567890 gives 2345678.
        assertEquals("Pengirim : xxx2345678...", row.text(R.id.tvPengirimHistory))
        // The row shows opening balance minus price equals closing balance, each grouped.
        assertEquals("50.000 - 10.500 = 39.500", row.text(R.id.tvSaldoHistory))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.btnCetakHistory).visibility)

        val deposit = DepositItem("1", "RS002", "Agen Dua", "2024-01-02", "100000", "0", "100000", "Tiket")
        assertEquals("Balance : 100.000", bind(TransactionListAdapter("Mutasi", arrayListOf<Any>(deposit), ctx, noOp), 0).text(R.id.tvSaldoD))
    }

    @Test
    fun aRecycledRowShowsItsOwnTransactionWhateverItsSenderOrBalance() {
        // The second row has a seven-character sender, and its closing balance is the text null,
        // which the grouping turns into 0Err.
        val rows = arrayListOf<Any>(trx("2", "CEKPLN"), trx("1", "S10", sender = "0812345", closing = "null"))
        val selected = ArrayList<TransactionHistoryItem>()
        val listener = object : ItemListener {
            override fun onTransactionSelected(item: TransactionHistoryItem) { selected.add(item) }
            override fun onTransactionDeleted(item: TransactionHistoryItem) { selected.add(item) }
        }
        for (adapter in listOf<RecyclerView.Adapter<*>>(TransactionListAdapter("Transaksi", rows, ctx, listener), HistoryAdapter("Transaksi", rows, ctx, listener))) {
            // The cast lets the loop call the generic create and bind methods on either adapter.
            @Suppress("UNCHECKED_CAST") val list = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            val holder = list.onCreateViewHolder(FrameLayout(ctx), list.getItemViewType(0))
            list.onBindViewHolder(holder, 0)
            list.onBindViewHolder(holder, 1) // scrolled: the row now shows the short sender's transaction
            val row = holder.itemView
            assertEquals("Sukses", row.text(R.id.tvStatusHistoryTrx))
            assertEquals("Pengirim : xxx2345...", row.text(R.id.tvPengirimHistory))
            assertEquals("50.000 - 10.500 = 0Err", row.text(R.id.tvSaldoHistory))
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.btnCetakHistory).visibility)
            row.performClick()
            // The click must report the item bound last, not the one the holder was first bound
            // to.
            assertSame(rows[1], selected.removeAt(0))
        }
    }

    @Test
    fun ownHistoryRowsFollowTheListKind() {
        val checks = HistoryAdapter("Transaksi", arrayListOf<Any>(trx("2", "CEKPLN")), ctx, noOp)
        val pending = bind(checks, 0)
        // Status 2 shows as Tunggu, and this row hides its print button.
        assertEquals("Tunggu", pending.text(R.id.tvStatusHistoryTrx))
        assertEquals("02-Jan-2024 15:30:00", pending.text(R.id.tvTglHistory))
        assertEquals(View.GONE, pending.findViewById<View>(R.id.btnCetakHistory).visibility)

        val prices = HistoryAdapter("Harga", arrayListOf<Any>(ProductPrice("S10", "Pulsa 10rb", "10500", "TSEL", "2")), ctx, noOp)
        val price = bind(prices, 0)
        // In the price list the status field 2 shows as Gangguan, and the price is grouped.
        assertEquals("Gangguan", price.text(R.id.tvStatus))
        assertEquals("10.500", price.text(R.id.tvHarga))
    }
}
