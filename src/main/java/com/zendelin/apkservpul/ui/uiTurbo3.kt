/*
 * Runs a screen where the user picks an operator, enters a destination number (typed, picked from
 * contacts or scanned) and, when shown, a customer number and a nominal, then taps a price row to
 * go on to a confirmation screen. onCreate reads the product's settings from the intent extras and
 * wires the views. Choosing an operator sets operatorName and calls fetchPrices. On success,
 * fetchPrices rewrites ResellerDatabase, and loadItemsFromDb turns the stored rows into the items
 * list that priceAdapter shows. On failure, fetchPrices falls back to the stored rows. loadState
 * is shared by these two methods so that only one extra fetch happens per operator choice.
 * onPriceSelected checks the inputs, and openConfirmation starts uiKonfirmasi for a result that
 * can close this screen too.
 */
package com.zendelin.apkservpul.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.BaseColumns
import android.provider.ContactsContract
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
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
import unnamed.HistoryAdapter
import unnamed.ItemListener
import unnamed.ProductItem
import unnamed.ProductListResponse
import unnamed.ProductPrice
import unnamed.ResellerDatabase
import unnamed.ResourceIds
import unnamed.Section
import unnamed.SectionCallback

/**
 * Passed to HistoryAdapter twice as listener. Of the callbacks it implements, only onPriceSelected
 * does work, and onSectionSelected and onMenuClicked are empty.
 */
class uiTurbo3 : AppCompatActivity(), ItemListener, SectionCallback{

    var operatorDialog: ChoiceDialog? = null
    lateinit var operatorButton: Button
    /**
     * 0 means loadItemsFromDb has not yet started a fetch since the last operator choice, and 1
     * means it has. onFailure reads it: with 1 it shows the error panel instead of going back to
     * the database, which keeps fetch and fallback from calling each other forever.
     */
    private var loadState: Int = 0
    lateinit var priceAdapter: HistoryAdapter
    /**
     * The rows priceAdapter displays. Only loadItemsFromDb adds to it, as ProductPrice objects.
     * The same list instance is kept for the whole screen, so notifyDataSetChanged after each
     * change is enough.
     */
    val items = ArrayList<Any>()
    lateinit var emptyLayout: LinearLayout
    lateinit var errorText: TextView
    /**
     * Empty until the operator dialog reports a choice. fetchPrices puts it at the end of the
     * request token and loadItemsFromDb uses it as the database filter.
     */
    var operatorName = ""
    lateinit var secondRecyclerView: RecyclerView
    lateinit var recyclerView: RecyclerView
    lateinit var layoutManager: LinearLayoutManager

    var productId: Int? = 0
    var productName: String? = ""
    var productStatus = 0
    var productType: Int? = 0
    var checkCode: String? = ""
    var paymentCode: String? = ""
    var iconUrl: String? = ""
    var url: String? = ""
    var productOrder = 0
    /**
     * Semicolon-separated operator names from the "oprs" extra, split into operatorNames in
     * onCreate. For example "A;B" gives two choices, and an empty string gives one empty choice.
     */
    var operatorList: String? = ""
    var sectionId = 0

    lateinit var phoneEditText: EditText
    lateinit var phoneEditText2: EditText
    lateinit var nominalEditText: EditText
    lateinit var customerNumberCheckBox: CheckBox
    var productCode = ""
    lateinit var customerNumberLayout: LinearLayout
    lateinit var nominalLayout: LinearLayout
    lateinit var deleteText: TextView
    lateinit var contactButton: ImageView
    lateinit var contactButton2: ImageView
    lateinit var charCountText: TextView
    val operatorNames = ArrayList<String>()

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell results
     * apart. ApiConstants.scanRequestCode must differ from the first three, because the first
     * matching branch of the when wins.
     */
    private val REQ_PICK_PHONE = 10
    private val REQ_PICK_PHONE2 = 11
    private val REQ_CONFIRM = 102
    private val REQ_CAMERA_PERMISSION = 3

