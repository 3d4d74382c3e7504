/*
 * Runs the app's main screen, with a side drawer, a bottom bar that swaps fragments into one
 * container, toolbar actions for notifications and refresh, and logout. The activity keeps one
 * reseller database, the loaded reseller code, the notification badge views and a loading dialog,
 * and its methods share these. onCreate loads the reseller code and fills the drawer header before
 * it shows the home fragment. The badge views come from onPrepareOptionsMenu, and the badge is
 * refreshed on pause, on resume, and by a local broadcast receiver that is only registered between
 * onStart and onStop. Logout wipes local data first, then sends a token request to the server.
 */
package com.zendelin.apkservpul.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.ActionBar
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.tsreload2.R
import com.google.firebase.auth.FirebaseAuth

import kotlinx.android.synthetic.main.activity_ui_menu_utama.*

import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AccountFragment
import unnamed.AppUtils
import unnamed.ConnectionWaitFragment
import unnamed.DialogBuilder
import unnamed.HistoryFragment
import unnamed.MitraHistoryFragment
import unnamed.HomeFragment
import unnamed.LoadingDialogFragment
import unnamed.ResellerDatabase
import unnamed.createDialog
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Serves as its own drawer listener, so drawer taps arrive in onNavigationItemSelected.
 */
class uiMenuUtama : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Window in milliseconds during which a second back press exits the app.
     */
    private val backPressDelay = 2000
    private var lastBackPressedTime: Long = 0

    /**
     * Exits only on a second press within backPressDelay. For example, a press at t=10000 stores
     * 10000, and a press at 11500 passes because 12000 > 11500, so the activity finishes and the
     * home screen is launched. A press at 12500 fails the check and shows the toast again. Because
     * the stored time starts at 0, the first press shows the toast.
     */
    override fun onBackPressed() {
        if (lastBackPressedTime + backPressDelay > System.currentTimeMillis()) {
            finish()
            val homeIntent = Intent(Intent.ACTION_MAIN)
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(homeIntent)
            super.onBackPressed()
        } else {
            Toast.makeText(baseContext, "Klik Sekali lagi untuk keluar", Toast.LENGTH_SHORT).show()
        }
        // The time is stored after both branches, so every press starts a new window.
        lastBackPressedTime = System.currentTimeMillis()
    }

    /**
     * The badge views stay null until onPrepareOptionsMenu looks them up inside the notification
     * action view.
     */
    private var badgeContainer: FrameLayout? = null
    private var badgeCount: TextView? = null
    private var alertCount = 0
    var tvRs: TextView? = null
    var tvAlamat: TextView? = null
    var tvNamaServer: TextView? = null
    lateinit var mToolbar: ActionBar
    lateinit var lottieDialog: MaterialDialog

    /**
     * One database instance that this activity's methods share; fillNavHeader opens its own
     * instance.
     */
    val database: ResellerDatabase =   ResellerDatabase(this)
    var resellerCode="";

    /**
     * countUnreadNotifications returns a string, which is parsed to an Int. For example, "3" makes
     * the red circle visible with text 3, and "0" hides it. Safe calls let this run before the
     * menu exists.
     */
    fun updateAlertBadge() {
        alertCount = 0
        alertCount =  Integer.parseInt( database.countUnreadNotifications())
        // The badge views exist only after the options menu has been prepared
        if (alertCount > 0) {
            badgeCount?.text = ""+alertCount
            badgeContainer?.visibility = View.VISIBLE
        } else {
            badgeContainer?.visibility = View.GONE
        }
    }

    fun loadResellerCode() {

        // If there are several login rows, the last one wins. With no rows, resellerCode keeps its
        // previous value.
        for ( info in database.getResellerLogins() ) {
            resellerCode = info.resellerCode.toString()
            val phone = info.phoneNumber.toString()
            val pin = info.pin.toString()
        }

    }

    /**
     * Request code 2 is the settings screen started from the drawer. Only RESULT_OK with extra
     * finish1 equal to 1 triggers the restart: it resets the update flag for resellerCode to 0,
     * opens uisx, stops RoosterConnectionService and closes this screen, the same steps as the
     * refresh action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null && requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getIntExtra("finish1", 0) == 1) {
                    database.updateMyUpdate(resellerCode, 0)
                    val splashIntent = Intent(this@uiMenuUtama, uisx::class.java)
                    startActivity(splashIntent)
                    stopService(Intent(this@uiMenuUtama, RoosterConnectionService::class.java))
                    this@uiMenuUtama.finish()
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_menu_utama)
        setSupportActionBar(toolbar)
        mToolbar = supportActionBar!!

        // resellerCode must be loaded before any menu action or settings result passes it to
        // updateMyUpdate.
        loadResellerCode()

        // Links the drawer to the toolbar's menu icon; syncState makes the icon match the drawer's
        // current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawer_layout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        nav_view.setNavigationItemSelectedListener(this)

        // Header view 0 holds the three text fields and the logo used below.
        val header = nav_view.getHeaderView(0)

        tvRs = header.findViewById<View>(R.id.tvIDrs) as TextView
        tvAlamat = header.findViewById<View>(R.id.tvAlamats) as TextView
        tvNamaServer = header.findViewById<View>(R.id.tvKodeNnama) as TextView
        val imgNav = header.findViewById<View>(R.id.imgLogNav) as ImageView

        AppUtils.setLogoByTheme(imgNav)

        // This call must come after the three header fields are assigned, because the fill path
        // dereferences them with !!.
        bindNavHeader(this, tvNamaServer!!, tvAlamat!!, tvRs!!)
        val titleIdsA = getString(R.string.override_name);
        val titleIdsB= "Utama"
        val titleIds = arrayOf(titleIdsA, titleIdsB);
        // The first screen is the home fragment, with the same title and subtitle as the home tab
        // in the bottom bar.
        showFragment(HomeFragment(), titleIds[0], titleIds[1])

        // Bottom bar taps go to navItemListener, which replaces the fragment.
        bottomBarPulsa.setOnNavigationItemSelectedListener(navItemListener)

        // Tapping the tvRuning banner hides it and starts RoosterConnectionService again.
        tvRuning.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tvRuning.visibility = View.GONE
                val serviceIntent = Intent(this@uiMenuUtama, RoosterConnectionService::class.java)
                this@uiMenuUtama.startService(serviceIntent)
                val toast = Toast.makeText(this@uiMenuUtama, "Mencoba Untuk terhubung kembali", Toast.LENGTH_SHORT)
                toast.show()

            }

        })

        // A non-cancelable loading dialog; checkServerConnection shows it, and every onResume
        // dismisses it.
        lottieDialog = MaterialDialog.Builder(this).apply {
            customView(R.layout.dialog_loading, true)
            cancelable(false)
            backgroundColorRes(R.color.transparant)
        }.build()


        // Signs out of Firebase Auth each time the activity is created; any exception from it is
        // ignored.
        try {
            FirebaseAuth.getInstance().signOut()
        }
        catch (e: Exception){
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ui_menu_utama, menu)
        return true
    }

    /**
     * Both custom action views also call this method from the click listeners set in
     * onPrepareOptionsMenu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_notifikasi -> {
                val notificationIntent = Intent(this, uiNotifikasiTampil::class.java)
                startActivity(notificationIntent)
                true
            }
            // Refresh resets the update flag for resellerCode to 0, returns to uisx, stops the
            // connection service and finishes this activity.
            R.id.action_refrash -> {
                database.updateMyUpdate(resellerCode, 0)
                val splashIntent = Intent(this@uiMenuUtama, uisx::class.java)
                startActivity(splashIntent)
                stopService(Intent(this@uiMenuUtama, RoosterConnectionService::class.java))
                finish()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        updateAlertBadge()
    }

    /**
     * Items that use a custom action view do not send their clicks to onOptionsItemSelected, so
     * each root view forwards its click by hand. The badge views are looked up again every time
     * the menu is prepared, and then the badge is refreshed right away.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val alertMenuItem = menu.findItem(R.id.action_notifikasi)
        val alertMenuItem2 = menu.findItem(R.id.action_refrash)
        val rootView = alertMenuItem.actionView as FrameLayout
        val rootView2 = alertMenuItem2.actionView as LinearLayout
        badgeContainer = rootView.findViewById<View>(R.id.view_alert_red_circle) as FrameLayout
        badgeCount = rootView.findViewById<View>(R.id.view_alert_count_textview) as TextView
        val tvService = rootView.findViewById<View>(R.id.tvService) as TextView
        updateAlertBadge()

        rootView.setOnClickListener {
            onOptionsItemSelected(alertMenuItem)
        }
        rootView2.setOnClickListener {
            onOptionsItemSelected(alertMenuItem2)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        lottieDialog.dismiss()
        updateAlertBadge()
    }

    /**
     * Registering here and unregistering in onStop means badge broadcasts only update the badge
     * while the screen is visible; the connection check also runs on each start.
     */
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this).registerReceiver(badgeReceiver, IntentFilter("MyData"))
        checkServerConnection()
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeReceiver);
    }

    /**
     * Receives local broadcasts with the action "MyData".
     */
    private val badgeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The push service sends "pesan" and "tanggal"; a broadcast without extras only
            // refreshes the badge.
            val extras = intent.extras
            var tanggal = extras?.getString("tanggal")
            var pesan = extras?.getString("pesan")
            updateAlertBadge()
        }
    }

    /**
     * If the service is stopped, the loading dialog is shown. Otherwise a toast reports whether
     * the network is connected.
     */
    private fun checkServerConnection() {
        if (AppUtils.isServiceStopped(this)) {
            lottieDialog.show()
        } else {
            if (AppUtils.isNetworkConnected(this)) {
                Toast.makeText(this,"Koneksi ke server Siap selalu",Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this,"Koneksi ke server gagal",Toast.LENGTH_LONG).show()
            }
        }
    }
    /**
     * Settings is started with request code 2, which onActivityResult reads. Every branch,
     * including unknown ids, closes the drawer and returns true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_harga -> {
                val priceIntent = Intent(this, uiHargaProduk::class.java)
                startActivity(priceIntent)
            }
            R.id.nav_noterdaftar -> {
                val registeredIntent = Intent(this, uiNoTerdaftar::class.java)
                startActivity(registeredIntent)
            }

            R.id.nav_web -> {
                val webIntent = Intent(this, uiWebView::class.java)
                startActivity(webIntent)
            }
            R.id.nav_pengaturan -> {
                val settingsIntent = Intent(this, uiPengaturan::class.java)
                startActivityForResult(settingsIntent, 2)

            }
            R.id.nav_tentang-> {
                val aboutIntent = Intent(this, uiTentang::class.java)
                startActivity(aboutIntent)
            }
            // Only after the user confirms: a result of -1 from clearResellers counts as failure,
            // and nothing else is touched. Any other result clears the remaining tables, deletes
            // the database file and the cache directory, then calls performLogout.
            R.id.nav_keluar -> {
                val titleIds = arrayOf("Konfirmasi", "Yakin anda ingin keluar ? \nJika anda keluar maka anda harus Login dan Verifikasi ulang.");
                createDialog(this, titleIds[1], null) {
                    setTitle(titleIds[0])
                    addPositiveButton(android.R.string.yes) {
                        // The detail string is built before any table is cleared and is passed on
                        // to the server request.
                        val detail = AppUtils.buildDetailString(getContext())
                        val result = database.clearResellers()
                        if (result == -1) {
                            val toast = Toast.makeText(this@uiMenuUtama, "Maaf anda gagal Keluar : "+result, Toast.LENGTH_SHORT)
                            toast.show()
                        }else{
                            val toast = Toast.makeText(this@uiMenuUtama, "Kembali lagi nanti ya : "+result, Toast.LENGTH_SHORT)
                            toast.show()
                            database.clearCenters()
                            database.clearConfig()
                            database.clearNotifications()
                            database.clearOperators()
                            database.clearPembukuan()
                            database.clearProducts()
                            database.clearMenu()
                            database.clearChat2()
                            database.clearChat()
                            database.deleteDatabase(this@uiMenuUtama)
                            cacheDir.deleteRecursively()

                            performLogout(this@uiMenuUtama, detail)

                        }
                    }
                    addNegativeButton(android.R.string.no) {
                    }
                }.show().apply { setCancelable(false) }

            }
        }

        drawer_layout.closeDrawer(Gravity.START)
        return true
    }

    /**
     * Each tab creates a new fragment instance and replaces the container's content. An unknown id
     * returns false, so the bar does not mark it as selected.
     */
    private val navItemListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_dashboard -> {
                val titleIds = arrayOf(getString(R.string.override_name), "History")
                showFragment(HistoryFragment(), titleIds[0], titleIds[1])
                true
            }
            R.id.navigation_Akun -> {
                val titleIds = arrayOf(getString(R.string.override_name), "Akun")
                showFragment(AccountFragment(), titleIds[0], titleIds[1])
                true
            }
            R.id.navigation_chat -> {
                val titleIds = arrayOf(getString(R.string.override_name), "Chat")
                showFragment(ConnectionWaitFragment(), titleIds[0], titleIds[1])
                true
            }
            R.id.navigation_home -> {
                val titleIds = arrayOf(getString(R.string.override_name), "Utama")
                showFragment(HomeFragment(), titleIds[0], titleIds[1])
                true
            }
            R.id.navigation_notifications -> {
                val titleIds = arrayOf(getString(R.string.override_name), "Mitra")
                showFragment(MitraHistoryFragment(), titleIds[0], titleIds[1])
                true
            }
            else -> false
        }
    }

    /**
     * Fills the header through fillNavHeader using the activity's own header fields, which must
     * already be non-null.
     */
    fun bindNavHeader(ctx:Context, oIdRs: TextView, oAlamats: TextView, oNamaServer: TextView) {
        fillNavHeader(this, tvNamaServer!!, tvAlamat!!, tvRs!!)
    }

    /**
     * Shows a non-cancelable loading dialog, then builds the token from LOGOUT_PATH, detail and
     * the current Jakarta date-time, in that order, and encrypts it. The request is sent
     * asynchronously. Local data has already been wiped before this runs, so on failure the user
     * gets a retry message and an "Offline" toast. On success a dialog appears whose button ends
     * the process.
     */
    fun performLogout(ctx:Context, detail:String){
        val loadingDialogFragment = LoadingDialogFragment().withAnimation("loader.json", true);
        loadingDialogFragment.setCancelable(false);
        // LOADING DIALOG SHOW
        loadingDialogFragment.show(fragmentManager, "lottieDialog2");

        val key = AppUtils.getJakartaDateTime()
        val hasil = ApiConstants.ApiPaths.LOGOUT_PATH + detail + key
        val cekToken = AppUtils.encryptValue(hasil)

        val logoutCall =  ApiClientProvider()
            .getApiService()
            .checkToken("tsreload", "apk", cekToken)

        logoutCall.enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                loadingDialogFragment.dismiss();
                val failDialogBuilder: DialogBuilder<DialogInterface>.() -> Unit = {
                    setTitle("Gagal")
                    addPositiveButton(android.R.string.yes) {
                    }
                }
                createDialog(this@uiMenuUtama, "Gagal Keluar, karena koneksi kurang baik, \n silahkan mengulang kembali",null, failDialogBuilder).show().apply { setCancelable(false) }

                val toast = Toast.makeText(this@uiMenuUtama, "Offline", Toast.LENGTH_SHORT)
                toast.show()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // An HTTP error status is a failure too.
                if (!response.isSuccessful) return onFailure(call, retrofit2.HttpException(response))
                loadingDialogFragment.dismiss();
                val titleIds = arrayOf("Sukses", "Anda berhasil Keluar \nPastikan HP Baru yang anda loginkan dengan Nomor utama Anda");

                createDialog(this@uiMenuUtama, titleIds[1], null) {
                    setTitle(titleIds[0])
                    addPositiveButton(android.R.string.yes) {
                        // Ends the whole process, so the next launch starts from a fresh state.
                        System.exit(1)
                        this@uiMenuUtama.finish()
                    }
                }.show().apply { setCancelable(false) }
                val toast = Toast.makeText(this@uiMenuUtama, "Online", Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }



    /**
     * Sets the toolbar title and subtitle first, then replaces whatever is in frame_container. Any
     * exception, for example from committing after the state has been saved, is only logged, and
     * the toolbar text has already changed by then.
     */
    fun showFragment(fragment: Fragment, title: String, subtitle: String) {
        try {
            mToolbar.setTitle(title)
            mToolbar.setSubtitle(subtitle)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frame_container, fragment)
            transaction.commit()
        } catch (ex: Exception) {
            AppUtils.logVerbose("Error", ex.toString())
        }

    }

    /**
     * Rows with an empty lastUpdate are skipped. When several rows qualify, the last one's values
     * stay in the views, and with none the views keep their layout text. For example, code R1 and
     * name Toko give the text "R1 - Toko".
     */
    @SuppressLint("SetTextI18n")
    fun fillNavHeader(ctx: Context, oIdRs: TextView, oAlamats: TextView, oNamaServer: TextView) {
        val database     = ResellerDatabase(ctx)
        for (info in database.getResellers()) {
            if (!info.lastUpdate.equals("")) {
                oIdRs.setText(info.resellerCode + " - " + info.resellerName)
                oAlamats.setText(info.shopAddress)
                oNamaServer.setText(info.serverName + "\n" + info.slogan + "\n")
            }
        }
    }


}
