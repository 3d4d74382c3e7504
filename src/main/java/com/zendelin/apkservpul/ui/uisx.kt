/*
 * Runs a splash screen that waits three seconds, asks for runtime permissions and then routes the
 * user to one of several screens based on values in the local store. An empty short detail string
 * leads to a configuration fetch, an entry value of "0" leads to the verification screen, and
 * otherwise a reseller request compares the locally stored version number with the server's and
 * refetches configuration when they differ. Most paths that continue end in routeByLockState,
 * which opens either a lock screen or a store-page version check that then opens the main menu.
 * Network work runs in Retrofit callbacks and in an AsyncTask that hands itself back to
 * checkAppVersion when done.
 */
package com.zendelin.apkservpul.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import org.jsoup.Jsoup

import com.zendelin.tsreload2.R

import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.ConfigResponse
import unnamed.LocalStore
import unnamed.NewFutureDatabaseHelper
import unnamed.ResellerResponse
import unnamed.createDialog
import unnamed.getRecordKey
import unnamed.buildDetailString
import unnamed.encryptValue
import unnamed.getJakartaDateTime
import unnamed.logVerbose
import unnamed.getLastEntryValue
import unnamed.buildEntryString
import unnamed.isNetworkConnected
import unnamed.buildShortDetailString
import unnamed.setLogoByTheme

class uisx : AppCompatActivity(){

    /**
     * Local version text read from the record key. It must parse as an Int when the reseller
     * answer has code 200, or toInt throws and the catch routes on.
     */
    private var currentVersion : String = ""
    /**
     * Passed to requestPermissions. onRequestPermissionsResult ignores the code, so any result
     * routes on.
     */
    private val requestCode = 2

    /**
     * Status label assigned in onCreate. Later methods dereference it with !!, so they must run
     * after onCreate.
     */
    var   tvTunggu : TextView? = null
    /**
     * Takes the lastUpdate of each reseller in turn, so with several resellers the last one wins.
     * It stays 0 when the list is null or empty.
     */
    var onlineVersion : Int = 0

