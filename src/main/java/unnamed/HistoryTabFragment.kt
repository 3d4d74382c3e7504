/*
 * Shows one paged, pull-to-refresh history list, either transactions, deposits or a default
 * mutation list, picked by the "name" argument and fetched ten rows per page through Retrofit.
 * onCreateView reads that argument into mView, builds the adapter over `items` and wires a filter
 * dialog that writes searchQuery, startDate, endDate and statusFilter. Refresh, resume and filter
 * actions reset pageNumber to 1, clear the list and call loadData. loadData dispatches on mView to
 * one loader, which joins fields with "~", encrypts the string and enqueues the call. Each
 * response overwrites maxPage and rowCount and adds rows to `items`; onLoadMore compares the next
 * pageNumber against maxPage before asking for more.
 */
package unnamed

import android.content.Context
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
import com.zendelin.tsreload2.R
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryTabFragment : Fragment(), PullLoadMoreRecyclerView.PullLoadMoreListener,
    ItemListener {
    /**
     * Taken from the inner view of pullLoadMore in onCreateView, so it stays null until then.
     */
    var recyclerView: RecyclerView? = null

    /**
     * Set from the inflater in onCreateView; refreshFragment reads it with !!, so calling that
     * method before the view exists throws.
     */
    private var context: Context? = null
    var keyword: String? = null
    var pullLoadMore: PullLoadMoreRecyclerView? = null
    lateinit var mTvError: TextView
    lateinit var mTvJumlah: TextView
    lateinit var mFabFilter: Button
    /**
     * The dialog views below are looked up again each time the filter dialog opens, and stay null
     * until the first open; the dialog's positive callback reads them.
     */
    var phoneInput: EditText? = null
    var statusLabel: TextView? = null
    var dateButton: Button? = null
    var statusButton: Button? = null
    var operatorButton: Button? = null
    /**
     * One-based months from the last range picked in the date picker.
     */
    var startMonth: Int = 0
    var endMonth: Int = 0
    var filterPage: Int = 0
    lateinit var mLyKosong: LinearLayout
    /**
     * Rows shown by the adapter, holding DepositItem or ListHistoryTransaksi objects depending on
     * mView, hence Any.
     */
    val items = ArrayList<Any>()
    /**
     * View type read from the "name" argument; being lateinit, any loadByViewType call or filter
     * click before readViewType has set it throws UninitializedPropertyAccessException.
     */
    lateinit var mView: String
    /**
     * One-based page asked for by the next request: onLoadMore raises it, a failed load lowers it,
     * and every refresh path puts it back to 1.
     */
    var pageNumber = 1
    /**
     * Page count of the last response, kept as text and parsed with toInt() in onLoadMore, so a
     * non-numeric value there would throw NumberFormatException.
     */
    var maxPage = "0"
    /**
     * Row count of the last response, shown in mTvJumlah.
     */
    var rowCount = "0"
    var searchQuery = ""
    /**
     * Both filters start as "semua"; each loader maps statusFilter to its own request value.
     */
    var operatorFilter = "semua"
    var statusFilter = "semua"
    /**
     * The range starts and ends on today's Jakarta date from AppUtils until the filter dialog
     * replaces it.
     */
    var startDate = AppUtils.getJakartaDate()
    var endDate = AppUtils.getJakartaDate()
    /**
     * Replaced by the second "~" field of the detail string whenever loadDefault or loadDeposit
     * runs.
     */
    var userCode = "PILIH"
    val prefs = PrefsHelper()

    /**
     * Binds the views, turns on the refresh spinner, registers this fragment for pull and
     * load-more events and sets up the filter dialog; the spinner is ended by
     * setPullLoadMoreCompleted in the load callbacks.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_uif_history_tdm, container, false)
        mFabFilter = view.findViewById(R.id.fabFilter)
        val btnRefresh: Button = view.findViewById(R.id.fabFilter2)
        mLyKosong = view.findViewById(R.id.lyKosong)
        mTvError = view.findViewById(R.id.tvError)
        mTvJumlah = view.findViewById(R.id.tvJumah)
        val inflaterContext: Context = inflater.context
        context = inflater.context
        pullLoadMore = view.findViewById<View>(R.id.pullLoadMoreRecyclerView) as PullLoadMoreRecyclerView
        recyclerView = pullLoadMore!!.recyclerView
        recyclerView!!.setVerticalScrollBarEnabled(true)
        pullLoadMore!!.setRefreshing(true)
        pullLoadMore!!.setFooterViewText("loading")
        pullLoadMore!!.setLinearLayout()
        pullLoadMore!!.setOnPullLoadMoreListener(this)
        // Has to come before the adapter is built, because HistoryAdapter is given the lateinit
        // mView.
        readViewType(getArguments())
        adapter = HistoryAdapter(mView, items, inflaterContext, this)
        pullLoadMore!!.setAdapter(adapter)
        mFabFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Builds the filter dialog on each click; applying it reloads from the first page
                // with the values now in the dialog.
                val filterBuilder: MaterialDialog.Builder = MaterialDialog.Builder((activity)!!)
                filterBuilder.title("Filter")
                filterBuilder.customView(R.layout.dialog_filter_history_transaksi, true)
                filterBuilder.positiveText("Terapkan")
                filterBuilder.negativeText(android.R.string.cancel)
                filterBuilder.onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog1: MaterialDialog, which: DialogAction) {
                        searchQuery = phoneInput?.getText().toString()
                        // The button text is always written as "start To end", by the setText
                        // after show or by the range picker, so the split gives two parts; text
                        // without " To " would make get(1) throw.
                        val date = dateButton!!.getText().split(" To ")
                        startDate = date.get(0)
                        endDate = date.get(1)
                        pullLoadMore!!.setRefreshing(true)
                        // pageNumber is reset before loadData so the request asks for page 1, and
                        // the page-1 branch of the response then replaces the list instead of
                        // appending.
                        filterPage = 1
                        keyword = "1"
                        pageNumber = 1
                        refreshAdapter()
                        clearItems()
                        loadData()
                    }
                })
                // The custom views are looked up after show and filled from the current fields, so
                // the dialog opens with the values last applied.
                val filterDialog: MaterialDialog = filterBuilder.build()
                filterDialog.show()
                phoneInput = filterDialog.customView?.findViewById(R.id.edtHPDialog)
                dateButton = filterDialog.customView?.findViewById<Button>(R.id.btnTanggalDialog)
                statusButton = filterDialog.customView?.findViewById<Button>(R.id.btnStatusDialog)
                operatorButton = filterDialog.customView?.findViewById<Button>(R.id.btnOperatorDialog)
                statusLabel = filterDialog.customView?.findViewById<TextView>(R.id.tvStatusDialog)
                dateButton?.setText(startDate + " To " + endDate)
                phoneInput?.setText(searchQuery)
                statusButton?.setText(statusFilter)
                operatorButton?.setText(operatorFilter)
                dateButton?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val smoothDateRangePicker = SmoothDateRangePicker.newInstance(object : SmoothDateRangePicker.OnDateRangeSetListener {
                            override fun onDateRangeSet(view: SmoothDateRangePicker, yearStart: Int, monthStart: Int, dayStart: Int, yearEnd: Int, monthEnd: Int, dayEnd: Int) {
                                // The picker gives zero-based months, so one is added; for
                                // monthStart 8 and dayStart 5 the start text ends in "-09-5",
                                // since the month is padded to two digits but the day is not.
                                startMonth = monthStart + 1
                                endMonth = monthEnd + 1
                                val m1chk = startMonth.toString()
                                val startM = if (m1chk.length == 1) "0" + m1chk
                                else m1chk
                                val m2chk = endMonth.toString()
                                val endM = if (m2chk.length == 1) "0" + m2chk
                                else m2chk
                                val _start = yearStart.toString() + "-" + startM + "-" + dayStart
                                val _end = yearEnd.toString() + "-" + endM + "-" + dayEnd
                                // Only the button text changes here; startDate and endDate take
                                // the new range only when the dialog is applied.
                                dateButton?.setText("$_start To $_end")
                            }
                        })
                        smoothDateRangePicker.show(activity?.getFragmentManager(), "smoothDateRangePicker")
                    }
                })
                statusButton?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // A pick is stored in statusFilter at once, so it stays even if the outer
                        // filter dialog is then cancelled.
                        val statusBuilder: MaterialDialog.Builder = MaterialDialog.Builder(
                            (inflaterContext)
                        )
                        statusBuilder.title("Pilih Status")
                        statusBuilder.items(AppUtils.getStatusFilterOptions().toList())
                        statusBuilder.itemsCallback(object : MaterialDialog.ListCallback {
                            override fun onSelection(dialog: MaterialDialog, view: View, position: Int, text: CharSequence) {
                                statusFilter = text.toString()
                                statusButton?.setText(statusFilter)
                            }
                        })
                        statusBuilder.negativeText(android.R.string.cancel)
                        statusBuilder.show()
                    }
                })
                // Only loadTransaksi puts status and searchQuery into its request, so other view
                // types hide those controls.
                if (!mView.equals("Transaksi")) {
                    phoneInput!!.setVisibility(View.GONE)
                    statusButton!!.setVisibility(View.GONE)
                    statusLabel!!.setVisibility(View.GONE)
                }
            }

        })

        return view
    }

    lateinit var adapter: HistoryAdapter

    /**
     * Pull-to-refresh gesture: clearItems resets pageNumber to 1 before the load.
     */
    override fun onRefresh() {
        Log.e("wxl", "onRefresh")
        clearItems()
        loadData()
    }

    /**
     * With maxPage "3" and pageNumber 3, the increment gives 4, which is above 3, so no request is
     * sent and the footer shows "Sudah tak ada Data"; pageNumber stays raised until a refresh
     * resets it. After a response without a body maxPage is "0", so even page 2 stops here.
     */
    override fun onLoadMore() {
        Log.e("wxl", "onLoadMore")
        pageNumber++
        if (pageNumber > maxPage.toInt()) {
            pullLoadMore!!.setFooterViewText("Sudah tak ada Data")
            // A two-second timer whose ticks do nothing; onFinish closes the footer, keeping the
            // text visible for that time.
            object : CountDownTimer(2000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    pullLoadMore!!.setPullLoadMoreCompleted()
                }
            }.start()
            return
        }
        loadData()
    }

    /**
     * Runs every time the fragment resumes, the first display included, with the spinner shown
     * before the refresh call.
     */
    override fun onResume() {
        super.onResume()
        pullLoadMore!!.setRefreshing(true)
        pullLoadMore!!.refresh()
    }

    /**
     * Public way to reset paging to page 1 and reload the current view type; it needs context, so
     * only after onCreateView.
     */
    fun refreshFragment() {
        onNothingSelected()
        val position: Int = prefs.loadInt(context!!,"position_fragment")
        var s: String = ""
        s += "onRefrashFragment : " + position
        pullLoadMore!!.setRefreshing(true)
        pageNumber = 1
        refreshAdapter()
        clearItems()
        loadData()
    }


    /**
     * Empties both the fragment's list and the adapter, redraws and resets pageNumber; onRefresh
     * and the refresh paths rely on that reset.
     */
    fun clearItems() {
        items.clear()
        adapter.clear()
        adapter.notifyDataSetChanged()
        pageNumber = 1
    }

    /**
     * activity!! throws if the fragment is not attached when a load is asked for.
     */
    fun loadData() {
        loadByViewType((activity)!!)
    }

    fun refreshAdapter() {
        adapter.clear()
        adapter.notifyDataSetChanged()
    }

    override fun onPriceSelected(item: ProductPrice) {
        super.onPriceSelected(item)
    }

    /**
     * Deposit taps and transaction deletions only show a long toast with the item's note or target
     * phone; the other callbacks use the ItemListener defaults.
     */
    override fun onDepositSelected(item: DepositItem) {
        showToast((activity)!!, item.note)
    }

    override fun onTransactionSelected(item: ListHistoryTransaksi) {
        super.onTransactionSelected(item)
    }

    override fun onTransactionDeleted(item: ListHistoryTransaksi) {
        showToast((activity)!!, item.targetPhone)
    }

    override fun onDownlineSelected(item: DownlineListItem) {
        super.onDownlineSelected(item)
    }

    /**
     * Defined on the instance rather than a companion, so it needs an existing fragment to call;
     * it stores the view type under "name", the key readViewType reads.
     */
    fun newInstance(ViewNaya: String): HistoryTabFragment {
        val f: HistoryTabFragment = HistoryTabFragment()
        val b: Bundle = Bundle()
        b.putString("name", ViewNaya)

        f.setArguments(b)

        return f
    }

    /**
     * With no arguments mView stays uninitialized; a missing "name" key gives the text "null",
     * which falls to loadDefault.
     */
    fun readViewType(b: Bundle?) {
        if (b != null) {
            mView = b.getString("name").toString()
        }
    }

    /**
     * "Transaksi" and "Deposit" select their loaders; every other value uses loadDefault with the
     * MUTASI_DL_PATH prefix.
     */
    fun loadByViewType(ctx: Context) {
        when (mView) {
            "Transaksi" -> loadTransaksi(ctx)
            "Deposit" -> loadDeposit(ctx)
            else -> loadDefault(ctx)
        }
    }

    /**
     * Builds path + detail string + Jakarta time, then "~"-joined user code, page, fixed row count
     * 10, start and end date, encrypts it and sends it with the fixed "tsreload" and "apk" values;
     * page 2 gives a tail like "~2~10~start~end". parts[1] needs at least one "~" in the detail
     * string.
     */
    fun loadDefault(ctx: Context) {
        val detailString = AppUtils.buildDetailString(ctx)
        val parts = detailString.split("~")
        userCode = parts[1]
        val status = when (statusFilter) {
            "Sukses" -> "Sukses"
            "Gagal" -> "Gagal"
            "Tunggu" -> "Tunggu"
            else -> ""
        }
        val requestParam = AppUtils.encryptValue(
            ApiConstants.ApiPaths.MUTASI_DL_PATH +
            detailString + AppUtils.getJakartaDateTime() + "~" +
            userCode + "~" + pageNumber + "~" + "10" + "~" + startDate + "~" + endDate
        )
        // Retrofit on Android delivers enqueue callbacks on the main thread, so they can touch the
        // views directly.
        val call = ApiClientProvider().getApiService().getDepositPage("tsreload", "apk", requestParam)
        call.enqueue(object : Callback<DepositPageResponse> {
            override fun onResponse(call: Call<DepositPageResponse>, response: Response<DepositPageResponse>?) {
                val body = response?.body()
                // maxPage and rowCount are overwritten by every response; one without a body
                // leaves maxPage "0", so scrolling on finds no more pages.
                maxPage = body?.pageCount ?: "0"
                // With no body this shows the text "null" as the row count.
                rowCount = body?.dataCount.toString()
                mTvJumlah.setText("Jumlah Baris : $rowCount")
                val list = body?.data
                if (list != null) {
                    // A page-1 answer empties the list before adding, so it holds only this
                    // response (also when two page-1 loads overlap). Later pages are appended.
                    if (pageNumber == 1) {
                        items.clear()
                    }
                    for (element in list) {
                        items.add(
                            DepositItem(
                                element.urutNo.toString(),
                                element.resellerCode.toString(),
                                element.resellerName.toString(),
                                element.transactionDate.toString(),
                                element.purchasePrice.toString(),
                                element.openingBalance.toString(),
                                element.closingBalance.toString(),
                                element.note.toString()
                            )
                        )
                    }
                    adapter.notifyDataSetChanged()
                    // The empty panel is hidden first and shown again only when nothing was merged
                    // in, for example page 1 with no rows.
                    showStatus(false, "Gagal menghubungi Server", 0)
                    if (items.size == 0) {
                        showStatus(true, "Data Kosong Boss", 0)
                    }
                } else {
                    showStatus(true, "Data Kosong Boss", 0)
                }
                pullLoadMore!!.setPullLoadMoreCompleted()
            }

            override fun onFailure(call: Call<DepositPageResponse>, t: Throwable) {
                // ket 1 picks the no-connection animation.
                showStatus(true, "Gagal menghubungi Server", 1)
                // the page that failed is asked again on the next scroll
                if (pageNumber > 1) pageNumber--
                pullLoadMore!!.setPullLoadMoreCompleted()
            }
        })
    }

    /**
     * Same flow as loadDefault with TRX_DOWNLINE_PATH, but status and searchQuery are added;
     * statusFilter maps to "1", "0", "2", or "semua" otherwise, so "Gagal" with an empty search
     * ends the string in "~0~".
     */
    fun loadTransaksi(ctx: Context) {
        val detailString = AppUtils.buildDetailString(ctx)
        val parts = detailString.split("~")
        val status = when (statusFilter) {
            "Sukses" -> "1"
            "Gagal" -> "0"
            "Tunggu" -> "2"
            else -> "semua"
        }

        val requestParam = AppUtils.encryptValue(ApiConstants.ApiPaths.TRX_DOWNLINE_PATH +
            detailString + AppUtils.getJakartaDateTime() + "~" + parts[1] + "~" +
            pageNumber + "~" + "10" + "~" + startDate + "~" + endDate + "~" +
            status + "~" + searchQuery)

        val call = ApiClientProvider().getApiService().getTransactionPage("tsreload", "apk", requestParam)
        call.enqueue(object : Callback<TransactionPageResponse> {
            override fun onFailure(call: Call<TransactionPageResponse>, t: Throwable) {
                showStatus(true, "Gagal menghubungi Server", 1)
                if (pageNumber > 1) pageNumber--
                pullLoadMore!!.setPullLoadMoreCompleted()
            }

            override fun onResponse(call: Call<TransactionPageResponse>, response: Response<TransactionPageResponse>?) {
                val body = response?.body()
                maxPage = body?.pageCount ?: "0"
                rowCount = body?.dataCount.toString()
                mTvJumlah.setText("Jumlah Baris : $rowCount")
                val list = body?.items
                if (list != null) {
                    if (pageNumber == 1) {
                        items.clear()
                    }
                    for (element in list) {
                        items.add(
                            ListHistoryTransaksi(
                                element.sequenceNumber.toString(),
                                element.status.toString(),
                                element.date.toString(),
                                element.memberPhone.toString(),
                                element.operator.toString(),
                                element.productCode.toString(),
                                element.targetPhone.toString(),
                                element.purchasePrice.toString(),
                                element.openingBalance.toString(),
                                element.closingBalance.toString(),
                                element.serialNumber.toString().replace("|", "~"),
                                element.transactionId.toString().replace("|", "~"),
                                element.value1.toString().replace("|", "~"),
                                element.value2.toString().replace("|", "~"),
                                element.value3.toString().replace("|", "~"),
                                element.value4.toString().replace("|", "~"),
                                element.value5.toString().replace("|", "~"),
                                element.value6.toString().replace("|", "~"),
                                element.value7.toString().replace("|", "~"),
                                element.value8.toString().replace("|", "~"),
                                element.value9.toString().replace("|", "~"),
                                element.value10.toString().replace("|", "~"),
                                element.tag.toString().replace("|", "~"),
                                element.adminFee.toString().replace("|", "~"),
                                element.titleTag.toString().replace("|", "~"),
                                element.title.toString().replace("|", "~"),
                                element.footer.toString().replace("|", "~"),
                                element.reference.toString().replace("|", "~")
                            )
                        )

                    }
                    adapter.notifyDataSetChanged()
                    showStatus(false, "Gagal menghubungi Server", 0)
                    if (items.size == 0) {
                        showStatus(true, "Data Kosong Boss", 0)
                    }
                } else {
                    showStatus(true, "Data Kosong Boss", 0)
                }
                pullLoadMore!!.setPullLoadMoreCompleted()
            }
        })
    }

    /**
     * Same request and response handling as loadDefault, apart from the DEP_DL_PATH prefix.
     */
    fun loadDeposit(ctx: Context) {
        val detailString = AppUtils.buildDetailString(ctx)
        val parts = detailString.split("~")
        userCode = parts[1]
        val status = when (statusFilter) {
            "Sukses" -> "Sukses"
            "Gagal" -> "Gagal"
            "Tunggu" -> "Tunggu"
            else -> ""
        }

        val requestParam = AppUtils.encryptValue(ApiConstants.ApiPaths.DEP_DL_PATH + detailString +
            AppUtils.getJakartaDateTime() + "~" + userCode + "~" +
            pageNumber + "~" + "10" + "~" + startDate + "~" + endDate)

        val call = ApiClientProvider().getApiService().getDepositPage("tsreload", "apk", requestParam)
        call.enqueue(object : Callback<DepositPageResponse> {
            override fun onFailure(call: Call<DepositPageResponse>, t: Throwable) {
                showStatus(true, "Gagal menghubungi Server", 1)
                if (pageNumber > 1) pageNumber--
                pullLoadMore!!.setPullLoadMoreCompleted()
            }

            override fun onResponse(call: Call<DepositPageResponse>, response: Response<DepositPageResponse>?) {
                val body = response?.body()
                maxPage = body?.pageCount ?: "0"
                rowCount = body?.dataCount.toString()
                mTvJumlah.setText("Jumlah Baris : $rowCount")
                val list = body?.data
                if (list != null) {
                    if (pageNumber == 1) {
                        items.clear()
                    }
                    for (element in list) {
                        items.add(
                            DepositItem(
                                element.urutNo.toString(),
                                element.resellerCode.toString(),
                                element.resellerName.toString(),
                                element.transactionDate.toString(),
                                element.purchasePrice.toString(),
                                element.openingBalance.toString(),
                                element.closingBalance.toString(),
                                element.note.toString()
                            )
                        )
                    }
                    adapter.notifyDataSetChanged()
                    showStatus(false, "Gagal menghubungi Server", 0)
                    if (items.size == 0) {
                        showStatus(true, "Data Kosong Boss", 0)
                    }
                } else {
                    showStatus(true, "Data Kosong Boss", 0)
                }
                pullLoadMore!!.setPullLoadMoreCompleted()
            }
        })
    }

    /**
     * ket 0 selects the empty animation and ket 1 the no-connection animation. Any other value
     * keeps whichever animation was set last. Every exception is swallowed, including the
     * NullPointerException view!! throws once the view is gone, so a late callback changes
     * nothing on screen.
     */
    fun showStatus(statusOn: Boolean, Pesan: String, ket: Int) {
        try {
            if (statusOn) {
                mLyKosong.setVisibility(View.VISIBLE)
            } else {
                mLyKosong.setVisibility(View.GONE)
            }
            // The animation view is found again on each call through the fragment's current view.
            val lottie: LottieAnimationView = view!!.findViewById(R.id.LottieAnim)
            when (ket) {
                0 -> lottie.setAnimation("empty.json")
                1 -> lottie.setAnimation("no_internet_connection.json")
            }
            lottie.playAnimation()
            lottie.loop(true)
            mTvError.setText(Pesan)
        } catch (e: Exception) {
        }
    }

    /**
     * Long toast with the given text on the given context.
     */
    fun showToast(ctx: Context, Pesan: String) {
        Toast.makeText(ctx, Pesan, Toast.LENGTH_LONG).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
