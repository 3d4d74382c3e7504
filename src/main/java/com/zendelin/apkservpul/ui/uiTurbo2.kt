/*
 * Shows a purchase screen for one operator's products, loads that operator's price list and hands
 * the chosen price to a confirmation screen. onCreate reads product settings from the launching
 * intent and binds the input fields. It shows optional inputs based on markers in the check
 * format, then calls fetchHarga. The server response is written to LocalStore, and loadCachedHarga
 * rebuilds the adapter's items from that store; on failure the cached rows are shown instead.
 * Contact picking, barcode scanning and the confirmation result all come back through
 * onActivityResult, keyed by request code. offlineLoaded is shared by fetchHarga and
 * loadCachedHarga and allows only one refetch.
 */
package com.zendelin.apkservpul.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.zendelin.tsreload2.R

import kotlinx.android.synthetic.main.activity_ui_turbo2.*

import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import unnamed.DepositItem
import unnamed.HistoryAdapter
import unnamed.ProductPrice
import unnamed.ItemListener
import unnamed.LocalStore
import unnamed.ProductItem
import unnamed.ProductListResponse
import unnamed.SectionCallback
import unnamed.Section

/**
 * Of the interface callbacks, only onPriceSelected does any work; the deposit, section and menu
 * callbacks are empty.
 */
public class uiTurbo2 : AppCompatActivity(), ItemListener, SectionCallback {

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var mRecycleView: RecyclerView
    private lateinit var mRvView: RecyclerView

    private lateinit var adapter: HistoryAdapter
    private lateinit var mLyKosong: LinearLayout
    private lateinit var mTvError: TextView

    private lateinit var mEdtNomor: EditText
    private lateinit var mEdtNomor2: EditText
    private lateinit var mEdtNomor3: EditText

    private lateinit var mTvHapus: TextView
    private lateinit var mTvKontak: ImageView
    private lateinit var mTvKontak2: ImageView

    private lateinit var mTvKarakter: TextView
    private lateinit var mChkHpPelanggan: CheckBox
    private lateinit var mLyNoPelanggan: LinearLayout
    private lateinit var mLyNominal: LinearLayout

    /**
     * Starts at 0 and is set to 1 once loadCachedHarga starts a refetch. While it is 1, a failed
     * request only shows the error and does not reload the cache. No code in this class sets it
     * back to 0.
     */
    private var offlineLoaded: Int = 0
    /**
     * These fields are filled from intent extras in onCreate and are nullable because Bundle
     * lookups can return null. openKonfirmasi dereferences id and type with !!.
     */
    private var id: Int? = 0
    private var productName: String? = ""
    private var type : Int? = 0
    private var checkFormat: String? = ""
    private var payFormat: String? = ""
    private var icon: String? = ""
    private var url: String? = ""
    private var operator: String? = ""

    /**
     * The request codes tell the onActivityResult and onRequestPermissionsResult callbacks apart.
     * The two pick codes decide which EditText receives the picked contact number.
     */
    private val reqPickPhone = 10
    private val reqPickPhone2 = 11
    private val reqKonfirmasi = 102
    private val reqCameraPermission = 3

    /**
     * Backing list for the price adapter. clearItems empties it and loadCachedHarga fills it, and
     * each change is followed by notifyDataSetChanged.
     */
    private var items = ArrayList<Any>()
    private var keyword : String =  ""

    /**
     * Copied from operator in onCreate before fetchHarga runs. Both the request token and the
     * cache filter in loadCachedHarga read it.
     */
    private var operatorCode: String = ""

