/*
 * Collects a new reseller's details, checks them, gets a PIN, and sends a filled-in text template
 * through MessageServiceController once a connection broadcast has arrived. onCreate wires the
 * form and submit button, shows a loading dialog, starts the message service and a five-second
 * countdown. onResume registers a receiver whose connected broadcast dismisses the loader, sets
 * `connected`, turns the indicator green and cancels the timer. Submitting runs the field checks
 * in order and then submitTransaction, which matches the PIN against the stored one and fills the
 * bracketed placeholders of the template from AppUtils.findFieldText("5", ...). A status other
 * than 1 offers a retry or an SMS fallback to a chosen center number.
 */
package com.zendelin.apkservpul.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.tsreload2.R

import unnamed.AppUtils
import unnamed.CenterSelectListener
import unnamed.ChoiceDialog
import unnamed.MessageServiceController
import unnamed.NoOpClickListener
import unnamed.PrefsHelper
import unnamed.ResellerDatabase
import unnamed.ResourceIds
import unnamed.createDialog
import com.afollestad.materialdialogs.MaterialDialog

class RegDownline : AppCompatActivity() {

    /**
     * These four dialog views are bound only when the PIN dialog is built in the pintrx == 0
     * branch, so reading them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var btnKirimD: Button
    private lateinit var btnBatalD: Button
    private lateinit var edtPinD: EditText
    private lateinit var edtIndexD: EditText

    /**
     * Holds the PIN handed to submitTransaction, taken either from the PIN dialog or from the
     * stored detail string.
     */
    private var pin = ""
    val resdb = ResellerDatabase(this)

    private lateinit var edtID: EditText
    private lateinit var edtNama: EditText
    private lateinit var edtAlamat: EditText
    private lateinit var edtHP: EditText
    private lateinit var edtSelisih: EditText

