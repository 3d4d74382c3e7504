/*
 * Drives the main menu, uiMenuUtama, under Robolectric. It checks the drawer header and the unread
 * badge, the bottom tabs, the drawer entries, the toolbar refresh that restarts through uisx, the
 * double back press that leaves, and logout. Each test launches an already registered menu with
 * Stands.registeredLaunch and acts on its views. It then reads back the intent that was started
 * through Stands.nextScreen, the dialogs through ShadowAlertDialog, and the server's records in
 * DataStore. DataStore is touched only inside synchronized(DataStore) so reads and writes do not
 * interleave with the server's own. Stands.start and Stands.stop run around every test.
 */
package com.zendelin.apkservpul.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v7.widget.Toolbar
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
import org.robolectric.shadows.ShadowToast
import stubs.server.DataStore
import unnamed.AccountFragment
import unnamed.ApiEndpoints
import unnamed.AppUtils
import unnamed.ConnectionWaitFragment
import unnamed.HistoryFragment
import unnamed.MitraHistoryFragment
import unnamed.HomeFragment
import unnamed.LocalStore

@RunWith(RobolectricTestRunner::class)
class uiMenuUtamaTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    /**
     * Returns the Menu behind the navigation drawer, so items can be fired with
     * performIdentifierAction without opening the drawer first.
     */
    private fun drawer(menu: Activity) = menu.findViewById<NavigationView>(R.id.nav_view).menu

    @Test
    fun tabsDrawerBadgeRefreshAndTheDoubleBack() {
        // The notifications are stored before launch so they are already there when the menu first
        // fills its badge. With these three rows the badge must read "2".
        LocalStore(app).apply {
            insertNotification("Deposit 100.000 masuk", "2024-06-05 10:00:00", 1)
            insertNotification("Promo pulsa", "2024-06-05 11:00:00", 1)
            insertNotification("DEP.100000.1234", "2024-06-05 09:00:00", 0)
        }
        val menu = Stands.registeredLaunch(app)
        val header = menu.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals(listOf("DS0001 - Toko Sample", "TS Reload Center\nIsi Ulang Mudah dan Cepat\n", "Jl. Merdeka No. 1, Jakarta"),
            listOf(R.id.tvKodeNnama, R.id.tvIDrs, R.id.tvAlamats).map { header.findViewById<TextView>(it).text.toString() })
        // The block yields null until the badge view exists and is shown, which keeps waitFor
        // polling while the count is still on its way.
        assertEquals("2", Stands.waitFor { menu.findViewById<TextView>(R.id.view_alert_count_textview)?.takeIf { it.isShown }?.text })

        val bar = menu.findViewById<BottomNavigationView>(R.id.bottomBarPulsa)
        // Each tab is selected in turn, and the main looper is idled so the fragment transaction
        // commits before the subtitle and the fragment in frame_container are read. The result is
        // a list of (subtitle, fragment class) pairs in tab order, ending back on the home tab.
        val tabs = listOf(R.id.navigation_dashboard, R.id.navigation_notifications, R.id.navigation_chat, R.id.navigation_Akun, R.id.navigation_home)
            .map { tab ->
                bar.selectedItemId = tab
                shadowOf(Looper.getMainLooper()).idle()
                menu.supportActionBar!!.subtitle to menu.supportFragmentManager.findFragmentById(R.id.frame_container)!!.javaClass
            }
        assertEquals(listOf("History" to HistoryFragment::class.java, "Mitra" to MitraHistoryFragment::class.java,
            "Chat" to ConnectionWaitFragment::class.java, "Akun" to AccountFragment::class.java, "Utama" to HomeFragment::class.java), tabs)

        // Each drawer entry starts another activity. nextScreen yields that started intent, and
        // its component class name is collected so the order can be compared with the expected
        // screens.
        val screens = listOf(R.id.nav_harga, R.id.nav_noterdaftar, R.id.nav_web, R.id.nav_pengaturan, R.id.nav_tentang).map {
            drawer(menu).performIdentifierAction(it, 0)
            Stands.nextScreen(app)!!.component!!.className
        }
        assertEquals(listOf(uiHargaProduk::class.java, uiNoTerdaftar::class.java, uiWebView::class.java, uiPengaturan::class.java,
            uiTentang::class.java).map { it.name }, screens)

        // the server moved its CS: "refresh" has uisx download the config again
        synchronized(DataStore) {
            // replaceAll swaps every config map whose "id" is "17" for a copy with a new "format"
            // value and keeps the others as they are. The value after the refresh must therefore
            // come from a fresh download.
            DataStore.data.configs.replaceAll { if (it["id"] == "17") it + ("format" to "center@j003.chat.example;cs2@j003.chat.example") else it }
        }
        // The refresh item's action view is clicked directly. The menu finishes itself and starts
        // uisx, which is built next from that very intent.
        menu.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_refrash).actionView.performClick()
        assertTrue(menu.isFinishing)
        // Running uisx from the menu's intent downloads the configs again, stores the changed text
        // for field "17", starts the menu again and finishes.
        val splash = Robolectric.buildActivity(uisx::class.java, Stands.nextScreen(app)).setup().get()
        val again = Stands.waitFor { Stands.nextScreen(app) }
        assertEquals(uiMenuUtama::class.java.name, again.component!!.className)
        assertEquals("center@j003.chat.example;cs2@j003.chat.example", AppUtils.findFieldText("17", app))
        assertTrue(splash.isFinishing)

        // A new menu from the restart intent runs the back sequence. The first press only toasts.
        // After the sleep the second press counts as a first press again and only toasts, so the
        // menu stays. The third press, inside the window, finishes it.
        val next = Robolectric.buildActivity(uiMenuUtama::class.java, again).setup().get()
        next.onBackPressed()
        assertTrue(ShadowToast.showedToast("Klik Sekali lagi untuk keluar"))
        Thread.sleep(2100) // the app reads the wall clock
        next.onBackPressed()
        assertFalse(next.isFinishing)
        next.onBackPressed()
        assertTrue(next.isFinishing)
        // Leaving also starts an intent with CATEGORY_HOME, not just a finish.
        assertTrue(Stands.nextScreen(app)!!.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun logoutClearsTheLocalDataTellsTheServerAndShowsTheEndDialog() {
        val menu = Stands.registeredLaunch(app)
        // The server's reseller record gets a non-empty imei so that logout clearing it can be
        // seen in the final checks.
        synchronized(DataStore) { DataStore.reseller("DS0001")!!.imei = "358240051111110" }
        drawer(menu).performIdentifierAction(R.id.nav_keluar, 0)
        // The negative button cancels the question. Nothing is cleared, and the one local reseller
        // row stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(1, LocalStore(app).getResellers().size)

        drawer(menu).performIdentifierAction(R.id.nav_keluar, 0)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(ask).message.startsWith("Yakin anda ingin keluar ?"))
        // The positive button confirms. The end dialog is a different object from the question, so
        // waitFor rejects ask by identity until the new dialog appears.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // its only button ends the process: never pressed here
        val end = Stands.waitFor { ShadowAlertDialog.getLatestAlertDialog().takeIf { it !== ask } }
        assertEquals("Sukses", shadowOf(end).title)
        assertTrue(shadowOf(end).message.startsWith("Anda berhasil Keluar"))
        assertEquals("", synchronized(DataStore) { DataStore.reseller("DS0001")!!.imei })
        // After a successful logout no local reseller rows remain and no configs are stored for id
        // "17".
        LocalStore(app).apply {
            assertTrue(getResellers().isEmpty())
            assertTrue(getConfigs("17").isEmpty())
        }
    }

    @Test
    fun aLogoutTheServerAnswersWithAnHttpErrorIsShownAsFailed() {
        val menu = Stands.registeredLaunch(app)
        // primaryBaseUrl now points at an address from Stands.answering that replies with status
        // 503, so the logout request ends in an HTTP error.
        ApiEndpoints.primaryBaseUrl = Stands.answering(503)
        drawer(menu).performIdentifierAction(R.id.nav_keluar, 0)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // shownDialogWith finds a shown dialog by its message text. The failure dialog must be
        // titled "Gagal", and no success dialog may show.
        val failed = Stands.waitFor { Stands.shownDialogWith("Gagal Keluar, karena koneksi kurang baik") }
        assertEquals("Gagal", shadowOf(failed as android.app.AlertDialog).title)
        assertNull(Stands.shownDialogWith("Anda berhasil Keluar"))
    }
}
