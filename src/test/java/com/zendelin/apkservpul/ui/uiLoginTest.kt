package com.zendelin.apkservpul.ui

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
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
import org.robolectric.shadows.ShadowToast
import unnamed.ApiEndpoints
import unnamed.LocalStore

@RunWith(RobolectricTestRunner::class)
class uiLoginTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    /**
     * Logs in as uiVerifikasi leaves the screen (extra "nohp") with the sample reseller's ID and
     * [pin] on a phone that gave the app the phone-state permission if [phoneState] (else reading
     * the IMEI throws, as it does on Android 10 and later for apps that target it); the dialog that
     * answers.
     */
    private fun submit(pin: String, phoneState: Boolean = true): AlertDialog {
        // The grant and the telephony shadow's flag are both set from phoneState. The IMEI set
        // below is the one expected in the stored row.
        if (phoneState) shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).apply { setImei("356938035643809"); setReadPhoneStatePermission(phoneState) }
        val intent = Intent(app, uiLogin::class.java).putExtra("nohp", "081234567890")
        val screen = Robolectric.buildActivity(uiLogin::class.java, intent).setup().get()
        screen.findViewById<EditText>(R.id.edtIdReseller).setText("ds0001")
        screen.findViewById<EditText>(R.id.edtPinD).setText(pin)
        screen.findViewById<View>(R.id.btnMasuk).performClick()
        // The server's answer appears as an AlertDialog, so the test waits until one exists
        // instead of reading it right after the click.
        return Stands.waitFor { ShadowAlertDialog.getLatestAlertDialog() }
    }

    /** submit, then the dialog's button pressed. */
    private fun login(pin: String, phoneState: Boolean = true): AlertDialog = submit(pin, phoneState).also {
        it.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs what the button queued, such as starting the next screen or
        // showing a toast.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theRightPinStoresTheResellerAndOpensTheAccountCheck() {
        assertEquals("Verifikasi", shadowOf(login("1234")).title)
        val next = Stands.nextScreen(app)!!
        assertEquals(uiJID::class.java.name, next.component!!.className)
        assertEquals("on", next.getStringExtra("login"))
        val row = LocalStore(app).getResellerLogins().single()
        // The ID typed as "ds0001" is stored as "DS0001", next to the number from the "nohp"
        // extra, the PIN and the IMEI.
        assertEquals(listOf("DS0001", "081234567890", "1234", "356938035643809"),
            listOf(row.resellerCode, row.phoneNumber, row.pin, row.imei))
    }

    @Test
    fun withoutThePhoneStatePermissionTheLoginGoesOnWithNoImei() {
        assertEquals("Verifikasi", shadowOf(login("1234", phoneState = false)).title)
        assertEquals(uiJID::class.java.name, Stands.nextScreen(app)!!.component!!.className)
        // The IMEI that could not be read is stored as an empty string rather than failing the
        // login.
        assertEquals("", LocalStore(app).getResellerLogins().single().imei)
    }

    @Test
    fun anHttpErrorAnswerIsShownAsTheServerNotReached() {
        ApiEndpoints.primaryBaseUrl = Stands.answering(503)
        // its only button ends the process: never pressed here
        val failed = submit("1234")
        assertEquals("Gagal", shadowOf(failed).title)
        assertEquals("Gagal menghubungi Server mohon masuk kembali beberapa saat", shadowOf(failed).message)
        assertTrue(LocalStore(app).getResellerLogins().isEmpty())
        assertNull(Stands.nextScreen(app))
    }

    @Test
    fun aWrongPinIsShownAsTheServerAnswers() {
        assertEquals("ID, nomor HP atau PIN salah.", shadowOf(login("9999")).message)
        // This toast comes after the wrong-PIN dialog's button is pressed, which login does.
        assertTrue(ShadowToast.showedToast("Mohon periksa kembali"))
        assertTrue(LocalStore(app).getResellerLogins().isEmpty())
        assertNull(Stands.nextScreen(app))
    }
}
