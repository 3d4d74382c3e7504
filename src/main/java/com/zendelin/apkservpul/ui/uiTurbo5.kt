/*
 * Runs a check-then-pay screen for one product. The product's templates and captions arrive in the
 * launching intent's extras; the user picks a product code and enters a target, and the check
 * message is sent through MessageServiceController once its service reports connected. A receiver
 * registered in onResume watches replies: a success word triggers sendTransactionRequest, which
 * fetches an HTML page, shows it in a WebView and switches the main button to pay mode (state 1).
 * The pay click then fills the pay template, reusing the PIN, index and product code captured
 * during the check.
 */
package com.zendelin.apkservpul.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.ContactsContract.CommonDataKinds.Phone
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
import com.zendelin.tsreload2.R

import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import unnamed.ChoiceDialog
import unnamed.CenterSelectListener
import com.afollestad.materialdialogs.DialogAction
import unnamed.MessageServiceController
import unnamed.PrefsHelper
import unnamed.ResourceIds
import unnamed.TransactionPageResponse
import unnamed.createDialog

import kotlin.text.Regex
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Keeps the whole check/pay cycle in mutable fields on the activity. Most view fields are bound in
 * onCreate. The PIN-dialog and price-edit fields are bound only when those dialogs are built, so
 * they must not be read before then.
 */
class uiTurbo5: AppCompatActivity() {

    //Variable Global
    private var productName: String? = ""
    /**
     * Holds the check template from the "kode_cek" extra. onCreate and showPinDialog test it for
     * the [nominal] and [n] placeholders to decide which input fields to show.
     */
    private var cekCode: String? = ""
    /**
     * Read from the "url" extra and used only as the image address for the header icon.
     */
    private var serviceUrl: String? = ""
    /**
     * Only its length matters here. More than five characters shows the direct-pay button;
     * otherwise the check button stretches to full width.
     */
    private var operator: String? = ""
    /**
     * Semicolon-separated entries, each of which becomes one choice in the product dialog.
     */
    private var operatorList: String? = ""
    /**
     * Holds the same "kode_cek" value as cekCode; this copy is the text that sendPinRequest fills
     * in.
     */
    private var cekTemplate: String? = ""
    /**
     * Holds the pay template from "kode_bayar". The confirm dialog fills it in once a check has
     * moved the screen into state 1.
     */
    private var payTemplate: String? = ""
    /**
     * Read fresh from the second number field on every access, so [nopelanggan] always gets that
     * field's current text.
     */
    private val customerNumber: String? get() = mEdtNomor2.text.toString()
    /**
     * The product dialog sets this to "CEK" plus the chosen code. After each send it is
     * overwritten with the text before the first dot of the sent message. sendTransactionRequest
     * treats any value containing "CEK" as check mode.
     */
    private var transactionRef = ""
    /**
     * The response's action value as text. It is used as the amount in the pay message when the
     * check template has no [nominal]. A value of "0" or "null" keeps the screen in check mode.
     */
    private var responseCode = ""
    /**
     * Seconds shown by the waiting label. It counts down once per tick from 30 and is reset to 30
     * whenever a wait ends.
     */
    private var countdownSeconds = 30
    /**
     * Stays false until the service's connected broadcast arrives; the check button does nothing
     * but show a toast until then.
     */
    var ready = false
    private val productList = ArrayList<String>()
    private var productDialog: ChoiceDialog? = null
    /**
     * Holds the bare product code, e.g. "PLN" from an entry "PLN (..)". It fills [kode] in the pay
     * message, while the check message uses transactionRef instead.
     */
    private var productCode = ""
    /**
     * A single controller instance: started in onCreate, used for every send and stopped in
     * onDestroy.
     */
    private val transactionManager = MessageServiceController()


    //variable View
    private lateinit var mTvHapus : TextView
    private lateinit var mTvKontak :ImageView
    private lateinit var mTvKarakter : TextView
    private lateinit var mEdtNomor : EditText
    private lateinit var mEdtNomor2 : EditText
    private lateinit var mEdtNomor3 : EditText
    private lateinit var mLyNoPelanggan : LinearLayout
    private lateinit var mLyNominal : LinearLayout
    private lateinit var mBtnOpr : Button
    private lateinit var mBtnCek : Button
    private lateinit var mBtnByrLangsung : Button
    private lateinit var mBtnCetakCek : Button
    /**
     * Loading dialog built in onCreate. It is dismissed by the connected broadcast, by any other
     * broadcast action and when the startup timeout ends.
     */
    private lateinit var mLottieDialog: MaterialDialog
    private lateinit var mLtiRead: LottieAnimationView
    /**
     * Shared by the startup timeout and the 30-second reply waits. Each new wait replaces the
     * previous timer object, so cancel only affects the latest one.
     */
    private lateinit var mCountDown: CountDownTimer
    private lateinit var mWebView: WebView
    private lateinit var mTvTimer: TextView
    //variable Dialog Pin
    private lateinit var mBtnBatalD : Button
    private lateinit var mBtnKirimD : Button
    private lateinit var mEdtPinD : EditText
    private lateinit var mEdtIndexD : EditText
    /**
     * PIN captured at the check step and reused unchanged in the later pay message.
     */
    private var pin : String = ""
    /**
     * Text of the index field from the PIN dialog. An empty value strips the [n] placeholder from
     * both templates; any other value replaces it.
     */
    private var indexValue : String = ""

