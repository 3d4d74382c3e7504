/*
 * Drives the Bluetooth receipt screen under Robolectric, using paper settings from shared
 * preferences and receipt lines from intent extras. It checks, in order, the text preview, the
 * exact bytes sent to a paired printer, and the header falling back to the stored outlet address.
 * Printing is tried twice. With no bonded device only a toast appears. Once a device is bonded,
 * its RFCOMM socket's output is piped back so the test can read everything written.
 */
package com.zendelin.apkservpul.btprint4

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.TextView
import com.zendelin.tsreload2.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import unnamed.LocalStore
import java.io.ByteArrayOutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream

@RunWith(RobolectricTestRunner::class)
class BtPrint4Test {
    @Test
    fun receiptIsLaidOutWithThePaperSettingsAndPrintedOnThePairedPrinter() {
        val ctx = RuntimeEnvironment.getApplication()
        // LeKer 32 is the line width the expected layout follows: every rule line is 32 characters
        // long, and values end at column 32.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
            .putString("NamaOutlet", "TOKO ANI").putString("Alamat", "Jl. Mawar 5").putString("HP", "0812")
            .putString("Baris1", "Terimakasih").putString("Baris2", "").putString("Baris3", "")
            .putString("LeKer", "32").putInt("FoKer", 2).apply()
        val intent = Intent(ctx, BtPrint4::class.java)
            .putExtra("tgltrx", "2024-05-01 10:00:00").putExtra("notrx", "778899")
            .putExtra("title", "STRUK PEMBAYARAN PLN").putExtra("v1", "IDPEL~532100112233").putExtra("v2", "-")
            // as the price dialog sends them: label kept, amount without separators
            .putExtra("tag", "Tagihan~150000").putExtra("adm", "Admin~2500").putExtra("ttag", "Total~152500")
            .putExtra("reff", "-").putExtra("footer", "Simpan struk ini sebagai bukti pembayaran yang sah")
        val activity = Robolectric.buildActivity(BtPrint4::class.java, intent).setup().get()
        // trimMargin strips everything up to each bar, so the spaces after it are the centring.
        // Amount extras such as Total~152500 come out as the label on the left and 152.500 on the
        // right. The "-" values of v2 and reff, and the empty Baris2 and Baris3, add no lines.
        val receipt = """
            |            TOKO ANI
            |          Jl. Mawar 5
            |            HP 0812
            |================================
            |      STRUK PEMBAYARAN PLN
            |--------------------------------
            |Tanggal      2024-05-01 10:00:00
            |No. Trx                   778899
            |IDPEL               532100112233
            |--------------------------------
            |Tagihan                  150.000
            |Admin                      2.500
            |Total                    152.500
            |--------------------------------
            | Simpan struk ini sebagai bukti
            |      pembayaran yang sah
            |
            |          Terimakasih
            |""".trimMargin()
        assertEquals(receipt, activity.findViewById<TextView>(R.id.tvStrukPreview).text.toString())

        val print = activity.findViewById<Button>(R.id.btnCetakStruk)
        print.performClick()
        // This first click happens before any device is bonded, so the toast is the expected
        // outcome.
        assertEquals("Belum ada printer Bluetooth yang dipasangkan (paired)", ShadowToast.getTextOfLatestToast())

        val printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(printer))
        // 1 shl 16 is 65536 bytes, more than the whole job, so the printer writes need not wait
        // for the reading loop below.
        val sink = PipedInputStream(1 shl 16)
        // The shadow socket for the SPP UUID writes into the pipe, so whatever the screen sends to
        // the printer arrives in sink.
        shadowOf(printer.createRfcommSocketToServiceRecord(BtPrint4.SPP_UUID)).setOutputStream(PipedOutputStream(sink))
        print.performClick()
        val written = ByteArrayOutputStream()
        // Reads one byte at a time until the ESC d 4 feed that closes the job appears; it blocks
        // if that never comes. ISO-8859-1 maps each byte to exactly one char.
        while (!written.toString("ISO-8859-1").endsWith("\u001Bd\u0004")) written.write(sink.read())
        // ESC @, ESC ! 8 (FoKer 2: bold), the receipt, ESC d 4
        assertEquals("\u001B@\u001B!\u0008" + receipt + "\u001Bd\u0004", written.toString("ISO-8859-1"))

        // no address saved: the header takes the outlet's own address, the default Setting_Kertas shows
        LocalStore(ctx).run { insertReseller("DS0001", "0812", "1234", ""); updateResellerDetails("DS0001", "TOKO ANI", "Jl. Melati 5", "0", "0", "0", "0", "0", "0", "0", "0", "-", "Jl. Merdeka 1", "-", "-", "0", "0", "0", "1", "-", "-") }
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("Alamat").apply()
        // A fresh activity is built so the preview is laid out again without Alamat.
        val preview = Robolectric.buildActivity(BtPrint4::class.java, intent).setup().get().findViewById<TextView>(R.id.tvStrukPreview)
        // lines()[1] is the line under the outlet name; trim drops its centring spaces.
        assertEquals("Jl. Melati 5", preview.text.lines()[1].trim())
    }
}
