/*
 * Shows the selling prices of products for one operator at a time, picked from operator names
 * stored in the local ResellerDatabase. loadOperators fills operatorNames, which the ChoiceDialog
 * shows; choosing an entry sets selectedOperator and calls loadProducts. loadProducts sends an
 * encrypted token for that operator to the price list service, rewrites the stored products, and
 * refills the items list shown by the HistoryAdapter. showStatus switches between the list and an
 * empty or error panel. The views must be bound before loadOperators runs, because it reads and
 * sets the operator button's text.
 */
package com.zendelin.apkservpul.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.zendelin.tsreload2.R

import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import unnamed.CenterSelectListener
import unnamed.ChoiceDialog
import unnamed.DepositItem
import unnamed.DownlineListItem
import unnamed.HistoryAdapter
import unnamed.ItemListener
import unnamed.ProductListResponse
import unnamed.ProductPrice
import unnamed.ResellerDatabase
import unnamed.ResourceIds
import unnamed.TransactionHistoryItem
import unnamed.createDialog

class uiHargaProduk : AppCompatActivity(),ItemListener {

    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var layoutManager: LinearLayoutManager
    lateinit var progressBar: ProgressBar
    private var pageNumber = 0
    lateinit var adapter: HistoryAdapter



    // Variables
    lateinit var emptyLayout: LinearLayout
    lateinit var errorText: TextView

