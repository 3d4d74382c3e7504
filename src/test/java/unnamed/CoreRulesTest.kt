/*
 * Checks helpers that read the reseller database and format values. It covers the tilde-joined
 * strings built from the last reseller row, config lookup by id, German-style digit grouping,
 * Indonesian number words and date conversion. It also covers the text watchers that regroup
 * amounts and keep a total. One test first writes a version 5 database with an older table
 * definition, then opens LocalStore over it to check that the about and official values come back
 * empty and that the web view loads the URL it is given.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.zendelin.apkservpul.ui.uiWebView
import com.zendelin.tsreload2.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Trims the words and collapses runs of whitespace to single spaces, so spacing inside the
     * result does not matter. A null result stays null.
     */
    private fun words(n: Long) = NumberWords().toWords(n)?.trim()?.replace(Regex("\\s+"), " ")

    @Test
    fun tildeStringsAreBuiltFromTheLastResellerRow() {
        // With no reseller row, every built string is empty.
        assertEquals("", AppUtils.buildDetailString(ctx))
        assertEquals("", AppUtils.getRecordKey(ctx))
        val db = ResellerDatabase(ctx)
        // Two rows are inserted, and the strings must come from the later row R1, not from OLD.
        db.insertReseller("OLD", "0800", "1111", "11")
        db.insertReseller("R1", "0812", "1234", "35")
        // A tilde goes before, between and after the values.
        assertEquals("~R1~0812~1234~35~", AppUtils.buildDetailString(ctx))
        assertEquals("~R1~0812~1234~", AppUtils.buildShortDetailString(ctx))
        // no XMPP id yet: "0"; once the account is stored, the IMEI
        assertEquals("0", AppUtils.getLastEntryValue(ctx))
        db.updateResellerJabber("r1_0812@j003.chat.example", "R1", "key")
        assertEquals("35", AppUtils.getLastEntryValue(ctx))
        // the lock string comes from the reseller row: pwd, id_jabber, pwd_jabber, pwdisi
        db.updatePassword("rahasia", "R1", "1")
        assertEquals("~rahasia~r1_0812@j003.chat.example~key~1~", AppUtils.buildEntryString(ctx))
        db.updatePassword("", "R1", "0")
        assertEquals("~0~", AppUtils.buildEntryString(ctx))
        assertEquals("0", AppUtils.getRecordKey(ctx))
        db.updateMyUpdate("R1", 7)
        assertEquals("7", AppUtils.getRecordKey(ctx))
    }

    @Test
    fun aResellerRowFromBeforeVersion6HasNoAboutOrOfficialPageYet() {
        // Creates the file at version 5 with the reseller table minus the tentang and official
        // columns, so a row exists before those columns do.
        object : SQLiteOpenHelper(ctx, "arssatu.db", null, 5) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL(LocalStore(ctx).createResellerTable.replace(",tentang text,official text", ""))
                db.execSQL("INSERT INTO TABLE_RS (KODE_RESELLER, NO_HP, PIN) VALUES ('R1', '0812', '1234')")
            }
            /**
             * Left empty, because this helper only creates the version 5 file and never upgrades
             * it.
             */
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.writableDatabase.close()
        val db = LocalStore(ctx) // the app updated: version 6 adds the columns, empty
        assertEquals("", db.getAbout())
        assertEquals("", db.getOfficial())
        uiWebView.officialUrl = "http://127.0.0.1:8/"
        val page = Robolectric.setupActivity(uiWebView::class.java).findViewById<WebView>(R.id.websiteku)
        assertEquals("http://127.0.0.1:8/", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun configFieldsAreReadByIdAsTextOrNumber() {
        val db = ResellerDatabase(ctx)
        // Config rows are stored under a numeric id and read back by the same id given as a
        // string.
        db.replaceConfig(7, "minimal", "50000")
        db.replaceConfig(17, "jid", "center@j003.chat.example;cs@j003.chat.example")
        assertEquals("center@j003.chat.example;cs@j003.chat.example", AppUtils.findFieldText("17", ctx))
        assertEquals(50000, AppUtils.findFieldInt("7", ctx))
        // An unknown id gives empty text or zero rather than failing.
        assertEquals("", AppUtils.findFieldText("99", ctx))
        assertEquals(0, AppUtils.findFieldInt("99", ctx))
    }

    @Test
    fun numbersAreGroupedOrRefused() {
        // Digits are grouped by three with dots and a minus sign is kept. Anything that is not a
        // whole number, including an empty string, gives 0Err.
        assertEquals("1.234.567", AppUtils.formatNumberGerman("1234567"))
        assertEquals("-1.234.567", AppUtils.formatNumberGerman("-1234567"))
        assertEquals("0Err", AppUtils.formatNumberGerman("12.5"))
        assertEquals("0Err", AppUtils.formatNumberGerman(""))
    }

    @Test
    fun numbersAreSpelledInIndonesian() {
        assertEquals("Lima Belas", words(15))
        assertEquals("Seratus Lima Puluh", words(150))
        assertEquals("Seribu Dua Ratus", words(1200))
        assertEquals("Satu Juta Dua Ratus Lima Puluh Ribu", words(1250000))
        // At ten to the fifteenth the result is null instead of words.
        assertNull(NumberWords().toWords(1000000000000000L))
    }

    @Test
    fun datesAreConvertedOrEmpty() {
        assertEquals("05/03/2024", AppUtils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", "2024-03-05"))
        // Text that does not parse with the source pattern gives an empty string.
        assertEquals("", AppUtils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", "kemarin"))
    }

    @Test
    fun rupiahWatchersGroupTheAmountAndKeepTheTotal() {
        val amount = EditText(ctx)
        AppUtils.attachRupiahFormatter(amount)
        amount.setText("12500")
        assertEquals("12.500", amount.text.toString())

        val price = EditText(ctx); val fee = EditText(ctx); val total = EditText(ctx)
        fee.setText("2.500")
        // The fee is set before the watcher is attached. The total is price plus fee as plain
        // digits, 10000 + 2500 = 12500, while the price field itself is regrouped.
        AppUtils.attachRupiahWatcher(price, fee, total)
        price.setText("10000")
        assertEquals("10.000", price.text.toString())
        assertEquals("12500", total.text.toString())
        val price2 = EditText(ctx); val noFee = EditText(ctx)
        AppUtils.attachRupiahWatcher(price2, noFee, total)
        price2.setText("7500") // the fee field still empty
        // An empty fee counts as nothing, so the total is the price alone.
        assertEquals("7500", total.text.toString())

        val typed = EditText(ctx); val spelled = TextView(ctx)
        // Typing regroups the amount in the field and writes its words into the second view.
        AppUtils.attachTerbilangWatcher(typed, spelled)
        typed.setText("2000")
        assertEquals("2.000", typed.text.toString())
        assertEquals("Dua Ribu", spelled.text.toString().trim())
    }
}
