/*
 * Shows a purchase confirmation screen built from the starting intent's extras, checks the
 * balance, gets a PIN, fills a command template and passes it to a MessageServiceController to
 * send. onCreate fills the views, then starts the operator image load and the balance load. It
 * also starts the message service and a 5 second wait timer. The receiver that onResume registers
 * sets connected, turns the indicator green and resubmits any pending pin. submitTransaction
 * checks the PIN against field 3 of the "~" separated detail string and builds messageTemplate. It
 * then either shows a success dialog that returns RESULT_OK with finish1, or opens a retry dialog
 * offering an online retry or an SMS app preloaded with the same template.
 */
package com.zendelin.apkservpul.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.tsreload2.R
import com.bumptech.glide.load.engine.GlideException

import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import unnamed.CenterSelectListener
import unnamed.ChoiceDialog
import com.bumptech.glide.load.DataSource
import unnamed.DialogBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.Priority
import unnamed.MessageServiceController
import unnamed.NoOpClickListener
import unnamed.PrefsHelper
import unnamed.ResellerDatabase
import unnamed.ResellerInfoResponse
import unnamed.createDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.load.engine.DiskCacheStrategy

class uiKonfirmasi : AppCompatActivity() {

    /**
     * Replaced on each startTimeout call and first set by the startTimeout(5000) at the end of
     * onCreate. It is cancelled by the connected broadcast and after a send returns 1.
     */
    lateinit var countDownTimer: CountDownTimer
    /**
     * Set to true only by the connected broadcast in onResume. While it is false, the send button
     * shows a wait toast instead of sending.
     */
    var connected = false
    /**
     * Non-cancelable loading dialog built in onCreate. A retry shows it; any broadcast the
     * receiver gets, or the end of the wait timer, dismisses it.
     */
    lateinit var lottieDialog: MaterialDialog
    /**
     * PIN of the transaction in progress. While it is non-empty, each connected broadcast calls
     * submitTransaction with it again. A send that returns 1 clears it.
     */
    var pin = ""
    /**
     * Price in whole units taken from the Harga extra, e.g. "12.500" becomes 12500, then compared
     * with saldo plus saldoLimit.
     */
    var price = 0
    /**
     * A new receiver object is created and registered on every onResume.
     */
    private lateinit var receiver: BroadcastReceiver

    /**
     * Deposit from the server response, or from the local reseller database when the request
     * fails.
     */
    var saldo = 0
    /**
     * minimumBalance with minus signs removed, e.g. "-50000" becomes 50000. When it is greater
     * than zero it is added to saldo before the price check.
     */
    var saldoLimit = 0

    private lateinit var tvSaldo: TextView
    private lateinit var imgOpr: ImageView
    private lateinit var tvOpr: TextView
    private lateinit var tvKet: TextView
    private lateinit var tvDenom: TextView
    private lateinit var tvHargaLabel: TextView
    private lateinit var tvHarga: TextView
    private lateinit var tvNomor: TextView
    private lateinit var btnKirim: Button
    private lateinit var lottieRead: LottieAnimationView

    /**
     * Both values are appended, separated by "~", to the encrypted account info request in
     * loadBalance.
     */
    var versionCode = 565
    var versionName = "5.1.8"

    // Initialize variables for data from intent
    private var iconUrl: String? = ""
    /**
     * Command template from format_cek. submitTransaction replaces [kode], [tujuan], [nominal],
     * [pin], [reffid], [n] and [nopelanggan]; whether it contains [n] decides if the PIN dialog
     * shows the index field.
     */
    private var cekFormat: String? = ""
    private var customerNumber: String? = ""
    /**
     * When true, [nopelanggan] is replaced with the customer number; when false, it is removed
     * together with a leading separator.
     */
    private var cekPelanggan = true
    private var nominal: String? = ""
    var type: Int? = 0
    private var typeID: Int? = 0
    /**
     * Index typed in the PIN dialog. When empty, submitTransaction removes [n] and its separator
     * instead of filling it in.
     */
    var subIndex = ""

    /**
     * Retry dialog built in onCreate. It is shown when sendMessage returns anything other than 1,
     * and dismissed after a send returns 1.
     */
    lateinit var dialogCobaLagi: AlertDialog

    /**
     * The most recently built command. "Trx Via SMS" reuses it as the SMS body, so it holds
     * whatever the last submitTransaction produced.
     */
    private var messageTemplate = ""

