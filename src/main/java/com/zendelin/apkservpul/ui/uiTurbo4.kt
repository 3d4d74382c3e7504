/*
 * Drives one bill-check and bill-payment screen: the user enters a destination (and, when the
 * product's command template asks for them, a customer number and an amount), confirms with a PIN,
 * and the activity fills the template and sends it through MessageServiceController. Replies
 * arrive as broadcasts to the receiver registered in onResume; a reply with a success word
 * triggers requestBill, which loads an HTML bill into the WebView, switches the check button into
 * pay mode (prosesState 1) and prepares a BtPrint4 print intent. The send paths, the broadcast
 * handler and requestBill share countDownTimer, countdownSeconds, trxCode, trxStatus, pin and
 * noteValue. startWaitTimer in onCreate must run before anything calls countDownTimer.cancel(),
 * because the lateinit field is first assigned there.
 */
package com.zendelin.apkservpul.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.ContactsContract
import android.support.design.widget.TextInputEditText
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.zendelin.apkservpul.btprint4.BtPrint4
import com.zendelin.apkservpul.jabsmack.RoosterConnectionService

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import com.afollestad.materialdialogs.DialogAction
import unnamed.MessageServiceController
import unnamed.PrefsHelper
import unnamed.ResourceIds
import unnamed.TransactionPageResponse
import unnamed.createDialog
import com.afollestad.materialdialogs.MaterialDialog

/**
 * The activity is started with product extras and holds all screen state in mutable fields, so the
 * click handlers, the broadcast receiver and the network callback read and write the same values.
 */
class uiTurbo4 : AppCompatActivity() {
    /**
     * The fields from here down to urutKelompok are filled from the launching intent's extras in
     * onCreate and keep these defaults when the intent has no extras.
     */
    private var id = 0
    private var nama: String? = ""
    private var status = 0
    private var type = 0
    /**
     * Check-command template; its placeholders ([nopelanggan], [nominal], [n]) decide in onCreate
     * and in the PIN dialogs which optional inputs are shown.
     */
    private var kodeCekValue: String? = ""
    private var kodeBayarValue: String? = ""
    private var icon: String? = ""
    private var url: String? = ""
    private var urut = 0
    /**
     * Command template for the direct-pay button; longer than five characters makes that button
     * visible, and verifyPinPay fills it in.
     */
    private var opr: String? = ""
    private var oprs: String? = ""
    private var idKelompok = 0
    private var nmKelompok: String? = ""
    private var statusKelompok = 0
    private var urutKelompok = 0
    var edtNomor: EditText? = null
    var edtNomor2: EditText? = null
    var edtNomor3: EditText? = null
    var btnCek: Button? = null
    var btnByrLangsung: Button? = null
    var btnCetakCek: Button? = null
    var ivKontak: ImageView? = null
    var tvHapus: TextView? = null
    var tagInput: TextInputEditText? = null
    var admInput: TextInputEditText? = null
    var ttagInput: TextInputEditText? = null
    var tvKarakter: TextView? = null
    var tvTimer: TextView? = null
    private lateinit var lottieRead: LottieAnimationView
    private lateinit var countDownTimer: CountDownTimer
    private lateinit var receiver: BroadcastReceiver
    /**
     * Read from the same "kode_cek" extra as kodeCekValue; verifyPinCheck builds the outgoing
     * check command from this copy.
     */
    private var kodeCekRaw: String? = ""
    /**
     * Read from the same "kode_bayar" extra as kodeBayarValue; the pay confirmation in btnCek's
     * handler fills this template.
     */
    private var kodeBayar: String? = ""
    var lyNoPelanggan: LinearLayout? = null
    var lyNominal: LinearLayout? = null
    /**
     * Read live from the customer-number field each time the templates substitute [nopelanggan].
     */
    val noPelanggan: String? get() = edtNomor2!!.text.toString()
    /**
     * 0 means btnCek runs a bill check; 1, set by requestBill after a bill page loads, means
     * btnCek asks to pay. Clearing the destination field resets it to 0.
     */
    private var prosesState = 0
    /**
     * First dot-separated segment of the last command sent, passed to requestBill as the product
     * code when a success reply arrives.
     */
    var trxCode: String? = ""
    /**
     * action value of the last bill response as text; the pay step uses it as the amount when the
     * check template has no [nominal].
     */
    var trxStatus: String? = ""
    /**
     * Set only by the connected broadcast; both action buttons refuse to send until it is true.
     */
    private var isConnected = false
    private lateinit var lottieDialog: MaterialDialog
    var webView: WebView? = null

    /**
     * Seconds shown in the reply countdown label; every send path and every reset puts it back to
     * 30.
     */
    private var countdownSeconds = 30
    var sender: MessageServiceController? = MessageServiceController()
    var btnKirimD: Button? = null
    var btnBatal: Button? = null
    var edtPinD: EditText? = null
    var edtIndexD: EditText? = null

    /**
     * The PIN substituted for [pin]; it comes from the PIN dialog or from field 3 of the
     * "~"-separated detail string.
     */
    var pin: String? = ""
    /**
     * Text from the dialog's index field. An empty value makes the templates drop their [n]
     * placeholder; a non-empty value replaces [n].
     */
    var noteValue: String? = ""

    /**
     * requestPickPhone and requestPickPhone2 tell onActivityResult which input receives a picked
     * contact number.
     */
    private val requestPickPhone = 10
    private val requestPickPhone2 = 11
    /**
     * When a result comes back with this code and extra "finish1" equal to 1, the activity closes
     * itself.
     */
    val requestFinish: Int = 102
    private val CAMERA_REQUEST_CODE = 3
    /**
     * Default button labels; the third and fourth "|" segments of nama replace them in onCreate.
     */
    private var cekLabel:String?="Cek Tagihan"
    private var bayarLabel:String?="Bayar Tagihan"




