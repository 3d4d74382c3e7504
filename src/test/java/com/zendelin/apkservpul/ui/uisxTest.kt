package com.zendelin.apkservpul.ui

import android.app.AlertDialog
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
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
import unnamed.ApiConstants
import unnamed.ApiEndpoints
import unnamed.AppUtils
import unnamed.LocalStore
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class uisxTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    /**
     * Set by launch(). Calling waitFor before any launch throws.
     */
    private lateinit var splash: uisx

    /** Starts the launcher from the home screen; returns it. */
    private fun launch(): uisx =
        Robolectric.buildActivity(uisx::class.java, Stands.launcherIntent(app)).setup().get().also { splash = it }

    /** Waits for [found], allowing the launcher's permission request as the user does. */
    private fun <T> waitFor(found: () -> T?): T = Stands.waitFor { Stands.grantRequestedPermissions(splash); found() }

    /**
     * Returns the class name of the next activity the app started, failing if none comes within
     * the wait.
     */
    private fun nextScreen(): String = waitFor { Stands.nextScreen(app) }.component!!.className

    @Test
    fun onAnEmptyDatabaseTheConfigIsDownloadedAndTheRegisteredNumberAsked() {
        val launcher = Stands.launcherIntent(app)
        assertEquals(uisx::class.java.name, launcher.component!!.className)
        val splash = Robolectric.buildActivity(uisx::class.java, launcher).setup().get()
        // Here the wait is on the grant itself, before the next screen is looked for.
        Stands.waitFor { Stands.grantRequestedPermissions(splash).takeIf { it } }
        val next = Stands.waitFor { Stands.nextScreen(app) }
        assertEquals(uiNohp::class.java.name, next.component!!.className)
        // Field 17 is only filled from the downloaded config, so its value shows that the download
        // happened.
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
        // Stores version 3 and empties the config, so the config can only come back if the
        // launcher fetches it again.
        db.updateMyUpdate("DS0001", 3)
        db.clearConfig()
        launch()
        assertEquals(uiMenuUtama::class.java.name, nextScreen())
        assertEquals("7", AppUtils.getRecordKey(app))
        assertEquals("PARALEL.[hpresellerbaru].[pin]", AppUtils.findFieldText("16", app))
        assertEquals("ds0001_081234567890@j003.chat.example",
            PreferenceManager.getDefaultSharedPreferences(app).getString(ApiConstants.ApiPaths.XMPP_JID_KEY, ""))

        // The config is emptied again, but the stored version now matches. Field 16 staying empty
        // shows that nothing was downloaded.
        db.clearConfig()
        val again = launch()
        assertEquals(uiMenuUtama::class.java.name, nextScreen())
        assertEquals("Selamat Meggunakan", again.findViewById<TextView>(R.id.tvTunggu).text.toString())
        assertEquals("", AppUtils.findFieldText("16", app))
    }

    @Test
    fun anHttpErrorAnswerIsTakenAsTheServersRefusalOnTheFirstRunAndAsNoAnswerLater() {
        // Every API request gets a 503 with no body.
        ApiEndpoints.primaryBaseUrl = Stands.answering(503)
        launch()
        // No reseller row: the 503 counts as the server's refusal, with an "Error" toast and no
        // next screen.
        waitFor { ShadowToast.showedToast("Error").takeIf { it } }
        assertNull(Stands.nextScreen(app))

        // With a registered reseller the same 503 counts as no answer, and the menu still opens.
        Stands.registeredReseller(app)
        launch()
        assertEquals(uiMenuUtama::class.java.name, nextScreen())
    }

    @Test
    fun theStorePageIsAwaitedOffTheMainThreadAndAPageWithoutAVersionOpensTheMenu() {
        // asked trips when the store request arrives. answer holds the handler until the test has
        // set the page.
        val asked = CountDownLatch(1)
        val answer = CountDownLatch(1)
        var page = ""
        val store = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The handler blocks on the server's thread for up to 60 s, so the app's request stays
        // open.
        store.createContext("/") {
            asked.countDown()
            answer.await(60, TimeUnit.SECONDS)
            val body = page.toByteArray()
            it.responseHeaders.set("Content-Type", "text/html; charset=utf-8")
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        store.start()
        uisx.storePageUrl = "http://127.0.0.1:${store.address.port}/details?id="
        Stands.registeredReseller(app)
        launch()
        waitFor { (asked.count == 0L).takeIf { it } }
        // A second of main-looper time passes while the request hangs and no screen opens, so the
        // wait is not blocking the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(Stands.nextScreen(app))

        // the version row reads "Varies with device"
        page = (1..8).joinToString("") { "<div class=hAyfc><span class=htlgb>${if (it == 8) "Varies with device" else "-"}</span></div>" }
        answer.countDown()
        assertEquals(uiMenuUtama::class.java.name, nextScreen())
        // no version rows at all
        page = "<html><body><p>5.1.8</p></body></html>"
        launch()
        assertEquals(uiMenuUtama::class.java.name, nextScreen())
        store.stop(0)
    }

    @Test
    fun aBlockedAccountGetsItsDialogAndTheSplashCloses() {
        Stands.registeredReseller(app, "DS0003")
        launch()
        val dialog = waitFor { ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals("Akun kamu terblokir, yu hubungi CS. Ada apa gerangan", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The button's click only posts work, so the looper is idled before checking that the
        // splash is finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
        assertEquals(null, Stands.nextScreen(app))
    }

    @Test
    fun withTheAppLockOnTheLockScreenOpens() {
        Stands.registeredReseller(app)
        // Storing a password for DS0001 turns the app lock on, so the launcher opens the lock
        // screen.
        LocalStore(app).updatePassword("rahasia", "DS0001", "1")
        launch()
        assertEquals(uiLockc::class.java.name, nextScreen())
    }
}
