/*
 * Shows a reseller home screen: a banner slider, balance, point and bonus figures, a grouped
 * product menu, and shortcuts to top-up, transfer, news and a camera scanner. Each refresh, pulled
 * or posted at creation, first builds the menu from stored rows. It then calls fetchServerData,
 * which stores the account data in ResellerDatabase and calls updateBalance. updateBalance fills
 * the three figures, then starts syncMenuItems, which replaces the stored menu and rebuilds it,
 * and loadBanners, which rebuilds the slider. All server calls are enqueued Retrofit calls, so
 * their callbacks run after the calling method has returned. onCreateView must run before anything
 * else, because it sets the lateinit views, viewContext and swipeRefresh.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import com.zendelin.apkservpul.ui.ScannerActivity
import com.zendelin.apkservpul.ui.uiBerita
import com.zendelin.apkservpul.ui.uiTopup
import com.zendelin.apkservpul.ui.uiTransfer
import com.zendelin.apkservpul.ui.uiTurbo1
import com.zendelin.apkservpul.ui.uiTurbo2
import com.zendelin.apkservpul.ui.uiTurbo3
import com.zendelin.apkservpul.ui.uiTurbo4
import com.zendelin.apkservpul.ui.uiTurbo5
import com.zendelin.tsreload2.R
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.Animations.DescriptionAnimation
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.daimajia.slider.library.SliderTypes.TextSliderView
import com.daimajia.slider.library.Tricks.ViewPagerEx
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own slider click listener, page listener and SectionCallback, so banner taps land in
 * onSliderClick and menu taps land in onMenuClicked.
 */