    /**
     * Only results with RESULT_OK are handled; cancelled picks and scans leave the inputs
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == requestPickPhone) {
                if (data == null) return
                // The picked phone URI's last path segment is used as the Phone._ID to look up its
                // number; a null URI skips the lookup.
                val contactUri = data.data
                // Pastikan URI tidak null
                if (contactUri != null) {
                    // Ambil ID kontak dari URI
                    val contactId = contactUri.lastPathSegment  // Menarik ID kontak

                    // Buat query untuk mendapatkan nomor telepon berdasarkan ID kontak
                    val cursor = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        "${ContactsContract.CommonDataKinds.Phone._ID}=?",
                        arrayOf(contactId), // Gunakan ID kontak untuk filter
                        null
                    )
                    // If the query finds no row, moveToFirst fails and no field changes, but the
                    // cursor is still closed below.
                    val numberCol = cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val nameCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                    if (cursor.moveToFirst()) {
                        val number = cursor.getString(numberCol)
                        // Spaces and dashes are stripped, then a leading country prefix 62 is
                        // replaced with a local 0. Example: "+62 812-3456-7890" becomes
                        // "+6281234567890", then "081234567890". Example: "62812345" becomes
                        // "0812345". prefix2 is taken before the first rewrite, so a "+62" number is
                        // rewritten only once.
                        var hasil = number.replace(" ", "")
                        hasil = hasil.replace("-", "")
                        val prefix3 = hasil.take(3)
                        val prefix2 = hasil.take(2)
                        val len = hasil.length
                        if (prefix3 == "+62") hasil = "0" + hasil.substring(3, len)
                        if (prefix2 == "62") hasil = "0" + hasil.substring(2, len)
                        // requestCode can only equal requestPickPhone inside this branch, so the
                        // picked number goes to edtNomor with the cursor placed at its end.
                        when (requestCode) {
                            requestPickPhone -> {
                                edtNomor!!.setText(hasil)
                                edtNomor!!.setSelection(hasil.length)
                            }

                            requestPickPhone2 -> {
                                edtNomor2!!.setText(hasil)
                                edtNomor2!!.setSelection(hasil.length)
                            }
                        }
                    }
                    cursor.close()
                }
            } else if (requestCode == requestPickPhone2) {
                // Same lookup and prefix rewriting as the branch above, applied for the second
                // pick code.
                if (data == null) return
                val contactUri = data.data
                if (contactUri != null) {
                    val contactId = contactUri.lastPathSegment
                    val cursor = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        "${ContactsContract.CommonDataKinds.Phone._ID}=?",
                        arrayOf(contactId),
                        null
                    )
                    val numberCol =
                        cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val nameCol =
                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                    if (cursor.moveToFirst()) {
                        val number = cursor.getString(numberCol)
                        var hasil = number.replace(" ", "")
                        hasil = hasil.replace("-", "")
                        val prefix3 = hasil.take(3)
                        val prefix2 = hasil.take(2)
                        val len = hasil.length
                        if (prefix3 == "+62") hasil = "0" + hasil.substring(3, len)
                        if (prefix2 == "62") hasil = "0" + hasil.substring(2, len)
                        when (requestCode) {
                            requestPickPhone -> {
                                edtNomor!!.setText(hasil)
                                edtNomor!!.setSelection(hasil.length)
                            }

                            requestPickPhone2 -> {
                                edtNomor2!!.setText(hasil)
                                edtNomor2!!.setSelection(hasil.length)
                            }
                        }
                    }
                    cursor.close()
                }
            } else if (requestCode == requestFinish) {
                // data is required here; the activity finishes only when the returned "finish1"
                // extra is exactly 1.
                if (data!!.getIntExtra("finish1", 0) == 1) finish()
            } else if (requestCode == ApiConstants.scanRequestCode) {
                // Puts the code returned by ScannerActivity in its "barcodenya" extra into the
                // destination field.
                edtNomor!!.setText(data!!.getStringExtra("barcodenya"))
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.zendelin.tsreload2.R.layout.activity_ui_turbo4)
        //ambil intent
        val intent = intent
        // Without extras every field keeps its default, so nama, opr and kodeCekValue are empty
        // strings and the later checks find no placeholders.
        val bundle = intent.extras
        if (bundle != null) {
            id = bundle.getInt("id")
            nama = bundle.getString("nama")
            status = bundle.getInt("status")
            type = bundle.getInt("type")
            kodeCekValue = bundle.getString("kode_cek")
            kodeBayarValue = bundle.getString("kode_bayar")
            icon = bundle.getString("icon")
            url = bundle.getString("url")
            urut = bundle.getInt("urut")
            opr = bundle.getString("opr")
            oprs = bundle.getString("oprs")
            idKelompok = bundle.getInt("id_kelompok")
            nmKelompok = bundle.getString("nm_kelompok")
            statusKelompok = bundle.getInt("status_kelompok")
            urutKelompok = bundle.getInt("urut_kelompok")
            kodeCekRaw = bundle.getString("kode_cek")
            kodeBayar = bundle.getString("kode_bayar")
        }
        // url.toString() turns a null url into the text "null" before it is handed to loadImage.
        AppUtils.loadImage(this, url.toString(), findViewById(ResourceIds.imgIcon))
        // nama may carry up to four "|"-separated parts: subtitle, destination label, check label,
        // pay label. Example "Listrik|No Meter|Cek|Bayar" gives subtitle "Listrik", label "No
        // Meter", cekLabel "Cek", bayarLabel "Bayar"; a plain "Listrik" keeps the label "Tujuan".
        if (nama!!.split("|").count() > 1) {
            val cmp = nama!!.split("|")
            findViewById<TextView>(ResourceIds.tvLabelTujuan).text = cmp[1]
            findViewById<TextView>(ResourceIds.tvSubTitle).text = cmp[0]
        } else {
            findViewById<TextView>(ResourceIds.tvLabelTujuan).text = "Tujuan"
            findViewById<TextView>(ResourceIds.tvSubTitle).text = nama
        }

        if (nama!!.split("|").count() > 2) cekLabel = nama!!.split("|")[2]
        if (nama!!.split("|").count() > 3) bayarLabel = nama!!.split("|")[3]

        tvHapus = findViewById(ResourceIds.tvHapus)
        ivKontak = findViewById(ResourceIds.tvKontak)
        tvKarakter = findViewById(ResourceIds.tvKarakter)
        edtNomor = findViewById(ResourceIds.edtNomor)
        edtNomor2 = findViewById(ResourceIds.edtNomor2)
        edtNomor3 = findViewById(ResourceIds.edtNomor3)
        lyNoPelanggan = findViewById(ResourceIds.lyNoPelanggan)
        lyNominal = findViewById(ResourceIds.lyNominal)
        btnCek = findViewById(ResourceIds.btnCek)
        btnByrLangsung = findViewById(ResourceIds.btnByrLangsung)
        btnCetakCek = findViewById(ResourceIds.btnCetakCek)
        lottieRead = findViewById(ResourceIds.lottieAnim)
        webView = findViewById(ResourceIds.wvCek)
        tvTimer = findViewById(ResourceIds.tvTimer)
        // The label must be set after cekLabel may have been replaced from nama above.
        btnCek!!.text=cekLabel
        // A direct-pay template longer than five characters shows the direct-pay button; otherwise
        // the check button's existing layout params are widened to fill the row.
        if (opr!!.length > 5) btnByrLangsung!!.visibility = View.VISIBLE else {
            val params = btnCek!!.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Updates the character count on every edit. Emptying the destination resets the screen to
        // check mode: default label, prosesState 0, hidden bill page and print button.
        edtNomor!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
                tvKarakter!!.text = s.length.toString() + " Karakter"
                if (s.toString() == "") {
                    tvHapus!!.visibility = View.GONE
                    btnCek!!.setText(cekLabel)
                    prosesState = 0
                    webView!!.visibility = View.GONE
                    btnCetakCek!!.visibility = View.GONE
                } else tvHapus!!.visibility = View.VISIBLE
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // The optional inputs appear only when the check template contains their placeholder;
        // btnCek and btnByrLangsung then require them by testing these layouts' visibility.
        if (kodeCekValue!!.contains("[nopelanggan]")) {
            lyNoPelanggan!!.visibility = View.VISIBLE
        }
        if (kodeCekValue!!.contains("[nominal]")) {
            lyNominal!!.visibility = View.VISIBLE
        }
        Log.v("CEKNOMINAL", kodeCekValue!!)
        // Setting the text to "" also fires the watcher above, which performs the full reset to
        // check mode.
        tvHapus!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View){
                edtNomor!!.setText("")
                tvHapus!!.visibility=View.GONE
                btnCetakCek!!.visibility=View.GONE
            }
        });

        // Opens the phone-number picker; the chosen row comes back in onActivityResult under
        // requestPickPhone.
        ivKontak!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View){
                val intent=Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)

                startActivityForResult(intent, requestPickPhone)
            }
        });

        val data = arrayOf(getString(com.zendelin.tsreload2.R.string.override_name), nama!!)
        // Only the override_name string is shown as the title.
        findViewById<TextView>(ResourceIds.tvTitle).text = data[0]

        // Direct pay skips the bill check. It needs a connection and a destination, plus a
        // customer number when that input is shown, then gets the PIN and calls verifyPinPay.
        btnByrLangsung!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View){
                if(isConnected){
                    if (edtNomor!!.text.toString() == "") {
                        val toast = Toast.makeText(this@uiTurbo4, "Tujuan belum diisi", Toast.LENGTH_SHORT)
                        toast.show()
                    } else {
                        if (lyNoPelanggan!!.visibility  == View.VISIBLE) {
                            if (edtNomor2!!.text.toString() == "") {
                                val toast = Toast.makeText(this@uiTurbo4, "No Pelanggan Belum diisi", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            else {
                                // A stored "pintrx" value of 0 means the PIN is typed in a dialog;
                                // any other value takes the PIN from the detail string, so
                                // verifyPinPay's comparison always matches.
                                if(PrefsHelper().loadInt(this@uiTurbo4,"pintrx")==0){
                                    // The keyboard is toggled open so the PIN field can be typed
                                    // at once; both dialog buttons hide it again before
                                    // dismissing.
                                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                                    val dialog = MaterialDialog.Builder(this@uiTurbo4)
                                            .customView(com.zendelin.tsreload2.R.layout.dialog_pin,true)
                                            .cancelable(false)
                                            .backgroundColorRes(com.zendelin.tsreload2.R.color.transparant)
                                            .build()
                                    dialog.show()
                                    // The dialog's views are found after show(), and the results
                                    // are kept in the shared fields that the Send handler reads.
                                    btnKirimD = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.btnKirimD)
                                    btnBatal = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.btnBatalD)
                                    edtPinD = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.edtPinD)
                                    edtIndexD = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.edtIndexD)
                                    val teksIndex:TextView=dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.tvIndexD)
                                    // The index input and its label are shown only when the check
                                    // template contains [n]; hidden, the field stays empty, so
                                    // noteValue is "" and [n] is stripped.
                                    if(kodeCekValue!!.contains("[n]")==false) {
                                        edtIndexD!!.visibility = View.GONE
                                        teksIndex.visibility=View.GONE
                                    }
                                    btnBatal!!.setOnClickListener(object: View.OnClickListener {
                                        override fun onClick(v:View){
                                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                            dialog.dismiss()
                                        }
                                    });
                                    // Dismisses first, then stores the typed PIN and note so
                                    // verifyPinPay sees them in the pin and noteValue fields.
                                    btnKirimD!!.setOnClickListener(object: View.OnClickListener {
                                        override fun onClick(v:View){
                                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                            dialog.dismiss()
                                            pin =  edtPinD!!.text.toString()
                                            noteValue=  edtIndexD!!.text.toString()
                                            verifyPinPay(this@uiTurbo4, pin!!)
                                        }
                                    });
                                }
                                else{
                                    // Field 3 of the "~"-split detail string is the stored PIN;
                                    // noteValue is not touched on this path and keeps its last
                                    // value.
                                    val detail = AppUtils.buildDetailString(this@uiTurbo4)
                                    val cmp = detail.split("~")
                                    pin = cmp[3]
                                    verifyPinPay(this@uiTurbo4, pin!!)
                                }

                            }

                        }
                        else {
                            // Same PIN flow as above for products without a customer-number input.
                            if(PrefsHelper().loadInt(this@uiTurbo4,"pintrx")==0){
                                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                                val dialog = MaterialDialog.Builder(this@uiTurbo4)
                                        .customView(com.zendelin.tsreload2.R.layout.dialog_pin,true)
                                        .cancelable(false)
                                        .backgroundColorRes(com.zendelin.tsreload2.R.color.transparant)
                                        .build()
                                dialog.show()
                                btnKirimD = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.btnKirimD)
                                btnBatal = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.btnBatalD)
                                edtPinD = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.edtPinD)
                                edtIndexD = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.edtIndexD)
                                val teksIndex:TextView=dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.tvIndexD)
                                if(kodeCekValue!!.contains("[n]")==false) {
                                    edtIndexD!!.visibility = View.GONE
                                    teksIndex.visibility=View.GONE
                                }
                                btnBatal!!.setOnClickListener(object: View.OnClickListener {
                                    override fun onClick(v:View){
                                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                        dialog.dismiss()
                                    }
                                });
                                btnKirimD!!.setOnClickListener(object: View.OnClickListener {
                                    override fun onClick(v:View){
                                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                        dialog.dismiss()
                                        pin =  edtPinD!!.text.toString()
                                        noteValue=  edtIndexD!!.text.toString()
                                        verifyPinPay(this@uiTurbo4, pin!!)
                                    }
                                });
                            }
                            else{
                                val detail = AppUtils.buildDetailString(this@uiTurbo4)
                                val cmp = detail.split("~")
                                pin = cmp[3]
                                verifyPinPay(this@uiTurbo4, pin!!)
                            }


                        }
                    }
                    //peringatan
                }else{
                    val toast = Toast.makeText(this@uiTurbo4, "Tunggu Sampai Indikator Hijau Dulu ya", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        });
        //tombol cek tagihan
        btnCek!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View){
                // The check button has two modes chosen by prosesState: 0 validates the inputs and
                // sends the check command, 1 confirms and sends the payment for the bill already
                // loaded.
                if(isConnected) {
                    if(prosesState==0){
                        if (edtNomor!!.text.toString() == "") {
                            val toast = Toast.makeText(this@uiTurbo4, "Tujuan belum diisi", Toast.LENGTH_SHORT)
                            toast.show()
                        } else {
                            // When the amount input is shown it must be filled before the PIN
                            // step; the customer number is not validated in this branch.
                            if (lyNominal!!.visibility  == View.VISIBLE) {
                                if (edtNomor3!!.text.toString() == "") {
                                    val toast = Toast.makeText(this@uiTurbo4, "Nominal  belum diisi", Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                                else {
                                    // Same PIN choice as direct pay, but the result goes to
                                    // verifyPinCheck.
                                    if(PrefsHelper().loadInt(this@uiTurbo4,"pintrx")==0){
                                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                                        val dialog = MaterialDialog.Builder(this@uiTurbo4)
                                                .customView(com.zendelin.tsreload2.R.layout.dialog_pin,true)
                                                .cancelable(false)
                                                .backgroundColorRes(com.zendelin.tsreload2.R.color.transparant)
                                                .build()
                                        dialog.show()
                                        btnKirimD = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.btnKirimD)
                                        btnBatal = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.btnBatalD)
                                        edtPinD = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.edtPinD)
                                        edtIndexD = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.edtIndexD)
                                        val teksIndex:TextView=dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.tvIndexD)
                                        if(kodeCekValue!!.contains("[n]")==false) {
                                            edtIndexD!!.visibility = View.GONE
                                            teksIndex.visibility=View.GONE
                                        }
                                        btnBatal!!.setOnClickListener(object: View.OnClickListener {
                                            override fun onClick(v:View){
                                                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                                dialog.dismiss()
                                            }
                                        });
                                        btnKirimD!!.setOnClickListener(object: View.OnClickListener {
                                            override fun onClick(v:View){
                                                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                                dialog.dismiss()
                                                pin =  edtPinD!!.text.toString()
                                                noteValue=  edtIndexD!!.text.toString()
                                                verifyPinCheck(this@uiTurbo4, pin!!)
                                            }
                                        });
                                    }
                                    else{
                                        val detail = AppUtils.buildDetailString(this@uiTurbo4)
                                        val cmp = detail.split("~")
                                        pin = cmp[3]
                                        verifyPinCheck(this@uiTurbo4, pin!!)
                                    }

                                }

                            }
                            else {
                                if(PrefsHelper().loadInt(this@uiTurbo4,"pintrx")==0){
                                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                                    val dialog = MaterialDialog.Builder(this@uiTurbo4)
                                            .customView(com.zendelin.tsreload2.R.layout.dialog_pin,true)
                                            .cancelable(false)
                                            .backgroundColorRes(com.zendelin.tsreload2.R.color.transparant)
                                            .build()
                                    dialog.show()
                                    btnKirimD = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.btnKirimD)
                                    btnBatal = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.btnBatalD)
                                    edtPinD = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.edtPinD)
                                    edtIndexD = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.edtIndexD)
                                    val teksIndex:TextView=dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.tvIndexD)
                                    if(kodeCekValue!!.contains("[n]")==false) {
                                        edtIndexD!!.visibility = View.GONE
                                        teksIndex.visibility=View.GONE
                                    }
                                    btnBatal!!.setOnClickListener(object: View.OnClickListener {
                                        override fun onClick(v:View){
                                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                            dialog.dismiss()
                                        }
                                    });
                                    btnKirimD!!.setOnClickListener(object: View.OnClickListener {
                                        override fun onClick(v:View){
                                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                            dialog.dismiss()
                                            pin =  edtPinD!!.text.toString()
                                            noteValue=  edtIndexD!!.text.toString()
                                            verifyPinCheck(this@uiTurbo4, pin!!)
                                        }
                                    });
                                }
                                else{
                                    val detail = AppUtils.buildDetailString(this@uiTurbo4)
                                    val cmp = detail.split("~")
                                    pin = cmp[3]
                                    verifyPinCheck(this@uiTurbo4, pin!!)
                                }

                            }
                        }
                    }
                    else{
                        // Pay mode. detail's field 1 feeds buildResellerCode for [reffid]; the PIN
                        // from the check step stays in the pin field and is reused without asking
                        // again.
                        val detail = AppUtils.buildDetailString(this@uiTurbo4)
                        val cmp = detail.split("~")
                        createDialog(this@uiTurbo4,
                                message = "$bayarLabel ? ",
                                builder = {
                                    setTitle("Konfirmasi")
                                    setCancelable(false)
                                    addPositiveButton(android.R.string.yes) {
                                        // With an amount input, grouping marks are stripped, for
                                        // example "150.000" gives "150000"; without one, trxStatus
                                        // from the bill response is the amount.
                                        var tmpNominal: String? = ""
                                        if (kodeCekValue!!.contains("[nominal]")) {
                                            tmpNominal=edtNomor3!!.text.toString().replace(",","").replace(".","")
                                        }
                                        else tmpNominal=trxStatus

                                        var msg = ""
                                        // The three removals run in this order so a separator
                                        // before [n] goes with it. Example "BYR.[tujuan].[n]" with
                                        // destination "0812" becomes "BYR.0812."; removing ".[n]"
                                        // first gives "BYR.0812". If "[n]" were removed first, the
                                        // trailing dot would stay.
                                        if(noteValue == ""){
                                            msg = kodeBayar.toString()
                                                    .replace("[tujuan]", edtNomor!!.getText().toString())
                                                    .replace("[pin]",   pin.toString())
                                                    .replace("[nopelanggan]", noPelanggan.toString())
                                                    .replace("[nominal]", tmpNominal.toString())
                                                    .replace("[reffid]", AppUtils.buildResellerCode(cmp[1]))
                                                    .replace(".[n]", "")
                                                    .replace("#[n]", "")
                                                    .replace("[n]", "")
                                        }
                                        else{
                                            // With a note, [n] is replaced by it and the separator
                                            // before it stays.
                                            msg = kodeBayar.toString()
                                                    .replace("[tujuan]", edtNomor!!.getText().toString())
                                                    .replace("[pin]",   pin.toString())
                                                    .replace("[nopelanggan]", noPelanggan.toString())
                                                    .replace("[reffid]", AppUtils.buildResellerCode(cmp[1]))
                                                    .replace("[nominal]", tmpNominal.toString())
                                                    .replace("[n]", noteValue.toString())
                                        }

                                        // This cmp shadows the detail fields used above; its first
                                        // element becomes trxCode, for example "BYR.0812" gives
                                        // "BYR".
                                        var cmp = msg.split(".")
                                        trxCode = cmp.get(0)
                                        // A return value of 1 is taken as sent and starts the
                                        // reply wait; any other value shows a failure toast and
                                        // leaves the screen as it was.
                                        val status = sender!!.sendMessage(this@uiTurbo4, msg)
                                        if (status == 1) {
                                            webView!!.setVisibility(View.GONE)
                                            lottieRead.setVisibility(View.VISIBLE)
                                            // The running timer is cancelled before the field is
                                            // reassigned, so an older timer cannot fire its own
                                            // finish handling later.
                                            countDownTimer.cancel()
                                            countdownSeconds = 30
                                            // 30000 ms with 1000 ms ticks; each tick lowers
                                            // countdownSeconds by one from 30 for the label. A
                                            // reply with a success or fail word cancels it through
                                            // the broadcast handler; otherwise onFinish hides the
                                            // animation and asks the user to check again.
                                            countDownTimer = object : CountDownTimer(30000, 1000) {
                                                override fun onTick(millisUntilFinished: Long) {
                                                    tvTimer!!.visibility = View.VISIBLE
                                                    countdownSeconds--
                                                    tvTimer!!.text = "Menunggu Sampai $countdownSeconds Detik Lagi"
                                                    Log.v("CountDown", countdownSeconds.toString())
                                                }
                                                override fun onFinish() {
                                                    lottieRead.setVisibility(View.GONE)
                                                    tvTimer!!.visibility = View.GONE
                                                    countdownSeconds = 30
                                                    val toast = Toast.makeText(this@uiTurbo4, "Waktu Habis Silahkan Cek Ulang beberapa saat lagi.", Toast.LENGTH_SHORT)
                                                    toast.show()
                                                }
                                            }.start()
                                        }
                                        else {
                                            val toast = Toast.makeText(this@uiTurbo4, "Gagal Bayar Silahkan ulangi atau Refrash Aplikasi", Toast.LENGTH_SHORT)
                                            toast.show()
                                        }
                                    }
                                    addNegativeButton(android.R.string.no) {}
                                }).show()

                    }

                }else{
                    val toast = Toast.makeText(this@uiTurbo4, "Tunggu Sampai Indikator Hijau Dulu ya", Toast.LENGTH_SHORT)
                    toast.show()
                }

            }
        });


        // Loading dialog shared with the receiver and the wait timer; both the connected broadcast
        // and the end of the wait timer dismiss it.
        lottieDialog = MaterialDialog.Builder(this)
                .customView(com.zendelin.tsreload2.R.layout.dialog_loading,true)
                .cancelable(false)
                .backgroundColorRes(com.zendelin.tsreload2.R.color.transparant)
                .build()
        // Starts the messaging service; its connected broadcast later sets isConnected and the
        // green indicator.
        sender!!.startService(this)
        // Also the first assignment of countDownTimer, which the connected handler and the send
        // paths cancel; those calls need it to have run.
        startWaitTimer(5000)
        AppUtils.setTransparentStatusBar(this)
        // Mengatur listener untuk tombol kembali dengan view baru
        findViewById<ImageView>(ResourceIds.imgBack).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View){
                this@uiTurbo4.finish()
            }
        });





        // Spins the icon, then either asks for CAMERA permission (handled in
        // onRequestPermissionsResult) or opens the scanner directly.
        findViewById<ImageView>(ResourceIds.tvBarCode).setOnClickListener {
            val tvBarcode=findViewById<ImageView>(ResourceIds.tvBarCode)
            animateView(tvBarcode)
            val permission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),CAMERA_REQUEST_CODE)
                }

            }
            else{
                openScanner()
            }
        }
        // The amount input gets rupiah formatting, which is why every template fill strips "," and
        // "." from it.
        AppUtils.attachRupiahFormatter(edtNomor3!!)


    }

    /**
     * Both the app's own home id and android.R.id.home close the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //menambahkan aksi untuk Up button
        //fungsi ini akan menghandle id dari tombol back di toolbar
        return when (item.itemId) {
            com.zendelin.tsreload2.R.id.home, android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Unregistering and stopping the service share one try block, and any exception from them is
     * discarded before super.onDestroy runs.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(receiver)
            sender!!.stopService(this@uiTurbo4)
        } catch (e: Exception) {

        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CAMERA_REQUEST_CODE -> {
                // firstOrNull covers an empty grant array, which Android delivers when the request
                // is interrupted; only a granted first entry opens the scanner.
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) openScanner()
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // A new receiver is created on every resume and reassigned to the field, so the one of
        // the last resume is unregistered first and each reply is handled once.
        if (::receiver.isInitialized) unregisterReceiver(receiver)
        // The receiver closes over the activity, so its handlers update the views and shared state
        // directly.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                when (action) {
                    // Marks the link ready and cancels the current countDownTimer, which at
                    // startup is the 5-second wait, so its "wait for green" toast never shows.
                    RoosterConnectionService.connectedAction() -> {
                        lottieDialog.dismiss()
                        isConnected = true
                        findViewById<ImageView>(ResourceIds.imgIndikator).setImageResource(com.zendelin.tsreload2.R.drawable.ic_indikator_hijau)
                        countDownTimer.cancel()
                    }

                    // Replies are ignored while the destination is empty, so a cleared screen does
                    // not react to late messages.
                    RoosterConnectionService.newMessageAction -> {
                        if (edtNomor!!.text.toString() != "") {
                            val body = intent.getStringExtra(RoosterConnectionService.bodyExtra)
                            // The body is uppercased with the default locale before matching, so
                            // "Berhasil" and "berhasil" both match.
                            val text = body!!.uppercase(Locale.getDefault())
                            // Success and fail are tested independently; a body containing both
                            // kinds of word runs both blocks, for example "SUKSES ... SALAH"
                            // fetches the bill and also shows the error dialog.
                            val hasSuccess = Regex("BERHASIL|SUKSES").containsMatchIn(text)
                            val hasFail = Regex("GAGAL|GAGAL.|SALAH|SALAH.").containsMatchIn(text)
                            if (hasSuccess) {
                                val toast = Toast.makeText(this@uiTurbo4, "Sukses", Toast.LENGTH_SHORT)
                                toast.show()
                                webView!!.visibility = View.VISIBLE
                                // Fetches the bill page for the product code of the last sent
                                // command and the current destination.
                                requestBill(this@uiTurbo4, trxCode!!, edtNomor!!.text.toString())
                            }
                            // On a fail word the animation, page and timer label are hidden and
                            // the countdown is reset before the uppercased reply is shown in a
                            // dialog.
                            if (hasFail) {
                                lottieRead.visibility = View.GONE
                                webView!!.visibility = View.GONE
                                tvTimer!!.visibility = View.GONE
                                // Cancellation is wrapped because the handler may run when the
                                // timer field is not usable; any exception is ignored.
                                try {
                                    countDownTimer.cancel()
                                } catch (e: Exception) {

                                }
                                tvTimer!!.text = "Menunggu Sampai 0 Lagi"
                                countdownSeconds = 30

                                val builder = createDialog(this@uiTurbo4,
                                        message = text,
                                        builder = { addPositiveButton(android.R.string.ok) {} })
                                builder.show()
                            }
                        }
                    }

                    else -> {
                        lottieDialog.dismiss()
                    }
                }
            }

        }

        // mendaftarkan broadcast
        val intentFilter = IntentFilter()
        // Exactly these two actions are delivered to the receiver.
        intentFilter.addAction(RoosterConnectionService.connectedAction())
        intentFilter.addAction(RoosterConnectionService.newMessageAction)
        // only the app's own broadcasts: the sender must hold its signature permission
        registerReceiver(receiver, intentFilter, packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
    }

    /**
     * The scanned text returns to onActivityResult under ApiConstants.scanRequestCode.
     */
    private fun openScanner(){
        val intent = Intent(this@uiTurbo4, ScannerActivity::class.java)
        startActivityForResult(intent, ApiConstants.scanRequestCode)
    }