    /**
     * Rows shown by the adapter; loadProducts clears and refills it, and each change is followed
     * by notifyDataSetChanged.
     */
    private var items: ArrayList<Any> = ArrayList()
    val operatorNames = ArrayList<String>()
    lateinit var operatorDialog: ChoiceDialog
    var selectedOperatorIndex = 0
    lateinit var operatorButton: Button
    /**
     * Default operator, used only until loadOperators finds a non-empty operator name in the
     * database.
     */
    var selectedOperator = "TELKOMSEL"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_harga_produk)
        var subtitle= "Harga Produk"
        val titles =  arrayOf(getString(R.string.override_name), subtitle)
        supportActionBar!!.title = titles[0]
        supportActionBar!!.subtitle = titles[1]
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById(ResourceIds.rvView)
        operatorButton = findViewById(ResourceIds.btnSpiner)
        progressBar = findViewById<ProgressBar>(ResourceIds.lo_progress)
        emptyLayout = findViewById(ResourceIds.lyKosong)
        errorText = findViewById(ResourceIds.tvError)
        adapter = HistoryAdapter("Harga",items,this,this)
        recyclerView.adapter = adapter
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        swipeRefresh = findViewById(ResourceIds.swRefrash)
        swipeRefresh.setOnRefreshListener {
            pageNumber = 1
            loadProducts(this)
        }
        // The posted block runs after onCreate returns, so the first request uses the operator
        // that loadOperators has set by then, not necessarily this default.
        swipeRefresh.post {
            swipeRefresh.isRefreshing = true
            loadProducts(this)
        }
        loadOperators(this)
        operatorDialog = ChoiceDialog(
            this,
            operatorNames,
            "Pilih Operator",
            R.style.DialogAnimations_SmileWindow,
            "Tutup"
        )
        // Picking an operator stores its name and index, shows it on the button, turns on the
        // refresh spinner and reloads prices for it.
        operatorDialog.setCenterSelectListener(object : CenterSelectListener {
            override fun onCenterSelected(item: String, index: Int) {
                selectedOperator =item!!
                selectedOperatorIndex = index
                operatorButton.text = selectedOperator
                swipeRefresh.isRefreshing = true
                loadProducts(this@uiHargaProduk)
            }

        })
        operatorButton.setOnClickListener {
            operatorDialog.show()
        }

    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both the platform home id and the app's own home id close the screen.
            android.R.id.home, R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * These four callbacks do nothing beyond the interface's own behavior; only price selection is
     * handled here.
     */
    override fun onTransactionDeleted(trxData: TransactionHistoryItem) {
        super.onTransactionDeleted(trxData)
    }

    override fun onDepositSelected(item: DepositItem) {
        super.onDepositSelected(item)
    }

    override fun onTransactionSelected(trxData: TransactionHistoryItem) {
        super.onTransactionSelected(trxData)
    }

    override fun onDownlineSelected(product: DownlineListItem) {
        super.onDownlineSelected(product)
    }

    /**
     * Tapping a price row shows its denomination as a long toast.
     */
    override fun onPriceSelected(price: ProductPrice) {
        showToast(this,price.denomination)
    }

    /**
     * Clears operatorNames first, so calling it again does not duplicate names, then adds each
     * operator in database order.
     */
    fun loadOperators(ctx:Context) {

        val db = ResellerDatabase(ctx)
        val operators = db.getOperators()
        operatorNames.clear()

        for (op in operators) {
            // An empty name opens a dialog whose button ends the process, and the loop goes on to
            // the next row. A null name becomes "null" through toString() and is added like any
            // other name.
            if (op.operator.toString()== ""){
                createDialog(this,
                    "Gagal menghubungi Server mohon masuk kembali beberapa saat",
                    null) {
                    setTitle("Gagal")
                    addPositiveButton(android.R.string.yes) {
                        System.exit(1)
                    }
                }.show()
            }else{
                // The first usable name fills the button and selectedOperator; later names do not,
                // because the button is no longer empty.
                if(operatorButton.text ==""){
                    operatorButton.text = op.operator.toString()
                    selectedOperator = op.operator.toString()
                }
                operatorNames.add(op.operator.toString())
            }


        }
    }
    fun clearItems() {
        items.clear()
        adapter.notifyDataSetChanged()
    }

   /**
    * Empties the list at once, so old prices disappear while the request is pending.
    */
   fun loadProducts(ctx:Context) {

        val db = ResellerDatabase(ctx)
        val detail = AppUtils.buildDetailString(ctx)
        clearItems()
        val dateTime = AppUtils.getJakartaDateTime()

        // The token joins the path, the detail string, the current Jakarta time, "~" and the
        // operator, then encrypts the whole string.
        val trstoken =  AppUtils.encryptValue(ApiConstants.ApiPaths.HARGA_PRODUK_PATH + detail + dateTime + "~" + selectedOperator)


       val call = ApiClientProvider().getApiService().priceList("tsreload","type0",trstoken)


       call.enqueue(object : Callback<ProductListResponse> {
           // A network failure shows the no-connection animation (iconType 1) but leaves the list
           // empty.
           override fun onFailure(call: Call<ProductListResponse>, t: Throwable) {
                showStatus(true,"Gagal menghubungi Server",1)
           }

           override fun onResponse(
               call: Call<ProductListResponse>,
               response: Response<ProductListResponse>?
           ) {
               // A response with no body or no items shows the empty animation (iconType 0)
               // instead.
               swipeRefresh.isRefreshing = false
               val body = response?.body()
               val listData: List<ProductListResponse.Item>? = body?.items
               if (listData != null) {
                   // Both removals run before any insert, so the stored products come only from
                   // this response.
                   db.deleteProductsByOperator(selectedOperator)
                   db.clearProducts()
                   for (product in listData) {
                       // Items whose status is null are not stored but are still shown. Example:
                       // three items, one with a null status, give two stored rows and three
                       // visible rows. For stored items, itemId, sellPrice and status are asserted
                       // non-null, so a null in one of them throws.
                       if(product.status.toString() != "null") {
                           db.replaceProduct(
                               product.itemId!!.toInt(),
                               product.productCode.toString(),
                               product.productName.toString(),
                               product.sellPrice!!.toInt(),
                               product.operatorCode.toString(),
                               product.status!!.toInt(),
                               product.type.toString(),
                               product.code.toString()
                           )
                       }
                       val item = (ProductPrice(
                           product.productCode.toString(),
                           product.productName.toString(),
                           product.sellPrice.toString(),
                           product.operatorCode.toString(),
                           product.status.toString()
                       ))
                       items.add(item)
                   }
                   // Only hides the panel; its text and the no-connection animation are set but
                   // stay hidden.
                   showStatus(false,"Gagal menghubungi Server",1)
               } else
               showStatus(true,"Data Kosong Bos",0)
               adapter.notifyDataSetChanged()
               progressBar.visibility = View.GONE
               swipeRefresh.isRefreshing = false
               // Shown for every response, including one with no items.
               showToast(ctx,"Online")
           }

       })
   }
    /**
     * isEmpty toggles the empty layout. iconType picks the animation: 0 for empty, 1 for no
     * connection, and any other value keeps the current one. Any exception inside is swallowed.
     */
    open fun showStatus(isEmpty: Boolean, text: String, iconType: Int) {
        try {
            if (isEmpty) {
                emptyLayout.setVisibility(View.VISIBLE)
                swipeRefresh.setRefreshing(false)
            } else {
                emptyLayout.setVisibility(View.GONE)
            }

            // The animation view is looked up on each call rather than kept in a field.
            val lottieAnimationView = findViewById<LottieAnimationView>(ResourceIds.LottieAnim)
            when (iconType) {
                0 -> lottieAnimationView.setAnimation("empty.json")
                1 -> lottieAnimationView.setAnimation("no_internet_connection.json")
            }
            // Plays and loops even when the panel was just hidden.
            lottieAnimationView.playAnimation()
            lottieAnimationView.loop(true)
            errorText.text = text
        } catch (ex: Exception) {
        }
    }
    /**
     * Uses the caller's context; loadProducts passes the context given to it.
     */
    open fun showToast(ctx:Context,message:String) {
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
    }

}