    /**
     * Reassigned from the custom view each time the PIN dialog is opened.
     */
    private lateinit var btnKirimD  : Button
    private lateinit var btnBatalD  : Button
    private lateinit var edtPinD    : EditText
    private lateinit var edtIndexD  : EditText

    var transactionSender: MessageServiceController = MessageServiceController()

    /**
     * Fills the views from the extras, starts the icon and balance loads, and wires the send
     * button. It builds the loading and retry dialogs after the button listener; that order works
     * because the listener only runs after onCreate returns.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_konfirmasi)
        // Index 0 takes the override_name string as the title and index 1 takes "Konfirmasi" as
        // the subtitle.
        supportActionBar!!.title = arrayOf(getString(R.string.override_name), "Konfirmasi")[0]
        supportActionBar!!.subtitle = arrayOf(getString(R.string.override_name), "Konfirmasi")[1]
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        tvSaldo = findViewById(R.id.tvSaldo)
        imgOpr = findViewById(R.id.imgOpr)
        tvOpr = findViewById(R.id.tvOpr)
        tvKet = findViewById(R.id.tvKet)
        val tvDenomLabel: TextView = findViewById(R.id.tvLDenom)
        tvDenom = findViewById(R.id.tvDenom)
        tvHargaLabel  = findViewById(R.id.tvLHarga)
        tvHarga = findViewById(R.id.tvHarga)
        tvNomor = findViewById(R.id.tvNomor)
        btnKirim = findViewById(R.id.btnKirim)
        lottieRead = findViewById(R.id.ltiRead)

        val extras = intent.extras
        if (extras != null) {
            tvOpr  .text = extras.getString("Operator")
            tvKet  .text = extras.getString("Ket")
            tvNomor.text = extras.getString("Nomor")
            tvDenom.text = extras.getString("Denom")

            tvHarga.text = extras.getString("Harga")
            tvHarga.text =  AppUtils.formatNumberGerman(tvHarga.text.toString())

            cekFormat = extras.getString("format_cek")

            val formatBayar = extras.getString("format_bayar")
            val formatType = extras.getInt("format_type")
            typeID = extras.getInt("idnya")
            type   = extras.getInt("type")
            customerNumber = extras.getString("nopelanggan")
            nominal = extras.getString("nominal")
            val keterangan = extras.getString("icon")
            iconUrl = extras.getString("url")

            // Strips dots and commas before parsing, so "12.500" gives 12500. This happens before
            // the Kode Khusus branch below replaces the price text, so price keeps the number.
            price = Integer.parseInt(tvHarga.text.toString().replace(".", "").replace(",", ""))

            // Only the label or the displayed price text changes here; the parsed price is
            // untouched.
            if(Regex("PULSA NOMINAL").containsMatchIn(tvKet.text.toString())) {
                tvHargaLabel.text = "Nominal"
            }else{
                if(Regex("Kode Khusus").containsMatchIn(tvKet.text.toString())) {
                    tvHarga.text = "Pastikan anda sudah tahu."
                }
            }

            // Bundle.getBoolean returns false when the key is absent, so a missing cekpelanggan
            // removes [nopelanggan] from the command.
            cekPelanggan = extras.getBoolean("cekpelanggan")
            Log.v("CEKPELANGGAN", "Hasil : $cekPelanggan")
        }
        // Runs even without extras. In that case the views hold their layout text and type stays
        // 0.
        loadOperatorIcon(this, tvOpr.text.toString(), iconUrl.toString(), type!!)
        // The request is asynchronous, so saldo and saldoLimit stay 0 until it answers. A tap
        // before then sees a balance of 0.
        loadBalance(this)

        btnKirim.setOnClickListener{
            // The credit limit counts towards the available balance
            var available = saldo
            // Example: saldo 20000, saldoLimit 50000 and price 60000 give available 70000, so the
            // send goes ahead; with saldoLimit 0 it would be refused.
            if(saldoLimit > 0){
                available = saldo + saldoLimit
            }
            if (available < price){
                val toast = Toast.makeText(this@uiKonfirmasi,"Saldo Kamu tidak cukup untuk melakukan transaksi ini, Silahkan Isi ulang saldo kamu",Toast.LENGTH_SHORT)
                toast.show()
            }else{
                if (connected) {
                    val prefsHelper: PrefsHelper = PrefsHelper()
                    // A value of 0 means the PIN is typed into a dialog. Any other value uses the
                    // PIN stored as field 3 of the detail string.
                    val pintrx = prefsHelper.loadInt(this, "pintrx")
                    if (pintrx == 0) {
                        val inputMethod = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // Forces the soft keyboard open so the PIN field can be typed into as soon
                        // as the dialog appears.
                        inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                        var builder = MaterialDialog.Builder(this)
                        builder.customView(R.layout.dialog_pin, true)
                        builder.cancelable(false)
                        builder.backgroundColorRes(R.color.transparant)
                        var loadDialog = builder.build()

                        loadDialog.show()
                        btnKirimD = loadDialog.getCustomView()!!.findViewById(R.id.btnKirimD)
                        btnBatalD = loadDialog.getCustomView()!!.findViewById(R.id.btnBatalD)
                        edtPinD = loadDialog.getCustomView()!!.findViewById(R.id.edtPinD)
                        edtIndexD = loadDialog.getCustomView()!!.findViewById(R.id.edtIndexD)

                        val tvIndexD: TextView = loadDialog.getCustomView()!!.findViewById(R.id.tvIndexD)

                        // The index field is only needed when the format has an index placeholder
                        if (!cekFormat!!.contains("[n]")) {
                            edtIndexD.visibility = View.GONE
                            tvIndexD.visibility = View.GONE
                        }

                        btnBatalD.setOnClickListener{
                            // Hides the keyboard again, since it was forced open before the dialog
                            // was shown.
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                            loadDialog.dismiss()
                        }
                        btnKirimD.setOnClickListener{
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                            loadDialog.dismiss()
                            // These fields must be set before the call: submitTransaction builds
                            // the command from the fields pin and subIndex, and uses its argument
                            // only for the PIN check.
                            pin = edtPinD.text.toString()
                            subIndex = edtIndexD.text.toString()

                            submitTransaction(this, edtPinD.text.toString())
                        }

                    } else {
                        // Reads the stored PIN, so the check in submitTransaction compares it with
                        // field 3 of a freshly built detail string.
                        pin =
                            AppUtils.buildDetailString(this).split("~")[3]
                                submitTransaction(this@uiKonfirmasi, pin)
                    }
                } else {
                    val toast = Toast.makeText(
                        this,
                        "Tunggu Sampai Indikator Hijau Dulu ya",
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
            }
        }

        val builderLoading = MaterialDialog.Builder(this)
        builderLoading.customView(R.layout.dialog_loading, true)
        builderLoading.cancelable(false)
        builderLoading.backgroundColorRes(R.color.transparant)
        lottieDialog = builderLoading.build()

        val builder = AlertDialog.Builder(
            this
        )
        builder.setCancelable(false)
        builder.setTitle("Koneksi Gagal")
        builder.setMessage(
            "Sambungan ke server terputus, " +
                    "transaksi via online tak dapat diproses.\n" +
                    "Silahkan klik Coba lagi jika ingin mencoba " +
                    "atau klik Trx Via SMS jika Internet anda bermasalah"
        )
        builder.setNeutralButton("Batal", NoOpClickListener)

        // Restarts the service and shows the loading dialog. If the service is stopped, it only
        // waits 10 s and relies on the connected broadcast to resubmit pin. Otherwise it waits 3 s
        // and submits at once when the network is up.
        builder.setPositiveButton(
            "Coba Lagi"
        ) { dialogInterface, i ->
            transactionSender.startService(this)
            lottieDialog.show()
            if(AppUtils.isServiceStopped(this)){
                // Delay 10s
                startTimeout(10000)
            }else{
                // Delay 3s
                startTimeout(3000)
                if (AppUtils.isNetworkConnected(this)) {
                    submitTransaction(this, pin)
                } else {
                    Toast.makeText(
                        this,
                        "Koneksi ke server gagal",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
        // Lists the operator names of the stored center numbers. Choosing one sets RESULT_OK with
        // finish1 and opens the SMS app addressed to centerId, with messageTemplate as the body.
        builder.setNegativeButton(
            "Trx Via SMS"
        ) { dialogInterface, i ->
            var data: MutableList<String> = ArrayList()
            data.clear()
            // Entries with an empty operator are skipped, so the list can be empty when no center
            // has one.
            for (item in ResellerDatabase(this).getCenterNumbers()) {
                if (item.operator != "") {
                    data.add(item.operator.toString())
                }
            }
            val dialog = ChoiceDialog(this, data, "Pilih Nomor Center", R.style.DialogAnimations_SmileWindow, "Tutup")
            dialog.setCenterSelectListener(object : CenterSelectListener {
                override fun onCenterSelected(centerId: String, selectedIndex: Int) {
                    val backIntent = Intent()
                    backIntent.putExtra("finish1", 1)
                    setResult(Activity.RESULT_OK, backIntent)
                    finish()

                    val sendIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.fromParts("sms", centerId, null)
                    )
                    sendIntent.putExtra("sms_body", messageTemplate)
                    startActivity(sendIntent)
                    finish()
                }
            })

            dialog.show()

        }
        // The dialog is created here and shown only from submitTransaction.
        dialogCobaLagi = builder.create()
        transactionSender.startService(this)
        // If no connected broadcast arrives within 5 s, the timer dismisses the loading dialog and
        // shows the wait toast.
        startTimeout(5000)
    }



    /**
     * Exceptions from either call are swallowed, e.g. the one thrown when receiver was never
     * initialised.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(receiver)
            transactionSender.stopService(this)
        } catch (e: Exception) {

        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both the framework home id and the app's own home id close the screen without
            // setting a result.
            android.R.id.home, R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to the screen, so the previous receiver is unregistered
        // before it is replaced; this leaves only one registered.
        if (::receiver.isInitialized) unregisterReceiver(receiver)
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    // A successful send clears pin, so a later connected broadcast does not send
                    // the same command again.
                    RoosterConnectionService.connectedAction() -> {
                        lottieDialog.dismiss()
                        connected = true
                        if (pin != "") {
                            submitTransaction(this@uiKonfirmasi, pin)
                        }
                        findViewById<ImageView>(R.id.imgIndikator).setImageResource(R.drawable.ic_indikator_hijau)
                        countDownTimer.cancel()
                    }
                    RoosterConnectionService.newMessageAction -> {
                        intent.getStringExtra(RoosterConnectionService.fromJidExtra)
                        intent.getStringExtra(RoosterConnectionService.bodyExtra)
                    }
                    else -> {
                        lottieDialog.dismiss()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(RoosterConnectionService.connectedAction())
        filter.addAction(RoosterConnectionService.newMessageAction)
        // The export flag argument exists from API 33 on. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app; below API 33 the app's own signature permission does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter, packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
    }

    /**
     * The function `refreshSaldo` retrieves the user's saldo from a local database.
     */
    fun refreshSaldo(ctx: Context) {
        // Obtain the local saldo from the local reseller database.
        val db = ResellerDatabase(ctx)

        // Every reseller row overwrites saldo, so the last row decides. With no rows, saldo and
        // the display stay as they were.
        for (saldoItem in db.getResellers()) {
            if(saldoItem.lastUpdate.toString() == "") {
                tvSaldo.text = "0"
                saldo = 0
            }else{
                // A row with a non-empty lastUpdate is trusted for its deposit; one with an empty
                // lastUpdate resets the display and saldo to 0.
                saldo = Integer.parseInt(saldoItem.deposit!!)
                tvSaldo.text = AppUtils.formatNumberGerman(saldoItem.deposit.toString())
            }
        }
    }/**
     * The function `loadBalance` fetches the saldo from the server and displays it, falling back
     * to the local database when the request fails.
     */
    fun loadBalance(ctx: Context){
        val db = ResellerDatabase(ctx)
        // Fetch the saldo from the network and display it.
        var dataNya= AppUtils.buildDetailString(ctx)
        // The jakarta timestamp and version are appended with "~" separators before the whole
        // string is passed to encryptValue for the request.
        dataNya = AppUtils.encryptValue(
            ApiConstants.ApiPaths.INFO_AKUN_PATH + dataNya + AppUtils.getJakartaDateTime() + "~" + versionCode + '~' + versionName
        )
        // The request carries two fixed strings plus the encrypted detail string built above.
        val apiService = ApiClientProvider().getApiService()
        val call = apiService.fetchResellerInfo("tsreload", "apk", dataNya)
        // Retrofit on Android delivers these callbacks on the main thread, which is why the views
        // can be set directly.
        call.enqueue(object : Callback<ResellerInfoResponse> {
            override fun onResponse(
                call: Call<ResellerInfoResponse>,
                response: Response<ResellerInfoResponse>?
            ) {
                // A response with no body or no resellers leaves saldo unchanged. Only onFailure
                // falls back to the local database.
                val saldoItem = response?.body()?.resellers
                if (saldoItem != null) {
                    // As in refreshSaldo, the last reseller in the list sets saldo, saldoLimit and
                    // the display.
                    for (i in saldoItem) {
                        saldo = Integer.parseInt(i.deposit!!)
                        saldoLimit = Integer.parseInt(i.minimumBalance!!.replace("-",""))
                        // A non-zero limit is shown under the deposit, e.g. deposit 20000 and
                        // limit 50000 show both formatted amounts on separate lines.
                        if(saldoLimit != 0){
                            tvSaldo.text = AppUtils.formatNumberGerman(i.deposit.toString()) + "\nSaldo Limit \nRp" + AppUtils.formatNumberGerman(saldoLimit.toString())
                        }else{
                            tvSaldo.text = AppUtils.formatNumberGerman(i.deposit.toString())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResellerInfoResponse>, t: Throwable) {
                // Network or parsing failures fall back to the stored deposit. In that case
                // saldoLimit keeps its previous value.
                refreshSaldo(ctx)
            }
        })
    }

    fun startTimeout(timeOut: Long) {
        // Ticks every second only for logging; onFinish is the part that matters. Each call
        // cancels the timer of an earlier call and assigns a new timer to countDownTimer.
        if (::countDownTimer.isInitialized) countDownTimer.cancel()
        countDownTimer = object : CountDownTimer(timeOut, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.v("CEKCOBALAGI", "Coba Lgi");
            }

            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                // On expiry it only dismisses the loading dialog and shows a toast. Sending is
                // left to the connected broadcast or to the user.
                lottieDialog.dismiss()
                val toast = Toast.makeText(
                    this@uiKonfirmasi,
                    "Tunggu sampai Indikator Berwarna Hijau",
                    Toast.LENGTH_SHORT
                )
                toast.show()
            }
        }.start()
    }
    /**
     * Checks the given PIN, fills the command template from the views and fields, and sends it. It
     * then shows either a success dialog or the retry dialog depending on what sendMessage
     * returns.
     */
    fun submitTransaction(ctx: Context, pinNya: String){
        // Field 1 feeds buildResellerCode for [reffid], and field 3 is the stored PIN compared
        // below.
        var detailStr: List<String> = AppUtils.buildDetailString(ctx).split("~")

        // On a mismatch, a non-cancelable "Gagal" dialog is shown and nothing is sent.
        if(detailStr[3] != pinNya){
            createDialog("Pin yang kamu masukan salah", null,
                PinErrorDialogConfig::buildErrorDialog).show().setCancelable(false)
        }else{
            // Example: the template "[kode].[tujuan].[pin].[n]" with code X5, number 0812, pin
            // 1234 and an empty subIndex gives "X5.0812.1234". With subIndex "2" it gives
            // "X5.0812.1234.2".
            val configuredMessage = if (subIndex == "") {
                cekFormat.toString().replace("[kode]", tvDenom.text.toString())
                    .replace("[tujuan]", tvNomor.text.toString())
                    .replace("[nominal]", nominal.toString())
                    .replace("[pin]", pin)
                    .replace("[reffid]", AppUtils.buildResellerCode(detailStr[1]))
                    .replace(".[n]", "")
                    .replace("#[n]", "")
                    .replace("[n]", "")
            }else{
                cekFormat.toString().replace("[kode]", tvDenom.text.toString())
                    .replace("[tujuan]", tvNomor.text.toString())
                    .replace("[nominal]", nominal.toString())
                    .replace("[pin]", pin)
                    .replace("[reffid]", AppUtils.buildResellerCode(detailStr[1]))
                    .replace("[n]", subIndex)
            }
            messageTemplate = configuredMessage

            // Example: "[kode].[nopelanggan]" becomes "[kode]" when cekPelanggan is false. Only a
            // leading ".", "*", "#" or space is removed along with the placeholder.
            messageTemplate = if (cekPelanggan) {
                messageTemplate.replace("[nopelanggan]", customerNumber.toString())
            } else {
                messageTemplate.replace(".[nopelanggan]", "")
                    .replace("*[nopelanggan]", "")
                    .replace("#[nopelanggan]", "")
                    .replace(" [nopelanggan]", "")
            }

            // A result of 1 counts as sent; any other value marks the connection red and offers
            // the retry dialog.
            val result = transactionSender.sendMessage(ctx, messageTemplate)
            when (result) {
                1 -> {
                    // sent: a later connected broadcast must not send it again, and the wait
                    // timer of a retry must not tell the user to wait
                    pin = ""
                    countDownTimer.cancel()
                    // Closes the retry dialog in case this send came from its "Coba Lagi" button.
                    dialogCobaLagi.dismiss()
                    val builder = AlertDialog.Builder(
                        this
                    )
                    builder.setCancelable(false)
                    builder.setTitle("SUKSES")
                    builder.setMessage("Transaksi Anda Kami Terima")
                    builder.setPositiveButton(
                        "Ok"
                    ) { dialogInterface, i ->
                        val backIntent = Intent()
                        // The caller gets RESULT_OK with finish1 set to 1, the same result the SMS
                        // path sets.
                        backIntent.putExtra("finish1", 1)
                        setResult(
                            Activity.RESULT_OK,
                            backIntent
                        )
                        finish()
                    }
                    builder.create().show()
                }

                else -> {
                    // The indicator turns red here, but connected is left as it is.
                    findViewById<ImageView>(R.id.imgIndikator).setImageResource(R.drawable.ic_indikator_merah)
                    dialogCobaLagi.show()
                }
            }
        }
    }

    /**
     * Passed to createDialog as the builder function for the wrong-PIN dialog. It sets the title
     * "Gagal" and a yes button that only acknowledges.
     */
    object PinErrorDialogConfig {
        fun buildErrorDialog(builder: DialogBuilder<DialogInterface>) {
            builder.setTitle("Gagal")
            builder.addPositiveButton(
                android.R.string.yes
            ) { dialog -> DialogYesAction.onAcknowledge(dialog) }
        }

        object DialogYesAction {
            fun onAcknowledge(dialog: DialogInterface) {
                // Nothing to do; the dialog simply closes
            }
        }
    }

    /**
     * For the six operator names listed, the request loads an empty url and the bundled drawable
     * serves as its placeholder. Any other name loads mUrl with a blank placeholder and forces
     * status to 0.
     */
    fun loadOperatorIcon(ctx: Context, operatorName: String, mUrl: String, productType: Int) {
        // Known operators keep productType as status, so for them the Lottie swap on a failed load
        // happens only when productType is 0.
        var status = productType
        try {
            lateinit var url: String
            lateinit var icon: Drawable

            // Applies the themed logo first. The catch block applies it again if anything below
            // throws.
            AppUtils.setLogoByTheme(imgOpr)
            Log.i("CEKURL", mUrl)

            when (operatorName) {
                "INDOSAT" -> {
                    url = ""
                    icon = ctx.resources.getDrawable(R.drawable.opr_indosat)
                }
                "TELKOMSEL" -> {
                    url = ""
                    icon = ctx.resources.getDrawable(R.drawable.opr_telkomsel)
                }
                "XL" -> {
                    url = ""
                    icon = ctx.resources.getDrawable(R.drawable.opr_xl)
                }
                "AXIS" -> {
                    url = ""
                    icon = ctx.resources.getDrawable(R.drawable.opr_axis)
                }
                "THREE" -> {
                    url = ""
                    icon = ctx.resources.getDrawable(R.drawable.opr_three)
                }
                "SMARTFREN" -> {
                    url = ""
                    icon = ctx.resources.getDrawable(R.drawable.opr_smartfren)
                }
                else -> {
                    status = 0
                    icon = ctx.resources.getDrawable(R.drawable.ic_blank_icon)
                    url = mUrl
                }
            }

            val rq = Glide.with(ctx).load(url)

            rq.addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    first: Boolean
                ): Boolean {
                    // The image is swapped for the Lottie animation only when status is 0. That is
                    // always true for unrecognised operators and otherwise depends on the product
                    // type passed in.
                    if (status == 0) {
                        imgOpr.visibility = View.GONE
                        lottieRead.visibility = View.VISIBLE
                    }
                    return false
                }

                override fun onResourceReady(
                    result: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    first: Boolean
                ): Boolean {
                    return false
                }
            })

            // Disk caching is off, so each time the screen opens the url is fetched again.
            val options = RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(icon)
                .priority(Priority.HIGH)

            rq.apply(options)
            rq.into(imgOpr)

        } catch (e: Exception) {
            // Any exception while choosing the drawable or building the request leaves the themed
            // logo in place.
            AppUtils.setLogoByTheme(imgOpr)
        }
    }
}