    /**
     * Only RESULT_OK results are handled; cancelled pickers and scanners leave the fields
     * unchanged.
     */
    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            if (reqCode == reqPickPhone) {
                if (data != null) {
                    val result: Uri? = data.data
                    if (result != null) {
                        // The picked contact URI ends in the phone row's _ID, and the query below
                        // uses it to find that row's number.
                        val id: String? = result.getLastPathSegment()
                        val mCursor = contentResolver.query(
                            Phone.CONTENT_URI, null,
                            Phone._ID + "=?", arrayOf(id), null
                        )
                        // The !! throws if the content resolver returns no cursor.
                        val indexPhone = mCursor!!.getColumnIndex(Phone.NUMBER)
                        val indexName = mCursor.getColumnIndex(Phone.DISPLAY_NAME)
                        if (mCursor.moveToFirst()) {
                            val displayNumber = mCursor.getString(indexPhone)
                            // Spaces and dashes are stripped before the prefix checks. Example:
                            // "+62 812-3456" becomes "+628123456", matches "+62" and ends up as
                            // "08123456".
                            val cek = displayNumber.replace(" ", "").replace("-", "")
                            val prefix3 = cek.take(3)
                            val prefix2 = cek.take(2)

                            val jml = cek.length
                            //Ubah awalan +62 / 62 jadi 0
                            var ubl = cek
                            if (prefix3 == "+62") {
                                ubl = "0" + cek.substring(3, jml)
                            }
                            // Both prefix checks test cek, not ubl, so at most one applies; a
                            // "+62" number starts with "+6" and fails this check.
                            if (prefix2 == "62") {
                                ubl = "0" + cek.substring(2, jml)
                            }
                            when (reqCode) {
                                reqPickPhone -> {
                                    mEdtNomor.setText(ubl)
                                    // Moves the cursor to the end of the inserted number.
                                    mEdtNomor.setSelection(ubl.length)
                                }
                                reqPickPhone2 -> {
                                    mEdtNomor2.setText(ubl)
                                    mEdtNomor2.setSelection(ubl.length)
                                }
                            }
                        }
                        // The cursor is closed whether or not a matching row was found.
                        mCursor.close()
                    }
                }
            } else if (reqCode == reqPickPhone2) {
                if (data != null) {
                    val result: Uri? = data.data
                    if (result != null) {
                        val id: String? = result.getLastPathSegment()
                        val mCursor = contentResolver.query(
                            Phone.CONTENT_URI, null,
                            Phone._ID + "=?", arrayOf(id), null
                        )
                        val indexPhone = mCursor!!.getColumnIndex(Phone.NUMBER)
                        val indexName = mCursor.getColumnIndex(Phone.DISPLAY_NAME)
                        if (mCursor.moveToFirst()) {
                            val displayNumber = mCursor.getString(indexPhone)
                            // Same normalization as the first picker: "6281234" has prefix "62"
                            // and becomes "081234".
                            val cek = displayNumber.replace(" ", "").replace("-", "")
                            val prefix3 = cek.take(3)
                            val prefix2 = cek.take(2)

                            val jml = cek.length
                            //Ubah awalan +62 / 62 jadi 0
                            var ubl = cek
                            if (prefix3 == "+62") {
                                ubl = "0" + cek.substring(3, jml)
                            }
                            if (prefix2 == "62") {
                                ubl = "0" + cek.substring(2, jml)
                            }
                            when (reqCode) {
                                reqPickPhone -> {
                                    mEdtNomor.setText(ubl)
                                    mEdtNomor.setSelection(ubl.length)
                                }
                                reqPickPhone2 -> {
                                    mEdtNomor2.setText(ubl)
                                    mEdtNomor2.setSelection(ubl.length)
                                }
                            }
                        }
                        mCursor.close()
                    }
                }
            } else if (reqCode == reqKonfirmasi) {
                // The confirmation screen returns a "finish1" extra; a value of 1 closes this
                // screen as well. The !! assumes a RESULT_OK reply always carries an intent.
                if (data!!.getIntExtra("finish1",0) == 1){
                    this.finish()
                }
            } else if (reqCode == ApiConstants.scanRequestCode) {
                // The scanned text replaces the destination number, and the TextWatcher then
                // updates the character count and the clear button.
                mEdtNomor.setText(data!!.getStringExtra("barcodenya"))
            }
        }
    }
    /**
     * Order matters here: extras are read before productName and checkFormat are dereferenced, and
     * views and the adapter are bound before fetchHarga, which uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_turbo2)

        val intent = getIntent()
        val bundle = intent.extras

        // The "nama" and "kode_cek" extras are required, because productName!! and checkFormat!!
        // below throw when getString returns null.
        if (bundle != null) {
            id = bundle.getInt("id")
            productName = bundle.getString("nama")
            val status = bundle.getInt("status")

            type = bundle.getInt("type")
            checkFormat = bundle.getString("kode_cek")
            payFormat = bundle.getString("kode_bayar")
            icon  = bundle.getString("icon")
            url = bundle.getString("url")
            val urut = bundle.getInt("urut")
            operator = bundle.getString("opr")
            val oprs = bundle.getString("oprs")

            val id_kelompok = bundle.getInt("id_kelompok")
            val nm_kelompok = bundle.getString("nm_kelompok")
            val status_kelompok = bundle.getInt("status_kelompok")
            val urut_kelompok = bundle.getInt("urut_kelompok")

        }

        //Parsing Image
        AppUtils.loadImage(this@uiTurbo2, url.toString(),imgIcon)

        //Parsing Format Nama
        val splitTitle =productName!!.split("|")
        val size = splitTitle.size
        //Parsing Nama Dengan |
        if (size > 1) {
            tvLabelTujuan.text = splitTitle[1]
            tvTitle.text = splitTitle[0]
        } else {
            //Parsing Nama Tanpa Jenis |
            tvLabelTujuan.text = "Tujuan"
            tvSubTitle.text = productName
        }
        mRvView = findViewById<RecyclerView>(R.id.rvView2)
        mRecycleView = findViewById<RecyclerView>(R.id.rvView)
        mLyKosong = findViewById<LinearLayout>(R.id.lyKosong)
        mTvError = findViewById<TextView>(R.id.tvError)
        mTvHapus = findViewById<TextView>(R.id.tvHapus)

        mTvKontak = findViewById<ImageView>(R.id.tvKontak)
        mTvKontak2 = findViewById<ImageView>(R.id.tvKontak2)

        mTvKarakter = findViewById<TextView>(R.id.tvKarakter)

        mEdtNomor = findViewById<EditText>(R.id.edtNomor)
        mEdtNomor2 = findViewById<EditText>(R.id.edtNomor2)
        mEdtNomor3 = findViewById<EditText>(R.id.edtNomor3)


        mChkHpPelanggan = findViewById<CheckBox>(R.id.chkHPPelanggan)
        mLyNoPelanggan = findViewById<LinearLayout>(R.id.lyNoPelanggan)
        mLyNominal = findViewById<LinearLayout>(R.id.lyNominal)

        // The nominal field is shown with Rupiah grouping; openKonfirmasi strips "." and ","
        // before sending it on.
        AppUtils.attachRupiahFormatter(mEdtNomor3)
        //Check HP Pelanggan Nyala Mati Input Nomor
        mChkHpPelanggan.setOnClickListener {
            if (mChkHpPelanggan.isChecked()) {
                mEdtNomor2.setEnabled(true)
            } else {
                mEdtNomor2.setEnabled(false)
                mEdtNomor2.setText("")
            }
        }

        // The watcher also fires on programmatic setText from the contact picker and the scanner.
        // The clear button is shown only while the field has text.
        mEdtNomor.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
                mTvKarakter.text = s.length.toString() + " Karakter"

                if (s.toString() == ""){
                    mTvHapus.setVisibility(View.GONE)
                } else {
                    mTvHapus.setVisibility(View.VISIBLE)
                }
            }
        })

        // The check format's markers decide which optional inputs show. onPriceSelected validates
        // against these visibilities.
        if (checkFormat!!.contains("[nopelanggan]")) {
            mLyNoPelanggan.setVisibility(View.VISIBLE)
        }
        if (checkFormat!!.contains("[nominal]")) {
            mLyNominal.setVisibility(View.VISIBLE)
        }

        // The adapter is built over the items list; later code changes items and calls
        // notifyDataSetChanged, without giving the adapter a new list.
        adapter = HistoryAdapter("Harga",items,this,this)
        mRecycleView.setAdapter(adapter)
        linearLayoutManager = LinearLayoutManager(this)
        mRecycleView.setLayoutManager(linearLayoutManager)

        mTvHapus.setOnClickListener {
            mEdtNomor.setText("")
            mTvHapus.setVisibility(View.GONE)
        }

        mTvKontak.setOnClickListener {
            val pickContactIntent = Intent(Intent.ACTION_PICK, Phone.CONTENT_URI)
            startActivityForResult(pickContactIntent, reqPickPhone)
        }

        mTvKontak2.setOnClickListener {
            val pickContactIntent = Intent(Intent.ACTION_PICK, Phone.CONTENT_URI)
            startActivityForResult(pickContactIntent, reqPickPhone2)
        }

        // A null operator becomes the string "null" here. It must be set before fetchHarga, which
        // uses it for the token and for the cache lookup.
        operatorCode = operator.toString()

        fetchHarga(this)

        // Replaces the title and subtitle set from productName with the override_name resource and
        // the operator code.
        val namaOperator: Array<String> = arrayOf(getString(R.string.override_name),operatorCode)
        tvTitle.setText(namaOperator[0])
        tvSubTitle.setText(namaOperator[1])

        AppUtils.setTransparentStatusBar(this)

        imgBack.setOnClickListener {
            this.finish()
        }

        // After the rotate animation, the scanner opens directly if the camera permission is
        // already granted. Otherwise the permission is requested, and a grant is picked up in
        // onRequestPermissionsResult. Below JELLY_BEAN without the permission, nothing happens.
        tvBarCode.setOnClickListener {
            val tvBarcode = findViewById<ImageView>(R.id.tvBarCode)
            rotateImage(tvBarcode)
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.CAMERA), reqCameraPermission)
                }
            } else {
                openScanner()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull handles an empty grantResults array, which happens when the request is
        // interrupted, by not opening the scanner.
        if (requestCode == reqCameraPermission && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            openScanner()
        }
    }

    fun openScanner() {
        val intent = Intent(this, ScannerActivity::class.java)
        startActivityForResult(intent, ApiConstants.scanRequestCode)
    }

    /**
     * Checks run in this order: the destination number is always required. When the customer
     * section is visible and its checkbox is checked, only the customer number is required next.
     * Otherwise the nominal is required whenever its section is visible. Each failed check shows a
     * toast and does not open the confirmation screen.
     */
    override fun onPriceSelected(item: ProductPrice) {
        if (mEdtNomor.text.toString() == "") {
            val toast = Toast.makeText(this, "Tujuan belum diisi", Toast.LENGTH_SHORT)
            toast.show()

        } else {
            if (mLyNoPelanggan.getVisibility() == View.VISIBLE) {
                if (mChkHpPelanggan.isChecked) {
                    if (mEdtNomor2.text.toString() == "") {
                        val toast = Toast.makeText(this, "No Pelanggan belum diisi", Toast.LENGTH_SHORT)
                        toast.show()
                    } else {
                        openKonfirmasi(item.operator.toString(), item.description.toString(), item.denomination, item.price)
                    }
                } else {
                    if (mLyNominal.getVisibility() == View.VISIBLE) {
                        if (mEdtNomor3.text.toString() == "") {
                            val toast = Toast.makeText(this, "Nominal Belum diisi", Toast.LENGTH_SHORT)
                            toast.show()
                        } else {
                            openKonfirmasi(item.operator.toString(), item.description.toString(), item.denomination, item.price)
                        }
                    } else {
                        openKonfirmasi(item.operator.toString(), item.description.toString(), item.denomination, item.price)
                    }
                }
            } else {
                if (mLyNominal.getVisibility() == View.VISIBLE) {
                    if (mEdtNomor3.text.toString() == "") {
                        val toast = Toast.makeText(this, "Nominal Belum diisi", Toast.LENGTH_SHORT)
                        toast.show()
                    } else {
                        openKonfirmasi(item.operator.toString(), item.description.toString(), item.denomination, item.price)
                    }
                } else {
                    openKonfirmasi(item.operator.toString(), item.description.toString(), item.denomination, item.price)
                }
            }
        }
    }

    /**
     * Clears the list, shows the loader animation (type 2) and sends an asynchronous price
     * request. The callbacks below fill the list later through loadCachedHarga.
     */
    fun fetchHarga(ctx: Context){
        clearItems() 
        mRvView.setVisibility(View.GONE)
        mRecycleView.setVisibility(View.VISIBLE)
        
        val store = LocalStore(ctx)
        val message = AppUtils.buildDetailString(ctx)

        showStatus(true, "", 2)


        val pricePrefix = ApiConstants.ApiPaths.HARGA_PRODUK_PATH
        // The token changes with each call, because it includes the current Jakarta date-time.
        val getDate = "" + AppUtils.getJakartaDateTime()
        // The request token joins the endpoint prefix, the device detail string, the current
        // Jakarta date-time, a "~" and the operator code, then passes the result through
        // AppUtils.encryptValue.
        val plainToken = pricePrefix + message + getDate + "~" + operatorCode
        val token = AppUtils.encryptValue(plainToken)
        val priceCall = ApiClientProvider()
            .getApiService()
            .getProductList("tsreload", "type2", token)

        // On Android, Retrofit runs these callbacks on the main thread, so they can change views
        // directly.
        priceCall.enqueue(object : Callback<ProductListResponse> {
            override fun onFailure(call: Call<ProductListResponse>, throwable: Throwable) {
                    // If a refetch has already happened, only the error overlay is shown.
                    // Otherwise the overlay is hidden and cached prices are loaded, with a toast
                    // saying they are offline.
                    if (offlineLoaded == 1) {
                        showStatus(true, "Gagal menghubungi Server", 1)
                    } else {
                        showStatus(false, "Gagal menghubungi Server", 1)
                        loadCachedHarga(ctx)
                    val toast = Toast.makeText(this@uiTurbo2,"Harga Offline",Toast.LENGTH_SHORT)
                    toast.show()
                    }
            }

            override fun onResponse(call: Call<ProductListResponse>,response: Response<ProductListResponse>) {
                    // This local items holds the server products and hides the adapter's items
                    // field inside this callback.
                    val items = response?.body()?.items
                if (items != null) {
                    //Simpan harga dari server ke database lokal
                    store.deleteProductsByOperator(keyword)
                    store.clearProducts()
                    for (product in items) {
                        if (product.status.toString() !="null"){
                            val id_product = product.itemId!!.toInt()
                            val productCode = product.productCode.toString()
                            val product_Name = product.productName.toString()
                            val sellPrice = product.sellPrice!!.toInt()
                            val productOperator = product.operatorCode.toString()
                            val status = product.status!!.toInt()
                            val productType = product.type.toString()
                            val category= product.code.toString()
                            store.replaceProduct(id_product, productCode, product_Name, sellPrice, productOperator, status,productType,category)
                        }
                        }
                    // The list is rebuilt from the freshly written store, and the overlay is
                    // hidden; its error text stays set but is not shown.
                    loadCachedHarga(ctx)
                    showStatus(false, "Gagal menghubungi Server", 1)
                } else {
                        // A null body shows the overlay with the empty-data animation instead.
                        showStatus(true, "Data Kosong Bos", 0)
                    }
                    adapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * Rebuilds items from LocalStore rows for operatorCode. A row with an empty code starts one
     * refetch while offlineLoaded is 0. Because fetchHarga is asynchronous, the flag is already 1
     * when that request's callback runs, so a second failure does not loop back into the cache.
     */
    fun loadCachedHarga(ctx: Context) {
        clearItems()
        val store = LocalStore(ctx)
        for (product in store.getProductsByOperator(operatorCode)) {
            if (product.code == "") {
                if (offlineLoaded == 0) {
                    fetchHarga(ctx)
                    offlineLoaded = 1
                }
            } else {
                items.add(
                    ProductPrice(
                        product.code.toString(),
                        product.name.toString(),
                        product.price.toString(),
                        product.operator.toString(),
                        product.status.toString()
                    )
                )
                // The adapter is notified and the overlay hidden after each added row, so one
                // valid row is enough to show the list.
                adapter.notifyDataSetChanged()
                showStatus(false, "zz", 1)
            }
        }
    }
    /**
     * Every list rebuild starts here, so items never keeps rows from an earlier load.
     */
    fun clearItems() {
        items.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Empty bodies are needed to satisfy ItemListener and SectionCallback; these events do nothing
     * on this screen.
     */
    override fun onDepositSelected(item: DepositItem) {

    }

    override fun onSectionSelected(section: Section) {
    }

    override fun onMenuClicked(item: ProductItem) {
    }

    /**
     * state sets the overlay's visibility, and type picks the Lottie asset: 0 for empty, 1 for no
     * connection, 2 for loading. Any other type keeps the current animation. Any exception is
     * caught and ignored, so a failed status update does not stop the caller.
     */
    fun showStatus(state: Boolean, Pesan: String, type : kotlin.Int) {
        try {
            if (state) {
                mLyKosong.setVisibility(View.VISIBLE)
            } else {
                mLyKosong.setVisibility(View.GONE)
            }
            val anim = findViewById<LottieAnimationView>(R.id.LottieAnim)
            when (type) {
                0 -> anim.setAnimation("empty.json")
                1 -> anim.setAnimation("no_internet_connection.json")
                2 -> anim.setAnimation("loader.json")
            }
            anim.playAnimation()
            anim.loop(true)
            mTvError.setText(Pesan)
        } catch (e:Exception){

        }
    }

    /**
     * Plays the clockwise animation once as feedback on the scan icon.
     */
    fun rotateImage(image: ImageView) {
        image.startAnimation(
            AnimationUtils.loadAnimation(applicationContext, R.anim.clockwise)
        )
    }

    /**
     * Packs the selected price together with the current inputs and the intent settings for
     * uiKonfirmasi. type is stored under both "format_type" and "type". The nominal loses its
     * separators, so "10.000" is sent as "10000". The result comes back to onActivityResult as
     * reqKonfirmasi.
     */
    fun openKonfirmasi (operatorName: String,ket : String, denom: String, harga : String) {
        val intent = Intent(this@uiTurbo2, uiKonfirmasi::class.java)
        val bundle = Bundle()
        bundle.putString("Operator", operatorName)
        bundle.putString("Ket", ket)
        bundle.putString("Denom", denom)
        bundle.putString("Harga", harga)
        bundle.putString("Nomor", mEdtNomor.getText().toString())
        bundle.putString("format_cek", checkFormat)
        bundle.putString("format_bayar", payFormat)
        bundle.putInt("format_type", type!!)
        bundle.putInt("idnya",id!!)
        bundle.putInt("type",type!!)
        bundle.putString("nopelanggan",mEdtNomor2.getText().toString())
        bundle.putString("nominal",mEdtNomor3.getText().toString().replace(".","").replace(",",""))

        bundle.putString("url", url)
        bundle.putString("icon", icon)
        bundle.putBoolean("cekpelanggan",mChkHpPelanggan.isChecked)
        intent.putExtras(bundle)
        startActivityForResult(intent, reqKonfirmasi)
    }
}
