/*
 * Lets the user edit the receipt header and footer texts, the paper width and a choice among four
 * radio options, all kept in the default shared preferences. onCreate loads each saved value into
 * its field, or a default when the key has never been written. The save button then writes every
 * field back in one editor batch and shows a confirmation dialog. The keys ("NamaOutlet",
 * "Alamat", "HP", "Baris1" to "Baris3", "LeKer", "FoKer") are the only link to whatever reads
 * these settings, so renaming one makes the stored value unreachable under the new name.
 */
package com.zendelin.apkservpul.btprint4

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import com.zendelin.tsreload2.R
import unnamed.ResellerDatabase
import unnamed.ResourceIds
import unnamed.createDialog

class Setting_Kertas : AppCompatActivity() {
    /**
     * Only the save button changes this. If no radio is checked at that moment it keeps its
     * previous value, so a first save with nothing checked stores 0.
     */
    private var selectedIndex: Int? = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting__kertas)
        val actionBar: ActionBar = this@Setting_Kertas.supportActionBar!!
        // Title and subtitle are the first and second items of the same two-item array.
        actionBar.setTitle(arrayOf("Pengaturan - Cetak", "Header and Footer")[0])
        actionBar.setSubtitle(arrayOf("Pengaturan - Cetak", "Header and Footer")[1])
        actionBar.setDisplayHomeAsUpEnabled(true)
        val button = findViewById<View>(ResourceIds.btnSimpan) as Button
        val namaOutlet: EditText = findViewById<View>(ResourceIds.edtNamaOutlet) as EditText
        val alamatOutlet: EditText = findViewById<View>(ResourceIds.edtAlamatOutlet) as EditText
        val hpOutlet: EditText = findViewById<View>(ResourceIds.edtHPOutlet) as EditText
        val baris1: EditText = findViewById<View>(ResourceIds.edtBaris1) as EditText
        val baris2: EditText = findViewById<View>(ResourceIds.edtBaris2) as EditText
        val baris3: EditText = findViewById<View>(ResourceIds.edtBaris3) as EditText
        val lebarKertas: EditText = findViewById<View>(ResourceIds.edtLebarKertas) as EditText
        val rd0: RadioButton = findViewById<View>(ResourceIds.rd0) as RadioButton
        val rd1: RadioButton = findViewById<View>(ResourceIds.rd1) as RadioButton
        val rd2: RadioButton = findViewById<View>(ResourceIds.rd2) as RadioButton
        val rd3: RadioButton = findViewById<View>(ResourceIds.rd3) as RadioButton
        // Stays empty when there is no reseller or none has a non-empty lastUpdate, so an unsaved
        // "Alamat" then shows as empty text.
        var alamat = ""
        // Only the last reseller with a non-empty lastUpdate supplies the address (the outlet's
        // own, not the server's). It is used only as the default when "Alamat" has never been saved.
        for (reseller in ResellerDatabase(this@Setting_Kertas).getResellers()) {
            if (reseller.lastUpdate != "") {
                alamat = reseller.address.toString()
            }
        }
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@Setting_Kertas)
        val namaOut = sharedPreferences.getString("NamaOutlet", getString(R.string.override_name))
        val alamatOut = sharedPreferences.getString("Alamat", alamat)
        val hpOut = sharedPreferences.getString("HP", "-")
        val baris1Out = sharedPreferences.getString("Baris1", "Terimakasih")
        val baris2Out = sharedPreferences.getString("Baris2", "Pengisian Pulsa dan PPOB")
        val baris3Out = sharedPreferences.getString("Baris3", "Kritik Dan saran : ")
        // The paper width is stored as a string, so whatever the user types is saved unchanged.
        // The default is "42".
        val leKer = sharedPreferences.getString("LeKer", "42")
        // FoKer is read with getInt, so it must always be written with putInt. A value of another
        // type under this key makes the read throw.
        val foKer = sharedPreferences.getInt("FoKer", 1)
        namaOutlet.setText(namaOut)
        alamatOutlet.setText(alamatOut)
        hpOutlet.setText(hpOut)
        baris1.setText(baris1Out)
        baris2.setText(baris2Out)
        baris3.setText(baris3Out)
        lebarKertas.setText(leKer)
        // Maps stored index 0 to 3 onto rd0 to rd3, so the default 1 checks rd1. Any other value
        // leaves the radios as the layout set them.
        if (foKer == 0) rd0.setChecked(true) else if (foKer == 1) rd1.setChecked(
            true
        ) else if (foKer == 2) rd2.setChecked(true) else if (foKer == 3) rd3.setChecked(true)
        button.setOnClickListener {
            // Checks the radios in the order rd0 to rd3 and takes the first one that is checked.
            if (rd0.isChecked()) {
                selectedIndex = 0
            } else if (rd1.isChecked()) {
                selectedIndex = 1
            } else if (rd2.isChecked()) {
                selectedIndex = 2
            } else if (rd3.isChecked()) {
                selectedIndex = 3
            }
            val preferences = PreferenceManager.getDefaultSharedPreferences(this@Setting_Kertas)
            val prefEditor: SharedPreferences.Editor = preferences.edit()
            prefEditor.putString("NamaOutlet", namaOutlet.getText().toString())
            prefEditor.putString("Alamat", alamatOutlet.getText().toString())
            prefEditor.putString("HP", hpOutlet.getText().toString())
            prefEditor.putString("Baris1", baris1.getText().toString())
            prefEditor.putString("Baris2", baris2.getText().toString())
            prefEditor.putString("Baris3", baris3.getText().toString())
            prefEditor.putString("LeKer", lebarKertas.getText().toString())
            // Cannot be null, because selectedIndex starts at 0 and is only ever set to 0 to 3
            // here.
            prefEditor.putInt("FoKer", selectedIndex!!)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so reads made right after this already see the new values.
            prefEditor.apply()
            createDialog(
                this@Setting_Kertas,
                "Pengaturan Kertas Print Out telah disimpan"
            ) {
                setTitle("BERHASIL")
                addPositiveButton(android.R.string.yes) {
                }
            }.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Both the platform's home id and the app's own R.id.home close this screen instead of
        // navigating up.
        if (id == android.R.id.home || id == R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