    /**
     * Compares PinNya with field 3 of the detail string; on a mismatch only the error dialog is
     * shown. On a match it fills the opr template, sends it and starts the 30-second reply wait.
     */
    fun verifyPinPay(ctx: Context, PinNya: String) {
        val detail = AppUtils.buildDetailString(ctx)
        val cmp = detail.split("~")
        var msg=""
        if (cmp[3] != PinNya) {
            // The dialog is shown first and the returned object is then made non-cancelable.
            val builder = createDialog(this,
                    message = "Pin yang kamu masukan salah",
                    builder = { addPositiveButton(android.R.string.ok) {} }).show()
            builder.setCancelable(false)
        } else {
            // The template is filled from the pin field rather than PinNya; every shown caller
            // assigns pin just before calling, so both hold the same value.
            if(noteValue == ""){
                msg = opr.toString()
                        .replace("[tujuan]", edtNomor!!.getText().toString())
                        .replace("[pin]",   pin.toString())
                        .replace("[nopelanggan]", noPelanggan.toString())
                        .replace("[reffid]", AppUtils.buildResellerCode(cmp[1]))
                        .replace("[nominal]", edtNomor3!!.text.toString().replace(",","").replace(".",""))
                        .replace(".[n]", "")
                        .replace("#[n]", "")
                        .replace("[n]", "")
            }
            else{
                msg = opr.toString()
                        .replace("[tujuan]", edtNomor!!.getText().toString())
                        .replace("[pin]",   pin.toString())
                        .replace("[nopelanggan]", noPelanggan.toString())
                        .replace("[reffid]", AppUtils.buildResellerCode(cmp[1]))
                        .replace("[nominal]", edtNomor3!!.text.toString().replace(",","").replace(".",""))
                        .replace("[n]", noteValue.toString())
            }


            // Shadows the detail split; the part before the first dot is kept as trxCode for
            // requestBill.
            var cmp = msg.split(".")
            trxCode = cmp.get(0)
            val status = sender!!.sendMessage(ctx, msg)
            // Unlike the pay step in btnCek, the bill page is not hidden here before waiting.
            if (status == 1) {
                lottieRead.setVisibility(View.VISIBLE)
                countDownTimer.cancel()
                countdownSeconds = 30
                countDownTimer = object : CountDownTimer(30000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        tvTimer!!.visibility = View.VISIBLE
                        countdownSeconds--
                        tvTimer!!.text = "Menunggu Sampai $countdownSeconds Detik Lagi"
                        Log.v("CountDown", countdownSeconds.toString())
                    }
                    override fun onFinish() {
                        lottieRead.setVisibility(View.GONE)
                        tvTimer!!.visibility = View.GONE
                        countdownSeconds = 30
                        val toast = Toast.makeText(this@uiTurbo4, "Waktu Habis Silahkan Kirim Ulang beberapa saat lagi.", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }.start()
            }
            else {
                val toast = Toast.makeText(this, "Tak dapat terhubung ke Server", Toast.LENGTH_SHORT)
                toast.show()
            }

        }
    }

    /**
     * Plays the clockwise animation once on the given image; it does not loop.
     */
    fun animateView(image: ImageView) {
        val animation = AnimationUtils.loadAnimation(applicationContext, com.zendelin.tsreload2.R.anim.clockwise)
        image.startAnimation(animation)
    }

    /**
     * durationMillis is the total wait in milliseconds. Ticks only log. When the timer ends, the
     * loading dialog is closed and the user is told to wait for the green indicator.
     */
    fun startWaitTimer(durationMillis:Long){
        // Assigns the shared countDownTimer field, so later cancel calls stop this wait. The first
        // tick comes right after start(), and ticks only log.
        countDownTimer = object : CountDownTimer(durationMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.v("CEKCOBALAGI","Coba Lgi")
            }
            override fun onFinish() {
                lottieDialog.dismiss()
                val toast = Toast.makeText(this@uiTurbo4, "Tunggu sampai Indikator Berwarna Hijau", Toast.LENGTH_SHORT)
                toast.show()
            }
        }.start()
    }