    val dbHelper = LocalStore(this)
    val logger = NewFutureDatabaseHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        supportActionBar!!.hide()
        val tvVersion = findViewById(R.id.tvVersion) as TextView
        tvTunggu = findViewById(R.id.tvTunggu) as TextView
        tvVersion.text="Version  \n"+appVersion
        logger.getLastTrxDate("CING", "CONG")
        // Ticks do nothing. The timer only delays the permission check by three seconds so the
        // splash stays visible.
        val cppTimer=object : CountDownTimer(3000,1000){
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                checkPermissions()
            }
        }
        cppTimer.start()

        val logo = findViewById<ImageView>(R.id.imgLogo)
        logo.setLogoByTheme()
        // Resets the chataktif flag to 0 each time this screen is created.
        val chatpref = getSharedPreferences("APKServPul", Context.MODE_PRIVATE).edit()
        chatpref.putInt("chataktif", 0)
        Log.v("cekChat", "ChatCek : 0")
        chatpref.apply()

    }
    /**
     * Only READ_CONTACTS is checked. If it is granted, routing starts at once and the other six
     * permissions are not requested. If it is not, all seven are requested together and routing
     * waits for onRequestPermissionsResult. Below Jelly Bean with the permission missing, nothing
     * is requested and the screen does not route.
     */
    fun checkPermissions() {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)

        if (result != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.CAMERA),requestCode)

            }

        } else {
            routeNextScreen()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Grant results are not inspected, so a denial routes exactly like a grant.
        routeNextScreen()
    }


    /**
     * The token joins INFO_AKUN_PATH, the detail string, the Jakarta date-time and
     * "~buildCode~appVersion", then encrypts it. With the defaults the tail is "~565~5.1.8".
     */
    fun checkServerVersion(ctx: Context) {
        currentVersion = ctx.getRecordKey()
        tvTunggu!!.text = "Cek Update Local : $currentVersion"
        val a = ctx.buildDetailString()
        // The reseller code is the second "~"-separated field. A detail string without "~" makes
        // [1] throw before any request is sent.
        val resellerCode = a.split("~")[1]
        val TS="${ApiConstants.ApiPaths.INFO_AKUN_PATH}$a${getJakartaDateTime()}~$buildCode~$appVersion".encryptValue()

        val q=ApiClientProvider()
                .getApiService()
                .fetchResellerInfo("tsreload","apk",TS)

        logVerbose("CEKTOKEN",TS)


        q.enqueue(object : Callback<ResellerResponse> {

            override fun onFailure(call: Call<ResellerResponse>, throwable: Throwable) {
                // A failed request skips the version comparison and routes on as if nothing
                // changed.
                routeByLockState(ctx)
            }

            override fun onResponse(call: Call<ResellerResponse>, response: Response<ResellerResponse>?) {

                val body = response?.body()
                val sellers = body?.resellers

                try {
                    // A null body (an HTTP error) makes body!! throw. The catch shows a toast and
                    // routes on, as a failed request does.
                    when(body!!.responseCode.toString()) {
                        "200" -> {
                            if (sellers != null) {
                                // Each reseller's fields are stored through toString, so a null
                                // field is written as the text "null".
                                for (seller in sellers) {

                                    dbHelper.updateResellerDetails(
                                        seller.resellerCode.toString().uppercase(),
                                        seller.resellerName.toString(),
                                        seller.address.toString(),
                                        seller.deposit.toString(),
                                        seller.rebate.toString(),
                                        seller.debt.toString(),
                                        seller.points.toString(),
                                        seller.downlineCount.toString(),
                                        seller.successTransactionCount.toString(),
                                        seller.pendingTransactionCount.toString(),
                                        seller.failedTransactionCount.toString(),
                                        seller.uplineName.toString(),
                                        seller.serverAddress.toString(),
                                        seller.slogan.toString(),
                                        seller.serverName.toString(),
                                        seller.successVoucherCount.toString(),
                                        seller.pendingVoucherCount.toString(),
                                        seller.failedVoucherCount.toString(),
                                        seller.registration.toString(),
                                        seller.about.toString(),
                                        seller.officialContact.toString()
                                    )
                                    val rv = seller.lastUpdate
                                    // lastUpdate must be non-null and numeric. Otherwise the
                                    // exception reaches the catch below, which shows a toast and
                                    // routes on.
                                    onlineVersion = rv!!.toInt()
                                }
                            }
                            // Example: local "12" and online 12 route on. Local "12" and online 13
                            // store 13 and refetch the configuration, which routes later.
                            if (currentVersion.toInt() == onlineVersion) {

                                tvTunggu!!.text = "Selamat Meggunakan"
                                routeByLockState(ctx)

                            } else {
                                // Stores the online version in the reseller's row before the
                                // configuration is refetched.
                                dbHelper.updateMyUpdate(resellerCode, onlineVersion)
                                val concatInfo="Update Terdeteksi Local : $currentVersion Online : $onlineVersion"
                                Toast.makeText(this@uisx, concatInfo, Toast.LENGTH_SHORT).show()
                                tvTunggu!!.text ="Update Terdeteksi Local : $currentVersion Online : $onlineVersion"
                                fetchCcoData(ctx)

                            }
                        }
                        "202"  -> {
                            // The dialog cannot be cancelled and its only button closes the
                            // activity, so routing stops here.
                            createDialog(this@uisx,"Akun kamu terblokir, yu hubungi CS. Ada apa gerangan")  {
                                setCancelable(false)
                                addPositiveButton(android.R.string.yes) {
                                    this@uisx.finish()
                                }
                            }.show()

                        }

                        else -> {
                            // Any other code routes on without touching the local store.
                            routeByLockState(ctx)
                        }
                    }
                }catch (e : Exception){
                    Toast.makeText(this@uisx,e.message.toString(),Toast.LENGTH_SHORT).show()
                    routeByLockState(ctx)
                }
            }
        })
    }

    /**
     * loadConnectionInfo must run first, because routeByLockState only acts when connectionName
     * has been set from the store.
     */
    fun routeNextScreen() {
        loadConnectionInfo()
        isNetworkConnected()
        // An entry value of "0" sends the user to verification, unless the short detail string is
        // empty, which is checked first.
        verifikasiStatus = getLastEntryValue()
        isNetworkConnected()
        buildShortDetailString()
        // An empty short detail string triggers a configuration fetch. After code 200 that fetch
        // opens the phone-number screen if the string is still empty.
        if (buildShortDetailString() == "") {
            Toast.makeText(this,"Silahkan Isi Nomor HP Terdaftar",Toast.LENGTH_SHORT).show()
            fetchCcoData(this)
        } else if (verifikasiStatus == "0") {
            Toast.makeText(this,"Silahkan Verifikasi",Toast.LENGTH_SHORT).show()
            // The verification screen receives login=off, and this activity finishes so Back does
            // not return to the splash.
            val intent = Intent(this, uiJID::class.java)
            val bundle = Bundle()
            bundle.putString("login", "off")
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        } else {
            checkServerVersion(this)
        }
    }

    /**
     * connectionName and connectionKey are filled by loadConnectionInfo. buildCode and appVersion
     * go into the reseller token, and appVersion also goes into the version label.
     */
    var connectionName = ""
    var connectionKey = ""
    var verifikasiStatus = ""
    var buildCode = 565
    var appVersion = "5.1.8"
    fun loadConnectionInfo(){
        try {
            // Each config overwrites connectionName, so the last user id wins. A password is kept
            // only when it is not "0", so an earlier password can remain next to a later user id.
            for (jab in dbHelper.getJabberConfigs()) {
                connectionName = jab.userId().toString()
                if(jab.jabberPassword().toString() != "0"){
                    connectionKey= jab.jabberPassword().toString()
                }
            }
            // An empty or "0" name leaves the preferences untouched. routeByLockState also does
            // nothing for such a name.
            if (connectionName == "" || connectionName.isEmpty() || connectionName== "0") {
                return
            }
            saveConnectionPrefs()
        } catch (e: Exception) {
            // A store error is shown as a toast, and routeNextScreen continues regardless.
            Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Writes the JID, the password and a logged-in flag of true to the default preferences. apply
     * returns before the write reaches disk.
     */
    fun saveConnectionPrefs() {
        val dbs = PreferenceManager.getDefaultSharedPreferences(this)
        dbs.edit()
            .putString(ApiConstants.ApiPaths.XMPP_JID_KEY,connectionName)
            .putString(ApiConstants.ApiPaths.XMPP_PASSWORD_KEY,connectionKey)
            .putBoolean(ApiConstants.ApiPaths.XMPP_LOGGED_IN_KEY, true)
            .apply()
    }

    fun fetchCcoData(ctx: Context) {
        tvTunggu!!.text = "Update CCO..."
        ctx.buildDetailString()
        // The token is CCO_PATH, four fixed fields and the Jakarta date-time, encrypted.
        val TSi="${ApiConstants.ApiPaths.CCO_PATH}~1~2~3~4~${getJakartaDateTime()}".encryptValue()
        logVerbose("CEKTOKENfun_cco",TSi)
        ApiClientProvider().getApiService()
            .fetchConfig("tsreload", "apk", TSi)
            .enqueue(object : Callback<ConfigResponse> {
                override fun onResponse(call: Call<ConfigResponse>, response: Response<ConfigResponse>?) {

                    val resp = response?.body()
                    val message = resp?.message

                    val centersList = resp?.centers
                    val configsList = resp?.configs
                    val operatorsList = resp?.operators

                    // An answer without a code (an HTTP error) is taken as the server's 201. Codes
                    // other than 200 and 201 do nothing.
                    when (resp?.code?.toIntOrNull() ?: 201) {
                        200 -> {
                            Log.v("CEKOPR",message)
                            // Each table is cleared before it is refilled, so a null list leaves
                            // that table empty instead of keeping its old rows.
                            dbHelper.clearCenters()
                            if (centersList != null) {
                                for (center in centersList) {
                                    // parseInt needs id and status as non-null decimal integers.
                                    dbHelper.replaceCenter(Integer.parseInt(center.id!!), center.nomor.toString(), center.opr.toString(), Integer.parseInt(center.status!!))
                                }
                            }
                            dbHelper.clearConfig()
                            if (configsList != null) {
                                for (config in configsList) {
                                    dbHelper.replaceConfig(Integer.parseInt(config.id!!), config.nama.toString(), config.format.toString())
                                }
                            }
                            dbHelper.clearOperators()
                            if (operatorsList != null) {
                                for (operator in operatorsList) {
                                    dbHelper.replaceOperator(Integer.parseInt(operator.id!!), operator.nama.toString(), operator.hlr.toString())
                                    Log.v("l",operator.nama.toString())
                                }
                            }
                            // With a registered number the flow routes on. Without one, the
                            // phone-number screen opens and the splash finishes.
                            if (buildShortDetailString() != "") {
                                routeByLockState(ctx)
                            } else {
                                val intent = Intent(this@uisx, uiNohp::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }
                        // Also reached when the answer has no parseable code. Without a number,
                        // only a toast appears and the splash stays.
                        201 -> {
                            if (buildShortDetailString() != "") {
                                routeByLockState(ctx)
                            } else {
                                Toast.makeText(this@uisx, "Error", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
                // On failure without a registered number nothing happens, and the splash stays on
                // screen.
                override fun onFailure(call: Call<ConfigResponse>, throwable: Throwable) {
                    if (buildShortDetailString() != "") {
                        routeByLockState(ctx)
                    }
                }
            })
    }

    /**
     * Inner class so onPostExecute can call back into the activity. An AsyncTask instance can be
     * executed only once, which checkAppVersion relies on through its status.
     */
    @SuppressLint("StaticFieldLeak")
    inner class VersionChecker : AsyncTask<String, String, String>() {

        internal var latestVersion: String? = null

        override fun doInBackground(vararg params: String?): String? {

            try {
                // The page address is storePageUrl followed by the package name.
                val document = Jsoup.connect("$storePageUrl$packageName")
                document.timeout(30000)
                document.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                document.referrer("http://www.google.com")
                // Takes the text of the eighth matching element. Fewer than eight matches throws,
                // and is taken as a failed fetch.
                latestVersion = document.get().select(".hAyfc .htlgb")[7].text()

            } catch (e: Exception) {
                // Every failure yields "1". In checkAppVersion that becomes 1, which is less than
                // the local 518, so the result is "debug" and the main menu opens without a
                // dialog.
                return "1"
            }

            return latestVersion
        }

        /**
         * The task passes itself back. Its status is then no longer PENDING, so checkAppVersion
         * reads the result instead of starting the task again.
         */
        override fun onPostExecute(result: String?) = checkAppVersion(this)
    }

    /**
     * The default argument creates a fresh, pending task. That makes a plain checkAppVersion()
     * call start the fetch and return.
     */
    fun checkAppVersion(checker: VersionChecker = VersionChecker()){
        // The first call starts the page fetch off the main thread; the task calls back with
        // itself when it is done.
        if (checker.status == AsyncTask.Status.PENDING) { checker.execute(); return }
        var vplyStor = ""
        var vPlyStoreInt = 0
        var str = ""
        var veLocal = "5.1.8"
        // "5.1.8" loses its dots and becomes 518. Store text is reduced the same way for a numeric
        // comparison.
        var vLocalInt = veLocal.replace(".","").toInt()

        try {
            // The fetch is done here, so get() returns at once.
            vplyStor = checker.get()
            var kood = "release"
            if(vplyStor != null){
                str = vplyStor.replace(".","")
                // Keeps only digits, '-' and '?'. Text with no digits ends up as "" or
                // unparseable, so toIntOrNull falls back to 0 and the result is "debug".
                str =  str.replace("[^-?0-9]+".toRegex(), "")
                vPlyStoreInt = str.toIntOrNull() ?: 0
                // Example: store "5.2.0" gives 520, which is not below 518, so the result stays
                // "release" and the dialog shows. Store "5.1.7" gives 517, so the result is
                // "debug" and the main menu opens.
                if (vLocalInt > vPlyStoreInt){
                    kood = "debug"
                }
            }else{
                vPlyStoreInt = 0
            }
            // The dialog appears only when the store text differs from the local text and the
            // result is "release". Equal versions go straight to the menu.
            if (veLocal != vplyStor && vplyStor != null && kood == "release"){
                logVerbose("CEKVERSI","H ($kood) vLocal ($vLocalInt) : $veLocal vPlyStore ($vPlyStoreInt) : $vplyStor")
                val dialogBuilder = AlertDialog.Builder(this)
                dialogBuilder.setTitle("MOHON PERBAHARUI APLIKASI")
                dialogBuilder.setMessage("Aplikasi ini versi $veLocal\nSudah ada versi baru loh.\nKlik UPDATE SEKARANG untuk Update ke Versi $vplyStor")
                dialogBuilder.setPositiveButton("UPDATE SEKARANG"
                ) { _, _ ->
                    val appPackageName = packageName
                    try {
                        // Tries the market: scheme first. ActivityNotFoundException, raised when
                        // no app handles it, falls back to the web page.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                        logVerbose("CEKVERSI","ByMarket vLocal : $veLocal vPlyStore : $vplyStor")
                    } catch (anfe: android.content.ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                        logVerbose("CEKVERSI","PlyStore vLocal : $veLocal vPlyStore : $vplyStor")
                    }
                }
                // Declining the update opens the main menu and finishes the splash, the same as
                // having no update.
                dialogBuilder.setNegativeButton("NANTI DULU"
                ) { _, _ ->
                    val intent = Intent(this@uisx, uiMenuUtama::class.java)
                    startActivity(intent)
                    finish()
                }

                val b = dialogBuilder.show()
                // Set after show, so Back cannot dismiss the dialog and one of the two buttons
                // must be chosen.
                b.setCancelable(false)
            }else{
                startActivity(Intent(this, uiMenuUtama::class.java))
                finish()
                logVerbose("CEKVERSI","H ($kood) vLocal ($vLocalInt) : $veLocal vPlyStore ($vPlyStoreInt) : $vplyStor")
            }
        } catch (interruptedException: InterruptedException) {
            // An interrupt while reading the result opens the main menu, as no update would.
            startActivity(Intent(this, uiMenuUtama::class.java))
            finish()
            logVerbose("CEKVERSI","ByError : ${interruptedException.message}")
        }
    }

    companion object {
        /** The store page the update check reads (a setting: runs and tests point it at 127.0.0.1). */
        var storePageUrl = "https://play.google.com/store/apps/details?id="
    }

    /**
     * Splits the entry string on "~" and needs at least five fields. A second field other than "0"
     * together with a fifth field of "1" opens the lock screen; anything else runs the version
     * check. Nothing happens when connectionName is empty or "0".
     */
    fun routeByLockState(ctx: Context) {
        val a = ctx.buildEntryString()
        val b = a.split("~")
        if(connectionName != "" &&  connectionName.isNotEmpty() && connectionName != "0") {
            if (b[1] != "0" && b[4] == "1") {
                startActivity(Intent(this, uiLockc::class.java))
                finish()
            } else {
                checkAppVersion()
            }
        }


    }

}
