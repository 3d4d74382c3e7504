/*
 * Tests uiNohp, the number entry screen. Picking a contact fills the number field, and continuing
 * asks the server for an OTP and moves on to uiVerifikasi. An empty number is refused, and an
 * unknown number gets the server's refusal. A local ContentProvider registered under the contacts
 * authority answers the URI the picker returns, so the screen's query reaches it. The picker's
 * result is handed back through shadowOf(screen).receiveResult.
 */
package com.zendelin.apkservpul.ui

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.EditText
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
import org.robolectric.shadows.ShadowToast
import stubs.server.DataStore

@RunWith(RobolectricTestRunner::class)
class uiNohpTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun startStandIns() = Stands.start()
    @After fun stopStandIns() = Stands.stop()

    /** The phone's contacts as the host's provider gives them: a number in row 7, a short one in row 8. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        // The uri, projection and selection are ignored and only the first selection argument
        // counts. "7" yields one row with a formatted international number, "8" yields one row
        // with a short spaced number, and anything else yields an empty cursor.
        override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_id", Phone.NUMBER, Phone.DISPLAY_NAME)).apply {
                if (args?.firstOrNull() == "7") addRow(arrayOf<Any>(7, "+62 812-3456-7890", "Toko Sample"))
                if (args?.firstOrNull() == "8") addRow(arrayOf<Any>(8, "1 0", "Layanan"))
            }
        // Type lookups and writes return null or 0; the tests only ever query.
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, args: Array<String>?) = 0
    }

    @Test
    fun aNumberPickedFromContactsGetsItsOtpAndGoesToVerification() {
        // Registering under ContactsContract.AUTHORITY routes resolver calls for Phone.CONTENT_URI
        // to Contacts.
        Robolectric.buildContentProvider(Contacts::class.java).create(ContactsContract.AUTHORITY)
        val screen = Robolectric.buildActivity(uiNohp::class.java).setup().get()
        // picked clicks the contact button and checks that an ACTION_PICK was started for a
        // result. It then answers with a Phone URI carrying the row id and returns what the screen
        // wrote into the number field.
        val picked = { row: Long ->
            screen.findViewById<View>(R.id.fabContact).performClick()
            val pick = shadowOf(screen).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, row)))
            screen.findViewById<EditText>(R.id.edtiNomor).text.toString()
        }
        // Row 8's "1 0" becomes "10", so spaces are dropped. Row 7 loses its +62 prefix for a
        // leading 0, and its spaces and dashes are removed.
        assertEquals("10", picked(8))
        assertEquals("081234567890", picked(7))

        // Continue requests the OTP. On success the screen finishes and starts uiVerifikasi with
        // extras nohp, status "200" and the token the server stored in DataStore.otps for that
        // number.
        screen.findViewById<View>(R.id.btnLanjut).performClick()
        val next = Stands.waitFor { Stands.nextScreen(app) }
        assertEquals(uiVerifikasi::class.java.name, next.component!!.className)
        assertEquals("081234567890", next.getStringExtra("nohp"))
        assertEquals("200", next.getStringExtra("status"))
        assertEquals(DataStore.otps["081234567890"]!!.token, next.getStringExtra("token"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anEmptyNumberIsRefusedAndTheServersAnswerToAnUnknownOneIsShown() {
        val screen = Robolectric.buildActivity(uiNohp::class.java).setup().get()
        val lanjut = screen.findViewById<View>(R.id.btnLanjut)
        // With the field empty the click only shows a toast, and no request follows.
        lanjut.performClick()
        assertTrue(ShadowToast.showedToast("Mohon isi nomor anda dengan benar"))

        // For a number the server does not know, its refusal is shown as a toast. No next screen
        // starts and this one stays open.
        screen.findViewById<EditText>(R.id.edtiNomor).setText("089999999999")
        lanjut.performClick()
        Stands.waitFor { ShadowToast.showedToast("Gagal Minta Otp Nomor 089999999999 belum terdaftar").takeIf { it } }
        assertNull(Stands.nextScreen(app))
        assertFalse(screen.isFinishing)
    }
}
