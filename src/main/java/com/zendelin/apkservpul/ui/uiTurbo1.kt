/*
 * Runs the screen for buying phone credit ("Pulsa") for one destination number. A typed or picked
 * number is matched by its leading digits to an operator in the local database. Prices for that
 * operator and the current category are then requested from the server, written into the local
 * database and read back into the shared items list that HistoryAdapter shows. When
 * AppUtils.findFieldInt("7") is 1 and the category is REGULER, a fixed grid of nominal amounts
 * replaces the price list. Choosing a price or an amount opens uiKonfirmasi with request code 102,
 * and this screen closes when that screen returns finish1 = 1.
 */
package com.zendelin.apkservpul.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.zendelin.tsreload2.R

import java.util.Timer
import java.util.TimerTask

import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import unnamed.DepositItem
import unnamed.DownlineListItem
import unnamed.HistoryAdapter
import unnamed.ItemListener
import unnamed.MenuGrid
import unnamed.ProductItem
import unnamed.ProductListResponse
import unnamed.ProductPrice
import unnamed.ResellerDatabase
import unnamed.ResourceIds
import unnamed.Section
import unnamed.SectionCallback
import unnamed.TransactionHistoryItem
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Receives price taps from HistoryAdapter through onPriceSelected and grid taps from MenuGrid
 * through onMenuClicked. The other ItemListener callbacks pass straight to the interface's own
 * implementations.
 */
class uiTurbo1 : AppCompatActivity(), ItemListener, SectionCallback {

    private lateinit var recycleView: RecyclerView
    private lateinit var rvView: RecyclerView
    private lateinit var emptyLayout: LinearLayout
    private lateinit var errorText: TextView
    private lateinit var adapter: HistoryAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var deleteView: TextView
    private lateinit var charCounter: TextView
    private lateinit var contactButton: ImageView
    private lateinit var phoneInput: EditText
    /**
     * Operator string last returned by findOperator. It is empty until a number is long enough to
     * look up, and it is cleared when the field is emptied. It goes into the price request key and
     * filters the local product search.
     */
    private var operatorCode = ""
    /**
     * Backing list of the price adapter. It is cleared and refilled in place, so the adapter keeps
     * the same instance.
     */
    private var items = ArrayList<Any>()
    /**
     * Current tab: REGULER, TRANSFER, DATA, VOUCHER, SMS or TELEPON. findOperator reads it, so it
     * must be set before the operator is looked up.
     */
    private var category = "REGULER"
    /**
     * Becomes 1 the first time loadProducts finds a stored product with an empty code. It is never
     * reset, so the extra fetch that such a product triggers happens at most once while this
     * activity lives.
     */
    private var fallbackShown = 0

