/*
 * Lets the user enter a deposit amount, validates it, obtains a PIN, and sends a message built
 * from a stored template through MessageServiceController. Sending is allowed only after the
 * connection service broadcasts a connect; if the send fails, the user can retry or hand the same
 * message to an SMS app addressed to a center number from ResellerDatabase. Alongside the form, a
 * ticket history list is fetched page by page over Retrofit into items, with page, maxPage and
 * totalRows shared by loadData, onLoadMore and onRefresh. onCreate shows the loading dialog,
 * starts the service and arms the timeout, and the receiver registered in onResume ends both once
 * a connect arrives.
 */
package com.zendelin.apkservpul.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.tsreload2.R
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView

import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import unnamed.CenterNumber
import unnamed.CenterSelectListener
import unnamed.ChoiceDialog
import unnamed.Configs
import unnamed.MessageServiceController
import unnamed.NoOpClickListener
import unnamed.ResellerDatabase
import unnamed.ResourceIds
import unnamed.TicketHistoryResponse
import unnamed.TicketItem
import unnamed.TiketHistoryAdapter
import unnamed.PrefsHelper
import unnamed.createDialog
import com.afollestad.materialdialogs.MaterialDialog

/**
 * The activity is its own PullLoadMoreListener, so the list widget's pull-to-refresh and load-more
 * gestures call onRefresh and onLoadMore below.
 */
class uiTopup : AppCompatActivity(), PullLoadMoreRecyclerView.PullLoadMoreListener {

    private lateinit var edtNumber: EditText
    private lateinit var btnSend: Button
    private lateinit var btnSendDialog: Button
    private lateinit var btnCancelDialog: Button
    private lateinit var edtPinDialog: EditText
    private lateinit var tvNumberWords: TextView

    private lateinit var edtIndexDialog: EditText


    private lateinit var tvClear: TextView
    /**
     * Filled in submitTransaction from the operator field of the configs stored under "2"; its
     * "[nominal]" and "[pin]" placeholders are replaced before each send.
     */
    private var messageTemplate = ""
    private lateinit var pullLoadMoreView: PullLoadMoreRecyclerView
    /**
     * 1-based page number sent with each history request; onLoadMore raises it, resetItems sets it
     * back to 1, and a failed load lowers it again.
     */
    private var page = 1
    /**
     * Kept as text from the response's jmlHal and parsed by onLoadMore; it stays "0" until the
     * first response arrives.
     */
    private var maxPage = "0"
    /**
     * Copied from the response's jmlData and shown in tvCount.
     */
    private var totalRows = "0"
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: TiketHistoryAdapter
    private lateinit var layoutEmpty: LinearLayout
    private lateinit var tvError: TextView
    private lateinit var tvCount: TextView
    private lateinit var loadingDialog: MaterialDialog
    private var sender = MessageServiceController()
    private lateinit var statusReceiver: BroadcastReceiver
    private lateinit var timeoutTimer: CountDownTimer
    /**
     * Written only through setConnected from the broadcast receiver and read through isConnected
     * before any send.
     */
    private var connected = false
    /**
     * The PIN used by the latest send, taken either from the PIN dialog or from field index 3 of
     * the detail string.
     */
    private var pin = String()