    /**
     * Same PIN check and send flow as verifyPinPay, but built from the check template kodeCekRaw,
     * and its timeout toast asks the user to check again.
     */
    fun verifyPinCheck(ctx: Context, PinNya: String) {
        val detail = AppUtils.buildDetailString(ctx)
        val cmp = detail.split("~")
        var msg=""
        if (cmp[3] != PinNya) {
            val builder = createDialog(this,
                    message = "Pin yang kamu masukan salah",
                    builder = { addPositiveButton(android.R.string.ok) {} }).show()

            builder.setCancelable(false)

        } else {

            // Removal order is the same as in the pay step, so a "." or "#" directly before [n]
            // disappears along with it.
            if(noteValue == ""){
                msg = kodeCekRaw.toString()
                        .replace("[tujuan]", edtNomor!!.getText().toString())
                        .replace("[pin]",   pin.toString())
                        .replace("[nopelanggan]", noPelanggan.toString())
                        .replace("[nominal]", edtNomor3!!.text.toString().replace(",","").replace(".",""))
                        .replace("[reffid]", AppUtils.buildResellerCode(cmp[1]))
                        .replace(".[n]", "")
                        .replace("#[n]", "")
                        .replace("[n]", "")
            }
            else{
                msg = kodeCekRaw.toString()
                        .replace("[tujuan]", edtNomor!!.getText().toString())
                        .replace("[pin]",   pin.toString())
                        .replace("[nopelanggan]", noPelanggan.toString())
                        .replace("[reffid]", AppUtils.buildResellerCode(cmp[1]))
                        .replace("[nominal]", edtNomor3!!.text.toString().replace(",","").replace(".",""))
                        .replace("[n]", noteValue.toString())
            }


            // The check template's first dot-separated segment becomes trxCode; requestBill later
            // tests it for "CEK" to decide whether to stay open.
            var cmp = msg.split(".")
            trxCode = cmp.get(0)
            // Status 1 starts the same 30-second wait as the other send paths; anything else
            // reports that the server cannot be reached.
            val status = sender!!.sendMessage(ctx, msg)
            if (status == 1) {
                lottieRead.setVisibility(View.VISIBLE)
                countDownTimer.cancel()
                countdownSeconds = 30
                countDownTimer = object : CountDownTimer(30000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        tvTimer!!.visibility = View.VISIBLE
                        countdownSeconds--
                        tvTimer!!.text = "Menunggu Sampai $countdownSeconds Detik Lagi"
                        Log.v("CountDown", countdownSeconds.toString())
                    }
                    override fun onFinish() {
                        lottieRead.setVisibility(View.GONE)
                        tvTimer!!.visibility = View.GONE
                        countdownSeconds = 30
                        val toast = Toast.makeText(this@uiTurbo4, "Waktu Habis Silahkan Cek Ulang beberapa saat lagi.", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }.start()
            }
            else {
                val toast = Toast.makeText(this, "Tak dapat terhubung ke Server", Toast.LENGTH_SHORT)
                toast.show()
            }

        }
    }




    /**
     * Joins the path constant, the detail string, the Jakarta date-time, product code and
     * destination with "~", encrypts the result with AppUtils.encryptValue and posts it with two
     * fixed strings. The callback runs on the main thread, which the view updates inside it rely
     * on.
     */
    fun requestBill(ctx: Context, mKodeProduk: String, mTujuan: String) {
        val detail = AppUtils.buildDetailString(ctx)
        // getJakartaDateTime is called twice, so the first and last date-time fields can differ if
        // the clock ticks between the calls.
        val secret = ApiConstants.ApiPaths.CEK_ALL_PATH + detail + AppUtils.getJakartaDateTime() + "~" + mKodeProduk + "~" + mTujuan + "~" + AppUtils.getJakartaDateTime()
        val token = AppUtils.encryptValue(secret)
        ApiClientProvider().getApiService()
            .postTransaction("tsreload", "apk", token)
            .enqueue(object : Callback<unnamed.TransactionPageResponse> {
                // Stops the wait and resets the countdown. A product code containing "CEK" keeps
                // the screen open so the user can retry; any other code closes the activity.
                override fun onFailure(call: Call<unnamed.TransactionPageResponse>?, t:Throwable?) {
                    lottieRead.setVisibility(View.GONE)
                    tvTimer!!.visibility = View.GONE
                    countDownTimer.cancel()
                    tvTimer!!.text = "Menunggu Sampai 0 Lagi"
                    countdownSeconds = 30
                    if (mKodeProduk.contains("CEK")) {

                    } else {
                        finish()
                    }
                }

                @SuppressLint("SetJavaScriptEnabled")
                override fun onResponse(
                    call: Call<unnamed.TransactionPageResponse>?,
                    response: Response<unnamed.TransactionPageResponse>?
                ) {
                    // The animation is hidden before the body check, so a failed fetch still stops
                    // it.
                    lottieRead.setVisibility(View.GONE)
                    // An error status comes without a body and is handled as a failed fetch.
                    val res = response?.body() ?: return onFailure(call, null)
                    // res.action.toString() turns a null action into "null", which the check below
                    // treats like "0".
                    trxStatus = res.action.toString()
                    var myWebView = webView!!
                    val webSettings = myWebView.settings
                    // JavaScript and DOM storage are enabled for the bill page, while file access
                    // and caching are turned off.
                    webSettings.javaScriptEnabled = true
                    webSettings.domStorageEnabled = true
                    webSettings.allowFileAccess = false
                    webSettings.allowFileAccessFromFileURLs = false
                    webSettings.allowUniversalAccessFromFileURLs = false
                    webSettings.blockNetworkImage = false
                    webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
                    webSettings.setSupportZoom(false)
                    webView!!.requestFocusFromTouch()
                    webView!!.setDrawingCacheEnabled(true)
                    // The HTML in res.message is shown directly, with the asset folder as base URL
                    // for relative references.
                    webView!!.loadDataWithBaseURL("file:android_asset/", res.message.toString(), "text/html", "utf-8", null)
                    // A loaded bill switches the screen to pay mode: the direct-pay button is
                    // hidden, the check button shows the pay label and prosesState becomes 1.
                    btnByrLangsung!!.visibility = View.GONE
                    btnCek!!.text = bayarLabel
                    prosesState = 1
                    tvTimer!!.visibility = View.GONE
                    countDownTimer.cancel()
                    tvTimer!!.text = "Menunggu Sampai 0 Lagi"
                    countdownSeconds = 30
                    // An action of "0" or a missing action returns the screen to check mode, so
                    // the next press checks again instead of paying.
                    if (trxStatus == "0" || trxStatus == "null") {
                        btnCek!!.text  = cekLabel
                        prosesState = 0
                    }

                    val intent = Intent(this@uiTurbo4, BtPrint4::class.java)
                    val bundle = Bundle()
                    val resItems = res.items
                    try {
                        // With no items, a "CEK" product returns right away and skips the
                        // print-button setup below; any other product closes the screen.
                        if (resItems.isEmpty()) {
                            if (mKodeProduk.contains("CEK")) {
                                return
                            } else {
                                finish()
                            }
                        } else {
                            // Every item writes the same bundle keys, so after the loop the bundle
                            // holds the last item's values for the print button.
                            for (itemV in resItems) {
                                bundle.putString("tgltrx", itemV.date)
                                bundle.putString("notrx", itemV.transactionId)
                                bundle.putString("v1", itemV.value1)
                                bundle.putString("v2", itemV.value2)
                                bundle.putString("v3", itemV.value3)
                                bundle.putString("v4", itemV.value4)
                                bundle.putString("v5", itemV.value5)
                                bundle.putString("v6", itemV.value6)
                                bundle.putString("v7", itemV.value7)
                                bundle.putString("v8", itemV.value8)
                                bundle.putString("v9", itemV.value9)
                                bundle.putString("v10", itemV.value10)
                                bundle.putString("ttag", itemV.titleTag)
                                bundle.putString("adm", itemV.adminFee)
                                bundle.putString("tag", itemV.tag)
                                bundle.putString("title", itemV.title)
                                bundle.putString("footer", itemV.footer)
                                // A missing reference is stored as "-".
                                if (itemV.reference.toString() == "null") {
                                    bundle.putString("reff", "-")
                                } else {
                                    bundle.putString("reff", itemV.reference)
                                }
                                // For a payment whose item has a tag, a price-edit dialog opens;
                                // confirming it starts BtPrint4 with the edited values and closes
                                // this screen.
                                if (!mKodeProduk.contains("CEK") && itemV.tag.toString() != "") {
                                    val dialog = MaterialDialog.Builder(this@uiTurbo4)
                                        .customView(com.zendelin.tsreload2.R.layout.dialog_cetak,true)
                                        .cancelable(false)
                                        .title("Ubah Harga")
                                        .positiveText("Terapkan")
                                        .negativeText(android.R.string.cancel)
                                        .onPositive(object: MaterialDialog.SingleButtonCallback {
                                            // tag, adminFee and titleTag each have the form
                                            // "label~amount". The label before "~" is kept and the
                                            // amount is replaced by the edited value without
                                            // separators; for example "Tagihan~150000" edited to
                                            // "155.000" becomes "Tagihan~155000".
                                            override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                                                val intent2 = Intent(this@uiTurbo4, BtPrint4::class.java)
                                                val tagText = itemV.tag!!
                                                val cmpTag = tagText.split("~")
                                                val edtTag=tagInput!!.text.toString().replace(".","").replace(",", "")

                                                val adminFeeText = itemV.adminFee!!
                                                val cmpAdm = adminFeeText.split("~")
                                                val edtAdm=admInput!!.text.toString().replace(".","").replace(",", "")

                                                val titleTagText = itemV.titleTag!!
                                                val cmpTtag = titleTagText.split("~")
                                                val edtTtag=ttagInput!!.text.toString().replace(".","").replace(",", "")

                                                bundle.putString("ttag", cmpTtag[0] + "~" + edtTtag.toString())
                                                bundle.putString("adm", cmpAdm[0] + "~" + edtAdm.toString())
                                                bundle.putString("tag", cmpTag[0] + "~" + edtTag.toString())

                                                intent2.putExtras(bundle)
                                                startActivity(intent2) // show cetak
                                                this@uiTurbo4.finish()
                                            }
                                        })
                                        .build()
                                    dialog.show()
                                    // The inputs are looked up after show() and kept in the fields
                                    // that the positive callback reads.
                                    tagInput = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.edtdcTag)
                                    admInput = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.edtdcAdm)
                                    ttagInput = dialog.customView!!.findViewById(com.zendelin.tsreload2.R.id.edtdcTtag)
                                    AppUtils.attachRupiahWatcher(tagInput!!,admInput!!,ttagInput!!)
                                    AppUtils.attachRupiahWatcher(admInput!!,tagInput!!,ttagInput!!)
                                    AppUtils.attachRupiahFormatter(ttagInput!!)
                                    // Each input is prefilled with the amount after "~", or "0"
                                    // when the value has no "~".
                                    if(itemV.tag!!.split("~").count()>1){
                                        val tag = itemV.tag!!.split("~")
                                        tagInput!!.setText(tag[1])
                                    }
                                    else tagInput!!.setText("0")
                                    if(itemV.adminFee!!.split("~").count()>1){
                                        val adm = itemV.adminFee!!.split("~")
                                        admInput!!.setText(adm[1])
                                    }
                                    else admInput!!.setText("0")
                                    if(itemV.titleTag!!.split("~").count()>1){
                                        val ttag = itemV.titleTag!!.split("~")
                                        ttagInput!!.setText(ttag[1])
                                    }
                                    else ttagInput!!.setText("0")

                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception while reading items or building the dialog is only logged,
                        // and the code goes on to set up the print button.
                        AppUtils.logVerbose("eRROR",e.toString())
                    }
                    // The print button sends whatever the bundle holds when it is pressed, that
                    // is, the unedited values from the loop.
                    btnCetakCek!!.visibility = View.VISIBLE
                    btnCetakCek!!.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v:View){
                            intent.putExtras(bundle)
                            startActivity(intent)

                        }
                    });
                }

            })
    }

}