    /**
     * Switching tabs sets category, looks the operator up again for the new category, updates the
     * subtitle and reloads prices. The lookup only runs when the field is longer than
     * prefixLength, so a short number keeps the old operatorCode.
     */
    private val navListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
            val actionBar = supportActionBar
            var prefix: String
            var prefixLength: Int
            var subString: Int
            if (phoneInput.text.toString().length > 4) {
                prefix = phoneInput.text.toString().substring(0, 5)
            } else {
                prefix = ""
            }
            // Default lookup: the text must exceed 3 characters and the first 4 digits are used.
            // For example, "0812345" looks up "0812".
            subString = 4
            prefixLength = 3
            // Numbers starting with 08591 or 08598 are identified by a five-digit prefix
            if (prefix == "08591" || prefix == "08598") {
                subString = 5
                prefixLength = 4

            }
            // Handled items return true, so the bottom bar shows them as selected. Any other id
            // falls through to false.
            when (menuItem.itemId) {
                R.id.nav_transfer -> {
                    rvView.setVisibility(View.GONE)
                    category = "TRANSFER"
                    if (phoneInput.text.toString().length > prefixLength) {
                        operatorCode = findOperator(this@uiTurbo1, phoneInput.text.toString().substring(0, subString)).toString()
                    }
                    actionBar!!.subtitle = "Pulsa - $category"
                    fetchPrices(this@uiTurbo1)

                    return true
                }
                R.id.nav_reguler -> {
                    category = "REGULER"
                    if (phoneInput.text.toString().length > prefixLength) {
                        operatorCode = findOperator(this@uiTurbo1, phoneInput.text.toString().substring(0, subString)).toString()
                    }
                    actionBar!!.subtitle = "Pulsa - $category"


                    // In grid mode the REGULER tab shows the nominal grid and hides the status
                    // panel instead of fetching prices.
                    if (AppUtils.findFieldInt("7", this@uiTurbo1) == 1 && category == "REGULER") {
                        showDenominations(this@uiTurbo1, rvView)
                        showStatus(false, "Data Kosong Bos", 0)
                    } else {
                        fetchPrices(this@uiTurbo1)
                    }


                    return true
                }

                R.id.nav_data -> {
                    rvView.setVisibility(View.GONE)
                    category = "DATA"
                    if (phoneInput.text.toString().length > prefixLength) {
                        operatorCode = findOperator(this@uiTurbo1, phoneInput.text.toString().substring(0, subString)).toString()
                    }
                    actionBar!!.subtitle = "Pulsa - $category"
                    fetchPrices(this@uiTurbo1)

                    return true
                }

                R.id.nav_voucher -> {
                    rvView.setVisibility(View.GONE)
                    category = "VOUCHER"
                    if (phoneInput.text.toString().length > prefixLength) {
                        operatorCode = findOperator(this@uiTurbo1, phoneInput.text.toString().substring(0, subString)).toString()
                    }
                    actionBar!!.subtitle = "Pulsa - $category"
                    fetchPrices(this@uiTurbo1)

                    return true
                }

                R.id.nav_lainnya -> {
                    // The "other" tab opens a popup anchored to the bottom bar, and the category
                    // is only set once an entry in it is picked.
                    rvView.setVisibility(View.GONE)

                    val sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt < Build.VERSION_CODES.KITKAT) {
                        TODO("VERSION.SDK_INT < KITKAT")
                    } else {
                        val popup = PopupMenu(
                            this@uiTurbo1,
                            findViewById<BottomNavigationView>(ResourceIds.bottomBarPulsa),
                            Gravity.END
                        )
                        popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)

                        val listener = object : PopupMenu.OnMenuItemClickListener {
                            override fun onMenuItemClick(item: MenuItem): Boolean {

                                // An entry titled "SMS" selects SMS. Every other popup entry
                                // selects TELEPON.
                                if (item.title == "SMS") {
                                    category = "SMS"
                                    if (phoneInput.text.toString().length > prefixLength) {
                                        operatorCode = findOperator(this@uiTurbo1, phoneInput.text.toString().substring(0, subString)).toString()
                                    }
                                    actionBar!!.subtitle = "Pulsa - $category"
                                    fetchPrices(this@uiTurbo1)
                                } else {
                                    category = "TELEPON"
                                    if (phoneInput.text.toString().length > prefixLength) {
                                        operatorCode = findOperator(this@uiTurbo1, phoneInput.text.toString().substring(0, subString)).toString()
                                    }
                                    actionBar!!.subtitle = "Pulsa - $category"
                                    fetchPrices(this@uiTurbo1)
                                }

                                return true
                            }
                        }
                        popup.setOnMenuItemClickListener(listener)
                        popup.show()
                    }
                    return true
                }
            }
            return false
        }
    }

    /**
     * Filled from the launching Intent's extras in onCreate, and they keep these defaults when
     * there are no extras. Several are passed on to uiKonfirmasi by openConfirmation.
     */
    private var productId: Int? = 0
    private var productName: String? = ""
    var status: Int? = 0
    var type: Int? = 0
    var checkCode: String? = ""
    var payCode: String? = ""
    var icon: String? = ""
    var url: String? = ""
    var sequence: Int? = 0
    var operator: String? = ""
    var kelompokId: Int? = 0
    var kelompokName: String? = ""
    var kelompokStatus: Int? = 0
    var kelompokSequence: Int? = 0


    /**
     * Handles two results: a picked contact and the confirmation screen's result. The contact
     * branch runs for any result Intent that carries a data URI.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null) {
            val contactUri: Uri? = data.getData()

            if (contactUri != null) {
                val contactId = contactUri.getLastPathSegment()
                val cr = getContentResolver()
                // The picked URI's last segment is used as the phone row's _ID, so at most that
                // one phone row is expected back.
                val c = cr.query(
                    CommonDataKinds.Phone.CONTENT_URI,
                    null, CommonDataKinds.Phone._ID + "=?",
                    arrayOf(contactId),
                    null
                )

                var numberColumn: Int = 0
                if (c != null) {
                    numberColumn = c.getColumnIndex(CommonDataKinds.Phone.NUMBER)

                }
                val nameColumn = c!!.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME)

                if (c != null && c.moveToFirst()) {
                    var number = c.getString(numberColumn)
                    // Spaces and dashes are removed first, so "0812-345 678" becomes "0812345678"
                    // before the prefix checks.
                    number = number.replace(" ", "")
                    number = number.replace("-", "")

                    val header = number.take(3)
                    val header2 = number.take(2)
                    var lengthPhone = number.length

                    // Convert the international +62 / 62 form to the local 0 form
                    if (header == "+62") {
                        number = "0" + number.substring(3, lengthPhone)
                    }
                    // header2 was taken before any conversion. A "+62" number therefore never
                    // matches here, because its first two characters are "+6". For example,
                    // "628123456789" becomes "08123456789".
                    if (header2 == "62") {
                        number = "0" + number.substring(2, lengthPhone)
                    }

                    // setText also fires the TextWatcher, so the delayed lookup and fetch run once
                    // more a second later.
                    phoneInput.setText(number)
                    phoneInput.setSelection(number.length)

                    var inputPhone = ""
                    if (phoneInput.getText().toString().length > 4) {
                        inputPhone = phoneInput.getText().toString().substring(0, 5)
                    }

                    // Uses 4 digits, or 5 for the 08591/08598 prefixes, the same rule as typing.
                    // Unlike the watcher, this lookup has no minimum-length check.
                    var position = 4
                    if (inputPhone == "08591" || inputPhone == "08598") {
                        position = 5
                    }
                    operatorCode = findOperator(this, number.take(position)).toString()


                    // In grid mode only the status panel is hidden. Prices are not fetched,
                    // because the grid does not depend on them.
                    if (AppUtils.findFieldInt("7", this) == 1 && category == "REGULER") {
                        emptyLayout.setVisibility(View.GONE)
                    } else {
                        fetchPrices(this)
                    }


                }
                if (c != null) {
                    c.close()
                }


            }
        }

        // uiKonfirmasi was started with 102 by openConfirmation. Returning with finish1 = 1 closes
        // this screen as well.
        if (requestCode.equals(102)) {
            if (resultCode == RESULT_OK) {
                if (data!!.getIntExtra("finish1", 0) == 1) {
                    finish()
                }
            }
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_turbo1)

        val actionBar = supportActionBar
        actionBar!!.title = getString(R.string.override_name)
        actionBar.setDisplayHomeAsUpEnabled(true)

        // getInt returns 0 for a missing key, while getString returns null. This matters for
        // productName and operator below.
        val bundle = intent.extras
        if (bundle != null) {
            productId = bundle.getInt("id")
            productName = bundle.getString("nama")
            status = bundle.getInt("status")
            type = bundle.getInt("type")
            checkCode = bundle.getString("kode_cek")
            payCode = bundle.getString("kode_bayar")
            icon = bundle.getString("icon")
            url = bundle.getString("url")
            sequence = bundle.getInt("urut")
            operator = bundle.getString("opr")
            bundle.getString("oprs")
            kelompokId = bundle.getInt("id_kelompok")
            kelompokName = bundle.getString("nm_kelompok")
            kelompokStatus = bundle.getInt("status_kelompok")
            kelompokSequence = bundle.getInt("urut_kelompok")
        }

        // operator becomes category. If the "opr" extra is missing, operator is null and
        // toString() gives "null", so no branch of the later when matches.
        category = operator.toString()


        // The label uses the second "|"-separated part of the name. For example, "X|Nomor HP"
        // shows "Nomor HP". productName must not be null here, which fails when extras exist but
        // have no "nama".
        if (productName!!.split("|").size > 1) {
            val nameParts = productName!!.split("|")

            findViewById<TextView>(ResourceIds.tvLabelTujuan).setText(nameParts[1])
        } else {
            findViewById<TextView>(ResourceIds.tvLabelTujuan).setText("Tujuan")
        }


        actionBar.subtitle = "Pulsa" + " - " + operator

        val bottomNav = findViewById<BottomNavigationView>(ResourceIds.bottomBarPulsa)
        bottomNav.setOnNavigationItemSelectedListener(navListener)

        rvView = findViewById(ResourceIds.rvView2)
        recycleView = findViewById(ResourceIds.rvView)
        emptyLayout = findViewById(ResourceIds.lyKosong)
        errorText = findViewById(ResourceIds.tvError)
        deleteView = findViewById(ResourceIds.tvHapus)
        contactButton = findViewById(ResourceIds.tvKontak)
        charCounter = findViewById(ResourceIds.tvKarakter)
        phoneInput = findViewById(ResourceIds.edtNomor)


        // Shows the grid before the adapter is set up. The when block further down shows it again
        // for REGULER.
        if (AppUtils.findFieldInt("7", this) == 1 && category == "REGULER") {
            showDenominations(this, rvView)
        }

        // The adapter holds the items list itself, so later changes to items show after
        // notifyDataSetChanged.
        adapter = HistoryAdapter("Harga", items, this, this)
        recycleView.setAdapter(this.adapter)

        layoutManager = LinearLayoutManager(this)
        recycleView.setLayoutManager(this.layoutManager)


        // Clearing the text also fires onTextChanged with an empty string, which resets
        // operatorCode and the list.
        deleteView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                phoneInput.setText("")

                deleteView.setVisibility(View.GONE)
            }
        })

        // Request code 10 comes back in onActivityResult, and the contact branch there handles it.
        contactButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val intent =
                    Intent(Intent.ACTION_PICK, CommonDataKinds.Phone.CONTENT_URI)
                startActivityForResult(intent, 10)

            }
        })

        phoneInput.addTextChangedListener(object : TextWatcher {
            // A cancelled java.util.Timer cannot schedule again, so every keystroke replaces it
            // with a new Timer. Only the last one survives the one-second delay.
            private var timer: Timer = Timer()
            private val delay = 1000L

            override fun afterTextChanged(editable: Editable) {
                // Restart the delay so the lookup only runs once typing pauses. The lookup changes
                // views and the shared list, so it runs on the UI thread, not the timer's.
                timer.cancel()
                timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() = runOnUiThread {

                        var inputPhone = ""
                        if (phoneInput.getText().toString().length > 4) {
                            inputPhone = phoneInput.getText().toString().substring(0, 5)
                        }

                        // position is the length the text must exceed, and prefixDigits the length
                        // of the prefix handed to findOperator. For example, "08123" has length
                        // 5 > 3, so it looks up "0812".
                        var position = 3
                        var prefixDigits = 4


                        if (inputPhone == "08591" || inputPhone == "08598") {
                            position = 4
                            prefixDigits = 5
                        }
                        // editable is the live text buffer, so this check reads the text as it
                        // stands when the delay ends, not when the key was typed.
                        if (editable.length > position) {

                            operatorCode =
                                findOperator(this@uiTurbo1, editable.subSequence(0, prefixDigits).toString()).toString()
                            Log.v("WATVHER", "afterTextChanged " + operatorCode)

                            // In grid mode a REGULER number changes only operatorCode. The grid
                            // needs no price fetch.
                            if (category == "REGULER") {
                                if (AppUtils.findFieldInt("7", this@uiTurbo1) != 1) {
                                    fetchPrices(this@uiTurbo1)
                                }
                            } else {
                                fetchPrices(this@uiTurbo1)
                            }

                        }
                    }

                }, delay)
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                Log.v("WATVHER", "beforeTextChanged")
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

                Log.v("WATVHER", "onTextChanged")
                // An empty field drops the operator and clears items. The loader animation is set
                // with the panel hidden.
                if (s.toString() == "") {
                    deleteView.setVisibility(View.GONE)
                    recycleView.setVisibility(View.GONE)
                    operatorCode = ""
                    items.clear()
                    showStatus(false, "", 2)
                } else {
                    deleteView.setVisibility(View.VISIBLE)
                }

                // Below 4 characters fetchPrices does nothing, so the old prices are cleared here
                // instead.
                if (s.length < 4) {
                    items.clear()
                } else {
                    s.length
                }


                // On every change the panel shows the loader and the list is hidden. fetchPrices
                // or loadProducts shows the list again once prices arrive.
                showStatus(true, "", 2)

                charCounter.setText(s.length.toString() + " Karakter")
            }
        })

        category = operator.toString()
        // Checks the bottom item that matches the starting category and loads it. SMS and TELEPON
        // both check the "other" item, and REGULER in grid mode shows the grid instead of
        // fetching.
        when (category) {
            "REGULER" -> {
                val n = bottomNav.menu.findItem(R.id.nav_reguler)
                n.isChecked = true
                if (AppUtils.findFieldInt("7", this) == 1 && category == "REGULER") {
                    showDenominations(this, rvView)
                    showStatus(false, "Data Kosong Bos", 0)
                } else {
                    fetchPrices(this)
                }
            }
            "DATA" -> {
                val n = bottomNav.menu.findItem(R.id.nav_data)
                n.isChecked = true
                fetchPrices(this)
            }
            "TELEPON" -> {
                val n = bottomNav.menu.findItem(R.id.nav_lainnya)
                n.isChecked = true
                fetchPrices(this)
            }
            "VOUCHER" -> {
                val n = bottomNav.menu.findItem(R.id.nav_voucher)
                n.isChecked = true
                fetchPrices(this)
            }
            "SMS" -> {
                val n = bottomNav.menu.findItem(R.id.nav_lainnya)
                n.isChecked = true
                fetchPrices(this)
            }
            "TRANSFER" -> {
                val n = bottomNav.menu.findItem(R.id.nav_transfer)
                n.isChecked = true
                fetchPrices(this)
            }

        }
        // Runs after any fetch was enqueued, and its callbacks come later. It leaves the panel
        // hidden with the loader animation set.
        showStatus(false, "", 2)

        // Focuses the number field and forces the soft keyboard open, so typing can start at once.
        phoneInput.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return when (id) {
            android.R.id.home, R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onTransactionSelected(transaction: TransactionHistoryItem) {
        super.onTransactionSelected(transaction)
    }

    override fun onTransactionDeleted(transaction: TransactionHistoryItem) {
        super.onTransactionDeleted(transaction)
    }

    /**
     * Called when a price row is tapped. It needs a number of at least 9 characters, and the row's
     * own operator, description, denomination and price go to the confirmation screen.
     */
    override fun onPriceSelected(post: ProductPrice) {

        if (phoneInput.getText().toString() == "") {
            Toast.makeText(this, "Tujuan belum diisi", Toast.LENGTH_SHORT).show()
        } else {
            if (phoneInput.getText().toString().length < 9) {
                Toast.makeText(this, "Nomor Kurang Tepat", Toast.LENGTH_SHORT).show()
            } else {


                openConfirmation(
                    post.operator.toString(),
                    post.description.toString(),
                    post.denomination,
                    post.price
                )
            }
        }
    }


    override fun onDownlineSelected(product: DownlineListItem) {
        super.onDownlineSelected(product)
    }

    override fun onDepositSelected(item: DepositItem) {
        super.onDepositSelected(item)
    }

    /**
     * Called from the nominal grid. Only an empty number is rejected here. The operator comes from
     * the current text's prefix, not from operatorCode.
     */
    override fun onMenuClicked(data: ProductItem) {
        if (phoneInput.getText().toString() == "") {
            Toast.makeText(this, "Tujuan belum diisi", Toast.LENGTH_SHORT).show()
        } else {
            // As when typing: numbers starting 08591 or 08598 are identified by five digits
            val number = phoneInput.getText().toString()
            val prefix = number.take(if (number.startsWith("08591") || number.startsWith("08598")) 5 else 4)
            // Id 0 is the "kode Khusus" entry, which asks for a product code
            if (data.id == 0) {


                // Asks for a product code when the "kode Khusus" entry is chosen.
                val amountInputX = MaterialDialog.Builder(
                    this

                )

                amountInputX.title("Isi Kode Produk")

                amountInputX.content("Kode")

                amountInputX.inputType(
                    InputType.TYPE_CLASS_TEXT
                            or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                            or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                )
                // The dialog accepts codes of 2 to 10 characters, and false above means an empty
                // input is not allowed.
                amountInputX.inputRange(
                    2,
                    10
                )
                amountInputX.positiveText("LANJUT")
                amountInputX.negativeText("BATAL")
                amountInputX.input(
                    "Kode",
                    "",
                    false,
                    object :
                        MaterialDialog.InputCallback {
                        override fun onInput(
                            dialog: MaterialDialog, input: CharSequence
                        ) {

                            // For a custom code, the typed code goes in as denom and the price is
                            // "0". The operator is taken from the number's prefix.
                            openConfirmation(
                                findOperator(this@uiTurbo1, prefix), "Kode Khusus", input.toString(), "0"
                            )

                        }
                    })

                // Setting cancelable to false stops a back press or an outside tap from closing
                // the dialog, so only the two buttons close it.
                val panel = amountInputX.show()
                panel.setCancelable(false)

            } else {
                // The grid id is the amount in thousands. For example, id 25 gives the description
                // "PULSA NOMINAL 25.000", denom "25" and price "25000".
                openConfirmation(
                    findOperator(this, prefix),
                    "PULSA NOMINAL " + data.id.toString() + ".000",
                    data.id.toString(),
                    data.id.toString() + "000"
                )
            }
        }
    }

    override fun onSectionSelected(section: Section) {
    }

    fun clearItems() {

        items.clear()

    }

    /**
     * Packs the chosen product with the current number and the values from this screen's extras,
     * then starts uiKonfirmasi. The request code 102 ties its result to the finish check in
     * onActivityResult.
     */
    fun openConfirmation(op: String, desc: String, denom: String, price: String) {

        val startConfirmation = Intent(this, uiKonfirmasi::class.java)
        val panel = Bundle()


        panel.putString("Operator", op)
        panel.putString("Ket", desc)
        panel.putString("Denom", denom)
        panel.putString("Harga", price)
        panel.putString("Nomor", phoneInput.getText().toString())

        // checkCode and payCode come from the "kode_cek" and "kode_bayar" extras and may be null,
        // in which case null is stored.
        panel.putString("format_cek", checkCode)
        panel.putString("format_bayar", payCode)

        // type and productId always hold a value here, being 0 by default or set by getInt. The
        // same type goes under both "format_type" and "type".
        panel.putInt("format_type", type!!)
        panel.putInt("idnya", productId!!)
        panel.putInt("type", type!!)
        panel.putString("nopelanggan", "-")
        panel.putString("nominal", "-")
        panel.putString("url", this.url)
        panel.putString("icon", this.icon)

        startConfirmation.putExtras(panel)
        startActivityForResult(startConfirmation, 102)
    }


    /**
     * Asks the server for prices, stores the answer in ResellerDatabase and then shows them
     * through loadProducts. It does nothing but show the loader until the field has at least 4
     * characters.
     */
    fun fetchPrices(ctx: Context) {
        rvView.setVisibility(View.GONE)


        if (phoneInput.getText().length > 3) {

            clearItems()
            rvView.setVisibility(View.GONE)


            val db = ResellerDatabase(ctx)
            val detail = AppUtils.buildDetailString(ctx)
            showStatus(true, "", 2)
            // The request key joins the price path, the detail string, the current Jakarta time,
            // "~" and operatorCode. It is passed through AppUtils.encryptValue before sending, so
            // operatorCode must be set first.
            val jam_key2 = ApiConstants.ApiPaths.HARGA_PRODUK_PATH + detail + AppUtils.getJakartaDateTime() + "~" + operatorCode
            val jam_base64 = AppUtils.encryptValue(jam_key2)
            val o_call = ApiClientProvider().getApiService().getProducts("tsreload","type1", jam_base64)
            // enqueue returns at once. Retrofit on Android delivers these callbacks on the main
            // thread, so they may touch views.
            o_call.enqueue(object : Callback<ProductListResponse> {
                override fun onFailure(call: Call<ProductListResponse>?, error: Throwable?) {
                    // Fall back to the prices stored in the local database
                    if(fallbackShown == 1){
                        showStatus(true, "Gagal menghubungi Server", 1)
                    }else{
                        showStatus(false, "Gagal menghubungi Server", 1)
                        loadProducts(ctx)
                        Toast.makeText(this@uiTurbo1, "Harga Offline", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onResponse(call: Call<ProductListResponse>?, response: Response<ProductListResponse>?){
                    val products = response?.body()
                    val listProducts = products?.items
                    if (listProducts != null) {
                        // Stored products are removed before the new list is written, so
                        // loadProducts reads only what this response contains.
                        db.deleteProductsByOperator(operatorCode)
                        db.clearProducts()
                        for (p in listProducts) {
                            // Skips products whose status is null. itemId, sellPrice and status
                            // must be numeric strings, otherwise parseInt throws inside the
                            // callback.
                            if (p.status.toString() != "null") {


                                db.replaceProduct(
                                    Integer.parseInt(p.itemId!!),
                                    p.productCode.toString(),
                                    p.productName.toString(),
                                    Integer.parseInt(p.sellPrice!!),
                                    p.operatorCode.toString(),
                                    Integer.parseInt(p.status!!),
                                    p.type.toString(),
                                    p.code.toString()
                                )
                            }
                        }
                        // The list is cleared again because items may have changed since the
                        // request was sent.
                        items.clear()
                        loadProducts(ctx)
                    }else{
                        showStatus(true, "Data Kosong Bos", 0)
                    }
                    // Runs in both branches, so the list is refreshed even when the response had
                    // no items.
                    adapter.notifyDataSetChanged()
                }
            })

        } else {
            showStatus(true, "", 2)
        }
    }

    /**
     * Builds items from the local database for the current category and operatorCode. The server
     * call is fetchPrices, and this method is both its last step and its offline fallback.
     */
    fun loadProducts(ctx: Context) {
        if (phoneInput.getText().length > 3) {
            clearItems()

            var found = false
            val db = ResellerDatabase(ctx)

            // The search depends on category and operatorCode, so both must already match the
            // number and tab.
            val products = db.searchProducts(category, operatorCode)
            for (p in products) {
                // A stored product with an empty code makes one more server fetch, guarded by
                // fallbackShown, and is not listed.
                if (p.code == "") {
                    if (fallbackShown == 0) {
                        fetchPrices(ctx)
                        fallbackShown = 1
                    }

                }else{
                    items.add(
                        ProductPrice(
                            p.code.toString(),
                            p.name.toString(),
                            p.price.toString(),
                            p.operator.toString(),
                            p.status.toString()
                        )
                    )
                    adapter.notifyDataSetChanged()
                    // Hides the empty panel once at least one product is listed.
                    showStatus(false, "zz", 1)
                    found = true
                }

            }

            // No listable product was found: the empty animation and message are shown, and the
            // adapter is not notified here.
            if (found == false) {
                showStatus(true, "Tak ada produk ditemukan", 0)
            }

        }
        // Runs even when the text was too short. It makes the list visible again after any
        // showStatus(true, ...) above has hidden it.
        recycleView.setVisibility(View.VISIBLE)


    }

    /**
     * Looks src up in the database's prefix table and keeps the operator of the last matching row.
     * No match gives "".
     */
    fun findOperator(ctx: Context, src: String): String {
        var re = ""

        var returnS = ""
        val db = ResellerDatabase(ctx)


        val hlrGroups = db.getOperatorsByHlr(src)


        // Each pass overwrites re, so with several rows only the last one counts, and an empty
        // operator on that row gives "".
        for (groups in hlrGroups) {
            returnS = groups.operator.toString()
            if (returnS == "") {
                re = ""
            } else {
                re = returnS.toString()

            }
        }



        // For REGULER every occurrence of the other category names is removed anywhere in the
        // string. For example, "ABCSMS" becomes "ABC".
        if(category=="REGULER"){
            re = re.replace("DATA","")
            re = re.replace("VOUCHER","")
            re = re.replace("TRANSFER","")
            re = re.replace("SMS","")
            re = re.replace("TELEPON","")
        }

        return re
    }


    /**
     * Drives the shared status panel. error shows the panel and hides the list, otherwise the
     * panel is hidden. tipe picks the animation and text sets the message.
     */
    fun showStatus(error: Boolean, text: String, tipe: Int) {
        try {
            if (error) {
                emptyLayout.setVisibility(View.VISIBLE)
                recycleView.setVisibility(View.GONE)
            } else {
                emptyLayout.setVisibility(View.GONE)
            }
            val icon = findViewById<LottieAnimationView>(ResourceIds.LottieAnim)
            // 1 selects the no-connection animation, 2 the loader and 0 the empty animation. Any
            // other value keeps the current one.
            when (tipe) {
                1 -> icon.setAnimation("no_internet_connection.json")
                2 -> icon.setAnimation("loader.json")
                0 -> icon.setAnimation("empty.json")
            }


            icon.playAnimation()
            icon.loop(true)
            errorText.setText(text)

            // In grid mode with REGULER the panel is hidden whatever error was passed.
            if (AppUtils.findFieldInt("7", this) == 1 && category == "REGULER") {
                emptyLayout.setVisibility(View.GONE)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Shows the fixed nominal grid in menuView and hides the price list. Taps on the grid come
     * back through onMenuClicked.
     */
    fun showDenominations(ctx: Context, menuView: RecyclerView) {

        menuView.setVisibility(View.VISIBLE)
        recycleView.setVisibility(View.GONE)

        // This adapter is local and separate from the price list's adapter field.
        val adapter = MenuGrid(ctx, menuView, this, 5)

        val products = ArrayList<ProductItem>()
        products.add(
            ProductItem(
                1, "1.000", 1, 1,
                "", "", "icm_1", "",
                1, "", "", 1, "", 1, 1
            )
        )
        products.add(
            ProductItem(
                2, "2.000", 1, 1,
                "", "", "icm_2", "",
                1, "", "", 1, "", 1, 1
            )
        )
        products.add(
            ProductItem(
                3, "3.000", 1, 1,
                "", "", "icm_3", "",
                1, "", "", 1, "", 1, 1
            )
        )
        products.add(
            ProductItem(
                4, "4.000", 1, 1,
                "", "", "icm_4", "",
                1, "", "", 1, "", 1, 1
            )
        )
        products.add(
            ProductItem(
                5, "5.000", 1, 1,
                "", "", "icm_5", "",
                1, "", "", 1, "", 1, 1
            )
        )
        products.add(
            ProductItem(
                10, "10.000", 1, 1,
                "", "", "icm_10", "",
                1, "", "", 1, "", 1, 1
            )
        )
        products.add(
            ProductItem(
                15, "15.000", 1, 1,
                "", "", "icm_15", "",
                1, "", "", 1, "", 1, 1
            )
        )
        products.add(
            ProductItem(
                20, "20.000", 1, 1,
                "", "", "icm_20", "",
                1, "", "", 1, "", 1, 1
            )
        )
        products.add(
            ProductItem(
                25, "25.000", 1, 1,
                "", "", "icm_25", "",
                1, "", "", 1, "", 1, 1
            )
        )
        products.add(
            ProductItem(
                30, "30.000", 1, 1,
                "", "", "icm_30", "",
                1, "", "", 1, "", 1, 1
            )
        )
        products.add(
            ProductItem(
                50, "50.000", 1, 1,
                "", "", "icm_50", "",
                1, "", "", 1, "", 1, 1
            )
        )
        products.add(
            ProductItem(
                100, "100.000", 1, 1,
                "", "", "icm_100", "",
                1, "", "", 1, "", 1, 1
            )
        )
        products.add(
            ProductItem(
                150, "150.000", 1, 1,
                "", "", "icm_150", "",
                1, "", "", 1, "", 1, 1
            )
        )
        products.add(
            ProductItem(
                200, "200.000", 1, 1,
                "", "", "icm_200", "",
                1, "", "", 1, "", 1, 1
            )
        )
        // Id 0 is the entry onMenuClicked treats as a typed product code, not as an amount.
        products.add(
            ProductItem(
                0, "kode Khusus", 1, 1,
                "", "", "icm_0", "",
                1, "", "", 1, "", 1, 1
            )
        )


        // All 15 entries go into one section under this heading.
        adapter.addSection("Untuk Kode Khusus isi Kode manual", products)



        adapter.show()
        adapter.show()

    }
}