    /**
     * Acts only on RESULT_OK. A contact pick fills one of the number fields, a confirmation result
     * may close the screen, and a scan result replaces the destination number.
     */
    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (reqCode) {
                REQ_PICK_PHONE -> {
                    if (data != null) {
                        val uri: Uri? = data.data
                        if (uri != null) {
                            // The picked Phone URI ends in the row id, so the same table is
                            // queried back by _ID to read that row's NUMBER.
                            val id = uri.lastPathSegment
                            val cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, BaseColumns._ID + "=?", arrayOf(id), null)!!
                            val numIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                            val nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                            if (cursor.moveToFirst()) {
                                // Spaces and dashes go first, so "+62 812-3456" becomes
                                // "+628123456" before the prefixes are taken from it.
                                var number = cursor.getString(numIdx).replace(" ", "").replace("-", "")
                                val prefix3 = number.take(3)
                                val prefix2 = number.take(2)
                                val length = number.length
                                // Replace the +62 / 62 country prefix with a leading 0
                                if (prefix3 == "+62") {
                                    number = "0" + number.substring(3, length)
                                }
                                // Both prefixes were taken before either replacement. For
                                // "+628123456" prefix2 is "+6", so only the first rule fires and
                                // gives "08123456". For "628123456" only this one fires, also
                                // giving "08123456".
                                if (prefix2 == "62") {
                                    number = "0" + number.substring(2, length)
                                }
                                when (reqCode) {
                                    REQ_PICK_PHONE -> {
                                        phoneEditText.setText(number)
                                        phoneEditText.setSelection(number.length)
                                    }
                                    REQ_PICK_PHONE2 -> {
                                        phoneEditText2.setText(number)
                                        phoneEditText2.setSelection(number.length)
                                    }
                                }
                            }
                            // Closed whether or not a row was found.
                            cursor.close()
                        }
                    }
                }
                // Same lookup as the branch above. The inner when sends the number to the second
                // field here.
                REQ_PICK_PHONE2 -> {
                    if (data != null) {
                        val uri: Uri? = data.data
                        if (uri != null) {
                            val id = uri.lastPathSegment
                            val cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, BaseColumns._ID + "=?", arrayOf(id), null)!!
                            val numIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                            val nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                            if (cursor.moveToFirst()) {
                                var number = cursor.getString(numIdx).replace(" ", "").replace("-", "")
                                val prefix3 = number.take(3)
                                val prefix2 = number.take(2)
                                val length = number.length
                                // Replace the +62 / 62 country prefix with a leading 0
                                if (prefix3 == "+62") {
                                    number = "0" + number.substring(3, length)
                                }
                                if (prefix2 == "62") {
                                    number = "0" + number.substring(2, length)
                                }
                                when (reqCode) {
                                    REQ_PICK_PHONE -> {
                                        phoneEditText.setText(number)
                                        phoneEditText.setSelection(number.length)
                                    }
                                    REQ_PICK_PHONE2 -> {
                                        phoneEditText2.setText(number)
                                        phoneEditText2.setSelection(number.length)
                                    }
                                }
                            }
                            cursor.close()
                        }
                    }
                }

                REQ_CONFIRM -> {
                    // uiKonfirmasi can return finish1 = 1 to close this screen as well. With any
                    // other value the screen stays open so another price can be picked.
                    if (data!!.getIntExtra("finish1", 0) == 1) {
                        finish()
                    }
                }

                ApiConstants.scanRequestCode -> {
                    // The scanned text comes back under "barcodenya" and overwrites the
                    // destination number.
                    phoneEditText.setText(data!!.getStringExtra("barcodenya"))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_turbo3)
        val extras = intent.extras
        if (extras != null) {
            // getInt gives 0 for a missing key, while getString gives null. productName,
            // operatorList and checkCode are later dereferenced with !!, so their extras must be
            // present.
            productId = extras.getInt("id")
            productName = extras.getString("nama")
            productStatus = extras.getInt("status")
            productType = extras.getInt("type")
            checkCode = extras.getString("kode_cek")
            paymentCode = extras.getString("kode_bayar")
            iconUrl = extras.getString("icon")
            url = extras.getString("url")
            productOrder = extras.getInt("urut")
            val operator = extras.getString("opr")
            operatorList = extras.getString("oprs")
            sectionId = extras.getInt("id_kelompok")
            val sectionName = extras.getString("nm_kelompok")
            val sectionStatus = extras.getInt("status_kelompok")
            val sectionOrder = extras.getInt("urut_kelompok")
        }
        val iconImageView = findViewById<ImageView>(ResourceIds.imgIcon)
        AppUtils.loadImage(this, url.toString(), iconImageView)
        // A name holding "|" is split: for example "Pulsa|Nomor HP" shows "Pulsa" as the subtitle
        // and "Nomor HP" as the destination label. Parts after the second are ignored. Without
        // "|", the label stays "Tujuan" and the whole name becomes the subtitle.
        if (productName!!.split("|").size > 1) {
            val destinationLabel = findViewById<TextView>(ResourceIds.tvLabelTujuan)
            val values = productName!!.split("|")
            destinationLabel.text = values[1]
            val subTitle = findViewById<TextView>(ResourceIds.tvSubTitle)
            subTitle.text = values[0]
        } else {
            val destinationLabel = findViewById<TextView>(ResourceIds.tvLabelTujuan)
            destinationLabel.text = "Tujuan"
            val subTitle = findViewById<TextView>(ResourceIds.tvSubTitle)
            subTitle.text = productName
        }
        secondRecyclerView = findViewById(ResourceIds.rvView2)
        recyclerView = findViewById(ResourceIds.rvView)
        emptyLayout = findViewById(ResourceIds.lyKosong)
        errorText = findViewById(ResourceIds.tvError)
        deleteText = findViewById(ResourceIds.tvHapus)
        contactButton = findViewById(ResourceIds.tvKontak)
        contactButton2 = findViewById(ResourceIds.tvKontak2)
        charCountText = findViewById(ResourceIds.tvKarakter)
        phoneEditText = findViewById(ResourceIds.edtNomor)
        phoneEditText2 = findViewById(ResourceIds.edtNomor2)
        nominalEditText = findViewById(ResourceIds.edtNomor3)
        customerNumberCheckBox = findViewById(ResourceIds.chkHPPelanggan)
        customerNumberLayout = findViewById(ResourceIds.lyNoPelanggan)
        nominalLayout = findViewById(ResourceIds.lyNominal)
        operatorButton = findViewById<Button>(ResourceIds.btnOpr)

        // Copies the split names into operatorNames, which the operator dialog receives below, so
        // this must run before the dialog is built.
        var getOperatorList: String = operatorList!!
        var numOprs = getOperatorList.split(";").size
        var oprArray = getOperatorList.split(";").toTypedArray()

        operatorNames.clear()
        for (i in 0 until numOprs) {
            operatorNames.add(oprArray[i])
        }

        AppUtils.attachRupiahFormatter(nominalEditText)
        customerNumberCheckBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Unchecking disables and empties the second number. This is why onPriceSelected
                // asks for it only while the box is checked.
                if (customerNumberCheckBox.isChecked) {
                    phoneEditText2.isEnabled = true
                } else {
                    phoneEditText2.isEnabled = false
                    phoneEditText2.setText("")
                }
            }
        })
        // Updates the character count on every edit and shows the delete link only while the
        // destination field has text.
        phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence, start: Int, before: Int, count: Int) {
                charCountText.text = "${p0.length} Karakter"
                if (p0.toString() == "") {
                    deleteText.visibility = View.GONE
                } else {
                    deleteText.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(p0: Editable) {
            }
        })
        // The customer-number section appears only when the check format holds "[nopelanggan]".
        // onPriceSelected asks for that number only while this section is visible.
        if (checkCode!!.contains("[nopelanggan]")) {
            customerNumberLayout.visibility = View.VISIBLE
        }

        priceAdapter = HistoryAdapter("Harga", items, this, this)
        recyclerView.adapter = priceAdapter
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = this.layoutManager
        // Clears the destination. The text watcher also hides the link on empty text, and this
        // hides it directly as well.
        deleteText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                phoneEditText.setText("")
                deleteText.visibility = View.GONE
            }
        })
        // Each picker uses its own request code, so onActivityResult knows which field gets the
        // number.
        contactButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val contactPickIntent = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
                startActivityForResult(contactPickIntent, REQ_PICK_PHONE)
            }
        })
        contactButton2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val contactPickIntent = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
                startActivityForResult(contactPickIntent, REQ_PICK_PHONE2)
            }
        })
        val headerValues = arrayOf(getString(R.string.override_name), productName)
        val titleTextView = findViewById<TextView>(ResourceIds.tvTitle)
        titleTextView.text = headerValues[0]
        // The title and cancel labels are passed in directly. No prices load until an item is
        // chosen here, because nothing else in onCreate calls fetchPrices.
        operatorDialog = ChoiceDialog(this, operatorNames, "Pilih Operator", R.style.DialogAnimations_SmileWindow, "Tutup")
        operatorDialog!!.setCenterSelectListener(object : CenterSelectListener {
            override fun onCenterSelected(item: String, position: Int) {
                // operatorName must be assigned before fetchPrices, which reads it for both the
                // request token and the database lookup. A new choice starts with no refetch made.
                operatorName = item
                loadState = 0
                operatorButton.text = operatorName
                fetchPrices(this@uiTurbo3)
            }
        })
        operatorButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                operatorDialog!!.show()
            }
        })
        AppUtils.setTransparentStatusBar(this)
        val backImageView = findViewById<ImageView>(ResourceIds.imgBack)
        backImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        val scanImageView = findViewById<ImageView>(ResourceIds.tvBarCode)
        scanImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                spinImage(scanImageView)
                // Without camera permission the scanner is not opened here. The request is made,
                // and onRequestPermissionsResult opens it once permission is granted. Below API 16
                // no request is made, so the tap does nothing.
                if (ContextCompat.checkSelfPermission(this@uiTurbo3, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ActivityCompat.requestPermissions(this@uiTurbo3, arrayOf(Manifest.permission.CAMERA), REQ_CAMERA_PERMISSION)
                    }
                } else {
                    openScanner()
                }
            }
        })
    }

    /**
     * Both the platform home id and the app's own home id close the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home, R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull handles an empty result array, which happens when the permission request is
        // interrupted.
        if (requestCode == REQ_CAMERA_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            // The scanner is opened only once the camera is allowed.
            openScanner()
        }
    }

    override fun onSectionSelected(section: Section) {}

    override fun onMenuClicked(item: ProductItem) {}

    /**
     * Empties the shared list and redraws. Both loaders call this first, so repeated loads do not
     * duplicate rows.
     */
    fun clearItems() {
        items.clear()
        priceAdapter.notifyDataSetChanged()
    }

    fun openScanner() {
        startActivityForResult(
            Intent(this, ScannerActivity::class.java),
            ApiConstants.scanRequestCode
        )
    }

    /**
     * Rebuilds items from the stored rows for operatorName. Each row with a non-empty code becomes
     * one ProductPrice. A row with an empty code starts a single fetch while loadState is 0. If
     * the query returns no rows, the list stays empty and no fetch starts.
     */
    fun loadItemsFromDb(ctx: Context) {
        clearItems()
        val db = ResellerDatabase(ctx)
        for (r in db.getProductsByOperator(operatorName)) {
            if (r.code == "") {
                // No cached prices for this operator: fetch them once from the server
                if (loadState == 0) {
                    fetchPrices(ctx)
                    // fetchPrices only enqueues the call, so its callback runs later and already
                    // sees 1. A failing fetch then shows the error instead of reloading from the
                    // database.
                    loadState = 1
                }
            } else {
                items.add(ProductPrice(
                    r.code.toString(),
                    r.name.toString(),
                    r.price.toString(),
                    r.operator.toString(),
                    r.status.toString()
                ))
                priceAdapter.notifyDataSetChanged()
                // Hides the status panel once at least one row has been added.
                showStatus(false, "zz", 1)
            }
        }
    }

    /**
     * Checks run in order: destination number, then the customer number if its section is visible
     * and the box is checked, then the nominal if its section is visible. When the customer-number
     * path is taken, it opens the confirmation without looking at the nominal.
     */
    override fun onPriceSelected(item: ProductPrice) {
        if (phoneEditText.text.toString() == "") {
            var errorToast = Toast.makeText(this, "Tujuan belum diisi", Toast.LENGTH_SHORT)
            errorToast.show()
            return
        }
        if (customerNumberLayout.visibility == View.VISIBLE && customerNumberCheckBox.isChecked) {
            if (phoneEditText2.text.toString() == "") {
                var errorToast = Toast.makeText(this, "No Pelanggan belum diisi", Toast.LENGTH_SHORT)
                errorToast.show()
                return
            }
            openConfirmation(item.operator.toString(), item.description.toString(), item.denomination, item.price)
            return
        }
        if (nominalLayout.visibility == View.VISIBLE) {
            if (nominalEditText.text.toString() == "") {
                var errorToast = Toast.makeText(this, "Nominal Belum diisi", Toast.LENGTH_SHORT)
                errorToast.show()
                return
            }
            openConfirmation(item.operator.toString(), item.description.toString(), item.denomination, item.price)
        } else {
            openConfirmation(item.operator.toString(), item.description.toString(), item.denomination, item.price)
        }
    }

    /**
     * Packs the chosen price and the screen's inputs into extras for uiKonfirmasi. productType
     * fills both "format_type" and "type". productType and productId hold 0 unless the intent set
     * them, so the !! here does not see null after onCreate.
     */
    fun openConfirmation(operator: String?, ket: String?, denom: String?, harga: String?) {
        var internalIntent = Intent(this, uiKonfirmasi::class.java)
        var internalData = Bundle()
        internalData.putString("Operator", operator)
        internalData.putString("Ket", ket)
        internalData.putString("Denom", denom)
        internalData.putString("Harga", harga)
        internalData.putString("Nomor", phoneEditText.text.toString())
        internalData.putString("format_cek", checkCode)
        internalData.putString("format_bayar", paymentCode)
        internalData.putInt("format_type", productType!!)
        internalData.putInt("idnya", productId!!)
        internalData.putInt("type", productType!!)
        internalData.putString("nopelanggan", phoneEditText2.text.toString())
        // The amount onPriceSelected checked, as plain digits ("50.000" gives "50000"); "-" while
        // the nominal section is hidden.
        internalData.putString("nominal", if (nominalLayout.visibility == View.VISIBLE) nominalEditText.text.toString().replace(".", "").replace(",", "") else "-")
        internalData.putString("url", url)
        internalData.putString("icon", iconUrl)
        // Carries the checkbox state even when the customer-number section is hidden.
        internalData.putBoolean("cekpelanggan", customerNumberCheckBox.isChecked)
        internalIntent.putExtras(internalData)
        // Started for a result so that REQ_CONFIRM can close this screen after the confirmation
        // finishes.
        startActivityForResult(internalIntent, REQ_CONFIRM)
    }

    /**
     * Plays the clockwise animation once on the tapped image as feedback before the camera check.
     */
    fun spinImage(image: ImageView) {
        var rotateAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.clockwise)
        image.startAnimation(rotateAnim)
    }

    /**
     * Empties the list, shows the first recycler in place of the second and puts up the loader
     * panel before the request starts. The result is handled only in the enqueued callbacks.
     */
    fun fetchPrices(ctx: Context) {
        clearItems()
        secondRecyclerView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE

        val db = ResellerDatabase(ctx)
        val detailString = AppUtils.buildDetailString(ctx)
        val priceUrl = ApiConstants.ApiPaths.HARGA_PRODUK_PATH
        showStatus(true, "", 2)
        // Joins the API path, the detail string, the current date and time, "~" and the operator.
        // For operator "X" the plain string ends with "~X", which is why operatorName must be set
        // first.
        val dataToken = priceUrl + detailString + AppUtils.getJakartaDateTime() + "~" + operatorName
        // The joined string goes through AppUtils.encryptValue, and that result is what priceList
        // receives as its last argument.
        val encryptedToken = AppUtils.encryptValue(dataToken)
        val api = ApiClientProvider()
        val priceRequest = api.getApiService().priceList(
            "tsreload",
            "type3",
            encryptedToken
        )

        priceRequest.enqueue(object : Callback<ProductListResponse> {
            override fun onFailure(call: Call<ProductListResponse>, t: Throwable) {
                // With loadState 1, this fetch was started by loadItemsFromDb after the database
                // held nothing usable, so only the error panel is shown. Otherwise the stored rows
                // are loaded and a short "offline prices" toast appears.
                if (loadState == 1) {
                    showStatus(true, "Gagal menghubungi Server", 1)
                } else {
                    // Fall back to the prices cached in the local database
                    showStatus(false, "Gagal menghubungi Server", 1)
                    loadItemsFromDb(ctx)
                    var toast = Toast.makeText(this@uiTurbo3, "Harga Offline", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }

            override fun onResponse(call: Call<ProductListResponse>, response: Response<ProductListResponse>?) {
                // A missing body or a missing item list both lead to the empty-data panel.
                val data = response?.body()?.items
                if (data != null) {
                    // The product table is cleared before the new rows go in, so rows from an
                    // earlier response do not stay. itemId and sellPrice are read with !! and must
                    // be present in every row that is kept.
                    db.deleteProductsByOperator(productCode)
                    db.clearProducts()
                    for (item in data) {
                        // toString on a null status gives "null", so this skips rows with no
                        // status as well as rows whose status reads "null", which keeps the later
                        // status!! from being reached with null.
                        if (item.status.toString() == "null") {
                            continue
                        }
                        db.replaceProduct(
                            item.itemId!!.toInt(),
                            item.productCode.toString(),
                            item.productName.toString(),
                            item.sellPrice!!.toInt(),
                            item.operatorCode.toString(),
                            item.status!!.toInt(),
                            item.type.toString(),
                            item.code.toString()
                        )
                    }
                    // Reloads from the freshly written table, then hides the panel that
                    // loadItemsFromDb may have shown.
                    loadItemsFromDb(ctx)
                    showStatus(false, "Data Kosong Bos", 0)
                } else {
                    showStatus(true, "Data Kosong Bos", 0)
                }
                priceAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * enable shows or hides the status panel, and type picks the animation: 0 shows empty, 1 shows
     * no connection, 2 shows the loader. Any other type keeps the animation already set. The
     * message text is always replaced. Exceptions are caught here, so a missing view or asset does
     * not stop the caller.
     */
    fun showStatus(enable: Boolean, statusText: String, type: Int) {
        try {
            if (enable) {
                emptyLayout.visibility = View.VISIBLE
            } else {
                emptyLayout.visibility = View.GONE
            }
            val statusView = findViewById<LottieAnimationView>(ResourceIds.LottieAnim)
            when (type) {
                0 -> {
                    statusView.setAnimation("empty.json")
                }
                1 -> {
                    statusView.setAnimation("no_internet_connection.json")
                }
                2 -> {
                    statusView.setAnimation("loader.json")
                }
            }
            statusView.playAnimation()
            statusView.loop(true)
            errorText.text = statusText
        } catch (e: Exception) {
        }
    }
}
