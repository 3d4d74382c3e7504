package com.zendelin.apkservpul.ui

import android.app.AlertDialog
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.TextView
import com.zendelin.tsreload2.R
import host.Stands
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import unnamed.ApiConfig
import unnamed.AppUtils
import unnamed.LocalStore

@RunWith(RobolectricTestRunner::class)
class uisxTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    private lateinit var splash: uisx

    /** Starts the launcher from the home screen; returns it. */
    private fun launch(): uisx =
        Robolectric.buildActivity(uisx::class.java, Stands.launcherIntent(app)).setup().get().also { splash = it }

    /** Waits for [found], allowing the launcher's permission request as the user does. */
    private fun <T> waitFor(found: () -> T?): T = Stands.waitFor { Stands.grantRequestedPermissions(splash); found() }

    private fun nextScreen(): String = waitFor { Stands.nextScreen(app) }.component!!.className

    @Test
    fun onAnEmptyDatabaseTheConfigIsDownloadedAndTheRegisteredNumberAsked() {
        val launcher = Stands.launcherIntent(app)
        assertEquals(uisx::class.java.name, launcher.component!!.className)
        val splash = Robolectric.buildActivity(uisx::class.java, launcher).setup().get()
        Stands.waitFor { Stands.grantRequestedPermissions(splash).takeIf { it } }
        val next = Stands.waitFor { Stands.nextScreen(app) }
        assertEquals(uiNohp::class.java.name, next.component!!.className)
        assertEquals("center@j003.chat.example;cs@j003.chat.example", AppUtils.findFieldText("17", app))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aResellerWithoutXmppAccountIsSentToTheAccountCheck() {
        Stands.registeredReseller(app, xmpp = false)
        launch()
        val next = waitFor { Stands.nextScreen(app) }
        assertEquals(uiJID::class.java.name, next.component!!.className)
        assertEquals("off", next.getStringExtra("login"))
    }

    @Test
    fun anOtherDataVersionIsStoredAndTheConfigDownloadedAgainThenTheSameVersionOpensTheMenu() {
        Stands.registeredReseller(app)
        val db = LocalStore(app)
        db.updateMyUpdate("DS0001", 3)
        db.clearConfig()
        launch()
        assertEquals(uiMenuUtama::class.java.name, nextScreen())
        assertEquals("7", AppUtils.getRecordKey(app))
        assertEquals("PARALEL.[hpresellerbaru].[pin]", AppUtils.findFieldText("16", app))
        assertEquals("ds0001_081234567890@j003.chat.example",
            PreferenceManager.getDefaultSharedPreferences(app).getString(ApiConfig.connectionNameKey, ""))

        db.clearConfig()
        val again = launch()
        assertEquals(uiMenuUtama::class.java.name, nextScreen())
        assertEquals("Selamat Meggunakan", again.findViewById<TextView>(R.id.tvTunggu).text.toString())
        assertEquals("", AppUtils.findFieldText("16", app))
    }

    @Test
    fun aBlockedAccountGetsItsDialogAndTheSplashCloses() {
        Stands.registeredReseller(app, "DS0003")
        launch()
        val dialog = waitFor { ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals("Akun kamu terblokir, yu hubungi CS. Ada apa gerangan", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
        assertEquals(null, Stands.nextScreen(app))
    }

    @Test
    fun withTheAppLockOnTheLockScreenOpens() {
        Stands.registeredReseller(app)
        LocalStore(app).updatePassword("rahasia", "DS0001", "1")
        launch()
        assertEquals(uiLockc::class.java.name, nextScreen())
    }
}
