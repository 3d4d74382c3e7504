/*
 * A password gate screen. On confirm, the entry string from AppUtils is split on "~" and its
 * second field is compared with the typed text. A match opens uiMenuUtama and closes this screen.
 * A mismatch shows a dialog whose yes button ends the process and whose no button leaves the user
 * here to retry. Cancel shows a dialog with only a yes button, which ends the process.
 */
package com.zendelin.apkservpul.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.zendelin.tsreload2.R
import unnamed.AppUtils
import unnamed.ResourceIds
import unnamed.createDialog

class uiLockc : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_lockc)
        supportActionBar?.hide()

        val edtPwdLockc: EditText = findViewById(ResourceIds.edtPwdLock)
        val btnKonfirm: Button = findViewById(ResourceIds.btnMasuk)
        val btnBatal: Button = findViewById(ResourceIds.btnBatal)

        btnKonfirm.setOnClickListener {
            val entry = AppUtils.buildEntryString(this)
            // Takes the field after the first "~", so "a~b~c" gives "b". An entry string with no
            // "~" throws here.
            val pwd = entry.split("~")[1]
            // Exact, case-sensitive comparison with no trimming.
            if (pwd != edtPwdLockc.text.toString()) {
                this@uiLockc.createDialog(
                    message = "Maaf Password anda salah \n Jika anda lupa password silahkan jangan sungkan hubungi CS Kami  Jika anda ingin mencoba lagi silahkan klik No/Batal \n Terimakasih"
                ) {
                    setTitle("Gagal Masuk")
                    addPositiveButton(android.R.string.yes) {
                        // Ends the whole process with status 1, not just this activity.
                        System.exit(1)
                    }
                    addNegativeButton(android.R.string.no) {
                        // Only a toast, so the typed text stays for another attempt.
                        Toast.makeText(this@uiLockc, "Silahkan isi kembali", Toast.LENGTH_SHORT).show()
                    }
                }.show().setCancelable(false)
            } else {
                startActivity(Intent(this@uiLockc, uiMenuUtama::class.java))
                // Finishing removes the lock screen from the back stack, so Back from the menu
                // does not return here.
                finish()
            }

        }

        btnBatal.setOnClickListener{
            this@uiLockc.createDialog(
                message = "Anda telah membatalkan untuk masuk \n Jika anda lupa password silahkan jangan sungkan hubungi CS Kami \n Terimakasih"
            ) {
                setTitle("Batal Masuk")
                addPositiveButton(android.R.string.yes) {
                    System.exit(1)
                }
            }.show().setCancelable(false)
        }

        val imgLogo: ImageView = findViewById(ResourceIds.imageView6)
        AppUtils.setLogoByTheme(imgLogo)
    }
}
