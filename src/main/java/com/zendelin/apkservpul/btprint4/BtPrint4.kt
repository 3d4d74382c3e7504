/*
 * Builds a receipt as plain text from the intent extras and the saved paper settings, previews it,
 * and sends it to a Bluetooth printer. onCreate calls layoutReceipt once, which sets width and
 * printMode from the preferences before any line is wrapped and leaves the finished text in
 * receipt. The print button later reads receipt and printMode, so the printed bytes are exactly
 * the previewed text, preceded by a reset and mode header and followed by a paper feed. wrap and
 * the local helpers in layoutReceipt all measure against width, which caps every line they
 * produce.
 */
package com.zendelin.apkservpul.btprint4

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.zendelin.tsreload2.R
import unnamed.AppUtils
import unnamed.ResellerDatabase
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID

/**
 * Receipt printing. Callers pass the receipt in extras: tgltrx, notrx, title, footer, reff and
 * v1..v10, tag (price), adm (admin fee), ttag (total), each "label~value" or "-" for none. The
 * header (outlet name, address, HP), the closing lines Baris1..3, the paper width in characters
 * (LeKer) and the print mode (FoKer) are what Setting_Kertas saves in the default preferences.
 * The laid-out text is shown, and printed as ESC/POS to a paired Bluetooth printer over SPP.
 */
class BtPrint4 : AppCompatActivity() {
    companion object {
        /**
         * Passed to createRfcommSocketToServiceRecord. The printer must offer a service record
         * with this UUID, or connect throws an IOException that print reports as a failure.
         */
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        // ESC ! n for FoKer 0..3 (rd0..rd3): small font, normal, bold, double height.
        private val PRINT_MODES = intArrayOf(0x01, 0x00, 0x08, 0x10)
    }

