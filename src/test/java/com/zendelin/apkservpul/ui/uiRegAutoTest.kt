/*
 * Tests uiRegAuto, the registration screen reached through uiNohp's Daftar button. Sending builds
 * an SMS intent from the fields and the server's format. Missing or unconfirmed inputs are refused
 * one at a time with an "Isian Kosong" alert.
 */
package com.zendelin.apkservpul.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.zendelin.tsreload2.R
import host.Stands
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class uiRegAutoTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    /**
     * type sets the text of the EditText with the given id on the registration screen.
     */
    private fun uiRegAuto.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun theRegistrationSmsIsBuiltFromTheFieldsAndTheServersFormat() {
        val nohp = Robolectric.buildActivity(uiNohp::class.java).setup().get()
        val daftar = nohp.findViewById<View>(R.id.btnDaftar)
        // waitFor polls until btnDaftar becomes VISIBLE, as it may still be hidden when the screen
        // first shows.
        Stands.waitFor { daftar.takeIf { it.visibility == View.VISIBLE } }.performClick()
        val screen = Robolectric.buildActivity(uiRegAuto::class.java, Stands.nextScreen(app)).setup().get()
        screen.type(R.id.edtRegNama, "Toko Baru")
        screen.type(R.id.edtRegAlamat, "Jl. Mawar, No.5")
        screen.type(R.id.edtRegPin, "5678")
        screen.type(R.id.edtRegdPinKonfirm, "5678")
        // Sending joins DAFTAR, the name, the address and the PIN with ".". The address loses its
        // periods and commas, while the name keeps its space, giving "DAFTAR.Toko Baru.Jl Mawar
        // No5.5678".
        screen.findViewById<View>(R.id.btnKirim).performClick()
        val sms = Stands.nextScreen(app)!!
        // The SMS goes out as ACTION_VIEW on an "sms:" URI, with the text in the "sms_body" extra.
        assertEquals(Intent.ACTION_VIEW, sms.action)
        assertEquals("sms:081100000001", sms.dataString)
        assertEquals("DAFTAR.Toko Baru.Jl Mawar No5.5678", sms.getStringExtra("sms_body"))
    }

    @Test
    fun anEmptyNameAddressOrPinOrAnUnconfirmedPinIsRefused() {
        val screen = Robolectric.buildActivity(uiRegAuto::class.java).setup().get()
        val kirim = screen.findViewById<View>(R.id.btnKirim)
        // The checks run in order: name, address, PIN, then confirmation. Each click reports only
        // the first failing one, and no screen is ever started.
        kirim.performClick()
        assertEquals("Isian Kosong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.startsWith("Nama masih kosong"))
        screen.type(R.id.edtRegNama, "Toko Baru")
        kirim.performClick()
        assertEquals("Alamat masih kosong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        screen.type(R.id.edtRegAlamat, "Jl. Mawar, No.5")
        kirim.performClick()
        assertEquals("PIN masih kosong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        screen.type(R.id.edtRegPin, "5678")
        screen.type(R.id.edtRegdPinKonfirm, "5687")
        kirim.performClick()
        assertEquals("PIN Konfirmasi tidak sesuai", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertNull(Stands.nextScreen(app))
    }
}
