package com.zendelin.apkservpul.ui

import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ApiEndpoints
import unnamed.LocalStore

@RunWith(RobolectricTestRunner::class)
class uiJIDTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the ID the screen shows, the one stored after a good verification, and the one the
     * parallel SMS carries.
     */
    private val jid = "ds0001_081234567890@j003.chat.example"

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    /**
     * The account check as uiLogin opens it, after the login stored the reseller, on a phone that
     * denied the app the phone-state permission: reading the IMEI throws there, as it does on
     * Android 10 and later for apps that target it.
     */
    private fun accountCheck(): uiJID {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setReadPhoneStatePermission(false)
        Stands.registeredReseller(app, xmpp = false)
        // The "login" extra set to "on" is the one uiLoginTest expects uiLogin to put on this
        // screen's intent.
        val intent = Intent(app, uiJID::class.java).putExtra("login", "on")
        return Robolectric.buildActivity(uiJID::class.java, intent).setup().get()
    }

    /** "Verifikasi Android" with the security [code] typed into its prompt. */
    private fun uiJID.verify(code: String) {
        findViewById<View>(R.id.btnVerifikasiAndroid).performClick()
        val prompt = ShadowDialog.getLatestDialog() as MaterialDialog
        prompt.inputEditText!!.setText(code)
        prompt.getActionButton(DialogAction.POSITIVE).performClick()
    }

    /**
     * single() fails if the store holds no Jabber config or more than one, so every use also
     * checks that exactly one exists.
     */
    private fun storedJid() = LocalStore(app).getJabberConfigs().single().let { it.userId() to it.jabberPassword() }

    @Test
    fun theXmppAccountIsCheckedRegisteredAndStoredThenTheLauncherOpens() {
        val screen = accountCheck()
        assertEquals(jid, screen.findViewById<TextView>(R.id.tvJID).text.toString())
        assertEquals(8, screen.findViewById<TextView>(R.id.tvKetJid).text.lines().size)
        screen.verify("1234")
        val next = Stands.waitFor { Stands.nextScreen(app) }
        assertEquals(uisx::class.java.name, next.component!!.className)
        assertEquals(jid to "xds0001", storedJid())
    }

    @Test
    fun aWrongSecurityCodeIsRefusedBySecondaryServer() {
        accountCheck().verify("9999")
        Stands.waitFor {
            // takeIf turns a false into null, so the wait only ends once this toast has been
            // shown.
            ShadowToast.showedToast("Silahkan Hubungi CS Kami untuk mengatasi Masalah ini, Atau Ulang beberapa saat lagi").takeIf { it }
        }
        // A refused code leaves both fields at "0", so the account is never written unless the
        // check succeeds.
        assertEquals("0" to "0", storedJid())
        assertNull(Stands.nextScreen(app))
    }

    @Test
    fun httpErrorAnswersOfEitherServerAreShownAsServerNotReached() {
        val screen = accountCheck()
        val primary = ApiEndpoints.primaryBaseUrl
        ApiEndpoints.primaryBaseUrl = Stands.answering(503)
        screen.verify("1234")
        Stands.waitFor { ShadowToast.showedToast("Gagal Menghubungi Server 1, Atau Ulang beberapa saat lagi").takeIf { it } }

        // Restoring server 1 lets the second try get past it, so this failure comes from server 2.
        ApiEndpoints.primaryBaseUrl = primary
        ApiEndpoints.secondaryBaseUrl = Stands.answering(503)
        screen.verify("1234")
        Stands.waitFor { ShadowToast.showedToast("Gagal Menghubungi Server 2, Atau Ulang beberapa saat lagi").takeIf { it } }
        // Running the main looper's pending tasks lets any queued dismissal finish before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(screen.fragmentManager.findFragmentByTag("lottieDialog2"))
        assertEquals("0" to "0", storedJid())
        assertNull(Stands.nextScreen(app))
    }

    @Test
    fun theParallelButtonOpensTheSmsAppToTheChosenCenter() {
        accountCheck().findViewById<View>(R.id.btnParalel).performClick()
        // Position 1 picks the second center. The intent must be an sms: URI to that number, with
        // a body of "PARALEL", the JID and 1234 joined by dots.
        ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list).performItemClick(null, 1, 1)
        val sms = Stands.nextScreen(app)!!
        assertEquals(Intent.ACTION_VIEW, sms.action)
        assertEquals("sms:085700000002", sms.dataString)
        assertEquals("PARALEL.$jid.1234", sms.getStringExtra("sms_body"))
    }
}
