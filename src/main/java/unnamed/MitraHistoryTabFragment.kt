/*
 * Shows one list that the server returns a page at a time, inside a pull-to-refresh recycler.
 * viewType, which readArguments reads from the "name" argument, decides which request is sent,
 * which row type is built and which filter fields the dialog shows. Every load passes an API path,
 * device details, the Jakarta time and "~"-separated filters to AppUtils.encryptValue, enqueues
 * the request with Retrofit, and in the callback fills itemList, updates the row count and shows
 * or hides the empty or error layout. The filter dialog, pull-to-refresh, load-more and
 * refreshFragment all change the shared page and filter fields and then call loadData.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.zendelin.apkservpul.ui.RegDownline
import com.zendelin.tsreload2.R
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One fragment serves several list views, chosen by the "name" argument. Each view loads 10 rows
 * per page and shares the filter dialog and the paging state.
 */
class MitraHistoryTabFragment : Fragment(), ItemListener,
    PullLoadMoreRecyclerView.PullLoadMoreListener {

    /**
     * btnFilter opens the filter dialog; btnFilter2 starts the RegDownline screen.
     */
    lateinit var btnFilter: Button
    lateinit var btnFilter2: Button
    /**
     * Calls onRefresh and onLoadMore on this fragment. It is set in onCreateView, and the later
     * callbacks read it with !!.
     */
    var pullLoadMoreView: PullLoadMoreRecyclerView? = null
    var recyclerView: RecyclerView? = null
    var filterText: String? = null
    lateinit var tvJumlah: TextView
    var fragmentContext: Context? = null
    val prefs = PrefsHelper()
    /**
     * Expected to be "List", "Transaksi", "Deposit" or any other text; it picks the loader, the
     * row mapping and the fields the dialog shows.
     */
    private lateinit var viewType: String
    private lateinit var adapter: TransactionListAdapter
    /**
     * page is 1-based. lastPage and totalRows hold the server counts as text and are parsed with
     * toInt when compared.
     */
    var page = 1
    var lastPage =  "0"
    var totalRows =  "0"
    /**
     * Sent only in the Transaksi request, as its last field.
     */
    private var  phoneFilter = ""
    /**
     * Holds the label picked in the status dialog. Only loadTransaksi sends it, after mapping it
     * to a code.
     */
    private var statusFilter: String = "semua"
    /**
     * Entries have the form "kode | nama" and are filled asynchronously by loadOperatorOptions.
     */
    private val operatorList = arrayListOf<String>()
    /**
     * These point into the filter dialog that was opened last. Each opening assigns them again,
     * and the Terapkan callback reads them.
     */
    var edtHp: EditText?= null
    var btnTanggal: Button? = null
    var btnStatus: Button? = null
    var btnOperator: Button? = null
    /**
     * Both ends of the range default to the same day until the user picks a range.
     */
    private var dateStart: String = AppUtils.getJakartaDate()
    private var dateEnd: String = AppUtils.getJakartaDate()
    /**
     * Loaders add rows here and then call notifyDataSetChanged on the adapter that was built with
     * this list.
     */
    private val itemList = arrayListOf<Any>()

    /**
     * Used only while the picked date range is being formatted.
     */
    private var startMonth = 0
    private var endMonth = 0
    /**
     * Sent as the first filter field of every request. It starts from viewType in onCreateView and
     * takes the code from the operator button when filters are applied.
     */
    private var mitraFilter: String = "semua"
    private var startIndex = 0

    lateinit var emptyLayout: LinearLayout
    lateinit var tvError: TextView
    var mitraPicker: ChoiceDialog? = null
    var tvStatus: TextView? = null

    /**
     * The steps run in this order: the views are bound, readArguments sets viewType, the adapter
     * is built, and the operator options are requested. The filter dialog itself is built only
     * when btnFilter is clicked.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?
    ): View? {

        // Each as-cast below requires the layout to hold a view of that type under that id.
        val myView = inflater.inflate(R.layout.fragment_uif_history_tdm, container, false)
        btnFilter = myView.findViewById(R.id.fabFilter) as Button
        btnFilter2 = myView.findViewById(R.id.fabFilter2) as Button
        emptyLayout = myView.findViewById(R.id.lyKosong) as LinearLayout
        tvError = myView.findViewById(R.id.tvError) as TextView
        tvJumlah = myView.findViewById(R.id.tvJumah) as TextView
        val context = inflater.context
        fragmentContext = inflater.context
        pullLoadMoreView = myView.findViewById(R.id.pullLoadMoreRecyclerView)
        recyclerView = pullLoadMoreView!!.getRecyclerView()
        recyclerView!!.setVerticalScrollBarEnabled(true)
        // The spinner is switched on here, but onCreateView starts no list load itself; that is
        // left to refresh() in onResume.
        pullLoadMoreView!!.setRefreshing(true)
        pullLoadMoreView!!.setFooterViewText("loading")
        pullLoadMoreView!!.setLinearLayout()
        // This fragment receives both the refresh and the load-more events of the view.
        pullLoadMoreView!!.setOnPullLoadMoreListener(this)

        readArguments(arguments)
        // viewType must already be set by readArguments. The fragment needs arguments carrying
        // "name", as newInstance provides; without them this lateinit read throws.
        mitraFilter =  if (viewType == "List") "semua" else "--PILIH--"
        // Later loads change itemList in place and then notify this adapter.
        adapter = TransactionListAdapter(viewType, itemList, context, this)
        pullLoadMoreView!!.setAdapter(adapter)

        // The options are requested once each time the view is created. The picker built in the
        // dialog reads whatever has arrived by then.
        loadOperatorOptions(activity!!)
        btnFilter2.visibility = View.VISIBLE
        btnFilter2.setOnClickListener{
            startActivity(Intent(context, RegDownline::class.java))
        }

        // The dialog is built and shown first, and its custom views are looked up afterwards. The
        // positive callback reads the fields assigned here when it is clicked.
        btnFilter.setOnClickListener {
            val builder = MaterialDialog.Builder(activity!!)
                .title("Filter $viewType")
                .customView(R.layout.dialog_filter_history_transaksi, true)
                .positiveText("Terapkan")
                .negativeText(android.R.string.cancel)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        // Fields hidden for the current view type still hold the values prefilled
                        // when the dialog opens, so applying keeps those filters as they were.
                        phoneFilter  = edtHp?.text.toString()

                        // The button text must have the form "start To end", as written when the
                        // dialog opens and by the date picker. The destructuring takes the first
                        // two parts, and text without " To " makes it throw.
                        val (date1, date2) = btnTanggal?.text!!.split(" To ")
                        dateStart = date1
                        dateEnd = date2

                        // Only the part before " | " is kept, which matches the "kode | nama"
                        // entries built in loadOperatorOptions. "Semua" and the initial defaults
                        // have no separator, so the whole text is used as the filter.
                        val kode = btnOperator!!.text.split(" | ")[0]
                        mitraFilter = kode

                        // Applying the filters restarts paging: page goes back to 1, the list is
                        // cleared and the first page is requested with the new values.
                        pullLoadMoreView!!.setRefreshing(true)
                        startIndex = 1
                        filterText = "1"
                        page = 1
                        clearAdapter()
                        resetList()
                        loadData()
                    }
                })

            val dialog = builder.build()
            dialog.show()

            val customView = dialog.customView
            edtHp = customView?.findViewById(R.id.edtHPDialog)
            btnTanggal = customView?.findViewById(R.id.btnTanggalDialog)
            btnStatus = customView?.findViewById(R.id.btnStatusDialog)
            btnOperator = customView?.findViewById(R.id.btnOperatorDialog)
            tvStatus = customView?.findViewById(R.id.tvStatusDialog)
            // These casts need tvTanggalDialog and tvMintraDialog to exist in the custom view; a
            // null result throws here.
            val tvTanggal = customView?.findViewById<TextView>(R.id.tvTanggalDialog) as TextView
            val tvMitra = customView?.findViewById<TextView>(R.id.tvMintraDialog) as TextView

            // The dialog is prefilled from the last applied filter values.
            btnTanggal?.text = "$dateStart To $dateEnd"
            edtHp?.setText(phoneFilter)
            btnStatus?.text = statusFilter
            // Before anything has been applied, this shows the default set in onCreateView:
            // "semua" in List view, "--PILIH--" otherwise.
            btnOperator?.text = mitraFilter

            btnTanggal?.setOnClickListener {
                // The picker only rewrites btnTanggal. dateStart and dateEnd change only when
                // Terapkan is pressed.
                val pickerDialog = SmoothDateRangePicker.newInstance(
                    object : SmoothDateRangePicker.OnDateRangeSetListener {
                        override fun onDateRangeSet(
                            dialog: SmoothDateRangePicker,
                            startYear: Int, startMonthOfYear: Int, startDayOfMonth: Int,
                            endYear: Int, endMonthOfYear: Int, endDayOfMonth: Int
                        ) {
                            // The picker's month is zero-based, so add 1 before padding. Only the
                            // month is zero-padded, not the day: month index 2 and day 5 give
                            // "-03-5".
                            startMonth = startMonthOfYear + 1
                            endMonth = endMonthOfYear + 1

                            val formattedStart =
                                "$startYear-" + (if (startMonth.toString().length == 1) "0$startMonth" else "$startMonth") + "-$startDayOfMonth"
                            val formattedEnd =
                                "$endYear-" + (if (endMonth.toString().length == 1) "0$endMonth" else "$endMonth") + "-$endDayOfMonth"
                            btnTanggal?.text = "$formattedStart To $formattedEnd"
                        }
                    })
                // The picker is shown through the activity's platform fragment manager, not the
                // support one.
                pickerDialog.show(activity?.fragmentManager, "smoothDateRangePicker")
            }

            // The mitra row is made visible for every view type, and the when below never hides
            // it.
            tvMitra.visibility = View.VISIBLE
            btnOperator!!.visibility = View.VISIBLE
            // A new picker is built each time the filter dialog opens, from operatorList as it is
            // at that moment. If the options have not arrived yet, it is empty.
            mitraPicker = ChoiceDialog(activity!!, operatorList, "Pilih Mitra",
                R.style.DialogAnimations_SmileWindow,"Tutup").apply {
                setCenterSelectListener(object : CenterSelectListener {
                    override fun onCenterSelected(item: String, position: Int) {
                        // Only the button text changes here; on Terapkan, mitraFilter takes the
                        // code part of this text.
                        btnOperator!!.text = item
                    }
                })
            }
            btnOperator!!.setOnClickListener {
                mitraPicker!!.show()
            }

            btnStatus?.setOnClickListener {
                MaterialDialog.Builder(context)
                    .title("Pilih Status")
                    .items(AppUtils.getStatusFilterOptions().toList())
                    .itemsCallback(object : MaterialDialog.ListCallback {
                        override fun onSelection(dialog: MaterialDialog?, itemView: View?, position: Int, text: CharSequence) {
                            // The status filter changes as soon as an item is picked, before
                            // "Terapkan". Cancelling the filter dialog does not undo it, unlike
                            // the phone, date and mitra fields.
                            statusFilter = text.toString()
                            btnStatus?.text = statusFilter
                        }
                    })
                    .negativeText(android.R.string.cancel)
                    .show()
            }

            // In List view only the mitra picker stays visible. Transaksi shows every field. Any
            // other view hides status and phone but keeps the date range.
            when (viewType) {
                "List" -> {
                    edtHp!!.visibility = View.GONE
                    tvStatus!!.visibility = View.GONE
                    btnStatus!!.visibility = View.GONE
                    btnTanggal!!.visibility = View.GONE
                    tvTanggal.visibility = View.GONE
                }
                "Transaksi" -> {

                }
                else -> {
                    tvStatus!!.visibility = View.GONE
                    btnStatus!!.visibility = View.GONE
                    edtHp!!.visibility = View.GONE
                }
            }
        }
        return myView
    }

    /**
     * A pull-to-refresh always reloads from page 1 with the current filters.
     */
    override fun onRefresh() {
        Log.e("wxl", "onRefresh")
        // resetList sets page to 1 before loadData builds the token, so the request is always for
        // the first page.
        resetList()
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreateView and on every later resume, so the view is refreshed each time
        // the fragment comes back to the foreground.
        pullLoadMoreView!!.refresh()
    }

    /**
     * "List", "Transaksi" and "Deposit" each have their own loader; any other viewType uses the
     * history request.
     */
    private fun loadByViewType(ctx: Context) {
        when (viewType) {
            "List" -> loadList(ctx)
            "Transaksi" -> loadTransaksi(ctx)
            "Deposit" -> loadDeposit(ctx)
            else -> loadDefault(ctx)
        }
    }

    /**
     * Unlike clearAdapter, this also resets page to 1.
     */
    fun resetList() {
        itemList.clear()
        adapter.clearItems()
        adapter.notifyDataSetChanged()
        page = 1
    }

    private fun loadData() {
        // activity!! throws if the fragment is detached when a load starts; every loader gets the
        // activity as its context.
        loadByViewType(activity!!)
    }

    /**
     * Clears both the fragment's list and the adapter's copy but leaves page unchanged.
     */
    fun clearAdapter() {
        itemList.clear()
        adapter.clearItems()
        adapter.notifyDataSetChanged()
    }

    /**
     * Requests one page of transactions with every filter, and maps each row of the answer to a
     * TransactionHistoryItem.
     */
    fun loadTransaksi(ctx: Context){

        val detailInfo = AppUtils.buildDetailString(ctx)
        // The server gets numeric status codes here. Any other label, including "semua", is sent
        // unchanged as "semua".
        val status = when (statusFilter) {
            "Sukses" -> "1"
            "Gagal" -> "0"
            "Tunggu" -> "2"
            else -> "semua"
        }
        // The fields after the timestamp are read by position, separated by "~": mitra, page, page
        // size 10, start date, end date, status code, phone. Keep this order.
        val token = AppUtils.encryptValue( ApiConstants.ApiPaths.TRX_DOWNLINE_PATH + detailInfo + AppUtils.getJakartaDateTime() +
        "~$mitraFilter~$page~10~$dateStart~$dateEnd~$status~$phoneFilter")
        // With mitra "semua", page 2, status "Sukses" and an empty phone, the token above ends in
        // "~semua~2~10~<start>~<end>~1~", with a trailing "~".
        val call = ApiClientProvider().getApiService().transaksi("tsreload", "apk", token)
        call.enqueue(object : Callback<TransactionPageResponse> {

            override fun onResponse(call: Call<TransactionPageResponse>?, response: Response<TransactionPageResponse>?) {
                // For a non-success HTTP status Retrofit's body() is null. lastPage then becomes
                // "0", totalRows becomes the text "null", and the empty message is shown.
                val responseData = response?.body()
                lastPage = responseData?.pageCount ?: "0"
                totalRows = responseData?.dataCount.toString()

                tvJumlah.text = "Jumlah Baris : "+totalRows

                val items = responseData?.items
                // A non-null but empty list on page 1 clears the rows and ends with the empty
                // message. On a later page it leaves the rows in place and only hides the message.
                if(items != null) {
                    // A page-1 answer clears the list first (also when two page-1 loads
                    // overlap). Later pages are appended to the rows already shown.
                    if (page == 1) {
                        itemList.clear()
                    }

                    // Every field is copied with toString(), so a null field becomes the text
                    // "null". From serialNumber onward, each "|" is also replaced by "~".
                    items.forEach {
                        val item = TransactionHistoryItem(
                            it.sequenceNumber.toString(), it.status.toString(), it.date.toString(),
                            it.memberPhone.toString(),it.operator.toString(),it.productCode.toString(), it.targetPhone.toString(),
                            it.purchasePrice.toString(), it.openingBalance.toString(), it.closingBalance.toString(),
                            it.serialNumber.toString().replace("|","~"), it.transactionId.toString().replace("|","~"), it.value1.toString().replace("|","~"),it.value2.toString().replace("|","~"),
                            it.value3.toString().replace("|","~"),it.value4.toString().replace("|","~"),it.value5.toString().replace("|","~"),
                            it.value6.toString().replace("|","~"),it.value7.toString().replace("|","~"),it.value8.toString().replace("|","~"),
                            it.value9.toString().replace("|","~"),it.value10.toString().replace("|","~"),it.tag.toString().replace("|","~"),
                            it.adminFee.toString().replace("|","~"),it.titleTag.toString().replace("|","~"),it.title.toString().replace("|","~"),
                            it.footer.toString().replace("|","~"), it.reference.toString().replace("|","~")
                        )
                        itemList.add(item)
                    }
                    adapter.notifyDataSetChanged()
                    // On any non-null item list the empty layout is hidden first; the text passed
                    // is not visible while hidden. It is shown again just below if no rows remain.
                    showMessage(false, "Gagal menghubungi Server", 0)
                    if (itemList.size == 0) {
                        showMessage(true, "Data Kosong Boss", 0)
                    }
                }else{

                    showMessage(true, "Data Kosong Boss", 0)
                }
                // Runs on every path of onResponse, so the spinner or footer always ends.
                pullLoadMoreView!!.setPullLoadMoreCompleted()
            }

            override fun onFailure(call: Call<TransactionPageResponse>?, t: Throwable?) {
                // itemList is left as it was. The layout is shown with the no-connection animation
                // (type 1) over the rows already loaded.
                showMessage(true, "Gagal menghubungi Server", 1)
                // the page that failed is asked again on the next scroll
                if (page > 1) page--
                pullLoadMoreView!!.setPullLoadMoreCompleted()
            }
        })
    }

    /**
     * Requests one page of downline members filtered only by mitra; no dates, status or phone go
     * into the token. With "semua" and page 1 the token ends in "~semua~1~10".
     */
    fun loadList(ctx: Context){

        val detailInfo = AppUtils.buildDetailString(ctx)
        val token = AppUtils.encryptValue( ApiConstants.ApiPaths.LIST_DOWNLINE_PATH + detailInfo + AppUtils.getJakartaDateTime() +
        "~$mitraFilter~$page~10")
        val call = ApiClientProvider().getApiService().downline("tsreload", "apk", token)
        call.enqueue(object : Callback<DownlineResponse> {
            override fun onResponse(call: Call<DownlineResponse>?, response: Response<DownlineResponse>?) {
                val responseData = response?.body()
                // jmlHal and jmlData fill the same roles as pageCount and dataCount in the other
                // loaders.
                lastPage = responseData?.jmlHal ?: "0"
                totalRows = responseData?.jmlData.toString()

                tvJumlah.text = "Jumlah Baris : "+totalRows

                val items = responseData?.entries
                if(items != null) {
                    // Same rule as in loadTransaksi: page 1 replaces the rows and later pages
                    // append to them.
                    if (page == 1) {
                        itemList.clear()
                    }

                    items.forEach {
                        val item = DownlineListItem(
                            it.noUrut.toString(), it.kodeReseller.toString(), it.namaReseller.toString(),
                            it.deposit.toString(), it.rebat.toString(), it.hutang.toString(), it.point.toString(), it.jmlDownline.toString()
                        )
                        itemList.add(item)
                    }
                    adapter.notifyDataSetChanged()
                    showMessage(false, "Gagal menghubungi Server", 0)
                    if (itemList.size == 0) {
                        showMessage(true, "Data Kosong Boss", 0)
                    }
                } else{
                    // A null entries list shows the empty message but keeps rows from earlier
                    // pages in itemList.
                    showMessage(true, "Data Kosong Boss", 0)
                }
                pullLoadMoreView!!.setPullLoadMoreCompleted()
            }

            override fun onFailure(call: Call<DownlineResponse>?, t: Throwable?) {
                showMessage(true, "Gagal menghubungi Server", 1)
                if (page > 1) page--
                pullLoadMoreView!!.setPullLoadMoreCompleted()
            }
        })
    }

    private fun loadOperatorOptions(ctx: Context) {
        // The try only covers building and enqueuing the request; the callbacks run later, outside
        // it.
        try {
            val detailInfo = AppUtils.buildDetailString(ctx)

        val token = AppUtils.encryptValue(
            ApiConstants.ApiPaths.LIST_DOWNLINE_PATH + detailInfo + AppUtils.getJakartaDateTime() +
                    "~semua~1~5000")

            // Requests page 1 with a page size of 5000 to fill the mitra picker in a single call.
            // A failed call leaves operatorList as it was, which is empty on first load.
            ApiClientProvider().getApiService().downline("tsreload", "apk", token).enqueue(object : Callback<DownlineResponse> {
                override fun onResponse(call: Call<DownlineResponse>?, response: Response<DownlineResponse>?) {
                    // A null body or a null entries list leaves operatorList untouched. A non-null
                    // list, even an empty one, replaces it.
                    val items = response?.body()?.entries
                    items?.apply {
                        operatorList.clear()

                        // "Semua" is offered only in List view, where the default mitra filter is
                        // "semua". Other views start at "--PILIH--" and must pick a code.
                        if (viewType == "List") {
                            operatorList.add("Semua")
                        }
                        // A member with code "A1" and name "B" becomes "A1 | B", which the apply
                        // step cuts back to "A1".
                        forEach { operatorList.add("${it.kodeReseller} | ${it.namaReseller}") }
                    }
                }
                override fun onFailure(call: Call<DownlineResponse>?, t: Throwable?) {
                }
            })

        }  catch (e: Exception) {
            AppUtils.logVerbose("Error",e.toString())
        }
    }

    /**
     * Used for any viewType other than the three named ones. It sends mitra, page and date range,
     * and maps rows to DepositItem just as loadDeposit does.
     */
    private fun loadDefault(ctx: Context) {

        val detailInfo = AppUtils.buildDetailString(ctx)
        val memberName = detailInfo.split("~")[1]
        val status = when (statusFilter) {
            "Sukses" -> "Sukses"
            "Tunggu" -> "Tunggu"
            "Gagal" -> "Gagal"
            else -> ""
        }
        // Differs from loadDeposit only in the API path. Both send the history call with the same
        // ending, for example "~semua~1~10~<start>~<end>".
        val token = AppUtils.encryptValue(
            ApiConstants.ApiPaths.MUTASI_DL_PATH + detailInfo + AppUtils.getJakartaDateTime() +
                    "~$mitraFilter~$page~10~$dateStart~$dateEnd")
        val call = ApiClientProvider().getApiService().history("tsreload", "apk", token)
        call.enqueue(object : Callback<HistoryResponse> {
            override fun onResponse(call: Call<HistoryResponse>?, response: Response<HistoryResponse>?) {
                val responseData = response?.body()
                lastPage = responseData?.pageCount ?: "0"
                totalRows = responseData?.dataCount.toString()

                tvJumlah.text = "Jumlah Baris : $totalRows"

                val items = responseData?.data
                // Page 1 replaces the rows and later pages append to them; a null data list shows
                // the empty message and keeps the rows already loaded.
                if(items != null) {
                    if (page == 1) {
                        itemList.clear()
                    }

                    items.forEach {
                        val item = DepositItem(
                            it.urutNo.toString(),
                            it.resellerCode.toString(),
                            it.resellerName.toString(),
                            it.transactionDate.toString(),
                            it.purchasePrice.toString(),
                            it.openingBalance.toString(),
                            it.closingBalance.toString(),
                            it.note.toString()
                        )
                        itemList.add(item)
                    }
                    adapter.notifyDataSetChanged()
                    showMessage(false, "Gagal menghubungi Server", 0)
                    if (itemList.size == 0) {
                        showMessage(true, "Data Kosong Boss", 0)
                    }
                }else{
                    showMessage(true, "Data Kosong Boss", 0)
                }
                pullLoadMoreView!!.setPullLoadMoreCompleted()
            }

            override fun onFailure(call: Call<HistoryResponse>?, t: Throwable?) {
                showMessage(true, "Gagal menghubungi Server", 1)
                if (page > 1) page--
                pullLoadMoreView!!.setPullLoadMoreCompleted()
            }
        })
    }

    /**
     * Used when viewType is "Deposit"; its response handling matches loadDefault step for step.
     */
    fun loadDeposit(ctx: Context) {

        val detailInfo = AppUtils.buildDetailString(ctx)
        val memberName = detailInfo.split("~")[1]
        val status = when (statusFilter) {
            "Sukses" -> "Sukses"
            "Tunggu" -> "Tunggu"
            "Gagal" -> "Gagal"
            else -> ""
        }
        val token = AppUtils.encryptValue(
            ApiConstants.ApiPaths.DEP_DL_PATH + detailInfo + AppUtils.getJakartaDateTime() +
                    "~$mitraFilter~$page~10~$dateStart~$dateEnd")
        val call = ApiClientProvider().getApiService().history("tsreload", "apk", token)
        call.enqueue(object : Callback<HistoryResponse> {
            override fun onResponse(call: Call<HistoryResponse>?, response: Response<HistoryResponse>?) {
                val responseData = response?.body()
                lastPage = responseData?.pageCount ?: "0"
                totalRows = responseData?.dataCount.toString()

                tvJumlah.text = "Jumlah Baris : $totalRows"

                val items = responseData?.data
                if(items != null) {
                    if (page == 1) {
                        itemList.clear()
                    }

                    items.forEach {
                        val item = DepositItem(
                            it.urutNo.toString(),
                            it.resellerCode.toString(),
                            it.resellerName.toString(),
                            it.transactionDate.toString(),
                            it.purchasePrice.toString(),
                            it.openingBalance.toString(),
                            it.closingBalance.toString(),
                            it.note.toString()
                        )
                        itemList.add(item)
                    }
                    adapter.notifyDataSetChanged()
                    showMessage(false, "Gagal menghubungi Server", 0)
                    if (itemList.size == 0) {
                        showMessage(true, "Data Kosong Boss", 0)
                    }
                }else{
                    showMessage(true, "Data Kosong Boss", 0)
                }
                pullLoadMoreView!!.setPullLoadMoreCompleted()
            }

            override fun onFailure(call: Call<HistoryResponse>?, t: Throwable?) {
                showMessage(true, "Gagal menghubungi Server", 1)
                if (page > 1) page--
                pullLoadMoreView!!.setPullLoadMoreCompleted()
            }
        })
    }

    /**
     * Only shows the item's target phone in a long toast; nothing is removed from itemList.
     */
    override fun onTransactionDeleted(item: TransactionHistoryItem) {
        showToast(activity!!, item.targetPhone)
    }

    /**
     * Shows the row's note in a long toast.
     */
    override fun onDepositSelected(item: DepositItem) {
        showToast(activity!!, item.note)
    }

    override fun onPriceSelected(item: ProductPrice) {
        super.onPriceSelected(item)
    }

    override fun onTransactionSelected(item: TransactionHistoryItem) {
        // Selecting a transaction takes the same path, so it also just shows the target phone.
        onTransactionDeleted(item)
    }

    override fun onDownlineSelected(item: DownlineListItem) {
        super.onDownlineSelected(item)
    }

    /**
     * Clears the recycler's child views and restarts loading from page 1.
     */
    fun refreshFragment() {
        onNothingSelected()
        "onRefrashFragment : ${prefs.loadInt(fragmentContext!!,"position_fragment")}"
        // MitraHistoryFragment calls this, through the pager's instantiateItem, when this tab's
        // page is selected.
        pullLoadMoreView!!.setRefreshing(true)
        recyclerView!!.removeAllViews()
        page = 1
        clearAdapter()
        resetList()
        loadData()
    }

    /**
     * Builds a separate fragment; the instance this is called on is not changed.
     */
    fun newInstance(ViewNaya: String): MitraHistoryTabFragment {

        val args = Bundle()
        // readArguments reads this same "name" key, so a fragment built here gets ViewNaya as its
        // viewType.
        args.putString("name", ViewNaya)
        val fragment = MitraHistoryTabFragment()
        fragment.setArguments(args)
        return fragment
    }

    fun readArguments(args: Bundle?) {
        if (args != null) {
            // A missing "name" becomes the text "null", which falls through to the else branches
            // in loadByViewType and the filter dialog.
            viewType = args.getString("name").toString()
        }
    }

    /**
     * The page is incremented before the check and stays incremented when it goes past lastPage.
     * With lastPage "3", calls for pages 2 and 3 load, and the call for page 4 only shows the
     * footer.
     */
    override fun onLoadMore() {
        Log.e("wxl", "onLoadMore")
        page++

        if (page > lastPage.toInt()) {
            pullLoadMoreView!!.setFooterViewText("Sudah tak ada Data")
            // Holds the "Sudah tak ada Data" footer for 2 seconds before setPullLoadMoreCompleted()
            // runs; the ticks are not used.
            object : CountDownTimer(2000, 1000) {
                override fun onFinish() {
                    pullLoadMoreView!!.setPullLoadMoreCompleted()
                }
                override fun onTick(millisUntilFinished: Long) {
                }
            }.start()
        }else {
            loadData()
        }
    }

    /**
     * Type 0 sets the empty animation and 1 the no-connection one; any other value keeps the
     * previous animation. Exceptions are swallowed here, including when the view is already gone
     * and view!! throws.
     */
    fun showMessage(tampil: Boolean, pesan: String, type: Int){
        try {
            if (tampil){
                emptyLayout.visibility = View.VISIBLE
            }else{
                emptyLayout.visibility = View.GONE
            }
            // ResourceIds.LottieAnim must be inside this fragment's view. The animation and the
            // text are updated even when the layout is being hidden.
            val anim: LottieAnimationView = view!!.findViewById(ResourceIds.LottieAnim)
            when(type){
                0 -> {anim.setAnimation("empty.json") }
                1 -> {anim.setAnimation("no_internet_connection.json") }
            }
            // Playback restarts and looping is switched on at every call, whether the layout is
            // shown or hidden.
            anim.playAnimation()
            anim.loop(true)
            tvError.text=pesan
        }catch ( e: Exception){

        }
    }
    fun showToast(context: Context,msg:String)
    {
        val toast = Toast.makeText(context,msg,Toast.LENGTH_LONG)
        toast.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
