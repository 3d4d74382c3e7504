package com.zendelin.apkservpul.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import stubs.server.DataStore
import unnamed.ApiEndpoints
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class uiVerifikasiTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The text on a refused code. shows() compares whole TextView texts, so this must be the full
     * text exactly.
     */
    private val failed = "Verification Failed !! Invalied verification Code"

    @Before fun startStandIns() {
        Stands.start()
        // The clock moves as the test lets time pass, not with each frame of the looping loader
        // animation (else every idle() races it ahead, past the screen's 5-minute timer).
        ShadowChoreographer.setPaused(true)
    }
    @After fun stopStandIns() = Stands.stop()

    /**
     * The verification screen as uiNohp opens it after asking the sample reseller's OTP (with the
     * server's [status], if given), on a phone that denied the app the phone-state permission:
     * reading the IMEI throws there, as it does on Android 10 and later for apps that target it.
     */
    private fun verification(status: String? = null): uiVerifikasi {
        // Set before any screen is built, so every phone-state read in this flow meets the denial.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setReadPhoneStatePermission(false)
        val nohp = Robolectric.buildActivity(uiNohp::class.java).setup().get()
        nohp.findViewById<EditText>(R.id.edtiNomor).setText("081234567890")
        nohp.findViewById<View>(R.id.btnLanjut).performClick()
        val intent = Stands.waitFor { Stands.nextScreen(app) }
        status?.let { intent.putExtra("status", it) }
        return Robolectric.buildActivity(uiVerifikasi::class.java, intent).setup().get()
    }

    /** The code of the last SMS the server sent. */
    private fun sentCode() = DataStore.outbox.last().second.takeLast(6)

    /**
     * Field i gets character i: "123456" puts "1" in edt1 and "6" in edt6. A code shorter than six
     * characters throws from substring.
     */
    private fun uiVerifikasi.enter(code: String) {
        listOf(R.id.edt1, R.id.edt2, R.id.edt3, R.id.edt4, R.id.edt5, R.id.edt6)
            .forEachIndexed { i, id -> findViewById<EditText>(id).setText(code.substring(i, i + 1)) }
        findViewById<View>(R.id.btnLanjut).performClick()
    }

    /**
     * Collects texts depth first, hidden views included. EditText counts too, because it extends
     * TextView.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * Whole-text match only, so a part of a longer text is not found.
     */
    private fun Activity.shows(text: String) = texts(window.decorView).contains(text)

    @Test
    fun aWrongCodeIsRefusedAndTheCodeFromTheServersSmsOpensLogin() {
        val screen = verification()
        screen.enter("000000")
        // takeIf turns false into null, so waitFor keeps looping until the text is on screen.
        Stands.waitFor { screen.shows(failed).takeIf { it } }
        // null shows that no login screen was started after the refused code.
        assertNull(Stands.nextScreen(app))

        // The newest outbox entry is this flow's SMS, and its last six characters are the code.
        screen.enter(sentCode())
        val next = Stands.waitFor { Stands.nextScreen(app) }
        assertEquals(uiLogin::class.java.name, next.component!!.className)
        // The number typed on uiNohp is passed on to login.
        assertEquals("081234567890", next.getStringExtra("nohp"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun withStatus203TheCodeFromTheServersSmsOpensLoginWithoutATimer() {
        val screen = verification("203")
        screen.enter(sentCode())
        assertEquals(uiLogin::class.java.name, Stands.waitFor { Stands.nextScreen(app) }.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anHttpErrorAnswerToTheCodeIsShownAndTheScreenStays() {
        val screen = verification()
        ApiEndpoints.primaryBaseUrl = Stands.answering(503)
        screen.enter(sentCode())
        // Only the prefix is checked, since the exception's text goes on after the status.
        Stands.waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("Gagal Verifikasi retrofit2.HttpException: HTTP 503") } }
        assertNull(Stands.nextScreen(app))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun resendOpensWithThreeMinutesLeftTheCodeCountsFiveAndResendIsAllowedThreeTimes() {
        val screen = verification()
        val resend = screen.findViewById<View>(R.id.btnMinta)
        val next = screen.findViewById<View>(R.id.btnLanjut)
        // idleFor moves the main looper's clock and runs the tasks that fall due. With the
        // choreographer paused, this is the only way the timers advance.
        val clock = shadowOf(Looper.getMainLooper())
        // Resend starts locked and unlocks after 61 s, so the lock lasts about a minute.
        assertFalse(resend.isEnabled)
        clock.idleFor(Duration.ofSeconds(61))
        assertTrue(resend.isEnabled)
        assertTrue(next.isEnabled)
        // 61 + 240 = 301 s is past the five-minute timer, so continue is disabled and the timeout
        // text shows.
        clock.idleFor(Duration.ofSeconds(240))
        assertEquals("Waktu Habis\nSilahkan Klik\nMinta Lagi", screen.findViewById<TextView>(R.id.tvTmer).text.toString())
        assertFalse(next.isEnabled)

        // Each round presses resend and waits for attempts to reach n. It then idles 61 s so
        // resend is enabled again for the next round.
        for (n in 1..3) {
            resend.performClick()
            Stands.waitFor { screen.attempts.takeIf { it == n } }
            assertTrue(next.isEnabled)
            clock.idleFor(Duration.ofSeconds(61))
        }
        resend.performClick()
        // The fourth press is refused with an alert instead of sending a new SMS.
        assertEquals("Maaf anda sudah 3 kali salah untuk Verifikasi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // Four SMS went to the number: the first request from uiNohp plus three resends.
        assertEquals(4, DataStore.outbox.count { it.first == "081234567890" })
    }

    @Test
    fun firebasePhoneSignInThroughItsStandInShowsTheFailureAndStays() {
        // Built directly instead of through uiNohp, with a token and status 202.
        val intent = Intent(app, uiVerifikasi::class.java)
            .putExtra("nohp", "081234567890").putExtra("token", "dG9rZW4=").putExtra("status", "202")
        val screen = Robolectric.buildActivity(uiVerifikasi::class.java, intent).setup().get()
        // The failure text is awaited before any code is typed, so it shows as soon as the screen
        // opens.
        Stands.waitFor { screen.shows(failed).takeIf { it } }
        screen.enter("123456")
        // One second lets any work the click posted run before checking that nothing opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(Stands.nextScreen(app))
        assertFalse(screen.isFinishing)
    }
}
