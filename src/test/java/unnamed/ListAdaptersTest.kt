package unnamed

import android.graphics.Typeface
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.zendelin.tsreload2.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.view.ContextThemeWrapper

/** The binding rules of the list rows the screens show. */
@RunWith(RobolectricTestRunner::class)
class ListAdaptersTest {
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val parent = FrameLayout(ctx)

    private fun <VH : RecyclerView.ViewHolder> bind(adapter: RecyclerView.Adapter<VH>, position: Int): View {
        val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position))
        adapter.onBindViewHolder(holder, position)
        return holder.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun notificationsMaskSentMessagesAndBoldUnread() {
        val clicked = ArrayList<ListNotifikasi>()
        val items = arrayListOf(
            ListNotifikasi("1", "S10.081234567890.1234", "2024-01-02 10:00:00", "0", 0),
            ListNotifikasi("2", "Transaksi sukses", "2024-01-02 10:01:00", "1", 1))
        val adapter = NotifikasiAdapter(items) { clicked.add(it) }

        val sent = bind(adapter, 0)
        val sentText = sent.findViewById<TextView>(R.id.tvPesan)
        assertEquals("S10.08123456789xxxxxx", sentText.text.toString())
        assertEquals(Gravity.RIGHT, sentText.gravity and Gravity.HORIZONTAL_GRAVITY_MASK)
        assertEquals(Typeface.BOLD, sentText.typeface.style)

        val received = bind(adapter, 1)
        val receivedText = received.findViewById<TextView>(R.id.tvPesan)
        assertEquals("Transaksi sukses", receivedText.text.toString())
        assertEquals(Gravity.LEFT, receivedText.gravity and Gravity.HORIZONTAL_GRAVITY_MASK)
        assertEquals(Typeface.NORMAL, receivedText.typeface?.style ?: Typeface.NORMAL)
        assertEquals("2024-01-02 10:01:00", received.text(R.id.tvTanggal))
        received.performClick()
        assertSame(items[1], clicked.single())
    }

    @Test
    fun menuGridShowsSectionsOverFullRowsAndTogglesTheirItems() {
        val clicked = ArrayList<Any>()
        val callback = object : SectionCallback {
            override fun onMenuClicked(item: ProductItem) { clicked.add(item) }
            override fun onSectionSelected(section: Section) { clicked.add(section) }
        }
        fun item(id: Int, name: String) =
            ProductItem(id, name, 1, 1, "[kode].[tujuan].[pin]", "", "icm_$id", "", id, "", "", 1, "Pulsa", 1, 1)
        val rv = RecyclerView(ctx)
        val menu = MenuGrid(ctx, rv, callback, 4)
        menu.addSection("Pulsa", arrayListOf(item(5, "Pulsa 5|promo"), item(10, "Pulsa 10")))
        menu.addSection("Data", arrayListOf(item(1, "Data 1GB")))
        menu.show()

        val adapter = rv.adapter!!
        val grid = rv.layoutManager as GridLayoutManager
        assertEquals(5, adapter.itemCount)
        assertEquals(listOf(4, 1, 1, 4, 1), (0 until 5).map { grid.spanSizeLookup.getSpanSize(it) })
        assertEquals("Pulsa 5", bind(adapter, 1).text(R.id.tvCaption))
        bind(adapter, 2).performClick()
        assertEquals(10, (clicked.single() as ProductItem).id)

        val holder = (adapter as MenuAdapter).onCreateViewHolder(parent, adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        val header = holder.itemView
        header.findViewById<View>(R.id.text_section).performClick()
        assertEquals("Pulsa", (clicked.last() as Section).name)
        header.findViewById<ToggleButton>(R.id.toggle_button_section).isChecked = false
        assertEquals(3, adapter.itemCount)
        adapter.onBindViewHolder(holder, 1) // the header row recycled for the open "Data": "Pulsa" stays closed
        assertEquals("Data", header.text(R.id.text_section))
        assertEquals(3, adapter.itemCount)
    }

    @Test
    fun ticketRowsNameTheirStatus() {
        val adapter = TiketHistoryAdapter(arrayListOf(
            TicketItem("1", "2024-01-02", "2024-01-03", "08123", "150000", "ok"),
            TicketItem("2", "2024-01-02", "-", "08123", "50000", "expired")))
        val ok = bind(adapter, 0)
        assertEquals("Sukses", ok.text(R.id.tvStatusHistory))
        assertEquals(ctx.resources.getColor(R.color.metroIndigo), ok.findViewById<TextView>(R.id.tvStatusHistory).currentTextColor)
        assertEquals("150.000", ok.text(R.id.tvTiket))
        assertEquals("Pengirim : 08123", ok.text(R.id.tvPengirim))
        assertEquals("Expired", bind(adapter, 1).text(R.id.tvStatusHistory))
    }

    @Test
    fun newsAndRegisteredNumberRowsBindTheirFields() {
        val news = bind(BeritaAdapter(arrayListOf(BeritaItem("2024-01-02", "Promo", "", "<p>isi</p>"))) {}, 0)
        assertEquals("2024-01-02", news.text(R.id.tvTanggal))
        assertEquals("Promo", news.text(R.id.tvInfo))
        val number = bind(NoterDaftarAdapter(arrayListOf(InfoTerkini("1", "081234567890"))) {}, 0)
        assertEquals("1", number.text(R.id.tvUrut))
        assertEquals("081234567890", number.text(R.id.tvNo))
    }
}
