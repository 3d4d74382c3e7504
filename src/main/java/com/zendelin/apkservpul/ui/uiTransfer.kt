/*
 * Lets the user send balance to another agent. onCreate builds the form, shows a loading dialog,
 * starts the message service and a 5-second countdown. The receiver registered in onResume waits
 * for the connection broadcast, which turns indicatorGreen on and unlocks sending. The agent ID
 * comes from typing, from the downline picker filled by loadDownlines, or from an "ID#NAME"
 * barcode extra. The send button checks the fields, gets a PIN (typed or stored) and calls
 * submitTransfer, which fills the stored template's placeholders and sends the result through
 * messageService. On success it offers a printed receipt; on failure it offers a retry or an SMS
 * fallback.
 */
package com.zendelin.apkservpul.ui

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
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.zendelin.apkservpul.btprint4.BtPrint4
import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.tsreload2.R
import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import unnamed.CenterSelectListener
import unnamed.ChoiceDialog
import unnamed.DownlineResponse
import unnamed.MessageServiceController
import unnamed.PrefsHelper
import unnamed.ResellerDatabase
import unnamed.createDialog
import com.afollestad.materialdialogs.MaterialDialog

class uiTransfer : AppCompatActivity() {

    /**
     * These views are assigned in onCreate and read with !!, so they can only be used after
     * onCreate has run.
     */
    var edtNomor: EditText? = null
    var edtJumlah: EditText? = null
    var tvTerbilang: TextView? = null
    /**
     * The PIN dialog's views are reassigned each time that dialog is built, so they always refer
     * to the most recent one.
     */
    lateinit var btnKirimDialog: Button
    lateinit var btnBatalDialog: Button
    lateinit var edtPinDialog: EditText
    lateinit var edtIndexDialog: EditText
    lateinit var tvNamaAgen: TextView
    /**
     * Built and shown in onCreate. It is dismissed by the connection broadcast, by any other
     * action reaching the receiver, or when the countdown finishes.
     */
    lateinit var lottieDialog: MaterialDialog
    /**
     * Created and registered in onResume. It is unregistered before the next registration and
     * again in onDestroy.
     */
    var receiver: BroadcastReceiver? = null
    /**
     * Set by startCountdown. It is cancelled when the connection broadcast arrives or in
     * onDestroy.
     */
    lateinit var countDownTimer: CountDownTimer

