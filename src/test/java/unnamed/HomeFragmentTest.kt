package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.support.design.widget.BottomNavigationView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.daimajia.slider.library.SliderLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.zendelin.apkservpul.ui.ScannerActivity
import com.zendelin.apkservpul.ui.uiBerita
import com.zendelin.apkservpul.ui.uiTopup
import com.zendelin.apkservpul.ui.uiTransfer
import com.zendelin.tsreload2.R
import host.Stands
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.DataStore

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun texts(view: View): List<String> = when (view) {
        is CompoundButton -> emptyList()
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun grid(menu: Activity) = menu.findViewById<RecyclerView>(R.id.rvMenuUtama)

    private fun openedBy(menu: Activity, caption: String) = grid(menu).let { grid ->
        (0 until grid.childCount).map { grid.getChildAt(it) }.single { texts(it) == listOf(caption) }.performClick()
        Stands.nextScreen(app)!!
    }

    private fun pullToRefresh(menu: Activity) {
        val layout = menu.findViewById<SwipeRefreshLayout>(R.id.swRefrash)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun homeShowsTheAccountAndTheMenuByGroupsAndOpensEachScreen() {
        val menu = Stands.registeredLaunch(app)
        val groups = listOf("Pulsa dan Data", "Pulsa", "Paket Data", "Token dan Voucher", "Token PLN", "Voucher Game",
            "Tagihan", "PLN Pascabayar", "BPJS")
        Stands.waitFor { texts(grid(menu)).takeIf { it == groups } }
        assertEquals(listOf("500.000", "12", "1.500"), listOf(R.id.tvSaldo, R.id.tvPoint, R.id.tvBonus).map { menu.text(it) })
        assertEquals(3, LocalStore(app).getMenus(1, 0).size)

        val screens = listOf("Pulsa", "Paket Data", "Token PLN", "Voucher Game", "PLN Pascabayar", "BPJS").map { openedBy(menu, it) }
        assertEquals(listOf(1, 1, 2, 3, 4, 5).map { "com.zendelin.apkservpul.ui.uiTurbo$it" }, screens.map { it.component!!.className })
        val bill = screens[4].extras!!
        assertEquals(listOf(5, 4, 1, 3, 1, 3), listOf("id", "type", "status", "id_kelompok", "status_kelompok", "urut_kelompok").map { bill.getInt(it) })
        assertEquals(listOf("PLN Pascabayar|ID Pelanggan|Cek Tagihan|Bayar Tagihan", "CEKPLN.[tujuan].[pin]", "BYRPLN.[tujuan].[pin]", "Tagihan"),
            listOf("nama", "kode_cek", "kode_bayar", "nm_kelompok").map { bill.getString(it) })

        val slides = menu.findViewById<SliderLayout>(R.id.slide_berita)
        val news = Stands.waitFor {
            runCatching { (1..4).map { slides.currentSlider.bundle.getString("extra").also { slides.moveNextPosition(false) } }.toSet() }
                .getOrNull()?.takeIf { it.size == 2 }
        }
        assertEquals(setOf("\"Promo Pulsa Telkomsel\"", "\"Bayar PLN Tanpa Antri\""), news)

        mapOf(R.id.btnIsiSaldo to uiTopup::class.java, R.id.btnTransferSaldo to uiTransfer::class.java, R.id.tvLihatSemua to uiBerita::class.java)
            .forEach { (button, screen) ->
                menu.findViewById<View>(button).performClick()
                assertEquals(screen.name, Stands.nextScreen(app)!!.component!!.className)
            }

        menu.findViewById<View>(R.id.tglbtnMenu).performClick()
        assertEquals(View.GONE, menu.findViewById<View>(R.id.rtlSlide).visibility)
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("slide", 1))

        synchronized(DataStore) { DataStore.reseller("DS0001")!!.balance = 750000 }
        pullToRefresh(menu)
        Stands.waitFor { menu.text(R.id.tvSaldo).takeIf { it == "750.000" } }

        // the server answers with an error status (no body): the stored menu stays
        val stands = ApiEndpoints.primaryBaseUrl
        ApiEndpoints.primaryBaseUrl = Stands.answering(503)
        pullToRefresh(menu)
        val stored = grid(menu).adapter
        Stands.waitFor { grid(menu).adapter.takeIf { it !== stored } } // the menu's answer came
        Stands.waitFor { texts(grid(menu)).takeIf { it == groups } }
        ApiEndpoints.primaryBaseUrl = stands

        // offline: the stored account and menu, and the toast that tells it
        Stands.stop()
        menu.findViewById<BottomNavigationView>(R.id.bottomBarPulsa).selectedItemId = R.id.navigation_home
        Stands.waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Tak terhubung ke Server" } }
        assertEquals("750.000", menu.text(R.id.tvSaldo))
        assertEquals(View.GONE, menu.findViewById<View>(R.id.rtlSlide).visibility)
        Stands.waitFor { texts(grid(menu)).takeIf { it == groups } }
    }

    /** The next screen [activity] started for a result, past the permission dialog. */
    private fun startedForResult(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .firstOrNull { it.requestCode != -1 && it.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

    /** The user's answer on the permission dialog [activity] opened, delivered as Android does. */
    private fun answerPermissions(activity: Activity, answer: Int) {
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*asked)
        shadowOf(activity).receiveResult(Intent("android.content.pm.action.REQUEST_PERMISSIONS").setPackage("org.robolectric.permissioncontroller"),
            Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.size) { answer }))
    }

    @Test
    fun aScannedCodeAndNameOpenTheTransferFilledIn() {
        val menu = Stands.registeredLaunch(app)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val scan = menu.findViewById<View>(R.id.btnQRCode)
        scan.performClick()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(menu).lastRequestedPermission.requestedPermissions.toList())
        answerPermissions(menu, PackageManager.PERMISSION_DENIED)
        assertNull(startedForResult(menu))

        scan.performClick()
        answerPermissions(menu, PackageManager.PERMISSION_GRANTED)
        val scanning = startedForResult(menu)!!
        assertEquals(ScannerActivity::class.java.name, scanning.intent.component!!.className)
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, scanning.intent).setup().get()
        scanner.handleResult(Result("DS0002#Mitra Kenanga", null, null, BarcodeFormat.QR_CODE))
        shadowOf(menu).receiveResult(scanning.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)

        val transfer = Stands.nextScreen(app)!!
        assertEquals(uiTransfer::class.java.name, transfer.component!!.className)
        val filled = Robolectric.buildActivity(uiTransfer::class.java, transfer).setup().get()
        assertEquals("DS0002", filled.findViewById<EditText>(R.id.edtNomorTS).text.toString())
        assertEquals("Mitra Kenanga", filled.text(R.id.tvNamaAgen))
    }
}