    /**
     * Assigned in startCountdown from onCreate; the connected broadcast cancels it, which relies
     * on onCreate having run before any onResume.
     */
    private lateinit var timer: CountDownTimer
    /**
     * Loading dialog kept up until a broadcast arrives or the countdown finishes, whichever comes
     * first.
     */
    private lateinit var lottieDialog: MaterialDialog
    /**
     * Only the broadcast for RoosterConnectionService.connectedAction() sets this to true. Submitting is
     * refused until then.
     */
    var connected = false
    /**
     * Started in onCreate, stopped in onDestroy, and used by submitTransaction to send the filled
     * template.
     */
    private val sender = MessageServiceController()
    /**
     * Null until the first onResume registers a receiver.
     */
    private var receiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reg_downline)

        val splitauto = AppUtils.buildRecordSummary(this).split("~")

        val the_title = arrayOf(getString(R.string.override_name),"Daftar Reseller Baru")
        supportActionBar!!.apply {
            title = the_title[0]
            subtitle = "Tambah Mitra / Downline"

            setDisplayHomeAsUpEnabled(true)
        }

        edtID = findViewById(ResourceIds.edtRegdID)
        edtNama = findViewById(ResourceIds.edtRegdNama)
        edtAlamat = findViewById(ResourceIds.edtRegdAlamat)
        edtHP = findViewById(ResourceIds.edtRegdHP)
        edtSelisih = findViewById(ResourceIds.edtRegdSelisih)
        val button: Button = findViewById(ResourceIds.btnBatal)

        // The template text of field "5"; whether it contains the token "koderesellerbaru" decides
        // both whether the ID field is shown and whether it is required on submit.
        val FormReg_status = AppUtils.findFieldText("5",this).toString()
        // With no ID placeholder in the template the ID input is hidden; the toast only reports
        // which case applies.
        if ( "koderesellerbaru" !in FormReg_status) {
            edtID.visibility = EditText.GONE
            Toast.makeText(this, "Tak Ada", Toast.LENGTH_SHORT).show()
        }  else {
            Toast.makeText(this,"Ada",Toast.LENGTH_SHORT).show()
        }

        button.setOnClickListener {
            finish()
        }

        val btn_kirim : Button = findViewById(ResourceIds.btnKirim)
        // Checks run in a fixed order: name, address, ID, phone, then the margin field. The first
        // empty one opens a non-cancelable dialog whose button moves focus to that field, and
        // nothing is sent.
        btn_kirim.setOnClickListener {

            if (connected) {

                if (edtNama.text.toString() == "") {
                    val builder = createDialog("Nama masih kosong \n saran : \n Isi dengan nama anda atau nama Outlet yang anda inginkan") {
                        setTitle("Isian Kosong")
                        addPositiveButton(android.R.string.yes) { di ->
                            edtNama.requestFocus()
                        }
                    }
                    builder.show().apply {
                        setCancelable(false)
                    }

                } else if (edtAlamat.text.toString() == "") {
                    val builder = createDialog("Alamat masih kosong") {
                        setTitle("Isian Kosong")
                        addPositiveButton(android.R.string.yes) { di ->
                            edtAlamat.requestFocus()
                        }
                    }
                    builder.show().apply {
                        setCancelable(false)
                    }

                } else if ((edtID.text.toString() == "") && (FormReg_status.contains("koderesellerbaru"))) {
                    val builder = createDialog("ID masih kosong") {
                        setTitle("Isian Kosong")
                        addPositiveButton(android.R.string.yes) { di ->
                            edtID.requestFocus()
                        }
                    }
                    builder.show().apply {
                        setCancelable(false)
                    }

                } else if (edtHP.text.toString() == "") {
                    val builder = createDialog("HP masih kosong") {
                        setTitle("Isian Kosong")
                        addPositiveButton(android.R.string.yes) { di ->
                            edtHP.requestFocus()
                        }
                    }
                    builder.show().apply {
                        setCancelable(false)
                    }

                } else if (edtSelisih.text.toString() == "") {
                    val builder = createDialog("Selisih masih kosong") {
                        setTitle("Isian Kosong")
                        addPositiveButton(android.R.string.yes) { di ->
                            edtSelisih.requestFocus()
                        }
                    }
                    builder.show().apply {
                        setCancelable(false)
                    }

                } else if (PrefsHelper().loadInt(this,"pintrx") == 0) {
                    // Forces the soft keyboard open so the PIN can be typed as soon as the dialog
                    // appears.
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

                    val dtpdialog = MaterialDialog.Builder(this).apply {
                        customView(R.layout.dialog_pin,true)
                        cancelable(false)
                        backgroundColorRes(R.color.transparant)
                    }
                    val dtpdialogshow = dtpdialog.build()

                    dtpdialogshow.show()

                    btnKirimD = dtpdialogshow.customView!!.findViewById(R.id.btnKirimD)

                    btnBatalD = dtpdialogshow.customView!!.findViewById(R.id.btnBatalD)

                    edtPinD = dtpdialogshow.customView!!.findViewById(R.id.edtPinD)

                    edtIndexD = dtpdialogshow.customView!!.findViewById(R.id.edtIndexD)

                    val tvIndexD: TextView = dtpdialogshow.customView!!.findViewById(R.id.tvIndexD)

                    // The dialog layout also carries an index field and label, which are hidden
                    // because only the PIN is asked for here.
                    edtIndexD.visibility = EditText.GONE
                    tvIndexD.visibility = TextView.GONE

                    btnBatalD.setOnClickListener {
                        // Both dialog buttons hide the keyboard before dismissing, so it does not
                        // stay open over the form.
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                        dtpdialogshow.dismiss()
                    }


                    btnKirimD.setOnClickListener {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                        dtpdialogshow.dismiss()
                        // The typed PIN is not checked here; submitTransaction compares it with
                        // the stored one.
                        pin = edtPinD.text.toString()

                        submitTransaction(this,pin)
                    }
                } else {
                    // The stored PIN is field index 3 of the "~"-separated detail string, so
                    // "a~b~c~1234" gives "1234"; fewer than four fields throws
                    // IndexOutOfBoundsException.
                    val splitauto = AppUtils.buildDetailString(this).split("~")

                    pin = splitauto[3]

                    submitTransaction(this,pin)
                }

            } else {
                Toast.makeText(this, "Tunggu Sampai Indikator Hijau Dulu ya", Toast.LENGTH_SHORT)
                    .show()
            }
        }


        // Non-cancelable so the user waits for either the connected broadcast or the countdown to
        // finish.
        lottieDialog = MaterialDialog.Builder(this).apply {
            customView(R.layout.dialog_loading,true)
            cancelable(false)
            backgroundColorRes(R.color.transparant)
        }.build()
        lottieDialog.show()

        // The service is started before the countdown so that the connected broadcast can cancel
        // the timer within five seconds; if it does not arrive, onFinish dismisses the loader and
        // `connected` stays false.
        sender.startService(this)

        startCountdown(5000L)

    }

    override fun onDestroy() {
        try {
            // Any exception here is swallowed; because both calls share one try block, a throw
            // from unregisterReceiver also skips stopService.
            unregisterReceiver(receiver)
            sender.stopService(this)
        } catch (e: Exception) {}
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Both the platform home id and the app's own home id close the screen.
            android.R.id.home, R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        // A new receiver is built on each resume, in place of the one before it, and stored in the
        // field that onDestroy unregisters.
        receiver?.let { unregisterReceiver(it) }
        receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {

                when {

                    // On connect, the loader goes away, submitting is allowed, the indicator turns
                    // green, and the timer is cancelled so its timeout toast is not shown.
                    intent.action == RoosterConnectionService.connectedAction() -> {
                        lottieDialog.dismiss()

                        connected = true
                        findViewById<ImageView>(ResourceIds.imgIndikator)
                            .setImageResource(R.drawable.ic_indikator_hijau)
                        timer.cancel()
                    }

                    intent.action == RoosterConnectionService.newMessageAction -> {
                        intent.getStringExtra(RoosterConnectionService.fromJidExtra)
                        // Declaring the type as non-null String makes a missing body extra throw
                        // NullPointerException instead of showing an empty dialog.
                        val dmsg: String = intent.getStringExtra(RoosterConnectionService.bodyExtra)

                        this@RegDownline.createDialog(dmsg, null, InfoDialog::configure).show()
                    }

                    else -> lottieDialog.dismiss()
                }
            }
        }
        // The filter admits only the connected and new-message actions handled by the receiver
        // above.
        val filter = IntentFilter()
        filter.addAction(RoosterConnectionService.connectedAction())
        filter.addAction(RoosterConnectionService.newMessageAction)

        // only the app's own broadcasts: the sender must hold its signature permission
        registerReceiver(receiver, filter, packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)

    }

    /**
     * Ticks once per second, logging only, and runs onFinish after `duration`; with 5000 ms that
     * is about five ticks before the timeout toast.
     */
    fun startCountdown(duration: Long) {

        timer = object : CountDownTimer(duration, 1000L) {
            override fun onFinish() {
                lottieDialog.dismiss()
                Toast.makeText(
                    this@RegDownline,
                    "Waktu Habis Silahkan Cek Ulang beberapa saat lagi.",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            override fun onTick(millisUntil: Long) {
                Log.v("CEKCOBALAGI", "Coba Lgi")
            }

        }.start()
    }

    /**
     * Nothing is sent on a PIN mismatch, only a non-cancelable error dialog; the Coba Lagi button
     * below calls this again, so the PIN is checked again on every retry.
     */
    fun submitTransaction(ctx: Context, pinz: String) {

        val splitlogauto = AppUtils.buildDetailString(ctx).split("~")
        if (splitlogauto[3] != pinz) {
            createDialog("Pin yang kamu masukan salah", null, ErrorDialog::configure)
                .show().apply { setCancelable(false) }
        } else {

            val FormDStat = AppUtils.findFieldText("5",this).toString()
            // Each replace swaps a literal bracketed token, not a regex, and leaves the text
            // unchanged if the token is absent. Example: "REG.[namaresellerbaru].[pin]" with name
            // "Toko" and PIN "1234" becomes "REG.Toko.1234".
            val kirimID = FormDStat.replace("[koderesellerbaru]", edtID.text.toString())
            val kirimNama = kirimID.replace("[namaresellerbaru]", edtNama.text.toString())
            val kirimAlamat = kirimNama.replace("[alamat]", edtAlamat.text.toString())
            val kirimHP = kirimAlamat.replace("[hpresellerbaru]", edtHP.text.toString())
            val kirimSelisih = kirimHP.replace("[selisih]",edtSelisih.text.toString())
                .replace("[pin]", pinz)

            // Only status 1 counts as success; every other value leads to the connection-failure
            // dialog.
            val status = sender.sendMessage(ctx, kirimSelisih)
            when (status) {
                1 -> {
                    //construct the AlertDialog to display result
                    val dialogBuilder = AlertDialog.Builder(this)

                    // set message of alert dialog
                    dialogBuilder.setCancelable(false)
                    // Confirming the success dialog closes the screen.
                    dialogBuilder.setTitle("SUKSES")
                    dialogBuilder.setMessage("Transaksi Anda Kami Terima")
                        .setPositiveButton("Ok") { _, _ ->
                            finish()
                        }
                    // create dialog box
                    val alert : AlertDialog = dialogBuilder.create()
                    // show alert dialog
                    alert.show()
                }

                else -> { // all other non-success status codes
                    //construct the AlertDialog to display result
                    val dialogBuilder = AlertDialog.Builder(this)

                    // set message of alert dialog
                    dialogBuilder.setCancelable(false)
                    // Batal does nothing, Coba Lagi rebuilds the message from the current field
                    // values and resends it with the same PIN, and Trx Via SMS offers the stored
                    // center numbers.
                    dialogBuilder.setTitle("Koneksi Gagal")
                    dialogBuilder.setMessage("Sambungan ke server terputus, transaksi via online tak dapat diproses.\nSilahkan klik Coba lagi jika ingin mencoba atau klik Trx Via SMS jika Internet anda bermasalah")
                        .setNeutralButton("Batal", NoOpClickListener)
                        .setPositiveButton("Coba Lagi") { _, _ ->
                            submitTransaction(this, pinz)
                        }
                        .setNegativeButton("Trx Via SMS") { _, _ ->
                            val namaCenter = ArrayList<String>()

                            namaCenter.clear()

                            // Only entries with a non-empty operator are listed, and the list
                            // shows their operator text.
                            for (item in ResellerDatabase(ctx).getCenterNumbers()) {
                                if (item.operator != "") {
                                    namaCenter.add(item.operator.toString())
                                }
                            }

                            //construct the ChoiceDialog to select a center number
                            val cd = ChoiceDialog(this, namaCenter, "Pilih Nomor Center", R.style.DialogAnimations_SmileWindow, "Tutup")
                            //define a listener to receive callbacks when a choice is made
                            cd.setCenterSelectListener(object : CenterSelectListener {
                                //callback method executed when a choice is made
                                override fun onCenterSelected(centerNumber: String, index: Int) {
                                    // Returns RESULT_OK with the extra finish1 = 1 to the calling
                                    // screen before leaving.
                                    val back = Intent()
                                    back.putExtra("finish1",1)
                                    setResult(Activity.RESULT_OK,back)
                                    finish()

                                    // Opens an SMS app addressed to the chosen center with the
                                    // body prefilled, using the same text that would have been
                                    // sent online.
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", centerNumber, null))
                                    intent.putExtra("sms_body", kirimSelisih)
                                    startActivity(intent)
                                    finish()
                                }
                            })
                            //show the dialog window
                            cd.show()
                        }
                    // create dialog box

                    val alert = dialogBuilder.create()
                    // show alert dialog
                    alert.show()
                }
            }
        }
    }
}
