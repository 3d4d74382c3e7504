/*
 * Tests the lock screen with a reseller registered and a lock password set in the local store. A
 * wrong password raises a "Gagal Masuk" dialog whose negative button asks for the password again
 * and opens nothing. The right password opens the main menu and finishes the lock screen.
 */
package com.zendelin.apkservpul.ui

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.zendelin.tsreload2.R
import host.Stands
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import unnamed.LocalStore

@RunWith(RobolectricTestRunner::class)
class uiLockcTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aWrongPasswordGetsItsDialogAndTheRightOneOpensTheMenu() {
        Stands.registeredReseller(app)
        // Sets "rahasia" as the password that later opens the menu, while "salah" is refused.
        LocalStore(app).updatePassword("rahasia", "DS0001", "1")
        val screen = Robolectric.buildActivity(uiLockc::class.java).setup().get()
        val password = screen.findViewById<EditText>(R.id.edtPwdLock)
        val masuk = screen.findViewById<View>(R.id.btnMasuk)
        password.setText("salah")
        masuk.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Gagal Masuk", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The toast is read only after the main looper has run the tasks the button click queued.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Silahkan isi kembali", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)

        password.setText("rahasia")
        masuk.performClick()
        assertEquals(uiMenuUtama::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }
}