    //Variable Dialog
    private lateinit var medtdcTtag : TextInputEditText
    private lateinit var medtdcAdm : TextInputEditText
    private lateinit var medtdcTag : TextInputEditText

    //Variable Konstan
    private val requestContactMain = 10
    private val requestContactSecondary = 11
    private val requestFinish = 102
    private val requestCamera= 3

    //Variable CekBayar Tagihan
    var cekLabel= "Cek Tagihan"
    var bayarLabel= "Bayar Tagihan"

    //Variable CountField
    private lateinit var statusReceiver: BroadcastReceiver
    /**
     * 0 means the main button starts a check; 1 means it opens the pay confirmation. A successful
     * page fetch sets it to 1. It goes back to 0 when the target is cleared or the response action
     * is "0" or "null".
     */
    var state = 0


    /**
     * Handles contact-pick, finish-request and barcode-scan results, but only when resultCode is
     * RESULT_OK; any other result is ignored.
     */
    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        when {
            resultCode == RESULT_OK -> if (reqCode == requestContactMain) {
                if (data != null) {
                    val contactData = data.data
                    if (contactData != null) {
                        // The last path segment of the picked contact URI is used as the phone
                        // row's _id, and the cursor is asserted non-null.
                        val c = contentResolver.query(Phone.CONTENT_URI, null, "_id=?", arrayOf(contactData.lastPathSegment), null)!!
                        val number: Int = c.getColumnIndex(Phone.NUMBER)
                        val name: Int = c.getColumnIndex(Phone.DISPLAY_NAME)
                        if (c.moveToFirst()) {
                            val phone = c.getString(number)
                            // Normalise the number: drop spaces and dashes, turn a 62 country prefix into 0
                            val HpBaru = phone.replace(" ", "").replace("-", "")
                            var HpFix = HpBaru
                            val prefix = HpBaru.take(3)
                            val prefix2 = HpBaru.take(2)
                            val Panjang: Int  = HpBaru.length
                            // Worked example: "+62 812-3456" is cleaned to "+628123456"; its first
                            // three characters are "+62", so the result is "08123456". "628123456"
                            // matches the two-character check instead and gives the same result. A
                            // number with neither prefix is kept as cleaned.
                            if (prefix == "+62"){
                                val HpBaruFix = HpBaru.substring(3, Panjang)
                                HpFix = "0$HpBaruFix"
                            }
                            if (prefix2 == "62"){
                                val HpBaruFix = HpBaru.substring(2, Panjang)
                                HpFix = "0$HpBaruFix"
                            }
                            // Inside this branch only the requestContactMain arm can match, so the
                            // number always lands in the main target field.
                            when (reqCode) {
                                requestContactMain -> {
                                    mEdtNomor.setText(HpFix)
                                    mEdtNomor.setSelection(HpFix.length)
                                }
                                requestContactSecondary -> {
                                    mEdtNomor2.setText(HpFix)
                                    mEdtNomor2.setSelection(HpFix.length)
                                }
                            }

                        }
                        // Closed after the row is read; when the cursor has no row, both fields
                        // are left unchanged.
                        c.close()
                    }
                }
            } else if(reqCode == requestContactSecondary) {
                if (data != null) {
                    val contactData = data.data
                    if (contactData != null) {
                        val c = contentResolver.query(Phone.CONTENT_URI, null, "_id=?", arrayOf(contactData.lastPathSegment), null)!!
                        val number: Int = c.getColumnIndex(Phone.NUMBER)
                        val name: Int = c.getColumnIndex(Phone.DISPLAY_NAME)
                        if (c.moveToFirst()) {
                            val phone = c.getString(number)
                            // Normalise the number: drop spaces and dashes, turn a 62 country prefix into 0
                            val HpBaru = phone.replace(" ", "").replace("-", "")
                            var HpFix = HpBaru
                            val prefix = HpBaru.take(3)
                            val prefix2 = HpBaru.take(2)
                            val Panjang: Int  = HpBaru.length
                            if (prefix == "+62"){
                                val HpBaruFix = HpBaru.substring(3, Panjang)
                                HpFix = "0$HpBaruFix"
                            }

                            if (prefix2 == "62"){
                                val HpBaruFix = HpBaru.substring(2, Panjang)
                                HpFix = "0$HpBaruFix"
                            }
                            when (reqCode) {
                                requestContactMain -> {
                                    mEdtNomor.setText(HpFix)
                                    mEdtNomor.setSelection(HpFix.length)
                                }
                                requestContactSecondary -> {
                                    mEdtNomor2.setText(HpFix)
                                    mEdtNomor2.setSelection(HpFix.length)
                                }
                            }
                        }
                        c.close()
                    }
                }
            } else if(reqCode == requestFinish) {

                // Finishes this screen when the returned activity sets "finish1" to 1. The data
                // intent is asserted non-null.
                if (data!!.getIntExtra("finish1",0) == 1){
                    finish()
                }
            }else if(reqCode == ApiConstants.scanRequestCode){
                // Puts the scanned text from the "barcodenya" extra into the main target field.
                mEdtNomor.setText(data!!.getStringExtra("barcodenya"))
            }
        }
    }

    /**
     * Reads the product extras, then builds the title, product dialog and listeners, and finally
     * starts the message service and a 5-second timeout. mLottieDialog must be built before
     * startTimeoutTimer, because that timer's onFinish dismisses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_turbo5)
        //Variable Intent Product
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            // Several extras are read without keeping the result; only the name, codes, url and
            // operator values are stored.
            extras.getInt("id")
            productName = extras.getString("nama")
            extras.getInt("status")
            extras.getInt("type")
            cekCode = extras.getString("kode_cek")
            extras.getString("kode_bayar")
            extras.getString("icon")
            serviceUrl = extras.getString("url")
            extras.getInt("urut")
            operator = extras.getString("opr")
            operatorList = extras.getString("oprs")
            extras.getInt("id_kelompok")
            extras.getString("nm_kelompok")
            extras.getInt("status_kelompok")
            extras.getInt("urut_kelompok")
            cekTemplate = extras.getString("kode_cek")
            payTemplate = extras.getString("kode_bayar")
        }
        val ImageUrl = serviceUrl.toString()
        val mImgIcon = findViewById<ImageView>(ResourceIds.imgIcon)
        AppUtils.loadImage(this, ImageUrl, mImgIcon)

        //Settext Title
        if (productName!!.split("|").size > 1) {
            val parts = productName!!.split("|")
            val tvTitle = findViewById<TextView>(ResourceIds.tvLabelTujuan)
            tvTitle.text = parts[1]
            val tvTitle2 = findViewById<TextView>(ResourceIds.tvSubTitle)
            tvTitle2.text = parts[0]
        }else{
            val tvTitle = findViewById<TextView>(ResourceIds.tvLabelTujuan)
            tvTitle.text = "Tujuan"
            val tvTitle2 = findViewById<TextView>(ResourceIds.tvSubTitle)
            tvTitle2.text = productName
        }
        if (productName!!.split("|").size > 2){
            val parts = productName!!.split("|")
            cekLabel = parts[2]

        }
        if (productName!!.split("|").size > 3){
            val parts = productName!!.split("|")
            bayarLabel = parts[3]

        }

        //Variable View
        mTvHapus = findViewById(ResourceIds.tvHapus)
        mTvKontak = findViewById(ResourceIds.tvKontak)
        mTvKarakter = findViewById(ResourceIds.tvKarakter)
        mEdtNomor = findViewById(ResourceIds.edtNomor)
        mEdtNomor2 = findViewById(ResourceIds.edtNomor2)
        mEdtNomor3 = findViewById(ResourceIds.edtNomor3)
        mLyNoPelanggan = findViewById(ResourceIds.lyNoPelanggan)
        mLyNominal = findViewById(ResourceIds.lyNominal)
        mBtnCek = findViewById(ResourceIds.btnCek)
        mBtnByrLangsung = findViewById(ResourceIds.btnByrLangsung)
        mBtnCetakCek = findViewById(ResourceIds.btnCetakCek)
        mLtiRead = findViewById(ResourceIds.lottieAnim)
        mWebView = findViewById(ResourceIds.wvCek)
        mTvTimer = findViewById(ResourceIds.tvTimer)
        mBtnOpr = findViewById(ResourceIds.btnOpr)

        //Operator List ( Setup Dialog Product)
        val size = operatorList!!.split(";").size
        val opr = operatorList!!.split(";")
        productList.clear()
        for (i in 0 until size){
            productList.add(opr[i])
        }
        productDialog = ChoiceDialog(this, productList, "Pilih Produk", R.style.DialogAnimations_SmileWindow,"Tutup")
        // Selecting "PLN (...)" shows the full entry on the button and keeps only the text before
        // " (": productCode becomes "PLN" and transactionRef becomes "CEKPLN". An entry without "
        // (" is used whole.
        productDialog!!.setCenterSelectListener(object : CenterSelectListener{
            override fun onCenterSelected(selected: String, position: Int) {
               mBtnOpr.text = selected
                val oprc =mBtnOpr.text.toString().split(" (")
                transactionRef = "CEK"+oprc[0]
                productCode = "${oprc[0]}"
            }

        })
        mBtnOpr.setOnClickListener {
            productDialog!!.show()
        }

         //button cek tagihan
        mBtnCek.text = cekLabel
        if (operator!!.length > 5){
            mBtnByrLangsung.visibility = View.VISIBLE
        }else{
            mBtnCek.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        //Edittext Pemicu Action Lain
        mEdtNomor.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                mTvKarakter.text = p0.length.toString() + " Karakter"
                if (p0.toString() == ""){
                    mTvHapus.visibility = View.GONE
                    mBtnCek.text = cekLabel
                    state = 0
                    mWebView.visibility = View.GONE
                    mBtnCetakCek.visibility = View.GONE
                } else {
                    mTvHapus.visibility = View.VISIBLE

                }
            }
                    override fun afterTextChanged(p0: Editable) {

                    }
                    override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

                    }
                })

        // The amount and customer-number rows appear only when the check template uses their
        // placeholders.
        if (cekCode!!.contains("[nominal]")){
            mLyNominal.visibility = View.VISIBLE
        }

        if (cekCode!!.contains("[nopelanggan]")){
            mLyNoPelanggan.visibility = View.VISIBLE
        }

        //Start Click Action
        mTvHapus.setOnClickListener {
            // Setting the text to "" also fires the watcher above, which resets state to 0 and
            // hides the result page.
            mEdtNomor.setText("")
            mTvHapus.visibility = View.GONE
            mBtnCetakCek.visibility = View.GONE
        }
        // The picked contact comes back through onActivityResult under requestContactMain.
        mTvKontak.setOnClickListener {
            val contactPickerIntent = Intent(Intent.ACTION_PICK, Phone.CONTENT_URI)
            startActivityForResult(contactPickerIntent, requestContactMain)

        }

        //Set Title
        val names = arrayOf(getString(R.string.override_name), productName)
        val tvTitle = findViewById<TextView>(ResourceIds.tvTitle)
        tvTitle.text = names[0]

        //click button cek
        mBtnCek.setOnClickListener {
            if (ready == true){
                   if (state == 0) {
                       if (mBtnOpr.text.toString() == "--PILIH--"){
                           val toast = Toast.makeText(this, "Pilih dulu", Toast.LENGTH_SHORT)
                           toast.show()
                       }else if (mEdtNomor.text.toString() == ""){
                            val toast = Toast.makeText(this, "Tujuan belum diisi", Toast.LENGTH_SHORT)
                            toast.show()
                       }else if (mLyNominal.visibility == View.VISIBLE){
                           if(mEdtNomor3.text.toString() == ""){
                               val toast = Toast.makeText(this, "Nominal  belum diisi", Toast.LENGTH_SHORT)
                               toast.show()
                           }else{
                               showPinDialog()
                           }
                       }
                       else {
                            showPinDialog()
                       }

                   } else{
                           // The member details are "~"-separated. Index 1 feeds
                           // buildResellerCode, and index 3 is the stored PIN that sendPinRequest
                           // compares against.
                           val datamember = AppUtils.buildDetailString(this).split("~")
                           createDialog(
                                   ctx = this,
                                   message = "$bayarLabel ? ",
                                   builder = {
                                       setTitle("Konfirmasi")
                                       setCancelable(false)
                                       addPositiveButton(android.R.string.yes) {
                                           // With [nominal] in the check template, the typed
                                           // amount is sent with separators removed, e.g. "50.000"
                                           // becomes "50000". Otherwise the amount returned by the
                                           // check (responseCode) is sent.
                                           val nominal =
                                               if (cekCode!!.contains("[nominal]"))
                                                   mEdtNomor3.text.toString().replace(",","").replace(".","")
                                               else responseCode
                                           // With no index, ".[n]" and "#[n]" are removed before a
                                           // bare "[n]". That way "[kode].[n]" turns into the code
                                           // alone instead of leaving a trailing dot. With an
                                           // index, the placeholder is replaced by it.
                                           val messageSend =
                                               if (indexValue == ""){
                                                   payTemplate
                                                           .toString()
                                                           .replace("[kode]", productCode)
                                                           .replace("[tujuan]", mEdtNomor.text.toString())
                                                           .replace("[pin]", pin)
                                                           .replace("[nopelanggan]", customerNumber.toString())
                                                           .replace("[nominal]", nominal)
                                                           .replace("[reffid]", AppUtils.buildResellerCode(datamember[1]))
                                                           .replace(".[n]", "")
                                                           .replace("#[n]", "")
                                                           .replace("[n]", "")
                                               }else{
                                                   payTemplate
                                                           .toString()
                                                           .replace("[kode]", productCode)
                                                           .replace("[tujuan]", mEdtNomor.text.toString())
                                                           .replace("[pin]", pin)
                                                           .replace("[nopelanggan]", customerNumber.toString())
                                                           .replace("[reffid]", AppUtils.buildResellerCode(datamember[1]))
                                                           .replace("[nominal]", nominal)
                                                           .replace("[n]", indexValue)
                                               }
                                           // The text before the first dot becomes the new
                                           // reference. When [kode] leads the template, that text
                                           // is productCode, which lacks "CEK", so the later page
                                           // fetch runs in pay mode.
                                           transactionRef = messageSend.split(".")[0]
                                           // A return value of 1 counts as sent; only then do the
                                           // waiting animation and the 30-second countdown start.
                                           if (transactionManager.sendMessage(this@uiTurbo5, messageSend) == 1){
                                               mWebView.visibility=View.GONE
                                               mLtiRead.visibility=View.VISIBLE
                                               // Ticks every second for 30 seconds, so the first
                                               // tick shows 29. If no reply arrives, onFinish hides
                                               // the wait UI and resets the counter to 30.
                                               mCountDown = object : CountDownTimer(30000, 1000){
                                                   override fun onFinish() {
                                                       mLtiRead.visibility=View.GONE
                                                       mTvTimer.visibility = View.GONE
                                                       countdownSeconds = 30
                                                       val toast = Toast.makeText(this@uiTurbo5, "Waktu Habis Silahkan Cek Ulang beberapa saat lagi.", Toast.LENGTH_SHORT)
                                                       toast.show()
                                                   }
                                                   override fun onTick(millisUntilFinished: Long) {
                                                       mTvTimer.visibility = View.VISIBLE
                                                       countdownSeconds --
                                                       mTvTimer.text = "Menunggu Sampai $countdownSeconds Detik Lagi"
                                                       Log.v("CountDown", countdownSeconds.toString())
                                                   }
                                               }.start()
                                           }else{
                                               val toast = Toast.makeText(this@uiTurbo5, "Gagal Bayar Silahkan ulangi atau Refrash Aplikasi", Toast.LENGTH_SHORT)
                                               toast.show()
                                           }
                                       }
                                       addNegativeButton(android.R.string.no, DismissListener)
                                   })
                                   .show()
                   }
            }else{
                val toast = Toast.makeText(this, "Tunggu Sampai Indikator Hijau Dulu ya", Toast.LENGTH_SHORT)
                toast.show()
            }
        }


        // Formats the amount field as the user types; the separators it adds are stripped again
        // before sending.
        AppUtils.attachRupiahFormatter(mEdtNomor3)

        //Settle status
       val lottie = MaterialDialog.Builder(this)
                lottie.customView(R.layout.dialog_loading, true)
                lottie.cancelable(false)
                lottie.backgroundColorRes(R.color.transparant)
        mLottieDialog = lottie.build()

        //Start Indikator
        transactionManager.startService(this)

        // This also gives mCountDown its first value, which the connected broadcast cancels.
        // Without it, that cancel would hit an uninitialized lateinit.
        startTimeoutTimer(5000)

        AppUtils.setTransparentStatusBar(this)

        val btnBack = findViewById<ImageView>(ResourceIds.imgBack)
        btnBack.setOnClickListener {
        finish()
        }

        val imgBarcode = findViewById<ImageView>(ResourceIds.tvBarCode)
        // Tapping the barcode icon spins it, then opens the scanner if the camera permission is
        // already held. Otherwise it asks for the permission (on API 16 and up), and a grant
        // continues in onRequestPermissionsResult.
        imgBarcode.setOnClickListener {
            val anim: ImageView = findViewById(ResourceIds.tvBarCode)
            rotateImage(anim)

            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.CAMERA),requestCamera)
                }
            } else {
                        openScanner()
            }
        }

    }

    override fun onDestroy() {
        // Exceptions here, such as the receiver never having been assigned, are swallowed so that
        // super.onDestroy still runs.
        try {
            unregisterReceiver(statusReceiver)
            transactionManager.stopService(this)
        }catch (e: Exception){}
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Both the platform home id and the app's own home id close the screen.
        when (item.itemId) {
            android.R.id.home,
            R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull treats an empty result, as from a cancelled request, as not granted.
        if (requestCode == requestCamera && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    openScanner()

        }
    }

    override fun onResume() {
        super.onResume()
        // A new receiver is built on each resume. The previous one is unregistered first, so only
        // one stays registered at a time.
        if (::statusReceiver.isInitialized) unregisterReceiver(statusReceiver)
        statusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                when (intent.action) {
                    // Connection confirmed: dismisses the loading dialog, enables clicks, turns
                    // the indicator green and stops the startup timeout.
                    RoosterConnectionService.connectedAction() -> {
                        mLottieDialog.dismiss()
                        ready =true
                        val mImgIndikator = findViewById<ImageView>(ResourceIds.imgIndikator)
                        mImgIndikator.setImageResource(R.drawable.ic_indikator_hijau)
                        mCountDown.cancel()
                    }
                    RoosterConnectionService.newMessageAction -> {
                        // Incoming messages are ignored while the target field is empty.
                        if (mEdtNomor.text.toString() != "") {
                            intent.getStringExtra(RoosterConnectionService.fromJidExtra)
                            val messageBody: String = intent.getStringExtra(RoosterConnectionService.bodyExtra)
                            // Upper-casing makes the keyword tests case-insensitive. A body
                            // holding both a success word and a failure word runs both branches
                            // below.
                            val upper :String = messageBody.uppercase()
                            val containsSUKSES = Regex("BERHASIL|SUKSES|SUKSES.|BERHASIL.").containsMatchIn(upper)
                            val containsGAGAL = Regex("GAGAL|GAGAL.|SALAH|SALAH.").containsMatchIn(upper)

                            if (containsSUKSES == true) {
                                val toast = Toast.makeText(this@uiTurbo5, "Sukses", Toast.LENGTH_SHORT)
                                toast.show()
                                mWebView.visibility=View.VISIBLE
                                // Passes the current transactionRef, so whether the page fetch
                                // runs in check or pay mode depends on which message was sent
                                // last.
                                sendTransactionRequest(
                                    ctx = this@uiTurbo5,
                                    mKodeProduk = transactionRef,
                                    mTujuan = mEdtNomor.text.toString())
                            }
                            // A failure word stops the wait, resets the counter and shows the
                            // whole upper-cased reply in a dialog.
                            if (containsGAGAL == true) {
                                mLtiRead.visibility=View.GONE
                                mWebView.visibility=View.GONE
                                mTvTimer.visibility = View.GONE
                               try {
                                   mCountDown.cancel()
                               }catch (e: Exception){
                                   e.toString()
                               }
                                mTvTimer.text = "Menunggu Sampai 0 Lagi"
                                countdownSeconds = 30
                                    createDialog(
                                            ctx = this@uiTurbo5,
                                            message = upper,
                                            builder = OkDialogBuilder)
                                            .show()

                            }
                        }
                    }else ->{
                    mLottieDialog.dismiss()
                    }
                }
            }
        }

        // Only the connected and new-message actions are delivered to this receiver.
        val filter = IntentFilter()
        filter.addAction(RoosterConnectionService.connectedAction())
        filter.addAction(RoosterConnectionService.newMessageAction)
        // only the app's own broadcasts: the sender must hold its signature permission
        registerReceiver(statusReceiver, filter, packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
    }

    /**
     * When the "pintrx" preference is 0, the user types the PIN and an optional index in a dialog.
     * Otherwise the stored PIN from the member details (index 3) is used, and indexValue keeps
     * whatever it already held. Either way, sendPinRequest runs next.
     */
    fun showPinDialog(){

      val pintrx = PrefsHelper().loadInt(this, "pintrx")
        if (pintrx == 0){
            val  imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the soft keyboard before the PIN dialog opens.
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0)
            val mLottieDialog2 = MaterialDialog.Builder(this)
                    mLottieDialog2.customView(R.layout.dialog_pin, true)
                    mLottieDialog2.cancelable(false)
                    mLottieDialog2.backgroundColorRes(R.color.transparant)
            val dialog =mLottieDialog2.build()
             dialog.show()
            // Access input fields in the inflated dialog layout
             mBtnKirimD = dialog.customView!!.findViewById(R.id.btnKirimD)
             mBtnBatalD = dialog.customView!!.findViewById(R.id.btnBatalD)
             mEdtPinD = dialog.customView!!.findViewById(R.id.edtPinD)
             mEdtIndexD = dialog.customView!!.findViewById(R.id.edtIndexD)

            val mTvIndexD = dialog.customView!!.findViewById<View>(R.id.tvIndexD) as TextView

            // The index row is hidden when the check template has [nominal] or lacks [n]. The
            // hidden field is still read into indexValue on send.
            if (cekCode!!.contains("[nominal]")){
                    mEdtIndexD.visibility = View.GONE
                    mTvIndexD.visibility = View.GONE
            }
            if (!cekCode!!.contains("[n]")){
                    mEdtIndexD.visibility = View.GONE
                    mTvIndexD.visibility = View.GONE
            }

            mBtnBatalD.setOnClickListener {
                this@uiTurbo5.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                dialog.dismiss()

            }
            // Dismisses the dialog first, then stores pin and indexValue in fields so that the
            // later pay step can reuse them.
            mBtnKirimD.setOnClickListener {
                this@uiTurbo5.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                dialog.dismiss()
                pin = mEdtPinD.text.toString()
                indexValue = mEdtIndexD.text.toString()
                sendPinRequest(this, pin)

            }
        }else{
            // This PIN comes from the same details that sendPinRequest compares against, so its
            // check always passes in this branch.
            pin = AppUtils.buildDetailString(this).split("~")[3]
            sendPinRequest(this, pin)
        }

    }
    /**
     * Compares the given PIN with index 3 of the member details. A mismatch shows an error dialog
     * and sends nothing. On a match, the check template is filled and sent, and a 30-second wait
     * starts while the receiver waits for a reply.
     */
    @SuppressLint("SetTextI18n")
    fun sendPinRequest(
        ctx: Context,
        PinNya: String
    ) {
        val datamember = AppUtils.buildDetailString(ctx).split("~")
        if ( datamember[3] != PinNya ){
            createDialog(
                    ctx = this,
                    message = "Pin yang kamu masukan salah",
                    builder = ErrorDialog::configure)
                    .show()
                    .setCancelable(false)
        }else{
            // [kode] takes transactionRef, e.g. "CEKPLN", and [pin] takes the pin field, which
            // equals the parameter on both call paths. [nominal] is always filled from the amount
            // field, e.g. "1,500" becomes "1500".
            val messageSend =
                if (indexValue == ""){
                    cekTemplate
                            .toString()
                            .replace("[kode]", transactionRef)
                            .replace("[tujuan]", mEdtNomor.text.toString())
                            .replace("[reffid]", AppUtils.buildResellerCode(datamember[1]))
                            .replace("[nopelanggan]", customerNumber.toString())
                            .replace("[pin]", pin)
                            .replace("[nominal]", mEdtNomor3.text.toString().replace(",","").replace(".",""))
                            //kode.2 akan di proses menjadi kode
                            .replace(".[n]", "")
                            .replace("#[n]", "")
                            .replace("[n]", "")
                }else{
                    cekTemplate
                            .toString()
                            .replace("[kode]", transactionRef)
                            .replace("[tujuan]", mEdtNomor.text.toString())
                            .replace("[reffid]", AppUtils.buildResellerCode(datamember[1]))
                            .replace("[nopelanggan]", customerNumber.toString())
                            .replace("[pin]", pin)
                            .replace("[nominal]", mEdtNomor3.text.toString().replace(",","").replace(".",""))
                            .replace("[n]", indexValue)
                }

            // For a template starting with "[kode].", this gives back "CEKPLN", which keeps the
            // check-mode marker for sendTransactionRequest.
            transactionRef =messageSend.split(".")[0]
            // A return value of 1 counts as sent; any other value shows a connection toast and no
            // wait starts.
            val sent = transactionManager.sendMessage(ctx, messageSend)
            if (sent == 1){
                mLtiRead.visibility=View.VISIBLE
                // Same 30-second, one-second-tick wait as the pay path: the label counts 29, 28
                // and so on, and onFinish resets the counter to 30.
                mCountDown = object : CountDownTimer(30000, 1000){
                    override fun onFinish() {
                        mLtiRead.visibility=View.GONE
                        mTvTimer.visibility = View.GONE
                        countdownSeconds = 30
                        val toast = Toast.makeText(this@uiTurbo5, "Waktu Habis Silahkan Cek Ulang beberapa saat lagi.", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                    override fun onTick(millisUntilFinished: Long) {
                        mTvTimer.visibility = View.VISIBLE
                        countdownSeconds --
                        mTvTimer.text = "Menunggu Sampai $countdownSeconds Detik Lagi"
                        Log.v("CountDown", countdownSeconds.toString())
                    }
                }.start()
            }else{
                val toast = Toast.makeText(this, "Tak dapat terhubung ke Server", Toast.LENGTH_SHORT)
                toast.show()
            }
        }

    }
    /**
     * Fetches the result page after a success reply. The payload joins the member details, a
     * Jakarta date-time, the code, the target and the date-time again with "~". It is prefixed
     * with the CEK_ALL path and passed to encryptValue before getTransactionPage is enqueued. A
     * code containing "CEK" marks check mode, in which failures keep the screen open and no price
     * dialog appears.
     */
    fun sendTransactionRequest(
        ctx: Context,
        mKodeProduk:String,
        mTujuan: String
    ) {
        val data = AppUtils.buildDetailString(ctx)
        val pesan = data + AppUtils.getJakartaDateTime() + "~" + mKodeProduk + "~" + mTujuan + "~" + AppUtils.getJakartaDateTime()
        val cleanPesan: String = AppUtils.encryptValue(ApiConstants.ApiPaths.CEK_ALL_PATH + pesan)
        val call =
            ApiClientProvider().getApiService().getTransactionPage("tsreload", "apk", cleanPesan)
        call.enqueue(object : Callback<TransactionPageResponse> {

            // Failure hides the wait UI and resets the counter. In pay mode the activity closes;
            // in check mode the screen stays open for another try.
            override fun onFailure(call: Call<TransactionPageResponse>, t: Throwable) {
                mLtiRead.visibility=View.GONE
                mWebView.visibility=View.GONE
                mTvTimer.visibility=View.GONE
                mCountDown.cancel()
                mTvTimer.text = "Menunggu Sampai 0 Lagi"
                countdownSeconds = 30
                if ( mKodeProduk.contains("CEK")){

                }else{
                    finish()
                }
            }

            @SuppressLint("SetJavaScriptEnabled")
            override fun onResponse(call: Call<TransactionPageResponse>, response: Response<TransactionPageResponse>?) {
                mLtiRead.visibility=View.GONE
                // An error status comes without a body and is handled as a failed fetch.
                val body = response?.body() ?: return onFailure(call, Throwable(response?.message()))
                // A null action becomes "null", which below keeps the screen in check mode.
                responseCode = body.action.toString()
                val webSettings = mWebView.settings
                webSettings.javaScriptEnabled = true
                webSettings.domStorageEnabled = true
                webSettings.blockNetworkImage = false
                webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
                webSettings.setSupportZoom(false)
                mWebView.requestFocusFromTouch()
                mWebView.isDrawingCacheEnabled = true
                // The page HTML is loaded with the asset folder as its base URL, so relative
                // references resolve there.
                mWebView.loadDataWithBaseURL("file:android_asset/", body.message.toString(), "text/html", "utf-8", null)

                mBtnByrLangsung.visibility=View.GONE
                mBtnCek.text = bayarLabel
                // Pay mode is switched on for any body, then switched off again when the action is
                // "0" or "null".
                state =1
                mTvTimer.visibility=View.GONE
                mCountDown.cancel()
                mTvTimer.text = "Menunggu Sampai 0 Lagi"
                countdownSeconds = 30

                if (responseCode == "0" || responseCode == "null"){
                    mBtnCek.text = cekLabel
                    state = 0
                }


                // One intent and one Bundle gather the print data. Each record overwrites the same
                // keys, so after the loop the bundle holds the last record's values.
                val intent = Intent(this@uiTurbo5, BtPrint4::class.java)
                val c = Bundle()
                val records = body.items
                try {
                    // With no records, check mode returns before the print button is shown, while
                    // pay mode finishes the activity.
                    if (records.isEmpty()) {
                        if (mKodeProduk.contains("CEK")){
                            return
                        }else{
                            finish()
                        }
                    }
                    for (record in records) {
                                c.putString("tgltrx", record.date)
                                c.putString("notrx", record.transactionId)
                                c.putString("v1", record.value1)
                                c.putString("v2", record.value2)
                                c.putString("v3", record.value3)
                                c.putString("v4", record.value4)
                                c.putString("v5", record.value5)
                                c.putString("v6", record.value6)
                                c.putString("v7", record.value7)
                                c.putString("v8", record.value8)
                                c.putString("v9", record.value9)
                                c.putString("v10", record.value10)
                                c.putString("ttag",record.titleTag)
                                c.putString("adm",record.adminFee)
                                c.putString("tag",record.tag)
                                c.putString("title", record.title)
                                c.putString("footer", record.footer)

                        // A missing reference, which prints as "null", is stored as "-".
                        if (record.reference.toString() == "null"){
                            c.putString("reff","-")
                        }else{
                            c.putString("reff",  record.reference)
                        }
                        // The price-edit dialog appears only in pay mode and only when the
                        // record's tag is not empty.
                        if ( mKodeProduk.contains("CEK") || record.tag.toString() == ""){

                        }else{
                            val mLottieDialog2 = MaterialDialog.Builder(this@uiTurbo5)
                            mLottieDialog2.customView(R.layout.dialog_cetak, true)
                            mLottieDialog2.cancelable(false)

                                    mLottieDialog2.title("Ubah Harga")
                                    mLottieDialog2.positiveText("Terapkan")
                                    mLottieDialog2.negativeText(android.R.string.cancel)
                                    // Each of the three values has the form "label~amount". The
                                    // label is kept and the amount is replaced by the edited field
                                    // with separators removed, e.g. "X~150000" edited to "155.000"
                                    // becomes "X~155000". The updated bundle then opens BtPrint4
                                    // and this screen finishes.
                                    mLottieDialog2.onPositive(object : MaterialDialog.SingleButtonCallback{

                                        @SuppressLint("SetTextI18n")
                                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {

                                            val intent = Intent(this@uiTurbo5, BtPrint4::class.java)
                                            val valTag = record.tag!!
                                            val csplitTag = valTag.split("~")
                                            val vDctag = medtdcTag.text.toString().replace(".","").replace(",","")
                                            val valAdmTag = record.adminFee!!
                                            val csplitAdm =  valAdmTag.split("~")
                                            val vdcAdm = medtdcAdm.text.toString().replace(".","").replace(",","")
                                            val valTtag = record.titleTag!!
                                            val csplitTtag =  valTtag.split("~")
                                            val vdcTtag = medtdcTtag.text.toString().replace(".","").replace(",","")
                                            c.putString("ttag","${csplitTtag[0]}~${vdcTtag}")
                                            c.putString("adm","${csplitAdm[0]}~${vdcAdm}")
                                            c.putString("tag","${csplitTag[0]}~${vDctag}")

                                            intent.putExtras(c)
                                            this@uiTurbo5.startActivity(intent)
                                            finish()


                                        }

                                    })



                                   val builder = mLottieDialog2.build()
                                    builder.show()

                            // Bound right after build, which is before any positive click can read
                            // them.
                            medtdcTag = builder.customView!!.findViewById<View>(R.id.edtdcTag) as TextInputEditText
                            medtdcAdm = builder.customView!!.findViewById<View>(R.id.edtdcAdm) as TextInputEditText
                            medtdcTtag = builder.customView!!.findViewById<View>(R.id.edtdcTtag) as TextInputEditText

                            // The first two fields each get a watcher that is also given the other
                            // two fields; the third field only gets the amount formatter.
                            AppUtils.attachRupiahWatcher(medtdcTag, medtdcAdm, medtdcTtag)
                            AppUtils.attachRupiahWatcher(medtdcAdm, medtdcTag, medtdcTtag)
                            AppUtils.attachRupiahFormatter(medtdcTtag)

                            // Prefills each field with the amount after "~", or with "0" when the
                            // value has no amount part.
                            if ( record.tag!!.split("~").size > 1){
                                val harga = record.tag!!.split("~")
                                medtdcTag.setText(harga[1])
                            }else{
                                medtdcTag.setText("0")
                            }
                            if ( record.adminFee!!.split("~").size > 1){
                                val harga = record.adminFee!!.split("~")
                                medtdcAdm.setText(harga[1])
                            }else{
                                medtdcAdm.setText("0")
                            }
                            if ( record.titleTag!!.split("~").size > 1){
                                val harga = record.titleTag!!.split("~")
                                medtdcTtag.setText(harga[1])
                            }else{
                                medtdcTtag.setText("0")
                            }

                        }

                    }
                } catch (e: Exception) {
                    // An exception in the loop is only logged, and the print button below is still
                    // shown.
                    AppUtils.logVerbose("Error", e.toString())
                }

                // The print button sends whatever the bundle holds at click time.
                mBtnCetakCek.visibility=View.VISIBLE
                mBtnCetakCek.setOnClickListener {
                    intent.putExtras(c)
                    this@uiTurbo5.startActivity(intent)
                }
            }
        })
    }

    /**
     * The scan result returns through onActivityResult under scanRequestCode.
     */
    fun openScanner() {
        val intent = Intent(this, ScannerActivity::class.java)
                startActivityForResult(intent, ApiConstants.scanRequestCode)
    }

    fun rotateImage(image: ImageView) {
        val starRotate = AnimationUtils.loadAnimation(applicationContext, R.anim.clockwise)
        image.startAnimation(starRotate)
    }

    /**
     * Gives mCountDown its first value. If timeout milliseconds pass without a connected broadcast
     * cancelling it, the loading dialog is dismissed and a toast asks the user to wait for the
     * green indicator.
     */
    fun startTimeoutTimer(timeout: Long) {
        mCountDown = object : CountDownTimer(timeout, 1000) {
            override fun onFinish() {
                mLottieDialog.dismiss()
                val toast = Toast.makeText(this@uiTurbo5, "Tunggu sampai Indikator Berwarna Hijau", Toast.LENGTH_SHORT)
                toast.show()
            }
            override fun onTick(p0: Long) {
                Log.v("CEKCOBALAGI", "Coba Lgi")
            }
        }.start()
    }
    }