    /**
     * The backing list handed to TiketHistoryAdapter; loadData appends each fetched page to it and
     * resetItems empties it.
     */
    private val items = ArrayList<TicketItem>()
    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_topup)

        // Destructures a two-element array into the action bar's title and subtitle.
        val (title, subtitle) = arrayOf(
            getString(R.string.override_name),
            "Topup"
        )
        // The !! throws if the activity's theme supplies no action bar.
        supportActionBar!!.apply {
            setTitle(title)
            setSubtitle(subtitle)
            setDisplayHomeAsUpEnabled(true)
        }

        edtNumber = findViewById(ResourceIds.edtNomor)
        btnSend = findViewById(ResourceIds.btnKirim)
        tvNumberWords = findViewById(ResourceIds.tvTerbilang)
        tvClear = findViewById(ResourceIds.tvHapus)
        tvCount = findViewById(ResourceIds.tvJumah)
        layoutEmpty = findViewById(ResourceIds.lyKosong)

        tvError = findViewById(ResourceIds.tvError)
        AppUtils.attachTerbilangWatcher(edtNumber, tvNumberWords)
        edtNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Shows the clear label only while the field has text: typing "5" shows it, and
            // deleting back to "" hides it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString() == "") {
                    tvClear.visibility = View.GONE
                } else {
                    tvClear.visibility = View.VISIBLE
                }
            }
        })

        tvClear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Setting empty text also fires onTextChanged, which hides the label too; the
                // direct GONE below has the same effect.
                edtNumber.setText("")
                tvClear.visibility = View.GONE
            }
        })


        btnSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // connected becomes true only when a connectedAction() broadcast arrives, so
                // sending is blocked until the indicator turns green.
                if (isConnected()) {
                    // Removes grouping separators, so both "50.000" and "50,000" become "50000"
                    // before the checks.
                    var number = edtNumber.text.toString().replace(",", "").replace(".", "")
                    if(number == "") {
                        Toast.makeText(this@uiTopup,"Mohon isi Nominal", Toast.LENGTH_SHORT).show()
                    }
                    else if(edtNumber.text.toString().replace(",", "").replace(".", "").toLong() < 50000) {
                        Toast.makeText(this@uiTopup,"Minimal Deposit Rp.50.000", Toast.LENGTH_SHORT).show()
                    } else {
                        var prefs = PrefsHelper()
                        // A stored "pintrx" value of 0 means the PIN is typed into a dialog; any
                        // other value takes the PIN from field index 3 of
                        // AppUtils.buildDetailString, the same field submitTransaction compares
                        // against.
                        var on_off_pin = prefs.loadInt(this@uiTopup, "pintrx")
                        if(on_off_pin == 0) {
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            // Forces the soft keyboard open for PIN entry; both dialog buttons
                            // later set the window so the keyboard stays hidden.
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

                            val dlgLoaderBuilder = MaterialDialog.Builder(this@uiTopup)
                            dlgLoaderBuilder.customView(R.layout.dialog_pin, true)
                            dlgLoaderBuilder.cancelable(false)
                            dlgLoaderBuilder.backgroundColorRes(R.color.transparant)
                            var bld = dlgLoaderBuilder.build()
                            bld.show()
                            // These fields are reassigned each time a PIN dialog is built, so they
                            // always refer to the views of the current dialog.
                            btnSendDialog = bld.customView!!.findViewById(R.id.btnKirimD)
                            btnCancelDialog = bld.customView!!.findViewById(R.id.btnBatalD)
                            edtPinDialog = bld.customView!!.findViewById(R.id.edtPinD)
                            edtIndexDialog = bld.customView!!.findViewById(R.id.edtIndexD)
                            var txtIndex = bld.customView!!.findViewById<View>(R.id.tvIndexD) as TextView
                            // dialog_pin also holds an index input and its label; both are hidden
                            // here because only the PIN field is used.
                            edtIndexDialog.visibility = View.GONE
                            txtIndex.visibility = View.GONE


                            btnCancelDialog.setOnClickListener(object : View.OnClickListener{
                                override fun onClick(p0: View?) {
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                    bld.dismiss()
                                }
                            })
                            btnSendDialog.setOnClickListener(object : View.OnClickListener{
                                override fun onClick(p0: View?) {
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                    bld.dismiss()
                                    pin = edtPinDialog.text.toString()
                                    submitTransaction(this@uiTopup, pin)
                                }
                            })
                        } else {
                            val tipeDetail = AppUtils.buildDetailString(this@uiTopup)
                            val dataValue = tipeDetail.split("~")
                            // Field index 3 of the "~"-split detail string supplies the PIN when
                            // no dialog is shown.
                            pin = dataValue[3]
                            submitTransaction(this@uiTopup, pin)
                        }

                    }
                }else{
                    Toast.makeText(this@uiTopup, "Tunggu Sampai Indikator Hijau Dulu ya", Toast.LENGTH_SHORT).show()
                }
            }
        })



        pullLoadMoreView = findViewById(ResourceIds.pullLoadMoreRecyclerView)
        recyclerView = pullLoadMoreView.recyclerView
        recyclerView.isVerticalScrollBarEnabled = true
        // The refresh spinner shows immediately because reload() at the end of onCreate fetches
        // page 1.
        pullLoadMoreView.setRefreshing(true)
        pullLoadMoreView.setFooterViewText("loading")
        pullLoadMoreView.setLinearLayout()
        pullLoadMoreView.setOnPullLoadMoreListener(this)
        adapter = TiketHistoryAdapter(items)
        pullLoadMoreView.setAdapter(adapter)

        val dlgLoaderBuilder = MaterialDialog.Builder(this)
        dlgLoaderBuilder.customView(R.layout.dialog_loading, true)
        dlgLoaderBuilder.cancelable(false)
        dlgLoaderBuilder.backgroundColorRes(R.color.transparant)
        loadingDialog = dlgLoaderBuilder.build()
        // Stays open until the receiver sees a connect broadcast or another action, or until the
        // timeout's onFinish dismisses it.
        loadingDialog.show()
        sender.startService(this)
        // Gives the service 5000 ms to connect. Without connectedAction() in that time, the loading
        // dialog is dismissed and a timeout toast is shown. A connect broadcast cancels this
        // timer.
        startTimeout(5000)
        reload()
    }



    override fun onDestroy() {
        try {
            // Both calls share one try block, and every exception is swallowed. If
            // unregisterReceiver throws (for example, when no receiver was registered),
            // stopService is not reached.
            unregisterReceiver(statusReceiver)
            sender.stopService(this)
        }catch (e :Exception){

        }

        super.onDestroy()
    }
    /**
     * Replaces timeoutTimer with a CountDownTimer that ticks every 1000 ms and acts only in
     * onFinish: with 5000 ms, about five ticks are logged before the dismissal and toast at 5 s.
     * The receiver cancels this timer, which is safe because onCreate creates it before onResume
     * registers the receiver.
     */
    fun startTimeout(msTimeout: Long) {
        timeoutTimer = object : CountDownTimer(msTimeout, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.v("CEKCOBALAGI", "Coba Lgi")
            }

            override fun onFinish() {
                loadingDialog.dismiss()
                Toast.makeText(this@uiTopup,"Waktu Habis Silahkan Cek Ulang beberapa saat lagi.", Toast.LENGTH_SHORT).show()
            }
        }.start()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Treats both the framework's home id and the app's own R.id.home as an up press that
            // closes the screen.
            android.R.id.home, R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * Raises page before comparing it. With maxPage "3" and page 3, the next pull makes page 4, so
     * no request is sent; instead the no-more-data footer is shown and the loading state is
     * cleared after 2000 ms. Later pulls keep raising page and take the same branch.
     */
    override fun onLoadMore() {
        Log.e("wxl", "onLoadMore")
        page++
        if (page > maxPage.toInt()) {
            pullLoadMoreView.setFooterViewText("Sudah tak ada Data")
            object : CountDownTimer(2000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    pullLoadMoreView.setPullLoadMoreCompleted()
                }
            }.start()
        } else {
            reload()
        }
    }

    /**
     * A pull-to-refresh drops all rows and fetches page 1 again; without resetItems, the new rows
     * would be appended after the old ones.
     */
    override fun onRefresh() {
        Log.e("wxl", "onRefresh")
        resetItems()
        reload()
    }
    fun resetItems() {
        items.clear()
        // Clears the adapter's own copy as well as the shared list before notifying, so no stale
        // rows stay on screen.
        adapter.clearItems()
        adapter.notifyDataSetChanged()
        page = 1
    }
    /**
     * Checks pinD against field index 3 of the detail string; on a mismatch it shows an error
     * dialog and sends nothing. Otherwise it fills the template, sends through sender, and treats
     * a result of 1 as success, whose Ok button finishes the activity. Any other result opens a
     * dialog offering a retry or an SMS send.
     */
    fun submitTransaction(ctx: Context, pinD:String){
        val tipeDetail1 = AppUtils.buildDetailString(ctx)
        val dataValue1 = tipeDetail1.split("~")
        val databaseHandler: ResellerDatabase = ResellerDatabase(ctx)

        if (dataValue1[3] !=pinD) {
           val dlgFailBuilder2 = this.createDialog(
                "Pin yang kamu masukan salah",
                null,
                ErrorDialog::configure
            )
            val dialog = dlgFailBuilder2.show()
            dialog.setCancelable(false)
        }  else {
            // Every config row overwrites messageTemplate, so the last row wins and an empty
            // operator leaves it as "". With no rows, the previous value is kept.
            var data: List<Configs> = databaseHandler.getConfigs("2")
            data.forEach { configs: Configs? ->
                if (configs!!.operator.equals("")) {
                    messageTemplate = ""
                } else {
                    messageTemplate = configs!!.operator.toString()
                }
            }
            // For example, a template "X [nominal] [pin]" with an amount of "100.000" and PIN
            // "1234" gives "X 100000 1234".
            val message = messageTemplate.replace("[nominal]", edtNumber.text.toString().replace(",", "").replace(".", "")).replace("[pin]", pinD)
            val sendSukses =      sender.sendMessage(ctx, message)
            if(sendSukses == 1) {
                val builder = android.support.v7.app.AlertDialog.Builder(this)
                builder.setTitle("SUKSES")
                builder.setMessage("Transaksi Anda Kami Terima")

                builder.setPositiveButton("Ok") { dialog, which ->
                    finish()
                }

                builder.create().show()
            } else {
                var alertDialog = android.support.v7.app.AlertDialog.Builder(this)
                // The dialog cannot be cancelled, so the user has to choose one of its three
                // buttons.
                alertDialog.setCancelable( false) // cancel true or false
                alertDialog.setTitle("Koneksi Gagal")
                alertDialog.setMessage("Sambungan ke server terputus, transaksi via online tak dapat diproses.\nSilahkan klik Coba lagi jika ingin mencoba atau klik Trx Via SMS jika Internet anda bermasalah")
                alertDialog.setNeutralButton("Batal", NoOpClickListener)
                // A retry reruns the whole method, including the PIN check and the template
                // lookup, with the same PIN.
                alertDialog.setPositiveButton("Coba Lagi", DialogInterface.OnClickListener { dialog, id ->
                    submitTransaction(ctx, pinD)
                })
                alertDialog.setNegativeButton("Trx Via SMS", DialogInterface.OnClickListener { dialog, id ->
                    var options = ArrayList<String>()
                    options.clear()
                    val databaseHandler: ResellerDatabase = ResellerDatabase(ctx)
                    val data: List<CenterNumber> = databaseHandler.getCenterNumbers()

                    data.forEach { centerNumber: CenterNumber? ->
                        if (!centerNumber!!.operator.equals("")) {
                            options.add(centerNumber!!.operator.toString())
                        }
                    }


                    val dialog = ChoiceDialog(this@uiTopup, options, "Pilih Nomor Center", R.style.DialogAnimations_SmileWindow, "Tutup")

                    dialog.setCenterSelectListener(object : CenterSelectListener {
                        override fun onCenterSelected(result: String, index: Int) {
                            // The "finish1" extra set to 1 tells the caller the transaction left
                            // through SMS.
                            var backIntent = Intent()
                            backIntent.putExtra("finish1", 1)
                            setResult(RESULT_OK, backIntent)
                            finish()
                            // Opens an SMS app addressed to the chosen number with the same
                            // message as the online send in "sms_body". The result was set first,
                            // so the caller receives RESULT_OK with finish1 set to 1.
                            val sendIntent = Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", result, null))
                            sendIntent.putExtra("sms_body", message)
                            startActivity(sendIntent)
                            finish()

                        }
                    })

                    dialog.show()
                })
                alertDialog.create().show()
            }
        }
    }

    /**
     * Fetches whatever page currently holds; onLoadMore raises page and resetItems resets it
     * before calling this.
     */
    fun reload() {
        loadData(this)
    }

    /**
     * Joins the history path constant, the detail string, the Jakarta time, field index 1 of the
     * detail string and "page~10" into one text, encrypts it with AppUtils.encryptValue and posts
     * it asynchronously. For page 2, the query part is "2~10", that is, ten rows per page. Every
     * response appends to items, so a reload of page 1 needs resetItems first.
     */
    fun loadData(ctx: Context) {
        val tipeDetail = AppUtils.buildDetailString(ctx)
        val dataValue = tipeDetail.split("~")
        val myQuery = "${page}~${10}"
        val plainText = "${ApiConstants.ApiPaths.TIKET_DEPOSIT_PATH}${tipeDetail}${AppUtils.getJakartaDateTime()}~${dataValue[1]}~${myQuery}"

        val apiClient = ApiClientProvider().getApiService().postRequest("tsreload", "apk", AppUtils.encryptValue(plainText))
        apiClient.enqueue(object : Callback<TicketHistoryResponse> {
            override fun onResponse(call: Call<TicketHistoryResponse>?, response: Response<TicketHistoryResponse>?) {

                // An error status comes without a body and is handled as a failed load.
                val body = response?.body() ?: return onFailure(call, null)
                // A body whose entries list is null falls to the else branch and shows the empty
                // state.
                val accounts = body?.entries
                maxPage = body?.jmlHal.toString()
                totalRows = body?.jmlData.toString()
                tvCount.text = "Jumlah Baris : " + totalRows

                if (accounts != null) {
                    accounts.forEach {
                        items.add(
                            TicketItem(
                                it.noUrut.toString(),
                                it.tanggalPesan.toString(),
                                it.tanggalKonfirmasi.toString(),
                                it.msisdn.toString(),
                                it.tiket.toString(),
                                it.status.toString()
                            )
                        )
                    }

                    // Hides the empty view after appending and shows it again only if items is
                    // still empty, for example when the first page returns no entries.
                    adapter.notifyDataSetChanged()
                    showStatus(false, "Data Kosong Boss", 0)
                    if (items.size == 0) {
                        showStatus(true, "Data Kosong Boss", 0)
                    }
                }else{
                    showStatus(true, "Data Kosong Boss", 0)
                }
                // Ends both the refresh and the load-more spinner for any body, with or without
                // entries.
                pullLoadMoreView.setPullLoadMoreCompleted()
            }

            override fun onFailure(call: Call<TicketHistoryResponse>?, e: Throwable?) {
                // A page that failed to load is asked for again by the next load-more.
                if (page > 1) page--
                showStatus(true, "Gagal menghubungi Server", 1)
                pullLoadMoreView.setPullLoadMoreCompleted()
            }
        })
    }
    /**
     * isEmpty toggles the empty layout, and iconType 0 or 1 picks the empty or no-connection
     * animation; any other value keeps the current one. The chosen animation loops, and any
     * exception, such as a missing view, is swallowed.
     */
    fun showStatus(isEmpty: Boolean, msg: String, iconType: Int) {
        try {

            if (isEmpty) {
                layoutEmpty.visibility = View.VISIBLE
            } else {
                layoutEmpty.visibility = View.GONE
            }
            val animationView = findViewById<View>(ResourceIds.LottieAnim) as LottieAnimationView

            when (iconType) {
                0 -> animationView.setAnimation("empty.json")
                1 -> animationView.setAnimation("no_internet_connection.json")
            }
            animationView.playAnimation()
            animationView.loop(true)

            tvError.text = msg
        }catch (e :Exception){

        }

    }
    /**
     * Read by the send button, and true only after a connect broadcast has reached the receiver.
     */
    fun isConnected(): Boolean {
        return connected
    }

    fun setConnected(value: Boolean) {
        connected = value
    }


    override fun onResume() {
        super.onResume()
       // Listens for the connection service: a connect turns the indicator green, and a new
       // message is shown in an info dialog. The receiver of an earlier resume goes first.
       if (::statusReceiver.isInitialized) unregisterReceiver(statusReceiver)
       // Created anew on each resume; the old instance was unregistered just above.
       statusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    RoosterConnectionService.connectedAction() -> {

                        // On connect, the loading dialog is dismissed, sends are enabled, and the
                        // indicator image is switched to the green drawable.
                        loadingDialog.dismiss()
                        setConnected(true)
                        findViewById<ImageView>(ResourceIds.imgIndikator)
                            .setImageResource(R.drawable.ic_indikator_hijau)
                        // Stop timer jika koneksi berhasil
                        timeoutTimer.cancel()
                    }
                    RoosterConnectionService.newMessageAction -> {
                        intent.getStringExtra(RoosterConnectionService.fromJidExtra)
                        val msg = intent.getStringExtra(RoosterConnectionService.bodyExtra)

                        // Each new-message broadcast opens its own info dialog showing the message
                        // body.
                        val dlgInfoBuilder1 = this@uiTopup.createDialog(
                            msg,
                            null,
                            InfoDialog::configure
                        )
                        dlgInfoBuilder1.show()
                    }
                    else -> loadingDialog.dismiss()
                }
            }
        }
        // Only the connect and new-message actions are added to the filter, so only those two
        // reach the receiver.
        val intentFilter = IntentFilter()
        intentFilter.addAction(RoosterConnectionService.connectedAction())
        intentFilter.addAction(RoosterConnectionService.newMessageAction)
        // Only broadcasts from this app's own package reach it: on API 33 and above it is registered
        // as not exported; below, only a sender holding the app's own signature permission reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(statusReceiver, intentFilter, packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
    }
}
