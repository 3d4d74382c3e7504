/*
 * Tests the settings screen, uiPengaturan, as opened from the main menu drawer. It covers the app
 * password switch being set, changed and switched off, a password the server refuses or fails to
 * take, the transaction PIN switch, and the outlet and paper settings in Setting_Kertas. Input
 * dialogs are MaterialDialogs filled by answer. Outcomes appear as AlertDialogs, read back by
 * message as "title: message". Local results are checked through AppUtils.buildEntryString and
 * PrefsHelper, and server results through DataStore under its lock. Screens are rebuilt from the
 * same intent to see what was stored.
 */
package com.zendelin.apkservpul.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.zendelin.apkservpul.btprint4.Setting_Kertas
import com.zendelin.tsreload2.R
import host.Stands
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.DataStore
import unnamed.ApiEndpoints
import unnamed.AppUtils
import unnamed.PrefsHelper

@RunWith(RobolectricTestRunner::class)
class uiPengaturanTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    /** The settings screen as the drawer opens it. */
    private fun openSettings(menu: Activity): Pair<Intent, uiPengaturan> {
        menu.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_pengaturan, 0)
        // The intent is returned as well, so later steps can rebuild the screen from it and hand
        // the screen's result back to the menu.
        val intent = Stands.nextScreen(app)!!
        return intent to Robolectric.buildActivity(uiPengaturan::class.java, intent).setup().get()
    }

    /** Types [texts] into the fields [ids] of the open input dialog and presses its positive button. */
    private fun answer(ids: List<Int>, vararg texts: String) {
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // zip pairs ids with texts up to the shorter list, so any surplus on either side is
        // ignored.
        ids.zip(texts).forEach { (id, text) -> dialog.customView!!.findViewById<EditText>(id).setText(text) }
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
    }

    /**
     * alert casts the latest dialog and throws if that is still a MaterialDialog. pressYes idles
     * the main looper so whatever the positive button posts has run before the asserts.
     */
    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun pressYes() { alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); ShadowLooper.idleMainLooper() }
    /**
     * Yields null while the latest dialog is not an AlertDialog, which keeps waitFor polling until
     * the outcome dialog appears.
     */
    private fun message() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).title.toString() + ": " + shadowOf(it).message }
    /**
     * Splits the entry string on "~" and joins parts 1 and 4 with "/". The tests expect part 1 to
     * be the password and part 4 to be 1 while the lock is on and 0 after it is switched off, as
     * in "rahasia/1" and "baru123/0".
     */
    private fun storedPassword() = AppUtils.buildEntryString(app).split("~").let { it[1] + "/" + it[4] }
    /**
     * The ids of the new password and confirmation fields, in the order answer fills them.
     */
    private val newPwd = listOf(R.id.edtTiPwd, R.id.edtTiPwdKonfirmasi)

    @Test
    fun theAppPasswordIsSetChangedAndSwitchedOff() {
        val menu = Stands.registeredLaunch(app)
        var (intent, settings) = openSettings(menu)
        val lock = { settings.findViewById<SwitchCompat>(R.id.swtLocalPwd) }
        // With no password stored, the change button starts disabled.
        assertFalse(settings.findViewById<View>(R.id.btnPKchange).isEnabled)
        lock().performClick()
        // A confirmation that differs from the new password is refused before anything is sent,
        // and the switch falls back to off.
        answer(newPwd, "rahasia", "rahasi")
        assertEquals("Gagal: Pasword Konfirmasi tidak sesuai", message())
        assertFalse(lock().isChecked)

        lock().performClick()
        // With a matching pair the server stores the password. Confirming the success dialog
        // stores the entry as "rahasia/1" and finishes the screen with finish1 = 1.
        answer(newPwd, "rahasia", "rahasia")
        Stands.waitFor { message()?.takeIf { it.startsWith("Sukses: Password rahasia : DS0001 Telah di setting") } }
        pressYes()
        assertEquals("rahasia/1", storedPassword())
        assertEquals("rahasia", synchronized(DataStore) { DataStore.reseller("DS0001")!!.appPassword })
        assertTrue(settings.isFinishing)
        assertEquals(1, shadowOf(settings).resultIntent.getIntExtra("finish1", 0))
        // the main menu restarts through uisx, which now asks for the password
        shadowOf(menu).receiveResult(intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        // Running uisx from the intent the menu starts now leads to uiLockc.
        Robolectric.buildActivity(uisx::class.java, Stands.nextScreen(app)).setup()
        assertEquals(uiLockc::class.java.name, Stands.waitFor { Stands.nextScreen(app) }.component!!.className)

        // Rebuilt from the same intent, the screen enables the change button because a password is
        // now stored.
        settings = Robolectric.buildActivity(uiPengaturan::class.java, intent).setup().get()
        assertTrue(settings.findViewById<View>(R.id.btnPKchange).isEnabled)
        settings.findViewById<View>(R.id.btnPKchange).performClick()
        // The fields are filled as old, new, confirm. A wrong old password only shows a toast, and
        // the stored values stay.
        answer(listOf(R.id.edtTiPwdOld) + newPwd, "salah", "baru123", "baru123")
        assertEquals("Password Lama Tidak Sesuai", ShadowToast.getTextOfLatestToast())
        settings.findViewById<View>(R.id.btnPKchange).performClick()
        answer(listOf(R.id.edtTiPwdOld) + newPwd, "rahasia", "baru123", "baru123")
        Stands.waitFor { message()?.takeIf { it.startsWith("Sukses: Password baru123") } }
        pressYes()
        assertEquals("baru123/1", storedPassword())
        assertEquals("baru123", synchronized(DataStore) { DataStore.reseller("DS0001")!!.appPassword })

        settings = Robolectric.buildActivity(uiPengaturan::class.java, intent).setup().get()
        // The switch is shown on again. Turning it off asks only for the current password; the
        // entry keeps the password text and its flag becomes 0.
        assertTrue(lock().isChecked)
        lock().performClick()
        answer(listOf(R.id.edtTiPwd), "baru123")
        assertTrue(message()!!.startsWith("Sukses: Password baru123 : DS0001 Telah di Matikan."))
        pressYes()
        assertEquals("baru123/0", storedPassword())
        assertEquals(1, shadowOf(settings).resultIntent.getIntExtra("finish1", 0))
    }

    @Test
    fun aPasswordTheServerRefusesOrDoesNotTakeIsShownAsFailedAndNotStored() {
        val (_, settings) = openSettings(Stands.registeredLaunch(app))
        val lock = settings.findViewById<SwitchCompat>(R.id.swtLocalPwd)
        // The entry is read before any attempt so the end can show that both failures left it
        // unchanged.
        val stored = storedPassword()
        // the server has blocked the account since the launch: it refuses
        synchronized(DataStore) { DataStore.reseller("DS0001")!!.blocked = true }
        // A refusal from the server shows its exception text in the failure dialog, and the switch
        // reverts.
        lock.performClick()
        answer(newPwd, "rahasia", "rahasia")
        Stands.waitFor { message()?.takeIf { it.startsWith("Gagal: java.lang.Exception: Akses ditolak Pasword Gagal di Terapkan") } }
        assertFalse(lock.isChecked)

        // With every request answered 503, the failure dialog carries retrofit2.HttpException with
        // that status.
        ApiEndpoints.primaryBaseUrl = Stands.answering(503)
        lock.performClick()
        answer(newPwd, "rahasia", "rahasia")
        Stands.waitFor { message()?.takeIf { it.startsWith("Gagal: retrofit2.HttpException: HTTP 503") } }
        assertFalse(lock.isChecked)
        assertEquals(stored, storedPassword())
        // The server's appPassword is still empty after both failures.
        assertEquals("", synchronized(DataStore) { DataStore.reseller("DS0001")!!.appPassword })
    }

    @Test
    fun theTransactionPinToggleNeedsTheStoredPin() {
        val (_, settings) = openSettings(Stands.registeredLaunch(app))
        val pin = settings.findViewById<SwitchCompat>(R.id.swtUsedPINTrx)
        // The PIN switch starts on while pintrx is 0.
        assertTrue(pin.isChecked)
        // A PIN other than the stored one ("1234", accepted below) fails. The switch stays on and
        // pintrx stays 0.
        pin.performClick()
        answer(listOf(R.id.edtTiPwd), "9999")
        assertEquals("Gagal: Pin Tak Sesuai", message())
        assertTrue(pin.isChecked)
        assertEquals(0, PrefsHelper().loadInt(app, "pintrx"))

        // The stored PIN turns the switch off and saves pintrx as 1, so transactions then go
        // without a PIN.
        pin.performClick()
        answer(listOf(R.id.edtTiPwd), "1234")
        assertEquals("Sukses: Transaksi Tanpa PIN Telah di Set", message())
        pressYes()
        assertFalse(pin.isChecked)
        assertEquals(1, PrefsHelper().loadInt(app, "pintrx"))
    }

    @Test
    fun outletAndPaperSettingsAreSavedAndShownAgain() {
        val (_, settings) = openSettings(Stands.registeredLaunch(app))
        // btnMCHeader starts Setting_Kertas. Its intent is kept so the screen can be rebuilt to
        // see what was saved.
        settings.findViewById<View>(R.id.btnMCHeader).performClick()
        val paper = Stands.nextScreen(app)!!
        var screen = Robolectric.buildActivity(Setting_Kertas::class.java, paper).setup().get()
        val fields = listOf(R.id.edtNamaOutlet, R.id.edtAlamatOutlet, R.id.edtHPOutlet, R.id.edtBaris1, R.id.edtLebarKertas)
        val shown = { fields.map { screen.findViewById<TextView>(it).text.toString() } }
        // These are the values shown before any save, with rd1 selected.
        assertEquals(listOf("TSReload", "Jl. Melati 5, Bekasi", "-", "Terimakasih", "42"), shown())
        assertTrue(screen.findViewById<RadioButton>(R.id.rd1).isChecked)

        val typed = listOf("Toko Sample Cell", "Jl. Melati 5, Bekasi", "081234567890", "Terima kasih", "32")
        fields.zip(typed).forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
        // The fields are retyped and rd3 is chosen before saving.
        screen.findViewById<RadioButton>(R.id.rd3).isChecked = true
        screen.findViewById<View>(R.id.btnSimpan).performClick()
        assertEquals("BERHASIL: Pengaturan Kertas Print Out telah disimpan", message())

        // The rebuilt screen shows the typed values and rd3. The radio choice is kept as the int
        // "FoKer" in the default SharedPreferences, with 3 for rd3.
        screen = Robolectric.buildActivity(Setting_Kertas::class.java, paper).setup().get()
        assertEquals(typed, shown())
        assertTrue(screen.findViewById<RadioButton>(R.id.rd3).isChecked)
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("FoKer", 0))
    }
}