class HomeFragment : Fragment(), BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener,
    SectionCallback {

    /**
     * The lateinit views are bound in onCreateView; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sliderBanner: SliderLayout
    lateinit var menuLayout: RelativeLayout
    lateinit var toggleMenu: ToggleButton
    lateinit var seeAllText: TextView
    /**
     * Handed to MenuGrid in loadMenu; nullable, unlike the other views.
     */
    var menuRecycler: RecyclerView? = null
    lateinit var transferButton: Button
    lateinit var topUpButton: Button
    lateinit var balanceText: TextView
    lateinit var pointText: TextView
    lateinit var bonusText: TextView
    /**
     * The spinner is switched on by the runnable posted in onCreateView and switched off at the
     * end of updateBalance.
     */
    var swipeRefresh: SwipeRefreshLayout? = null

    /**
     * fetchServerData appends this and versionName to the account-info token, each after a ~.
     */
    var versionCode = 565
    var versionName = "5.1.8"
    /**
     * Context of the inflated root view. onResume and refreshViews use it with !!, so they rely on
     * onCreateView having set it.
     */
    var viewContext: Context? = null

    /**
     * Source of the stored menu rows that loadMenu reads; the same instance serves every rebuild.
     */
    val menuRepository = MessageServiceController()
    /**
     * Request code for the camera permission. onRequestPermissionsResult opens the scanner only
     * for answers carrying this code.
     */
    val permissionRequestCode = 3

    /**
     * Handles only a successful result of the scanner request: the "barcodenya" string is copied
     * under the same key into a new uiTransfer intent. Any other request code, or a cancelled
     * result, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ApiConstants.scanRequestCode) {
                val intent = Intent(activity!!, uiTransfer::class.java)
                intent.putExtra("barcodenya", data!!.getStringExtra("barcodenya"))
                startActivity(intent)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the container adds the view itself when the fragment is
        // attached.
        val rootView: View = inflater.inflate(R.layout.fragment_uif_home, container, false)

        sliderBanner = rootView!!.findViewById<SliderLayout>(ResourceIds.slide_berita)
        seeAllText = rootView!!.findViewById<TextView>(ResourceIds.tvLihatSemua)
        balanceText = rootView!!.findViewById<TextView>(ResourceIds.tvSaldo)
        pointText = rootView!!.findViewById<TextView>(ResourceIds.tvPoint)
        bonusText = rootView!!.findViewById<TextView>(ResourceIds.tvBonus)
        topUpButton = rootView!!.findViewById<Button>(ResourceIds.btnIsiSaldo)
        transferButton = rootView!!.findViewById<Button>(ResourceIds.btnTransferSaldo)
        menuRecycler = rootView!!.findViewById<RecyclerView>(ResourceIds.rvMenuUtama)
        viewContext = rootView!!.context

        // Each tap spins the button, then opens the scanner at once if the camera is already
        // allowed; otherwise the permission request below takes over.
        val scanButton = rootView!!.findViewById<Button>(ResourceIds.btnQRCode)
        scanButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                rotateButton(scanButton)
                val cameraPermission =
                    ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    // Below Jelly Bean a failed check neither requests the permission nor opens
                    // the scanner. The fragment asks, so the answer comes to its
                    // onRequestPermissionsResult below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        requestPermissions(
                            arrayOf(Manifest.permission.CAMERA),
                            permissionRequestCode
                        )
                    }
                } else {
                    openScanner()
                }
            }
        })

        // Reads the stored logins once per view creation.
        logStoredItems(viewContext!!)

        // Pull-to-refresh runs refreshViews, which rebuilds the menu from stored rows before any
        // server call is made.
        swipeRefresh = rootView!!.findViewById<SwipeRefreshLayout>(R.id.swRefrash)
        swipeRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshViews()
            }
        })
        // post runs the runnable on the UI thread after onCreateView has returned. Because
        // onResume also calls fetchServerData, the first show starts two account fetches.
        swipeRefresh!!.post(object : java.lang.Runnable {
            override fun run() {
                swipeRefresh!!.setRefreshing(true)
                refreshViews()
            }
        })

        // Top-up, transfer and see-all each open their screen with no extras. Transfer opened from
        // here carries no barcode, unlike the one started by onActivityResult.
        topUpButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity!!, uiTopup::class.java)
                startActivity(intent)
            }
        })
        transferButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity!!, uiTransfer::class.java)
                startActivity(intent)
            }
        })
        seeAllText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity!!, uiBerita::class.java)
                startActivity(intent)
            }
        })
        // Bound late in the method but before the return, so onResume can use them.
        toggleMenu = rootView!!.findViewById<ToggleButton>(ResourceIds.tglbtnMenu)
        menuLayout = rootView!!.findViewById<RelativeLayout>(ResourceIds.rtlSlide)

        // Shows or hides menuLayout and saves the choice under "slide", 1 for shown and 0 for
        // hidden; onResume reads this key back.
        toggleMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val pref =
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                if (toggleMenu.isChecked) {
                    pref.putInt("slide", 1)
                    menuLayout.setVisibility(View.VISIBLE)
                } else {
                    menuLayout.setVisibility(View.GONE)
                    pref.putInt("slide", 0)
                }
                pref.apply()
            }
        })
        return rootView
    }

    /**
     * When a request is interrupted, grantResults can be empty; firstOrNull then gives null and no
     * scanner opens.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Opens the scanner for this request code once the camera is allowed.
        if (requestCode == permissionRequestCode && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            openScanner()
        }
    }

    /**
     * Restores the menu panel from "slide". The default of 1 keeps the panel shown until the user
     * hides it. Account data is refetched on every resume.
     */
    override fun onResume() {
        super.onResume()

        if (PreferenceManager.getDefaultSharedPreferences(activity).getInt("slide", 1) == 1) {
            menuLayout.setVisibility(View.VISIBLE)
            toggleMenu.setChecked(true)
        } else {
            menuLayout.setVisibility(View.GONE)
            toggleMenu.setChecked(false)
        }
        // fetchServerData leads to loadBanners through updateBalance.
        fetchServerData(viewContext!!)
    }

    /**
     * The page-change callbacks do nothing.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

    }

    /**
     * Rebuilds the menu at once from stored rows, then queries the server. Once the server
     * answers, syncMenuItems rebuilds the menu a second time.
     */
    fun refreshViews() {
        loadMenu()
        fetchServerData(viewContext!!)
    }

    /**
     * Builds MenuGrid sections from stored rows, one section per active group holding that group's
     * active products, in the order loadMenus returns them. Example: groups A (groupStatus 1) and
     * B (groupStatus 0) give only section A; if A's products have status 1, 1 and 0, the section
     * holds two items. Any exception, such as a null field reaching !!, ends the build silently,
     * and show is not called.
     */
    fun loadMenu() {
        try {
            // The fragment is passed as SectionCallback, which is how item taps reach
            // onMenuClicked.
            val adapter = MenuGrid(context!!, menuRecycler, this, 4)
            // Groups are read with (1, 0), and only those whose groupStatus is 1 are kept.
            // groupStatus is the value onMenuClicked sends as "status_kelompok".
            val groups = menuRepository.loadMenus(activity!!, 1, 0)
            for (group: ProductItemNullable in groups) {
                if (group.groupStatus!! == 1) {
                    val items = ArrayList<ProductItem>()
                    // group.groupId is the value sent as "id_kelompok". Products are loaded by
                    // it, and only those whose status is 1 are kept.
                    val products = menuRepository.loadMenus(activity!!, 0, group.groupId!!)
                    for (product: ProductItemNullable in products) {
                        if (product.status!! == 1) {
                            // Nullable text fields go through templates, so a null becomes the
                            // text null. The numeric fields must be non-null, or the build stops.
                            items.add(
                                ProductItem(
                                    product.id!!,
                                    "${product.name}",
                                    product.status!!,
                                    product.type!!,
                                    "${product.checkCode}",
                                    "${product.paymentCode}",
                                    "${product.icon}",
                                    "${product.url}",
                                    product.order!!,
                                    "${product.operator}",
                                    "${product.operatorShort}",
                                    product.groupId!!,
                                    "${product.groupName}",
                                    product.groupStatus!!,
                                    product.groupOrder!!
                                )
                            )
                        }
                    }
                    // A group with no active products still gets a section, with an empty list.
                    adapter.addSection("${group.groupName}", items)
                }
            }
            adapter.show()
        } catch (e: Exception) {

        }
    }

    /**
     * The result comes back in onActivityResult under ApiConstants.scanRequestCode.
     */
    fun openScanner() {
        startActivityForResult(
            Intent(activity!!, ScannerActivity::class.java),
            ApiConstants.scanRequestCode
        )
    }

    fun logStoredItems(context: Context) {
        val resellers = ResellerDatabase(context).getResellerLogins()

        // Walks the stored logins; nothing is read from them (a login row has no balance fields).
        for (reseller: UserSession in resellers) {
        }
    }

    /**
     * The toast shows the "extra" string that loadBanners puts in each slider's bundle, which is
     * that banner's map key. The slider then advances one slide.
     */
    override fun onSliderClick(slider: BaseSliderView?) {
        val desc = slider!!.getBundle()
        Toast.makeText(activity, desc.get("extra")!!.toString(), Toast.LENGTH_SHORT).show()
        sliderBanner.moveNextPosition()
    }

    /**
     * Fills the three figures from stored reseller rows and skips rows whose lastUpdate is empty.
     * If several rows qualify, the last in list order wins; if none qualify, the texts keep their
     * previous values. Both callbacks of fetchServerData call this method, so it runs whether or
     * not the server answered.
     */
    fun updateBalance(context: Context) {
        val resellers = ResellerDatabase(context).getResellers()

        for (reseller: ResellerInfo in resellers) {
            if (reseller.lastUpdate == "") continue

            balanceText.setText(AppUtils.formatNumberGerman("${reseller.deposit}"))
            pointText.setText(AppUtils.formatNumberGerman("${reseller.points}"))
            bonusText.setText(AppUtils.formatNumberGerman("${reseller.rebate}"))
        }
        // Both calls below are only enqueued, so the spinner stops before the menu and banners
        // arrive.
        syncMenuItems(context)
        loadBanners(context)
        swipeRefresh!!.setRefreshing(false)
    }

    /**
     * Requests the menu with MENU_PATH, the detail string and the Jakarta date-time, encrypted;
     * unlike fetchServerData, it adds no version suffix. Success and failure both end in loadMenu,
     * and only a response carrying products changes the stored rows.
     */
    fun syncMenuItems(context: Context) {
        val db = ResellerDatabase(context)
        val detail = AppUtils.buildDetailString(context)
        val token = detail + AppUtils.getJakartaDateTime()
        val menuCall = ApiClientProvider().getApiService().getMenu(
            "", "",
            AppUtils.encryptValue(ApiConstants.ApiPaths.MENU_PATH + token)
        )
        menuCall.enqueue(object : Callback<ProductResponse> {
            override fun onFailure(call: Call<ProductResponse>?, t: Throwable?) {
                loadMenu()
            }

            override fun onResponse(
                call: Call<ProductResponse>?,
                response: Response<ProductResponse>?
            ) {
                val products = response?.body()?.products
                // The stored menu is replaced only by a response with products; otherwise
                // loadMenu shows the stored one.
                if (products != null) {
                    // Clearing first means products missing from the response vanish from the
                    // stored menu. Each entry's numeric fields arrive as text and are parsed with
                    // toInt.
                    db.clearMenu()
                    for (product: ProductResponse.ProductEntry in products) {
                        db.replaceMenu(
                            product.id!!.toInt(),
                            "${product.nama}",
                            product.status!!.toInt(),
                            product.type!!.toInt(),
                            "${product.kodeCek}",
                            "${product.kodeBayar}",
                            "${product.icon}",
                            "${product.url}",
                            product.urut!!.toInt(),
                            "${product.opr}",
                            "${product.oprs}",
                            product.idKelompok!!.toInt(),
                            "${product.nmKelompok}",
                            product.statusKelompok!!.toInt(),
                            product.urutKelompok!!.toInt()
                        )
                    }
                }
                loadMenu()
            }
        })
    }

    /**
     * Packs every field of the tapped item into a bundle and opens one of five screens chosen by
     * type. Example: type 3 opens uiTurbo3 with this bundle; a type outside 1 to 5 opens nothing.
     */
    override fun onMenuClicked(item: ProductItem) {
        // The bundle keys are the stored column names: groupId goes to "id_kelompok", groupStatus
        // to "status_kelompok" and groupOrder to "urut_kelompok".
        val kirim = Bundle()

        kirim.putInt("id", item.id!!)
        kirim.putString("nama", item.name)
        kirim.putInt("status", item.status!!)
        kirim.putInt("type", item.type!!)
        kirim.putString("kode_cek", item.checkCode)
        kirim.putString("kode_bayar", item.paymentCode)
        kirim.putString("icon", item.icon)
        kirim.putString("url", item.url)
        kirim.putInt("urut", item.order!!)
        kirim.putString("opr", item.operator)
        kirim.putString("oprs", item.operatorShort)
        kirim.putInt("id_kelompok", item.groupId!!)
        kirim.putString("nm_kelompok", item.groupName)
        kirim.putInt("status_kelompok", item.groupStatus!!)
        kirim.putInt("urut_kelompok", item.groupOrder!!)

        when (item.type) {
            1 -> {
                val intent = Intent(context, uiTurbo1::class.java)
                intent.putExtras(kirim)
                startActivity(intent)
            }
            2 -> {
                val intent = Intent(context, uiTurbo2::class.java)
                intent.putExtras(kirim)
                startActivity(intent)
            }
            3 -> {
                val intent = Intent(context, uiTurbo3::class.java)
                intent.putExtras(kirim)
                startActivity(intent)
            }
            4 -> {
                val intent = Intent(context, uiTurbo4::class.java)
                intent.putExtras(kirim)
                startActivity(intent)
            }
            5 -> {
                val intent = Intent(context, uiTurbo5::class.java)
                intent.putExtras(kirim)
                startActivity(intent)
            }
        }
    }

    /**
     * Builds the token from the detail string, the Jakarta date-time and both version fields, e.g.
     * detail + time + "~565~5.1.8". It prefixes INFO_AKUN_PATH, encrypts the result and asks for
     * reseller info. Both outcomes reach updateBalance, so the screen always refreshes from the
     * database, whether or not fresh data arrived.
     */
    fun fetchServerData(context: Context) {
        var detail = AppUtils.buildDetailString(context)
        val db = ResellerDatabase(context)

        detail += (AppUtils.getJakartaDateTime() + "~" + versionCode + "~" + versionName)

        val token = AppUtils.encryptValue(ApiConstants.ApiPaths.INFO_AKUN_PATH + detail)

        ApiClientProvider().getApiService().getResellerInfo(
            token
        ).enqueue(object : Callback<ResellerInfoResponse> {
            // Shows a short toast, then falls back to the stored figures.
            override fun onFailure(call: Call<ResellerInfoResponse>?, t: Throwable?) {
                Toast.makeText(context, "Tak terhubung ke Server", Toast.LENGTH_SHORT).show()
                updateBalance(context)
            }

            override fun onResponse(
                call: Call<ResellerInfoResponse>?,
                response: Response<ResellerInfoResponse>?
            ) {
                // An HTTP error status is a failure too.
                if (response?.isSuccessful != true) return onFailure(call, null)
                // Each returned reseller overwrites its stored row through updateResellerDetails,
                // with the code upper-cased first. A null list leaves the stored rows unchanged.
                Toast.makeText(context, "Siap Bertransaksi", Toast.LENGTH_SHORT).show()
                val resellers = response?.body()?.resellers

                if (resellers != null) {
                    for (reseller: ResellerInfoResponse.Reseller in resellers) {
                        db.updateResellerDetails(
                            "${reseller.resellerCode}".uppercase(),
                            "${reseller.resellerName}",
                            "${reseller.address}",
                            "${reseller.deposit}",
                            "${reseller.rebate}",
                            "${reseller.debt}",
                            "${reseller.points}",
                            "${reseller.downlineCount}",
                            "${reseller.successTransactionCount}",
                            "${reseller.pendingTransactionCount}",
                            "${reseller.failedTransactionCount}",
                            "${reseller.uplineName}",
                            "${reseller.serverAddress}",
                            "${reseller.slogan}",
                            "${reseller.serverName}",
                            "${reseller.successVoucherCount}",
                            "${reseller.pendingVoucherCount}",
                            "${reseller.failedVoucherCount}",
                            "${reseller.registration}",
                            "${reseller.about}",
                            "${reseller.officialContact}"
                        )
                    }
                }
                updateBalance(context)
            }
        })
    }

    /**
     * Plays R.anim.clockwise once on the given button; no code waits for the animation.
     */
    fun rotateButton(image: Button) {
        val reload = AnimationUtils.loadAnimation(activity!!, R.anim.clockwise)
        image.startAnimation(reload)
    }

    /**
     * Long toast, used only by the catch in loadBanners.
     */
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Rebuilds the banner slider from the server list. The slider settings at the end are applied
     * as soon as the call is enqueued, before either callback runs, with a 4000 ms duration. The
     * try covers only this synchronous part, so an exception inside a callback is not caught here.
     */
    fun loadBanners(context: Context) {
        try {
            // Keyed by banner text, so equal texts collapse into one slide. Slides follow hash
            // order, not insertion order.
            val bannerItems = HashMap<String, String>()
            var detail = AppUtils.buildDetailString(context)
            detail += (AppUtils.getJakartaDateTime())
            val token = AppUtils.encryptValue(ApiConstants.ApiPaths.INFO_TERKINI_PATH + detail)
            val call = ApiClientProvider().getApiService().getBanners(
                token
            )

            call.enqueue(object : Callback<InfoTerkiniResponse> {
                // With no response, the slider is cleared and filled with two fixed slides, each
                // showing its description.
                override fun onFailure(call: Call<InfoTerkiniResponse>?, t: Throwable?) {

                    sliderBanner.removeAllSliders()
                    bannerItems.put(
                        "Android",
                        "https://i.ibb.co/PhwXrX2/089249100-1474976574-cover-aplikasi.jpg"
                    )
                    bannerItems.put(
                        "Pengguna",
                        "https://i.ibb.co/qpS3k0V/pegang.jpg"
                    )
                    for ((name, url) in bannerItems) {
                        Log.v("CEKISI", "KEY $name VALUE $url")
                        // The failure path uses TextSliderView, which shows a description. The success path
                        // uses DefaultSliderView without one.
                        val textSliderView: BaseSliderView = TextSliderView(this@HomeFragment.context)
                        textSliderView.image(url)
                        textSliderView.description(name)
                        textSliderView.setScaleType(BaseSliderView.ScaleType.Fit)
                        textSliderView.setOnSliderClickListener(this@HomeFragment)
                        textSliderView.bundle(Bundle())
                        textSliderView.getBundle().putString("extra", name)
                        sliderBanner.addSlider(textSliderView)
                    }
                }

                override fun onResponse(
                    call: Call<InfoTerkiniResponse>?,
                    response: Response<InfoTerkiniResponse>?
                ) {

                    val banners = response?.body()?.infoTerkiniList

                    // Counts banners kept because their url is non-empty; it stays 0 when the list
                    // is null.
                    var counter = 0

                    sliderBanner.removeAllSliders()
                    if (banners != null) {
                        for (banner: InfoTerkiniResponse.InfoTerkiniEntry in banners) {
                            // The key is the info text wrapped in double quotes, so info Promo
                            // becomes "Promo" with the quote marks. onSliderClick shows that same
                            // key.
                            if ("${banner.url}" != "") {
                                bannerItems.put(
                                    "\"${banner.info}\"",
                                    "${banner.url}"
                                )
                                counter += 1
                            }
                        }
                        Log.v("CEKISI", "ADA ${bannerItems.size}")
                    } else {
                        bannerItems.put(
                            "Iphone Null",
                            "https://i.ibb.co/rmMKjxj/072372500-1530843994-iphones.jpg"
                        )
                        bannerItems.put(
                            "Android",
                            "https://i.ibb.co/PhwXrX2/089249100-1474976574-cover-aplikasi.jpg"
                        )
                        bannerItems.put(
                            "Pengguna",
                            "https://i.ibb.co/qpS3k0V/pegang.jpg"
                        )
                    }
                    // Worked case: a null list puts three fallback entries and leaves counter at
                    // 0, so this block runs too. Android and Pengguna are overwritten with the
                    // same urls and Iphone Hit is added, giving four slides. A list whose urls are
                    // all empty gives only these three.
                    if (counter == 0) {
                        bannerItems.put(
                            "Iphone Hit",
                            "https://i.ibb.co/rmMKjxj/072372500-1530843994-iphones.jpg"
                        )
                        bannerItems.put(
                            "Android",
                            "https://i.ibb.co/PhwXrX2/089249100-1474976574-cover-aplikasi.jpg"
                        )
                        bannerItems.put(
                            "Pengguna",
                            "https://i.ibb.co/qpS3k0V/pegang.jpg"
                        )
                    }

                    // Each entry becomes a DefaultSliderView whose bundle carries the key as
                    // "extra" for onSliderClick.
                    for ((name, url) in bannerItems) {
                        Log.v("CEKISI", "KEY $name VALUE $url")
                        val textSliderView: BaseSliderView = DefaultSliderView(this@HomeFragment.context)
                        textSliderView.image(url)
                        textSliderView.setScaleType(BaseSliderView.ScaleType.Fit)
                        textSliderView.setOnSliderClickListener(this@HomeFragment)
                        textSliderView.bundle(Bundle())
                        textSliderView.getBundle().putString("extra", name)
                        sliderBanner.addSlider(textSliderView)
                    }
                }
            })
            sliderBanner.setPresetTransformer(SliderLayout.Transformer.Default)
            sliderBanner.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom)
            sliderBanner.setCustomAnimation(DescriptionAnimation())
            sliderBanner.setDuration(4000)
        } catch (e: Exception) {
            showToast(activity!!, "Tak Ada Banner")
        }
    }
}