    /**
     * Stays false until the connection broadcast arrives. The send button does nothing but show a
     * toast while it is false, and the countdown ending does not set it.
     */
    var indicatorGreen = false
    /**
     * loadDownlines fills this asynchronously with "code | name" entries. The picker's listener
     * splits on " | ", so every entry must keep that format.
     */
    val downlineList = ArrayList<String>()
    /**
     * Replaces "[payment]" in the message: "" for cash, "H" or "B" for the other options. If no
     * radio button is checked, it keeps its previous value, which starts as "".
     */
    var paymentCode = ""
    private val database = ResellerDatabase(this@uiTransfer)
    /**
     * Overwritten on every submitTransfer call, using the same rule as loadTemplate.
     */
    var receiptTemplate: String = ""
    private val messageService = MessageServiceController()
    var pin = ""
    /**
     * Filled by loadResellerInfo just before printing. Both stay "" when there is no reseller row.
     */
    private var resellerCode = ""
    private var resellerName = ""
    var paymentLabel: String? = null

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_transfer)

        val title = getString(R.string.override_name)
        val subtitle = "Transfer Saldo"
        supportActionBar!!.title = title
        supportActionBar!!.subtitle = subtitle
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        val iBtnKontak = findViewById(R.id.iBtnKontakTS) as ImageButton
        edtNomor = findViewById(R.id.edtNomorTS) as EditText
        edtJumlah = findViewById(R.id.edtJumlah) as EditText
        tvTerbilang = findViewById(R.id.tvTerbilang) as TextView
        tvNamaAgen = findViewById(R.id.tvNamaAgen) as TextView
        val rCASH = findViewById(R.id.rdCash) as RadioButton
        val rHUTANG = findViewById(R.id.rdHutang) as RadioButton
        val rBAYAR = findViewById(R.id.rdBayar) as RadioButton

        // 1. Ambil template pesan dari database (misal: "...[payment]...")
        val template = loadTemplate()

        // 2. Menggunakan containsMatchIn dengan regex untuk mencari "payment" ATAU "py"
        val paymentRegex = Regex("payment|py")
        // The regex matches anywhere in the template, so "py" inside any word also keeps the group
        // visible. For example, "X.[payment].[pin]" keeps it, while
        // "TRF.[kodereseller].[nominal].[pin]" hides it. An empty template hides it too.
        val shouldHide = !paymentRegex.containsMatchIn(template)

        // 3. Ambil referensi ke RadioGroup
        val radioGroup = findViewById<RadioGroup>(R.id.rdgRadio)

        if (shouldHide) {
            // 4. Sembunyikan seluruh grup pilihan pembayaran
            radioGroup.visibility = View.GONE
        }

		AppUtils.attachTerbilangWatcher(edtJumlah!!,tvTerbilang!!);

        val btnKirim = findViewById(R.id.btnKirim) as Button
        // This call returns at once. downlineList may still be empty when the picker below is
        // built, and it is only filled once the response arrives.
        loadDownlines(this)
        choiceDialog= ChoiceDialog(this,downlineList,"Pilih Downline","List Agen anda")

        // This instance replaces the one built just above, so only this one gets the listener and
        // is shown by the contact button.
        choiceDialog= ChoiceDialog(this,downlineList,"Pilih Downline",R.style.DialogAnimations_SmileWindow,"Tutup")
        choiceDialog!!.setCenterSelectListener(object:CenterSelectListener{
            override fun onCenterSelected(centerNumber :String,index:Int){
                // For the entry "A001 | BUDI", "A001" goes into the ID field and "BUDI" into the
                // name label. An entry without " | " would make agens[1] throw.
                val agens = centerNumber.split(" | ")
                val nomornya = agens[0]
                val namanya= agens[1]
                edtNomor!!.setText(nomornya)
                tvNamaAgen.text=namanya
            }
        })

        iBtnKontak.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view :View){choiceDialog!!.show()
            }
        })

        btnKirim.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view :View){
                if (indicatorGreen){
                    val detailString = AppUtils.buildDetailString(this@uiTransfer)
                    val details = detailString.split("~")
                    // This when has no else branch. If no radio button is checked, paymentCode and
                    // paymentLabel keep whatever they held before.
                    when {
                        rCASH.isChecked-> {
                            paymentCode = ""
                            paymentLabel = "Case"
                        }
                        rHUTANG.isChecked -> {
                            paymentCode = "H"
                            paymentLabel = "Hutang"
                        }
                        rBAYAR.isChecked -> {
                            paymentCode = "B"
                            paymentLabel = "Bayar"
                        }
                    }

                    // The agent ID is checked first, then the amount. A toast names the first
                    // empty field and stops the send.
                    if (edtNomor!!.text.toString()==""){
                        val toast = Toast.makeText(this@uiTransfer, " ID Agen Masih Kosong", Toast.LENGTH_SHORT)
                        toast.show()
                    }else if (paymentCode== "Nihil"){
                        val toast = Toast.makeText(this@uiTransfer, "Pilih Cash / Hutang", Toast.LENGTH_SHORT)
                        toast.show()
                    }else{
                        if (edtJumlah!!.text.toString()==""){
                            val toast = Toast.makeText(this@uiTransfer, "Jumlah Transfer Masih Kosong", Toast.LENGTH_SHORT)
                            toast.show()
                        }else{
                            // A stored "pintrx" value of 0 means the PIN is typed into a dialog.
                            // Any other value uses the PIN stored in the detail string.
                            var isAskpin = PrefsHelper().loadInt(this@uiTransfer,"pintrx")
                            if (isAskpin==0){
                                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                // Forces the soft keyboard open for PIN entry. Both dialog buttons
                                // set the window's soft input mode to hidden again before
                                // dismissing.
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                                val myDialog: MaterialDialog.Builder = MaterialDialog.Builder(this@uiTransfer)
                                myDialog.customView(R.layout.dialog_pin, true)
                                // The dialog cannot be cancelled, so only Kirim or Batal closes
                                // it.
                                myDialog.cancelable(false)
                                myDialog.backgroundColorRes(R.color.transparant)
                                val dialog = myDialog.build()
                                dialog.show()
                                val view = dialog.customView!!
                                btnKirimDialog = view.findViewById(R.id.btnKirimD)
                                btnBatalDialog = view.findViewById(R.id.btnBatalD)
                                edtPinDialog = view.findViewById(R.id.edtPinD)
                                edtIndexDialog = view.findViewById(R.id.edtIndexD)
                                val tvIndex = view.findViewById(R.id.tvIndexD) as TextView
                                edtIndexDialog.visibility = View.GONE
                                tvIndex.visibility =View.GONE

                                btnBatalDialog.setOnClickListener(object:View.OnClickListener{
                                    override fun onClick(view :View){
                                        this@uiTransfer.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                        dialog.dismiss()
                                    }
                                })
                                btnKirimDialog.setOnClickListener(object:View.OnClickListener{
                                    override fun onClick(view :View){
                                        this@uiTransfer.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                        dialog.dismiss()
                                        // The typed PIN is checked in submitTransfer. A wrong PIN
                                        // shows an error there and sends nothing.
                                        pin=edtPinDialog.text.toString()
                                        submitTransfer(this@uiTransfer,pin)
                                    }
                                })
                            }else{
                                val detailString = AppUtils.buildDetailString(this@uiTransfer)
                                var detailFields = detailString.split("~")
                                // Takes field 3 of the same "~" string that submitTransfer
                                // compares against. The PIN check therefore matches as long as
                                // that string is unchanged between the two calls.
                                pin=detailFields[3]
                                submitTransfer(this@uiTransfer,pin)
                            }
                        }
                    }




                }else{
                    val toast = Toast.makeText(this@uiTransfer, "Tunggu Sampai Indikator Hijau Dulu ya", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })

        // This loading dialog cannot be cancelled. It stays up until a broadcast reaches the
        // receiver or the countdown ends.
        val myDialog: MaterialDialog.Builder = MaterialDialog.Builder(this@uiTransfer)
        myDialog.customView(R.layout.dialog_loading, true)
        myDialog.cancelable(false)
        myDialog.backgroundColorRes(R.color.transparant)
        lottieDialog = myDialog.build()
        lottieDialog.show()

        // Mulai Service saat halaman ini dibuka!
        messageService.startService(this)
        // If no connection broadcast arrives within 5000 ms, onFinish hides the loading dialog and
        // shows a toast. Sending stays blocked until the broadcast does arrive.
        startCountdown(5000)


        if (intent.getStringExtra("barcodenya")!=null){
			val hasilBarcode = intent.getStringExtra("barcodenya")

            // For the barcode "R123#BUDI", the ID becomes "R123", the name becomes "BUDI" and
            // focus moves to the amount field. Anything after a second "#" is ignored. A barcode
            // without "#" gets a dialog whose only button closes the screen.
            if (hasilBarcode.contains("#")){
                // Split barcode -> ID#NAMA
                val hasilBarcode = intent.getStringExtra("barcodenya")
                val kodereseller= hasilBarcode
                val kodes = kodereseller.split("#")
                val idagen= kodes[0]
                val namaagen= kodes[1]
                tvNamaAgen.text=namaagen
                edtNomor!!.setText(idagen)
                edtJumlah!!.requestFocus()

            }else{
                val message = "Maaf QRCode tak bisa di Terapkan !!"
                val myDialog = this@uiTransfer.createDialog(
                        message,
                        configure = {
                            setCancelable(false)
                            addPositiveButton(android.R.string.yes) {
                                finish()
                            }

                        }
                )
                myDialog.show()
            }
        }

    }

    override fun onDestroy() {
        // An exception in any step skips the steps after it and is swallowed, so super.onDestroy
        // always runs.
        try {
            countDownTimer.cancel()
            unregisterReceiver(receiver)
            // Matikan service saat halaman ini ditutup
            messageService.stopService(this)
        }catch (e: Exception){}
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
			// Both the platform's home id and the app's own R.id.home close the screen.
			android.R.id.home-> {
                finish()
                return true
            }
            R.id.home-> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }

    }

    override fun onResume() {
        super.onResume()
        // Listener untuk menangkap sinyal "Hijau"; the one of an earlier resume goes first
        receiver?.let { unregisterReceiver(it) }
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    // connectedAction() is called again on every broadcast, and its result is
                    // compared with the incoming action.
                    RoosterConnectionService.connectedAction() -> {

                        lottieDialog.dismiss()
                        indicatorGreen = true

                        findViewById<ImageView>(R.id.imgIndikator).setImageResource(R.drawable.ic_indikator_hijau)
                        // Cancelling here stops the timeout toast from appearing after the
                        // connection has succeeded.
                        countDownTimer.cancel()
                    }
                    // Shows the body of an incoming message in a dialog with a fixed "Info" title
                    // and a single button that does nothing else.
                    RoosterConnectionService.newMessageAction -> {
                        val title = intent.getStringExtra(RoosterConnectionService.fromJidExtra)
                        val message = intent.getStringExtra(RoosterConnectionService.bodyExtra)
                        val myDialog = this@uiTransfer.createDialog(
                                message,

                                configure = {
                                    setTitle("Info")
                                    addPositiveButton(android.R.string.yes) {

                                    }
                                }
                        )
                        myDialog.show()

                    }

                    else->{

                        lottieDialog.dismiss()
                    }
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction(RoosterConnectionService.connectedAction())
            addAction(RoosterConnectionService.newMessageAction)
        }
        // only the app's own broadcasts: the sender must hold its signature permission
        registerReceiver(receiver, filter, packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
    }
    /**
     * Returns the operator of the last config of type "3". An empty operator resets the result to
     * "", so with the configs ["A", ""] it returns "". With no configs it also returns "".
     */
    fun loadTemplate() :String {
        val allConfigs = database.getConfigs("3")
        var hasilTemplate = ""
        for (config in allConfigs) {
            if (config.operator == "") {
                hasilTemplate = ""
                continue
            }
            hasilTemplate = config.operator.toString()
        }

        return hasilTemplate
    }

    /**
     * The last reseller row wins. The fields keep their old values when the table is empty.
     */
    fun loadResellerInfo(ctx: Context) {
        val vdbase= ResellerDatabase(ctx)
        val resellers= vdbase.getResellers()
        for ( reseller in resellers){
            resellerCode = reseller.resellerCode.toString()
            resellerName = reseller.resellerName.toString()
        }
    }
    /**
     * Ticks every 1000 ms, and each tick only writes a log line. Only onFinish has a visible
     * effect, and it touches lottieDialog, so that dialog must be built before this is called.
     */
    fun startCountdown(durationMillis: Long) {
        countDownTimer = object : CountDownTimer(durationMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.v("CEKCOBALAGI","Coba Lgi")
            }
            override fun onFinish() {
                // yang terjadi saat kelar hitung mundur
                lottieDialog.dismiss()
                val toast = Toast.makeText(this@uiTransfer, "Waktu Habis Silahkan Cek Ulang beberapa saat lagi.", Toast.LENGTH_SHORT)
                toast.show()

            }
        }.start()
    }
    /**
     * Math.random() is in [0,1), so the result covers min to max inclusive. For (100000, 999999):
     * range = 900000, and a random value of 0.5 gives 450000 + 100000 = 550000.
     */
    fun randomInt(min: Int, max: Int): Int {
        val range = max - min + 1
        return (Math.random() * range).toInt() + min
    }
    /**
     * Compares the PIN with field 3 of the detail string, rebuilds the message from the stored
     * template and sends it. It then branches on the send result. "Coba Lagi" calls this method
     * again with the same PIN, which repeats every step.
     */
    fun submitTransfer(ctx: Context,PinNya:String){
        val detailString = AppUtils.buildDetailString(ctx)
        val details = detailString.split("~")
        val database= ResellerDatabase(ctx)
        if ( details[3]!=PinNya){
            val myDialog = this@uiTransfer.createDialog(
                    "Pin yang kamu masukan salah",
                    configure = {

                        setTitle("Gagal")
                        addPositiveButton(android.R.string.yes) {

                        }

                    }
            )
            myDialog.show().apply {
                setCancelable(false)
            }

        }else{
            // Uses the same last-non-empty rule as loadTemplate. If the last config's operator is
            // empty, the message is empty.
            val allConfigs = database.getConfigs("3")
            for (config in allConfigs) {
                if (config.operator == "") {
                    receiptTemplate = ""
                    continue
                }
                receiptTemplate = config.operator.toString()
            }

            // Gunakan receiptTemplate dari database sebagai dasar pesan transaksi
            val finalMessage = (receiptTemplate
                    .replace("[kodereseller]", edtNomor!!.text.toString())
                    .replace("[payment]", paymentCode))
                    .replace("[nominal]", edtJumlah!!.text.toString()
                            .replace(",","")
                            .replace(".",""))
                    .replace("[pin]", PinNya)



            // The template "TS.[kodereseller].[payment].[nominal].[pin]" with ID "A001", payment
            // "H", amount "1.500.000" and PIN "1234" becomes "TS.A001.H.1500000.1234". Only a
            // result of 1 counts as sent; any other value opens the failure dialog.
            val kirimAwal = messageService.sendMessage(ctx,finalMessage)
            if (kirimAwal==1){
                // This success dialog cannot be cancelled, and both of its buttons close the
                // screen.
                val dialogBuilder = AlertDialog.Builder(ctx)
                dialogBuilder.setTitle("SUKSES")
                dialogBuilder.setMessage("Mau Cetak Bukti Transfer ?")
                dialogBuilder.setCancelable(false)
                        .setNegativeButton("Tidak") { _, _ ->
                            finish()

                        }
                        .setPositiveButton("Cetak Struk") { _, _ ->
                            loadResellerInfo(ctx)
                            // Builds the receipt extras for BtPrint4. The rows v1 to v10 use the
                            // "LABEL~value" form, and unused slots get "-". The order of the
                            // putString calls does not matter.
                            val printIntent = Intent(this, BtPrint4::class.java)

                            val bundle = Bundle()
                            val tgltrx = AppUtils.getJakartaDateTime()
                            // A random six-digit number made on the device, not one returned by
                            // the send.
                            val notrx = randomInt(100000, 999999).toString()
                            bundle.putString("tgltrx",tgltrx )
                            bundle.putString("notrx",notrx )
                            bundle.putString("v1", ("DARI~--------------------".toString()))
                            bundle.putString("v2", ("ID~"+resellerCode.toString()))
                            bundle.putString("v3", ("NAMA~"+resellerName.toString()))
                            bundle.putString("v4", ("KE~--------------------".toString()))
                            bundle.putString("v5", ("ID~"+edtNomor!!.getText().toString()))
                            bundle.putString("v6", ("NAMA~" + tvNamaAgen!!.getText()))
                            bundle.putString("v7", ("-~" + "--------------------"))
                            // Uses the amount as typed, with its separators kept, unlike the sent
                            // message, which strips "," and ".".
                            val jumlah= "Rp. "+edtJumlah!!.text.toString()
                            bundle.putString("v9", "JUMLAH~"+ jumlah)

                            bundle.putString("v8", ("-"))
                            bundle.putString("v10", ("-"))
                            bundle.putString("ttag", "-")
                            bundle.putString("adm", "-")
                            bundle.putString("tag", "-")

                            bundle.putString("title", "TRANSFER SALDO")

                            bundle.putString("footer", "Simpan struk ini untuk digunakan sebagaimana mestinya.")
                            bundle.putString("reff", "Terbilang \n"+tvTerbilang!!.text.toString())


                            printIntent.putExtras(bundle)

                            startActivity(printIntent)
                            finish()
                        }
                val alertDialog = dialogBuilder.create()
                alertDialog.show()
            }else{
                // This dialog cannot be cancelled. Batal only closes it, Coba Lagi resends, and
                // Trx Via SMS lets the user pick a center number.
                val dialogBuilder = AlertDialog.Builder(this)
                dialogBuilder.setCancelable(false)
                dialogBuilder.setTitle("Koneksi Gagal")
                dialogBuilder.setMessage("Sambungan ke server terputus, transaksi via online tak dapat diproses.\nSilahkan klik Coba lagi jika ingin mencoba atau klik Trx Via SMS jika Internet anda bermasalah")
                        .setNeutralButton("Batal") { _, _ ->

                        }
                        .setPositiveButton("Coba Lagi") { _, _ ->
                            submitTransfer(this,PinNya)

                        }
                        .setNegativeButton("Trx Via SMS") { _, _ ->
                            val centerList = ArrayList<String>()
                            centerList.clear()
                            // Center numbers with an empty operator are skipped. The rest are
                            // shown in the order the database returns them.
                            val centers = ResellerDatabase(ctx).getCenterNumbers()
                            for (center in centers) {
                                if (center.operator == "") continue
                                centerList.add(center.operator.toString())
                            }
                            val choiceDialog2= ChoiceDialog(this,centerList,"Pilih Nomor Center",R.style.DialogAnimations_SmileWindow,"Tutup")
                            choiceDialog2.setCenterSelectListener(object: CenterSelectListener {
                                override fun onCenterSelected(centerNumber: String,index:Int) {
                                    // Kirim pakai SMS
                                    val backIntent = Intent()
                                    // The result and extra are set before finish(). finish() does
                                    // not return from this method, so the SMS intent is still
                                    // started.
                                    backIntent.putExtra("finish1", 1)
                                    setResult(RESULT_OK, backIntent)
                                    finish()
                                    // The "sms" URI addresses the chosen center and "sms_body"
                                    // pre-fills the same message text that was sent online. The
                                    // user sends it from the SMS app.
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", centerNumber, null))
                                    intent.putExtra("sms_body", finalMessage)
                                    startActivity(intent)

                                    finish()
                                }
                            })
                            choiceDialog2.show()
                        }
                val alertDialog = dialogBuilder.create()
                alertDialog.show()

            }

        }
    }
    /**
     * Requests the downline list and, when it arrives, replaces downlineList with "code | name"
     * strings.
     */
    fun loadDownlines(ctx :Context){
        val detailString = AppUtils.buildDetailString(ctx)
        val timestamp = AppUtils.getJakartaDateTime()
        // The detail string, the timestamp and a fixed suffix are joined. The endpoint path is put
        // in front before encryptValue, and the encrypted text is the only argument of the call
        // that changes.
        val packed = detailString + timestamp +"~"+"semua~1~5000"
        val encryptedPacked = AppUtils.encryptValue(ApiConstants.ApiPaths.LIST_DOWNLINE_PATH+packed)
        val apiClient = ApiClientProvider().getApiService()

        // Panggil API
        val call =apiClient.fetchDownlines("tsreload","apk",encryptedPacked)
        
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread. A null body or null entries leaves downlineList unchanged.
        call.enqueue(object : Callback<DownlineResponse> {
            override fun onResponse(call: Call<DownlineResponse>?, response: Response<DownlineResponse>?) {
                val downlines = response?.body()
                val entries = downlines?.entries
                if (entries != null) {
                    downlineList.clear()
                    for (downline in entries){
                        downlineList.add("${downline.kodeReseller} | ${downline.namaReseller}")


                    }

                }

            }

            // On failure only a toast is shown, and downlineList keeps its earlier contents.
            override fun onFailure(call: Call<DownlineResponse>, t: Throwable) {
                val toast = Toast.makeText(ctx, "Internet tak tersedia \n Gagal mengambil data", Toast.LENGTH_SHORT)
                toast.show()
            }
        })      
    }
	
    /**
     * Stays null until onCreate assigns it. The contact button's listener reads it with !!.
     */
    var choiceDialog: ChoiceDialog? = null
}
