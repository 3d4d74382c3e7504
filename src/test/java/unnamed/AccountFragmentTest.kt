/*
 * Checks the account tab of the main menu. After a registered launch it selects the Akun item,
 * waits for the nine detail text views to fill and compares them with the expected values. It then
 * reads the QR image back with zxing and checks that it holds the code and the name joined by '#'.
 * It toggles the hidden detail block with the detail button. Finally it stops Stands and selects
 * the tab again, to check that the same details and QR still show without it.
 */
package unnamed

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.zendelin.tsreload2.R
import host.Stands
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    /**
     * These nine view ids match the nine expected strings in account by position, so the two lists
     * must stay in the same order.
     */
    private val fields = listOf(R.id.tvIdRsAkun, R.id.tvNamaRsAkun, R.id.tvAlamatAkun, R.id.tvSaldoAkun, R.id.tvRebatAkun,
        R.id.tvHutangAkun, R.id.tvDownlineAkun, R.id.tvUpline, R.id.tvUpdate)
    private val account = listOf("DS0001", "Toko Sample", "Jl. Melati 5, Bekasi", "500.000", "1.500", "0", "1", "-", "7 ( Versi 5.1.8 )")

    private fun shown(menu: Activity) = Stands.waitFor {
        // The block yields null while the first field is still blank, and the whole list once it
        // is filled, so a half-filled tab is never compared.
        fields.map { menu.findViewById<TextView>(it).text.toString() }.takeIf { it[0] != "" }
    }

    private fun qr(menu: Activity): String {
        // The drawable is cast to BitmapDrawable, so the image view must hold a bitmap. Its pixels
        // are copied row by row as ARGB ints, binarized and decoded as a QR code.
        val bitmap = (menu.findViewById<ImageView>(R.id.imgQrCode).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    @Test
    fun accountShowsTheDetailsAndTheQrOfCodeAndNameAlsoOffline() {
        val menu = Stands.registeredLaunch(app)
        val tabs = menu.findViewById<BottomNavigationView>(R.id.bottomBarPulsa)
        tabs.selectedItemId = R.id.navigation_Akun
        assertEquals(account, shown(menu))
        assertEquals("DS0001#Toko Sample", qr(menu))

        val detail = menu.findViewById<View>(R.id.lyHide)
        assertEquals(View.GONE, detail.visibility)
        menu.findViewById<View>(R.id.btnDetail).performClick()
        assertEquals(View.VISIBLE, detail.visibility)
        menu.findViewById<View>(R.id.btnDetail).performClick()
        assertEquals(View.GONE, detail.visibility)

        // Stands is stopped before the second selection, so these checks pass only if the tab can
        // show the same values without it.
        Stands.stop()
        tabs.selectedItemId = R.id.navigation_Akun
        assertEquals(account, shown(menu))
        assertEquals("DS0001#Toko Sample", qr(menu))
    }
}
