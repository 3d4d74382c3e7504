/*
 * Tests the product and payment screens against the server and message service that Stands sets
 * up. It covers the uiTurbo1 to uiTurbo5 price screens opened with the extras HomeFragment would
 * give, the uiKonfirmasi order screen, bill check and pay, receipts handed to BtPrint4, the
 * operator price list, and receiver and permission handling. Helpers open screens, start the
 * service a screen requested and wait for its green light, fill the PIN dialog, and read
 * RecyclerView rows by binding them by hand. Every service started is kept in services, so
 * tearDown can destroy it.
 */
package com.zendelin.apkservpul.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.zendelin.apkservpul.btprint4.BtPrint4
import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.tsreload2.R
import host.Stands
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.fakes.RoboCursor
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.DataStore
import stubs.server.ResellerServer
import unnamed.ApiEndpoints
import com.afollestad.materialdialogs.DialogAction
import unnamed.ResellerDatabase

@RunWith(RobolectricTestRunner::class)
class TransactionScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every test starts registered, so screens have an account to check balances and PINs against.
     */
    @Before fun setUp() {
        Stands.start()
        Stands.registeredState(app)
    }
    @After fun tearDown() {
        // Services are destroyed first, while the server they were connected to still runs.
        services.forEach { it.destroy() }
        Stands.stop()
    }

    /** Points the app at a server that answers every request with 503, as one down for maintenance. */
    private fun serverDown() { ApiEndpoints.primaryBaseUrl = Stands.answering(503) }

    /** The screen [intent] names, started as Android would. */
    private fun open(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()

    /**
     * connect appends to this list. Loops that connect once per round remove index 0 at the end of
     * each round, so tearDown only meets services still alive.
     */
    private val services = mutableListOf<ServiceController<RoosterConnectionService>>()

    /** Starts the message service [screen] asked for, as Android would, and waits for its green light. */
    private fun connect(screen: Activity) {
        // nextStartedService takes the start request the screen made during setup; the assertion
        // fails if the screen asked for none or for another service.
        val asked = shadowOf(app).nextStartedService
        assertEquals(RoosterConnectionService::class.java.name, asked.component!!.className)
        // startCommand(0, 1) runs onStartCommand with start id 1. Later calls with id 2 act as a
        // second screen starting the running service.
        services += Robolectric.buildService(RoosterConnectionService::class.java, asked).create().startCommand(0, 1)
        val light = screen.findViewById<ImageView>(R.id.imgIndikator)
        // The indicator is compared by the drawable resource it was created from, and polled until
        // that is ic_indikator_hijau.
        Stands.waitFor { light.drawable?.let { shadowOf(it).createdFromResId }?.takeIf { it == R.drawable.ic_indikator_hijau } }
    }

    private fun enterPin(pin: String) {
        // The latest dialog is taken to be the PIN form; its custom view holds edtPinD and
        // btnKirimD.
        val form = (ShadowDialog.getLatestDialog() as MaterialDialog).customView!!
        form.findViewById<EditText>(R.id.edtPinD).setText(pin)
        form.findViewById<View>(R.id.btnKirimD).performClick()
    }

    /** The next dialog shown after [before]. */
    private fun nextDialog(before: Dialog?) = Stands.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing } }

    private fun Dialog.message() = findViewById<TextView>(android.R.id.message).text.toString()

    /** Presses the dialog's button [id] (android.R.id.button1: positive, button2: negative). */
    private fun Dialog.press(id: Int) {
        findViewById<Button>(id).performClick()
        // Idling runs the work the click posted, so the caller sees the next dialog.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks [item] in the pick-one dialog shown last. */
    private fun pick(item: String) {
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list)
        // single fails unless exactly one entry equals item; the click is made at that entry's
        // position.
        list.performItemClick(null, (0 until list.count).single { list.getItemAtPosition(it) == item }, 0)
    }

    /** The screen and extras HomeFragment.onMenuClicked starts for the server's menu row [id]. */
    private fun fromHome(id: String): Intent {
        // The row is read from the server's menu under DataStore's lock, the data HomeFragment
        // would receive.
        val m = synchronized(DataStore) { DataStore.data.menu.single { it["id"] == id } }
        val screens = listOf(uiTurbo1::class.java, uiTurbo2::class.java, uiTurbo3::class.java, uiTurbo4::class.java, uiTurbo5::class.java)
        // type is 1-based, so type 3 opens screens[2], uiTurbo3.
        val i = Intent(app, screens[m["type"]!!.toInt() - 1])
        // Numeric columns become Int extras and text columns stay strings; toInt throws if a
        // numeric column is missing.
        listOf("id", "status", "type", "urut", "id_kelompok", "status_kelompok", "urut_kelompok").forEach { i.putExtra(it, m[it]!!.toInt()) }
        listOf("nama", "kode_cek", "kode_bayar", "icon", "url", "opr", "oprs", "nm_kelompok").forEach { i.putExtra(it, m[it]) }
        return i
    }

    /** Each row of [list] as its adapter shows it: the row's views, bound. */
    private fun rows(list: RecyclerView): List<View> {
        @Suppress("UNCHECKED_CAST") val a = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each position gets a fresh holder that is bound directly without any layout pass, so
        // rows the list would not draw are included too.
        return (0 until a.itemCount).map { i -> a.createViewHolder(list, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView }
    }

    /** A price row's texts: code, name, price, status. */
    private fun View.price() = listOf(R.id.tvDenom, R.id.tvKet, R.id.tvHarga, R.id.tvStatus).joinToString(" ") { findViewById<TextView>(it).text }

    /** The rows of the price list once shown. */
    private fun prices(screen: Activity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.rvView)
        // Polls until the adapter has rows and the list itself is visible.
        return Stands.waitFor { rows(list).takeIf { it.isNotEmpty() && list.visibility == View.VISIBLE } }
    }

    private fun confirmation(screen: Activity): Intent {
        // The screen starts uiKonfirmasi for a result, so the finish1 reply after a sent order can
        // close it too; the asserted request code is 102.
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(uiKonfirmasi::class.java.name, started.intent.component!!.className)
        assertEquals(102, started.requestCode)
        return started.intent
    }

    /** The contact picker's answer to [screen]: a phone row with [number] picked. */
    private fun pickContact(screen: Activity, number: String) {
        screen.findViewById<View>(R.id.tvKontak).performClick()
        val ask = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Phone.CONTENT_URI, ask.data)
        // The cursor is installed after the picker is requested and before its result arrives, so
        // the screen's query for the returned row reads it.
        shadowOf(screen.contentResolver).setCursor(Phone.CONTENT_URI, RoboCursor().apply {
            setColumnNames(listOf(Phone._ID, Phone.NUMBER, Phone.DISPLAY_NAME))
            setResults(arrayOf(arrayOf<Any>(7L, number, "Budi")))
        })
        // The returned data names contact row 7, the _ID the cursor holds.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")))
    }

    /**
     * Joins the five extras a confirmation shows with bars; a missing extra appears as null.
     */
    private fun Intent.order() = listOf("Operator", "Ket", "Denom", "Harga", "Nomor").joinToString("|") { getStringExtra(it).toString() }

    @Test
    fun pulsaPricesOfTheTypedNumbersOperatorAndOneTappedOpensTheConfirmation() {
        val screen = Robolectric.buildActivity(uiTurbo1::class.java, fromHome("1")).setup().get()
        val number = screen.findViewById<EditText>(R.id.edtNomor)
        // Eight digits are enough to choose the operator's prices, but still too short to order.
        number.setText("08121111")
        val rows = prices(screen)
        // Each entry reads code, name, shown price with dot separators, and status.
        assertEquals(listOf("S5 TELKOMSEL 5.000 6.150 Open", "S10 TELKOMSEL 10.000 11.050 Open",
            "S25 TELKOMSEL 25.000 25.300 Open", "S100 TELKOMSEL 100.000 99.000 Kosong"), rows.map { it.price() })
        rows[1].performClick()
        assertEquals("Nomor Kurang Tepat", ShadowToast.getTextOfLatestToast())
        pickContact(screen, "+62 812-1111-2222")
        // The picked +62 812-1111-2222 loses its separators, and its 62 prefix becomes 0.
        assertEquals("081211112222", number.text.toString())
        prices(screen)[1].performClick()
        val order = confirmation(screen)
        // Harga is sent as plain 11050, although the row shows 11.050.
        assertEquals("TELKOMSEL|TELKOMSEL 10.000|S10|11050|081211112222", order.order())
        assertEquals("[kode].[tujuan].[pin].[n]", order.getStringExtra("format_cek"))
        // the lookup after a typing pause waits for the UI thread: until it runs, the rows stay
        number.setText("081211113333")
        // Nothing idles the main looper during the sleep, so the four old rows must still be
        // there.
        Thread.sleep(2000)
        assertEquals(4, screen.findViewById<RecyclerView>(R.id.rvView).adapter!!.itemCount)
    }

    @Test
    fun categoryTabsFilterThePricesAndOfflineTheStoredOnesShow() {
        val screen = Robolectric.buildActivity(uiTurbo1::class.java, fromHome("2")).setup().get()
        screen.findViewById<EditText>(R.id.edtNomor).setText("081211112222")
        // Menu row 2 opens on a tab that lists a single data product.
        assertEquals(listOf("SD1 TELKOMSEL DATA 1GB 14.500 Open"), prices(screen).map { it.price() })
        val tabs = screen.findViewById<BottomNavigationView>(R.id.bottomBarPulsa)
        // Switching to the regular tab loads the four pulsa rows from the server.
        tabs.selectedItemId = R.id.nav_reguler
        assertEquals(4, prices(screen).size)
        // With the server stopped, the next tab switch shows the prices stored from the earlier
        // load, together with the Harga Offline toast.
        ResellerServer.stop()
        tabs.selectedItemId = R.id.nav_data
        Stands.waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Harga Offline" } }
        assertEquals(listOf("SD1 TELKOMSEL DATA 1GB 14.500 Open"), prices(screen).map { it.price() })
    }

    @Test
    fun withConfig7TheAmountGridAndSpecialCodesFindTheOperatorByItsPrefix() {
        // With config 7 set to 1, the screen offers the amount grid in rvView2.
        ResellerDatabase(app).replaceConfig(7, "Nominal Tetap", "1")
        val screen = Robolectric.buildActivity(uiTurbo1::class.java, fromHome("1")).setup().get()
        screen.findViewById<EditText>(R.id.edtNomor).setText("085912345678")
        // Only tiles that have a caption are kept; other grid rows are skipped.
        val grid = rows(screen.findViewById(R.id.rvView2)).filter { it.findViewById<View>(R.id.tvCaption) != null }
        grid.single { it.findViewById<TextView>(R.id.tvCaption).text == "10.000" }.performClick()
        // With no price row chosen, the operator comes from the number's prefix, and the tile
        // sends code 10 at price 10000.
        assertEquals("AXIS|PULSA NOMINAL 10.000|10|10000|085912345678", confirmation(screen).order())
        grid.single { it.findViewById<TextView>(R.id.tvCaption).text == "kode Khusus" }.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.inputEditText!!.setText("A")
        // The positive button stays disabled while the special code is too short. One letter is
        // refused, while AX5 is accepted.
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled)
        dialog.inputEditText!!.setText("AX5")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // A special code goes out with Ket Kode Khusus and price 0.
        assertEquals("AXIS|Kode Khusus|AX5|0|085912345678", confirmation(screen).order())
        // three digits only: the amount tile still opens the order for them
        screen.findViewById<EditText>(R.id.edtNomor).setText("085")
        grid.single { it.findViewById<TextView>(R.id.tvCaption).text == "10.000" }.performClick()
        assertEquals("085", confirmation(screen).getStringExtra("Nomor"))
    }

    @Test
    fun oneOperatorsPricesWithTheCustomerNumberAndAmountItsTemplateAsksFor() {
        // The kode_cek template given here names [nopelanggan] and [nominal], and the checks below
        // show the screen asking for them.
        val screen = Robolectric.buildActivity(uiTurbo2::class.java,
            fromHome("3").putExtra("kode_cek", "[kode].[tujuan].[nopelanggan].[nominal].[pin]")).setup().get()
        val rows = prices(screen)
        assertEquals(listOf("PLN20 PLN TOKEN 20.000 20.600 Open", "PLN50 PLN TOKEN 50.000 50.600 Open"), rows.map { it.price() })
        rows[0].performClick()
        assertEquals("Tujuan belum diisi", ShadowToast.getTextOfLatestToast())
        // 6281234567890 becomes 081234567890: the leading 62 is replaced by 0.
        pickContact(screen, "6281234567890")
        assertEquals("081234567890", screen.findViewById<EditText>(R.id.edtNomor).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.lyNominal).visibility)
        rows[1].performClick()
        assertEquals("Nominal Belum diisi", ShadowToast.getTextOfLatestToast())
        // Once the box is ticked, the missing customer number is what the row click reports.
        screen.findViewById<CheckBox>(R.id.chkHPPelanggan).performClick()
        rows[1].performClick()
        assertEquals("No Pelanggan belum diisi", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.edtNomor2).setText("512345678901")
        screen.findViewById<EditText>(R.id.edtNomor3).setText("50000")
        rows[1].performClick()
        val order = confirmation(screen)
        assertEquals("PLN|PLN TOKEN 50.000|PLN50|50600|081234567890", order.order())
        // cekpelanggan carries the box's state, true here.
        assertEquals("512345678901|50000|true", "${order.getStringExtra("nopelanggan")}|${order.getStringExtra("nominal")}|${order.getBooleanExtra("cekpelanggan", false)}")
    }

    @Test
    fun theOperatorChosenFromItsListThenItsPrices() {
        val screen = Robolectric.buildActivity(uiTurbo3::class.java, fromHome("4")).setup().get()
        assertEquals("Voucher Game|ID Game", listOf(R.id.tvSubTitle, R.id.tvLabelTujuan).joinToString("|") { screen.findViewById<TextView>(it).text })
        screen.findViewById<View>(R.id.btnOpr).performClick()
        pick("MOBILELEGENDS")
        val rows = prices(screen)
        assertEquals(listOf("ML86 MOBILE LEGENDS 86 DIAMOND 21.500 Open"), rows.map { it.price() })
        rows[0].performClick()
        assertEquals("Tujuan belum diisi", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.edtNomor).setText("12345678")
        rows[0].performClick()
        assertEquals("MOBILELEGENDS|MOBILE LEGENDS 86 DIAMOND|ML86|21500|12345678", confirmation(screen).order())
    }

    @Test
    fun billCheckedThenPaidAndTheReceiptAmountsEditedForPrinting() {
        // The controller is kept so the screen can be paused and resumed below.
        val control = Robolectric.buildActivity(uiTurbo4::class.java, fromHome("5")).setup()
        val screen = control.get()
        connect(screen)
        val target = screen.findViewById<EditText>(R.id.edtNomor)
        val button = screen.findViewById<Button>(R.id.btnCek)
        target.setText("512345678999")
        button.performClick()
        enterPin("1234")
        // A null before accepts any showing dialog, here the center's failure reply.
        assertEquals("GAGAL. ID PELANGGAN 512345678999 TIDAK DITEMUKAN.", nextDialog(null).message())
        // back from the contact picker or scanner: still one receiver, each reply handled once
        control.pause().resume()
        // Exactly one app-level receiver for new messages after the resume, so each reply is
        // handled once.
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction(RoosterConnectionService.newMessageAction) })
        target.setText("512345678901")
        button.performClick()
        enterPin("1234")
        // After a successful check the same button reads Bayar Tagihan; waitFor polls until it
        // does.
        Stands.waitFor { button.text.takeIf { it == "Bayar Tagihan" } }
        // The bill is loaded into the WebView as HTML data, which must name the customer.
        assertTrue(shadowOf(screen.findViewById<WebView>(R.id.wvCek)).lastLoadDataWithBaseURL.data.contains("BUDI SANTOSO"))
        val before = ShadowDialog.getLatestDialog()
        button.performClick()
        // The same before is used twice. Pressing the first dialog's positive button dismisses it,
        // so the second call finds the amount dialog.
        nextDialog(before).press(android.R.id.button1)
        val edit = nextDialog(before) as MaterialDialog
        val amounts = listOf(R.id.edtdcTag, R.id.edtdcAdm, R.id.edtdcTtag).map { edit.customView!!.findViewById<EditText>(it) }
        // Amounts use dot separators, and the total is the bill plus the admin fee: 152.000 +
        // 2.500 = 154.500.
        assertEquals("152.000|2.500|154.500", amounts.joinToString("|") { it.text })
        amounts[0].setText("160.000")
        // Editing the bill recomputes the total at once: 160.000 + 2.500 = 162.500.
        assertEquals("162.500", amounts[2].text.toString())
        edit.getActionButton(DialogAction.POSITIVE).performClick()
        val receipt = shadowOf(app).nextStartedActivity
        assertEquals(BtPrint4::class.java.name, receipt.component!!.className)
        // Receipt extras are label~amount pairs with the separators removed, so BtPrint4 receives
        // the edited 160000 and 162500.
        assertEquals("PRODUK~PLN PASCABAYAR|NAMA~BUDI SANTOSO|HARGA~160000|ADMIN~2500|TOTAL~162500",
            listOf("v1", "v3", "tag", "adm", "ttag").joinToString("|") { receipt.getStringExtra(it).toString() })
        // Confirming the amounts also closes the check screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aProductChosenThenItsBillCheckedPaidAndItsReceiptPrinted() {
        val screen = Robolectric.buildActivity(uiTurbo5::class.java, fromHome("6")).setup().get()
        connect(screen)
        val button = screen.findViewById<Button>(R.id.btnCek)
        screen.findViewById<EditText>(R.id.edtNomor).setText("8888801234567890")
        button.performClick()
        // Checking before a product is picked only shows a toast.
        assertEquals("Pilih dulu", ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.btnOpr).performClick()
        pick("BPJS (BPJS Kesehatan)")
        button.performClick()
        enterPin("1234")
        Stands.waitFor { button.text.takeIf { it == "Bayar Tagihan" } }
        var before = ShadowDialog.getLatestDialog()
        button.performClick()
        nextDialog(before).press(android.R.id.button1)
        // the receipt: the amounts left as they are, printed with the print button
        (nextDialog(before) as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        screen.findViewById<Button>(R.id.btnCetakCek).performClick()
        val receipt = shadowOf(app).nextStartedActivity
        assertEquals(BtPrint4::class.java.name, receipt.component!!.className)
        assertEquals("PRODUK~BPJS KESEHATAN|HARGA~84000|TOTAL~86500",
            listOf("v1", "tag", "ttag").joinToString("|") { receipt.getStringExtra(it).toString() })
        // paid: the button checks again (asks the PIN), it does not offer to pay once more
        assertEquals("Cek Tagihan", button.text)
        before = ShadowDialog.getLatestDialog()
        button.performClick()
        assertTrue("the PIN is asked, no payment offered", nextDialog(before).findViewById<View>(R.id.edtPinD) != null)
    }

    @Test
    fun theCustomerNumberTypedGoesIntoTheBillCheck() {
        // a check template that asks for it: its field shows, and the number typed there is sent
        for ((id, template, message) in listOf(
            Triple("5", "CEKPLN.[tujuan].[nopelanggan].[pin]", "CEKPLN.512345678901.081234567890.1234"),
            Triple("6", "[kode].[tujuan].[nopelanggan].[pin]", "CEKBPJS.512345678901.081234567890.1234"))) {
            // open picks uiTurbo4 or uiTurbo5 from the menu row's type, so one loop covers both
            // bill screens.
            val screen = open(fromHome(id).putExtra("kode_cek", template)).get()
            connect(screen)
            if (id == "6") {
                screen.findViewById<View>(R.id.btnOpr).performClick()
                pick("BPJS (BPJS Kesehatan)")
            }
            // The field is visible for this template, which contains [nopelanggan].
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.lyNoPelanggan).visibility)
            screen.findViewById<EditText>(R.id.edtNomor).setText("512345678901")
            screen.findViewById<EditText>(R.id.edtNomor2).setText("081234567890")
            screen.findViewById<Button>(R.id.btnCek).performClick()
            enterPin("1234")
            // The expected text fills the template in order: [tujuan] from edtNomor, [nopelanggan]
            // from edtNomor2, then the PIN, with CEKBPJS as [kode] for the picked product. The
            // assertion message prints every sent text if the check fails.
            assertTrue(sent().toString(), message in sent())
            // Each round destroys its service, so the next screen's connect finds a fresh start
            // request.
            services.removeAt(0).destroy()
        }
    }

    @Test
    fun aBillPageTheServerCannotServeLeavesTheCheckToRepeat() {
        for ((id, target) in listOf("5" to "512345678901", "6" to "8888801234567890")) {
            val screen = open(fromHome(id)).get()
            connect(screen)
            if (id == "6") {
                screen.findViewById<View>(R.id.btnOpr).performClick()
                pick("BPJS (BPJS Kesehatan)")
            }
            screen.findViewById<EditText>(R.id.edtNomor).setText(target)
            // The server goes down only after connect, so it is the bill page request after the
            // center's reply that meets the 503.
            serverDown()
            val button = screen.findViewById<Button>(R.id.btnCek)
            button.performClick()
            // Old toasts are cleared so the Sukses awaited below must come from this check.
            ShadowToast.reset()
            enterPin("1234")
            // the center's SUKSES asks for the bill page, which the server answers with 503
            Stands.waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Sukses" } }
            // With the animation and timer hidden and the button still reading Cek Tagihan, the
            // screen is back where a check can be repeated.
            Stands.waitFor { screen.findViewById<View>(R.id.lottieAnim).takeIf { it.visibility == View.GONE } }
            assertEquals(View.GONE, screen.findViewById<View>(R.id.tvTimer).visibility)
            assertEquals("Cek Tagihan", button.text)
            assertFalse(screen.isFinishing)
            services.removeAt(0).destroy()
        }
    }

    /** The extras uiTurbo1.openConfirmation puts for the price row TELKOMSEL 10.000 and [number]. */
    private fun order(number: String) = Intent(app, uiKonfirmasi::class.java).putExtra("Operator", "TELKOMSEL")
        .putExtra("Ket", "TELKOMSEL 10.000").putExtra("Denom", "S10").putExtra("Harga", "11050").putExtra("Nomor", number)
        .putExtra("format_cek", "[kode].[tujuan].[pin].[n]").putExtra("format_bayar", "").putExtra("format_type", 1)
        .putExtra("idnya", 1).putExtra("type", 1).putExtra("nopelanggan", "-").putExtra("nominal", "-")
        .putExtra("url", "").putExtra("icon", "icm_bawaan")

    /**
     * The texts the service has sent, read from the notification rows it stores them in.
     */
    private fun sent() = ResellerDatabase(app).getNotifications().map { it.message }

    @Test
    fun theOrderIsSentWithTheRightPinAndItsSuccessClosesTheProductScreenToo() {
        val screen = Robolectric.buildActivity(uiKonfirmasi::class.java, order("081211112222")).setup().get()
        connect(screen)
        // Waiting for the fetched balance makes sure the screen has it before Kirim is pressed.
        Stands.waitFor { screen.findViewById<TextView>(R.id.tvSaldo).text.toString().takeIf { it == "500.000" } }
        val send = screen.findViewById<Button>(R.id.btnKirim)
        send.performClick()
        // 9999 brings the wrong-PIN dialog, and no order goes out; sent() below holds only the
        // order sent with 1234.
        enterPin("9999")
        val wrong = nextDialog(null)
        assertEquals("Pin yang kamu masukan salah", wrong.message())
        send.performClick()
        enterPin("1234")
        val done = nextDialog(wrong)
        assertEquals("Transaksi Anda Kami Terima", done.message())
        assertEquals(listOf("S10.081211112222.1234"), sent())
        done.press(android.R.id.button1)
        // The result carrying finish1 = 1 is what lets the product screen that started this one
        // close too.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(1, shadowOf(screen).resultIntent.getIntExtra("finish1", 0))
        assertTrue(screen.isFinishing)
        // the center did it
        val recorded = Stands.waitFor { synchronized(DataStore) { DataStore.data.transactions.find { it["hp_tujuan"] == "081211112222" } } }
        // The server stored status 1 and the product code for this target.
        assertEquals("1|S10", recorded["status"] + "|" + recorded["kode_produk"])
    }

    @Test
    fun theBalanceCountsTheServersLimitAndRefusesAnOrderAboveIt() {
        // Balance 5000 with minBalance -10000 allows spending up to 15000, which covers the 11050
        // order, so the PIN dialog opens.
        synchronized(DataStore) { DataStore.reseller("DS0001")!!.apply { balance = 5000; minBalance = -10000 } }
        var screen = Robolectric.buildActivity(uiKonfirmasi::class.java, order("081211112222")).setup().get()
        connect(screen)
        Stands.waitFor { screen.findViewById<TextView>(R.id.tvSaldo).text.toString().takeIf { it == "5.000\nSaldo Limit \nRp10.000" } }
        screen.findViewById<Button>(R.id.btnKirim).performClick()
        assertTrue((ShadowDialog.getLatestDialog() as MaterialDialog).customView!!.findViewById<View>(R.id.edtPinD).isShown)
        // Without the limit, 5000 is below 11050, so the new screen refuses the order with a toast
        // before any PIN is asked.
        synchronized(DataStore) { DataStore.reseller("DS0001")!!.minBalance = 0 }
        screen = Robolectric.buildActivity(uiKonfirmasi::class.java, order("081211112222")).setup().get()
        Stands.waitFor { screen.findViewById<TextView>(R.id.tvSaldo).text.toString().takeIf { it == "5.000" } }
        screen.findViewById<Button>(R.id.btnKirim).performClick()
        assertEquals("Saldo Kamu tidak cukup untuk melakukan transaksi ini, Silahkan Isi ulang saldo kamu", ShadowToast.getTextOfLatestToast())
    }

    /** Sends the order of [screen] after its connection dropped; the dialog that offers what next. */
    private fun sendDisconnected(screen: Activity): Dialog {
        connect(screen)
        // The service is destroyed after the light turned green, so the send finds the connection
        // gone.
        services.removeAt(0).destroy()
        screen.findViewById<Button>(R.id.btnKirim).performClick()
        val pin = ShadowDialog.getLatestDialog()
        enterPin("1234")
        return nextDialog(pin).also { assertTrue(it.message().startsWith("Sambungan ke server terputus")) }
    }

    @Test
    fun aDroppedConnectionIsRetriedAndTheOrderSentOnce() {
        val screen = Robolectric.buildActivity(uiKonfirmasi::class.java, order("081211112222")).setup().get()
        val failed = sendDisconnected(screen)
        // The positive button retries: it asks for the service again, and connect starts it.
        failed.press(android.R.id.button1)
        connect(screen)
        assertEquals("Transaksi Anda Kami Terima", nextDialog(failed).message())
        // a later connected broadcast (another screen starting the service) sends nothing again
        services[0].startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        // A single sent text shows that neither the retry nor the later broadcast duplicated the
        // order.
        assertEquals(listOf("S10.081211112222.1234"), sent())
    }

    @Test
    fun aDroppedConnectionOffersTheSmsWayThroughACenterNumber() {
        val screen = Robolectric.buildActivity(uiKonfirmasi::class.java, order("081211112222")).setup().get()
        // The negative button offers the SMS route, as a list of center numbers to pick from.
        sendDisconnected(screen).press(android.R.id.button2)
        pick("085700000002")
        val sms = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sms.action)
        // The picked number becomes an sms: URI, and the order text becomes sms_body.
        assertEquals("sms:085700000002", sms.dataString)
        assertEquals("S10.081211112222.1234", sms.getStringExtra("sms_body"))
        // The screen closes with finish1, as it does after a sent order.
        assertEquals(1, shadowOf(screen).resultIntent.getIntExtra("finish1", 0))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anOperatorsPriceListAndTheEmptyStateOfOneWithoutProducts() {
        // Removing SMARTFREN's products on the server leaves that operator with an empty list.
        synchronized(DataStore) { DataStore.data.products.removeAll { it["kode_opr"] == "SMARTFREN" } }
        val screen = Robolectric.buildActivity(uiHargaProduk::class.java).setup().get()
        assertEquals(5, prices(screen).size)
        // The screen opens on TELKOMSEL, whose five rows were counted above.
        assertEquals("TELKOMSEL", screen.findViewById<Button>(R.id.btnSpiner).text)
        screen.findViewById<View>(R.id.btnSpiner).performClick()
        pick("XL")
        val rows = prices(screen)
        assertEquals(listOf("X5 XL 5.000 6.100 Open", "X10 XL 10.000 10.950 Open", "XD1 XL DATA 1GB 13.000 Open"), rows.map { it.price() })
        rows[1].performClick()
        // Tapping a row here only toasts its code.
        assertEquals("X10", ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.btnSpiner).performClick()
        pick("SMARTFREN")
        Stands.waitFor { screen.findViewById<TextView>(R.id.tvError).text.takeIf { it == "Data Kosong Bos" } }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.lyKosong).visibility)
        // The adapter is emptied, not just hidden, when the operator has no products.
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.rvView).adapter!!.itemCount)
    }

    @Test
    fun backOnTheScreenEachMessageIsHandledOnceAndOnlyTheAppsOwn() {
        // each screen that waits for the center, back from the contact picker, scanner or another
        // app on Android 9: one receiver, which only a sender with the app's own permission reaches
        val own = app.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
        for (intent in listOf(order("081211112222"), fromHome("5"), fromHome("6"), Intent(app, uiTopup::class.java),
                Intent(app, uiTransfer::class.java), Intent(app, RegDownline::class.java))) {
            val control = open(intent)
            val sdk = Build.VERSION.SDK_INT
            // SDK_INT is forced to P only while the screen resumes, and finally restores it even
            // if the resume throws.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
            try { control.pause().resume() } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk) }
            val receivers = shadowOf(app).registeredReceivers.filter { it.intentFilter.hasAction(RoosterConnectionService.newMessageAction) }
            // Each screen must hold exactly one message receiver, guarded by the app's own
            // permission; the class name labels any failure.
            assertEquals(intent.component!!.className, listOf(own), receivers.map { it.broadcastPermission })
            // The screen is torn down so its receiver is not counted in the next round.
            control.pause().stop().destroy()
        }
    }

    @Test
    fun aContactWithAShortNumberFillsTheTargetOfEachProductScreen() {
        for (id in listOf("1", "3", "4", "5", "6")) {
            val screen = open(fromHome(id)).get()
            // A two-digit number is kept as it is, with no 0 or 62 rewriting.
            pickContact(screen, "12")
            assertEquals("12", screen.findViewById<EditText>(R.id.edtNomor).text.toString())
        }
    }

    @Test
    fun aDeniedCameraOpensNoScanner() {
        for (id in listOf("3", "4", "5", "6")) {
            val screen = open(fromHome(id)).get()
            screen.findViewById<View>(R.id.tvBarCode).performClick()
            val ask = shadowOf(screen).lastRequestedPermission
            // Answering the permission request with a denial must start no scanner screen.
            screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            assertNull(Stands.nextScreen(app))
        }
    }

    @Test
    fun aScannedCodeComesBackAsBarcodenyaIntoTheTargetField() {
        val screen = Robolectric.buildActivity(uiTurbo2::class.java, fromHome("3")).setup().get()
        // Taps the barcode view, grants the camera, and builds the ScannerActivity that was
        // requested, returning its intent and the instance.
        val scan = {
            screen.findViewById<View>(R.id.tvBarCode).performClick()
            Stands.grantRequestedPermissions(screen)
            val asked = Stands.nextScreen(app)!!
            assertEquals(ScannerActivity::class.java.name, asked.component!!.className)
            asked to Robolectric.buildActivity(ScannerActivity::class.java, asked).setup().get()
        }
        val (asked, scanner) = scan()
        // A decoded result finishes the scanner with the code in its result.
        scanner.handleResult(Result("532100112233", null, null, BarcodeFormat.CODE_128))
        assertTrue(scanner.isFinishing)
        // The scanner's result code and intent are handed back to the screen as its activity
        // result.
        shadowOf(screen).receiveResult(asked, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        val target = screen.findViewById<EditText>(R.id.edtNomor)
        assertEquals("532100112233", target.text.toString())
        // nothing read: the scanner closes without a code, the field keeps its number
        scan().let { (again, nothing) ->
            nothing.handleResult(null)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(nothing).resultCode)
            assertNull(shadowOf(nothing).resultIntent)
            shadowOf(screen).receiveResult(again, shadowOf(nothing).resultCode, shadowOf(nothing).resultIntent)
        }
        assertEquals("532100112233", target.text.toString())
    }
}
