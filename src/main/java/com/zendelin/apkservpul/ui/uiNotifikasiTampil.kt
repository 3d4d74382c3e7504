/*
 * Shows the stored notifications as a vertical list and lets the user delete them by status or one
 * at a time, each step behind a confirmation dialog. loadNotifications reads every row from
 * ResellerDatabase, builds ListNotifikasi items and installs a fresh NotifikasiAdapter. Every
 * delete calls it again, so the list always reflects the database. Tapping a row marks it read,
 * then offers delete or copy-to-clipboard. Both Back and Up leave by starting uiMenuUtama and
 * finishing this screen.
 */
package com.zendelin.apkservpul.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast
import com.zendelin.tsreload2.R
import unnamed.AppUtils
import unnamed.ListNotifikasi
import unnamed.NotifikasiAdapter
import unnamed.ResellerDatabase
import unnamed.ResourceIds
import unnamed.SpaceItemDecoration
import unnamed.createDialog

/**
 * Tampilan daftar notifikasi
 */

class uiNotifikasiTampil : AppCompatActivity() {


    /** Local Database */
    private val notifRepo = ResellerDatabase(this)

    /**
     * Back does not just pop the stack. It starts uiMenuUtama with CLEAR_TOP, which removes any
     * activities above an existing menu instance, and then finishes this screen. The same steps
     * appear in the Up branch of onOptionsItemSelected, so the two must be changed together.
     */
    override fun onBackPressed() {
        val qCreateIntent = Intent(this, uiMenuUtama::class.java)
        qCreateIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        qCreateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        qCreateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        startActivity(qCreateIntent)
        finish()
    }

    override fun onCreate(qSaveInstState: Bundle?) {
        super.onCreate(qSaveInstState)
        setContentView(R.layout.activity_ui_notifikasi_tampil)
        /**2. AB Initialization- Pre ^*/

        val actbar = supportActionBar!!
        // Index 0 becomes the action bar title and index 1 the subtitle.
        val ambilStringRes = arrayOf(
                getString(R.string.override_name),
                "Notifikasi"
        )

        actbar.title = ambilStringRes[0]
        actbar.subtitle = ambilStringRes[1]

        // Pressing the Up arrow is handled by the home branch of onOptionsItemSelected.
        actbar.setDisplayHomeAsUpEnabled(true)

        /**3.  ID Initialization/Pre ^ */

        val rcView = findViewById<RecyclerView>(ResourceIds.rvNotifikasi)
        rcView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The decoration is added only here. loadNotifications replaces only the adapter, so
        // reloading does not stack spacing.
        rcView.addItemDecoration(SpaceItemDecoration(8))

        // The list is filled once before the delete buttons are wired up.
        loadNotifications(rcView)

        val btnNotifBaca = findViewById<Button>(ResourceIds.btnNotifBaca)
        val btnNotifSemua = findViewById<Button>(ResourceIds.btnNotifSemua)
        val btnNotifBelum = findViewById<Button>(ResourceIds.btnNotifBelum)
        // This shared prefix is completed differently by the status "1" dialog and the status "0"
        // dialog.
        val nDesc = "Yakin ingin menghapus semua pesan yang "

        /**4.  View.OnClickListener- Initialization/Pre ^ */


        btnNotifBaca.setOnClickListener {
            val dialogHapusBaca = createDialog(nDesc + "sudah di baca ?")
            {
                setTitle("Hapus "+"Sudah dibaca")
                addPositiveButton(android.R.string.yes)
                {
                    // Removes every row with status "1", then rebuilds the adapter so the deleted
                    // rows disappear.
                    notifRepo.deleteNotificationByStatus("1")
                    loadNotifications(rcView)

                }
                addNegativeButton(android.R.string.no)
                {
                }
            }
            // setCancelable(false) is applied to the object returned by show(). Back or an outside
            // tap then cannot dismiss the dialog, so the user must choose yes or no.
            dialogHapusBaca.show().setCancelable(false)
        }

        btnNotifSemua.setOnClickListener {
            val dialogHapusSemua = createDialog("Yakin ingin menghapus semua ?")
            {
                setTitle("Hapus "+"Semua "+"Pesan")
                addPositiveButton(android.R.string.yes) {
                    // Deletes only status "1" and "0". Rows with any other status value survive
                    // "delete all".
                    notifRepo.deleteNotificationByStatus("1")
                    notifRepo.deleteNotificationByStatus("0")
                    loadNotifications(rcView)
                }
                addNegativeButton(android.R.string.no)
                {
                }
            }
            dialogHapusSemua.show().setCancelable(false)
        }

        btnNotifBelum.setOnClickListener {
            val dialogHapusBelum = createDialog(nDesc + "belum di baca ?")
            {
                setTitle("Hapus "+"Belum dibaca")
                addPositiveButton(android.R.string.yes) {
                    notifRepo.deleteNotificationByStatus("0")
                    loadNotifications(rcView)
                }
                addNegativeButton(android.R.string.no)
                {
                }
            }
            dialogHapusBelum.show().setCancelable(false)
        }
    }

    override fun onOptionsItemSelected(qItem: MenuItem): Boolean {
        return when (qItem.itemId) {
            // Matches both the framework's home id and the app's own R.id.home.
            android.R.id.home, R.id.home -> {
                val qCreateIntent = Intent(this, uiMenuUtama::class.java)
                qCreateIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                qCreateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                qCreateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                startActivity(qCreateIntent)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(qItem)
        }
    }

    fun loadNotifications(rcView : RecyclerView){
        val query = notifRepo.getNotifications()
        val list = arrayListOf<ListNotifikasi>()

        for (data in query){
            // An empty message becomes one placeholder row reading "no notifications", stamped
            // with the current Jakarta time, with empty id and status and code 1 (shown as
            // received, not masked). The continue skips the code!! check below for that row.
            if (data.message.toString() == ""){
                list.add(ListNotifikasi("", "Tak " + "ada "+"Notifikasi",AppUtils.getJakartaDateTime(),"",1))
                continue
            }
            // code!! throws if a row with a non-empty message has a null code.
            list.add(ListNotifikasi(
                            data.id.toString(),
                            data.message.toString(),
                            data.date.toString(),
                            data.status.toString(),
                            data.code!!)
            )
        }

        // The click callback receives the ListNotifikasi item. For the placeholder row, its id is
        // the empty string.
        rcView.adapter = NotifikasiAdapter(list) { data ->
            if (notifRepo.markNotificationRead(data.id) != -1){
                val copyId = data.id
                val copyMessage = data.message
                val dialog = createDialog(data.message)
                {
                    setTitle(data.date)

                    // Deletes just this id, then rebuilds the list.
                    addNegativeButton("Hapus ? " ) {
                        notifRepo.deleteNotificationById(copyId)
                        loadNotifications(rcView)
                    }

                    addNeutralButton("Jangan "+"!") {
                    }
                    addPositiveButton("Salin") {
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // The clip label is the notification id and the clip text is its message.
                        val clip = ClipData.newPlainText(copyId, copyMessage)
                        Toast.makeText(this@uiNotifikasiTampil,"Notifikasi Telah disalin", Toast.LENGTH_SHORT).show()
                        clipboard.primaryClip = clip
                    }

                }
                dialog.show()
            }
        }
    }
}
