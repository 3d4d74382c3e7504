/*
 * A registration screen that checks a name, address and PIN form. It then builds an SMS from a
 * template and a number stored in default shared preferences and opens it in an SMS app. The
 * cancel button shows a thank-you dialog that exits the process. Every dialog here is made
 * non-cancelable, so the back key and outside touches do not close it.
 */
package com.zendelin.apkservpul.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import com.zendelin.tsreload2.R
import unnamed.DialogBuilder
import unnamed.ViewIds
import unnamed.createDialog

class uiRegAuto : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_reg_auto)
        // Fails with a NullPointerException if the activity's theme supplies no action bar.
        val ab = supportActionBar!!

        val appName = getString(R.string.override_name)
        val tebals = arrayOf(appName,"Daftar Baru")

        // Only the application name from the overridden string resource becomes the title.
        ab.setTitle(tebals[0])

        //region "Form"

        val nama = findViewById<EditText>(ViewIds.edtRegNama)
        val alamat = findViewById<EditText>(ViewIds.edtRegAlamat)
        val pin = findViewById<EditText>(ViewIds.edtRegPin)
        val pinv = findViewById<EditText>(ViewIds.edtRegdPinKonfirm)

        //endregion

        val batalb = findViewById<Button>(ViewIds.btnBatal)

        // Leaving registration shows a thank-you dialog whose positive button ends the process.
        batalb.setOnClickListener {
            val pesan = "Kami tunggu utnuk Mendaftar kembail, setelah kamu siap untuk berbisnis bersama kami."
            val builder = createDialog(this@uiRegAuto, pesan, null, ThankYouDialogBuilder)
            val dlg = builder.show()
            // Non-cancelable, so the back key and outside touches leave the dialog open until its
            // button is pressed.
            dlg.setCancelable(false)
        }

        val kirimb = findViewById<Button>(ViewIds.btnKirim)

        kirimb.setOnClickListener{
            // Name is checked before address, then the PIN. The first empty field stops the submit,
            // and its dialog's OK button moves focus back to that field. Only exactly empty text
            // counts, so spaces pass.
            if (nama.text.toString() == "") {
                val pesan = "Nama masih kosong \n saran : \n Isi dengan nama anda atau nama Outlet yang anda inginkan"
                val judul = "Isian Kosong"
                val isian = nama;
                val dialogListener : (DialogBuilder<DialogInterface>)->Unit = { dlg ->
                    dlg.setTitle(judul)
                    dlg.addPositiveButton(android.R.string.yes, {
                        isian.requestFocus()
                    })

                }
                val builder = createDialog(this@uiRegAuto, pesan, null, dialogListener)
                var dlg = builder.show()
                dlg.setCancelable(false)
            } else if (alamat.text.toString() == "") {
                val pesan = "Alamat masih kosong"
                val judul = "Isian Kosong"
                val isian = alamat;
                val dialogListener : (DialogBuilder<DialogInterface>)->Unit = { dlg ->
                    dlg.setTitle(judul)
                    dlg.addPositiveButton(android.R.string.yes, {
                        isian.requestFocus()
                    })

                }
                val builder = createDialog(this@uiRegAuto, pesan, null, dialogListener)
                val dlg = builder.show()
                dlg.setCancelable(false)
            } else if (pin.text.toString() == "" || pin.text.toString() != pinv.text.toString()) {
                // The PIN must be filled in and typed again, the same, in its confirmation field.
                val pesan = if (pin.text.toString() == "") "PIN masih kosong" else "PIN Konfirmasi tidak sesuai"
                // The trailing lambda runs with the builder as its receiver. Both PIN errors send
                // focus back to the first PIN field, not to the confirmation field.
                val builder = createDialog(this@uiRegAuto, pesan, null) {
                    setTitle("Isian PIN")
                    addPositiveButton(android.R.string.yes, { pin.requestFocus() })
                }
                val dlg = builder.show()
                dlg.setCancelable(false)
            } else {
                // The SMS template and the destination number come from default shared
                // preferences, which are only read here.
                val ap = PreferenceManager.getDefaultSharedPreferences(this@uiRegAuto)

                // A missing key yields "-" for both the number and the template.
                val nomor = ap.getString("regNomor", "-")
                val pesan = ap.getString("regFormat", "-")
                // Strips every character outside ASCII letters, digits and whitespace. For
                // example, "Jl. Merdeka, 5" becomes "Jl Merdeka 5" because the regex already
                // removes the '.' and the ','.
                val amc = alamat.text.toString().replace("[^a-zA-Z0-9\\s]".toRegex(), "").replace(".", " ").replace(",", "")
                // Placeholders are found as literal text, and each occurrence is replaced. A
                // template without a placeholder keeps its text, and the name and PIN are inserted
                // unfiltered.
                val hasil0 = pesan!!.replace("[namareseller]", nama.text.toString()).replace("[alamat]", amc)
                val hasil = hasil0.replace("[pin]",pin.text.toString())
                // Opens an SMS app addressed to the stored number, with the message prefilled.
                // startActivity throws ActivityNotFoundException if no app handles the sms scheme.
                val intent = Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", nomor, null))
                intent.putExtra("sms_body",hasil)
                startActivity(intent)
                // The registration screen closes right after handing off the message.
                finish()
            }
        }
    }
}