    /**
     * Set once in onCreate and never rebuilt. The preview and every print from this activity carry
     * the same text, using the settings read at that moment.
     */
    private var receipt = ""
    /**
     * Characters per line. layoutReceipt overwrites it before laying anything out, and wrap,
     * center and pair all measure against it.
     */
    private var width = 42
    private var printMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bt_print4)
        // A missing extras bundle becomes an empty one. Every extra then reads as null, and only
        // the header, separators, the date and number labels and the closing lines appear.
        receipt = layoutReceipt(intent.extras ?: Bundle())
        findViewById<TextView>(R.id.tvStrukPreview).text = receipt
        findViewById<Button>(R.id.btnCetakStruk).setOnClickListener { choosePrinter() }
        findViewById<Button>(R.id.btnTutupStruk).setOnClickListener { finish() }
    }

    private fun layoutReceipt(extras: Bundle): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The defaults are those Setting_Kertas shows before anything is saved.
        var alamat = ""
        // Scans every reseller and keeps the address of the last one with a non-empty lastUpdate.
        // It serves only as the default when no "Alamat" preference is saved.
        val db = ResellerDatabase(this)
        for (reseller in db.getResellers()) {
            if (reseller.lastUpdate != "") alamat = reseller.address.toString()
        }
        db.close()
        // LeKer is free text: anything but a positive number prints at the default 42.
        width = prefs.getString("LeKer", "42")!!.trim().toIntOrNull()?.takeIf { it > 0 } ?: 42
        // getOrElse maps a FoKer index of 0..3 to its byte. Any other index, such as 5 or -1,
        // yields 0, the same byte as normal mode. An unsaved FoKer reads as 1, which is also
        // normal.
        printMode = PRINT_MODES.getOrElse(prefs.getInt("FoKer", 1)) { 0 }
        val lines = ArrayList<String>()
        // The left pad is half the free space, rounded down: at width 32, "TOKO" (4 characters)
        // gets 14 spaces. wrap keeps each piece within width, so the pad is never negative.
        fun center(text: String?) = wrap(text).forEach { lines.add(" ".repeat((width - it.length) / 2) + it) }
        fun pair(label: String, value: String) {
            // The +1 guarantees at least one space between label and value. At width 32, label
            // "Tanggal" (7) with value "12345" becomes "Tanggal" plus "12345".padStart(25), that
            // is 20 spaces, making the line exactly 32 wide.
            if (label.length + 1 + value.length <= width) {
                lines.add(label + value.padStart(width - label.length))
            } else {
                // When both don't fit on one line, the label is wrapped on lines of its own and
                // each wrapped piece of the value is right-aligned below it.
                lines.addAll(wrap(label))
                wrap(value).forEach { lines.add(it.padStart(width)) }
            }
        }
        // "label~value" right-aligns the value; amounts the price dialog sent as bare digits are
        // grouped again ("175000" -> "175.000").
        fun field(v: String?, amount: Boolean = false) {
            if (v.isNullOrBlank() || v == "-") return
            // limit = 2 splits only at the first "~", so any later "~" stays part of the value.
            val p = v.split("~", limit = 2)
            if (p.size == 1) {
                lines.addAll(wrap(v))
                return
            }
            val value = if (amount && p[1].matches(Regex("[0-9]+"))) AppUtils.formatNumberGerman(p[1]) else p[1]
            // A label of "-" prints the value alone, right-aligned across the full width.
            pair(if (p[0] == "-") "" else p[0], value)
        }

        center(prefs.getString("NamaOutlet", getString(R.string.override_name)))
        center(prefs.getString("Alamat", alamat))
        val hp = prefs.getString("HP", "-")
        // The HP line is left out when the preference is missing, blank or "-".
        if (!hp.isNullOrBlank() && hp != "-") center("HP $hp")
        lines.add("=".repeat(width))
        center(extras.getString("title"))
        lines.add("-".repeat(width))
        pair("Tanggal", extras.getString("tgltrx") ?: "")
        pair("No. Trx", extras.getString("notrx") ?: "")
        for (i in 1..10) field(extras.getString("v$i"))
        // Uses the same blank-or-"-" test as field, so the separator below appears only when at
        // least one amount will actually print.
        val amounts = listOf("tag", "adm", "ttag").map { extras.getString(it) }.filter { !it.isNullOrBlank() && it != "-" }
        if (amounts.isNotEmpty()) lines.add("-".repeat(width))
        amounts.forEach { field(it, true) }
        lines.add("-".repeat(width))
        field(extras.getString("reff"))
        center(extras.getString("footer"))
        lines.add("")
        center(prefs.getString("Baris1", "Terimakasih"))
        center(prefs.getString("Baris2", "Pengisian Pulsa dan PPOB"))
        center(prefs.getString("Baris3", "Kritik Dan saran : "))
        // The postfix ends the last line with a newline, so that line is complete before the feed
        // command that print appends.
        return lines.joinToString("\n", postfix = "\n")
    }

    /** Words of the text in lines of at most [width] characters; a longer word is cut. */
    private fun wrap(text: String?): List<String> {
        val out = ArrayList<String>()
        // Each "\n" paragraph is wrapped on its own. A null or empty text yields no lines, because
        // its single empty word is never added, and blank paragraphs vanish the same way.
        for (para in text.orEmpty().split("\n")) {
            var line = ""
            // Runs of spaces collapse to one. At width 10, "abcdefghijklmno pq" works out as
            // follows: the first word is cut to "abcdefghij", its rest "klmno" starts a new line,
            // and "pq" fits beside it (5+1+2=8), giving "abcdefghij" and "klmno pq".
            for (word in para.trim().split(Regex(" +"))) {
                var w = word
                while (w.length > width) {
                    // The line in progress is flushed before the cut pieces, so word order is
                    // kept.
                    if (line != "") {
                        out.add(line)
                        line = ""
                    }
                    out.add(w.take(width))
                    w = w.drop(width)
                }
                line = when {
                    line == "" -> w
                    line.length + 1 + w.length <= width -> "$line $w"
                    else -> {
                        out.add(line)
                        w
                    }
                }
            }
            if (line != "") out.add(line)
        }
        return out
    }

    private fun choosePrinter() {
        // A device with no Bluetooth adapter is treated like one with no bonded devices. Only
        // already paired devices are offered; nothing is discovered.
        val devices = BluetoothAdapter.getDefaultAdapter()?.bondedDevices.orEmpty().toList()
        when (devices.size) {
            0 -> Toast.makeText(this, "Belum ada printer Bluetooth yang dipasangkan (paired)", Toast.LENGTH_LONG).show()
            1 -> print(devices[0])
            else -> AlertDialog.Builder(this)
                .setTitle("Pilih Printer")
                .setItems(devices.map { it.name ?: it.address }.toTypedArray()) { _, i -> print(devices[i]) }
                .show()
        }
    }

    private fun print(device: BluetoothDevice) {
        val name = device.name ?: device.address
        val data = ByteArrayOutputStream()
        // The mode byte comes after the reset, because ESC @ clears any mode set before it.
        data.write(byteArrayOf(0x1B, 0x40, 0x1B, 0x21, printMode.toByte())) // ESC @ reset, ESC ! mode
        // The text is encoded as ISO-8859-1, and characters outside that set become '?' bytes.
        data.write(receipt.toByteArray(Charsets.ISO_8859_1))
        data.write(byteArrayOf(0x1B, 0x64, 4)) // ESC d 4: feed the receipt past the tear bar
        // Connecting can take seconds, so it runs off the UI thread and reports back on it.
        Thread {
            val result = try {
                // use closes the socket whether the write succeeds or connect or write throws.
                device.createRfcommSocketToServiceRecord(SPP_UUID).use { socket ->
                    socket.connect()
                    socket.outputStream.write(data.toByteArray())
                    socket.outputStream.flush()
                }
                "Struk dicetak ke $name"
            } catch (e: IOException) {
                "Gagal mencetak ke $name: ${e.message}"
            }
            runOnUiThread { Toast.makeText(this, result, Toast.LENGTH_LONG).show() }
        }.start()
    }
}
