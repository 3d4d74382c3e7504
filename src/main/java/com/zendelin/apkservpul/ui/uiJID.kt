/*
 * Shows the reseller's chat ID (JID), helps pair the phone number by SMS to a center number, and
 * then verifies this device with the server. onCreate reads device info and the stored login into
 * fields, builds the JID text and wires two buttons. The pairing button fills an SMS template and
 * opens the messaging app for a chosen center number. The verify button asks for a numeric code,
 * and then checkToken, validateAccount and registerDevice run in that order, each started from the
 * previous one's network callback. On a successful registration, registerDevice stores the
 * returned password and IMEI and opens uisx.
 */
package com.zendelin.apkservpul.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.telephony.TelephonyManager
import android.text.InputType
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.zendelin.tsreload2.R

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import unnamed.CenterSelectListener
import unnamed.ChoiceDialog
import unnamed.ConfigResponse
import unnamed.LoadingDialogFragment
import unnamed.MessageServiceController
import unnamed.ResellerDatabase
import unnamed.ResourceIds
import com.afollestad.materialdialogs.MaterialDialog

class uiJID : AppCompatActivity() {
    /**
     * Assigned through findView in onCreate; reading these before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTvJid: TextView
    lateinit var mBtnParalel: Button
    lateinit var mBtnVerifikasiAndroid: Button
    /**
     * userName, phoneNumber and pin stay empty strings until loadAccount copies them from the
     * stored login.
     */
    var userName = ""
    var phoneNumber = ""
    var pin = ""
    val db = ResellerDatabase(this)
    /**
     * Set only by the verify dialog's input callback, before checkToken runs; validateAccount
     * sends it later.
     */
    var securityCode = ""
    /**
     * osInfo and deviceModel are filled by loadDeviceIds in onCreate and joined into checkToken's
     * request string.
     */
    private var osInfo = ""
    private var deviceModel = ""
    /**
     * Both version values go at the end of checkToken's request string.
     */
    var versionCode: Int = 565
    var versionName: String = "5.1.8"
    private var messageServiceController: MessageServiceController? = MessageServiceController()

    /**
     * Finds every Build.VERSION_CODES constant whose value equals the running SDK level and
     * appends its name; on API 33 this gives "OS: android : 13 : TIRAMISU : sdk=33".
     */
    fun getOsInfo(): String {
        val builder = StringBuilder()
        builder.append("android : ")
        builder.append(Build.VERSION.RELEASE)
        val fields = Build.VERSION_CODES::class.java.fields
        for (field in fields) {
            val fieldName = field.name
            var fieldValue = -1
            try {
                // getInt on a static field ignores the receiver object; a field that isn't an int
                // throws IllegalArgumentException, which leaves -1, so that field never matches.
                fieldValue = field.getInt(Any())
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            if (fieldValue == Build.VERSION.SDK_INT) {
                // every code name sharing the running SDK level is appended
                builder.append(" : ").append(fieldName).append(" : ").append("sdk=").append(fieldValue)
            }
        }
        return "OS: $builder"
    }
    @SuppressLint("MissingPermission")
    fun loadDeviceIds() {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // From API level O the imei getter is used, and its SecurityException becomes an empty
        // string; below O the older deviceId getter is used. In both branches osInfo and
        // deviceModel are set the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val imei = try { telephonyManager.imei } catch (e: SecurityException) { "" }
            osInfo = getOsInfo()
            deviceModel = getDeviceModel()
        } else {
            val imei = telephonyManager.deviceId
            osInfo = getOsInfo()
            deviceModel = getDeviceModel()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_jid)
        // loadDeviceIds and loadAccount run before the JID text is built and before any button can
        // be clicked, so the fields those steps read are already filled.
        loadDeviceIds()
        val actionBar = supportActionBar
        val titles = arrayOf(getString(R.string.override_name), "Verifikasi Akun")
        // The !! throws if the activity's theme provides no action bar.
        actionBar!!.title = titles[0]
        actionBar.subtitle = titles[1]
        actionBar.setDisplayHomeAsUpEnabled(true)
        loadAccount(this)

        mBtnParalel = findView(ResourceIds.btnParalel)
        mBtnVerifikasiAndroid = findView(ResourceIds.btnVerifikasiAndroid)
        // The text set on mTvJid below is read back as the JID by the SMS body, checkToken and
        // registerDevice. It must be set here.
        mTvJid = findView(ResourceIds.tvJID)
        // Jabber ID of the reseller: <code>_<phone>@<server>
        mTvJid.text = "${userName.lowercase(Locale.getDefault())}_$phoneNumber@j003.chat.example"


        // Turns the phone number into local form. For example, "+62 812-3456" becomes "0
        // 812-3456", then "0812-3456", then "08123456". substring(0,4) takes the prefix "0812" and
        // throws if fewer than four characters remain, as with an empty number.
        val formatedPhone = phoneNumber.replace("+62", "0", false).replace(" ","",false).replace("62","0",false).replace("-","",false)
        val numFormat = db.getOperatorsByHlr(formatedPhone.substring(0,4))
        for (row in numFormat) {
            if (row.operator != "") {
                val op = row.operator
                op.toString()
            }
        }
        val centerNumbers = db.getCenterNumbers()
        for (centerNum in centerNumbers) {
            if (centerNum.operator != "") {
                val centerNumstr = centerNum.operator
                centerNumstr.toString()
            }
        }
        if ("api1.php" == "api2.php"){
            mBtnParalel.visibility  = View.GONE
            findView<TextView>(ResourceIds.tvKetJid).text = "Silahkan klik " +
                    "\\nVerifikasi Android" +
                    "\\nJangan Sungkan untuk menghubungi CS Kami jika menemukan kendala."
        }else{
            findView<TextView>(ResourceIds.tvKetJid).text = "Dua Langkah lagi untuk kamu bisa bertransaksi" +
                    "\nSilahkan Paralelkan dengan klik" +
                    "\nParalelkan" +
                    "\nPastikan Pulsa Kamu Cukup Karena Paralel Melalui SMS Dengan Tarif Sesuai Operator" +
                    "\nJika Nomor HP Tidak pada HP ini kamu bisa paralelkan di HP dengan nomor terdaftar." +
                    "\nsetelah sudah terparalel silahkan klik " +
                    "\nVerifikasi Android" +
                    "\nJangan Sungkan untuk menghubungi CS Kami jika menemukan kendala."

        }

        // Builds the pairing SMS: it loads the template, fills in its placeholders, lists the
        // non-empty center numbers and lets the user pick one. Nothing is sent until the user
        // sends it from the messaging app.
        mBtnParalel.setOnClickListener {
            var smsBody: String = readSmsTemplate()
            // "[hpresellerbaru]" is replaced with the JID shown on screen.
            smsBody= smsBody.replace("[hpresellerbaru]", mTvJid.text.toString(), false)
            // replace [pin] with the account pin
            smsBody= smsBody.replace("[pin]", pin, false)
            val numbers = ArrayList<String>()
            val db = ResellerDatabase(this)
            numbers.clear()
            val centerNumbers = db.getCenterNumbers()
            for (centerNum in centerNumbers) {
                if (centerNum.operator != "") {
                    val centerNumstr = centerNum.operator
                    numbers.add(centerNumstr.toString())

                }
            }

            val listTrans = ChoiceDialog(this, numbers,"Pilih Nomor Center", R.style.DialogAnimations_SmileWindow,"Tutup")
            listTrans.setCenterSelectListener( object: CenterSelectListener {
                override fun onCenterSelected(number: String, which: Int) {
                    // An "sms:<number>" URI with ACTION_VIEW opens a messaging app, and the
                    // "sms_body" extra prefills the text.
                    val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null)).also {
                        it.putExtra("sms_body", smsBody)
                    }

                    startActivity(intent)

                }

            })
            listTrans.show()

        }

        // Opens a numeric-input dialog. Confirming the code stores it and starts the checkToken,
        // validateAccount, registerDevice sequence.
        mBtnVerifikasiAndroid.setOnClickListener {
                val dialog = MaterialDialog.Builder(this).apply {
                title("Kode Keamanan Ganda ")
                content("Kode")
                inputType(InputType.TYPE_CLASS_NUMBER)
                // Input is limited to 4 to 10 digits. The value is kept in securityCode and passed as
                // the last argument to register.
                inputRange(4, 10)
                positiveText("LANJUT")
                input("Isi Kode Min 4 / Max 10 Karakter", "", true, object : MaterialDialog.InputCallback {
                    override fun onInput(dialog: MaterialDialog, input: CharSequence) {
                        securityCode = input.toString()
                        // The JID shown on screen is what the server checks, passed as jid.
                        checkToken(this@uiJID, mTvJid.text.toString())

                    }
                })
            }
            // show() returns the dialog; making it non-cancelable means back or an outside tap
            // cannot dismiss it.
            dialog.show().setCancelable(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow just closes this screen.
            android.R.id.home, R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Each login row overwrites the three fields, so the last row wins; with no rows the fields
     * stay empty.
     */
    fun loadAccount(context: Context) {
        val databaseHandler = ResellerDatabase(context)
        val resellerLogins = databaseHandler.getResellerLogins()
        for (login in resellerLogins) {
            val s = login.resellerCode
            userName = s.toString()
            val p = login.phoneNumber
            phoneNumber = p.toString()
            val pi = login.pin
            pin = pi.toString()

        }
    }
    @SuppressLint("MissingPermission")
    fun getDeviceModel(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer, ignoreCase = false)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    /**
     * Shows a non-cancelable loader, then sends an encrypted device string to verifyToken with
     * "tsreload" and "apk". A body code of "200" continues to validateAccount; any other code
     * shows a toast. Network errors and HTTP errors dismiss the loader through onFailure.
     */
    fun checkToken(ctx: Context, jid: String) {
        val lottieDialog = LoadingDialogFragment().withAnimation("loader.json", true).apply {
            isCancelable = false
            show(this@uiJID.fragmentManager, "lottieDialog2")
        }
        val detailString = AppUtils.buildDetailString(ctx)
        // Built from the verification path, the detail string and the date-time, and then the JID,
        // osInfo, deviceModel, token, versionCode and versionName, each after a "~". The tail ends
        // in "~565~5.1.8".
        val rawString =
            ApiConstants.ApiPaths.VERIFIKASI_PATH + detailString + AppUtils.getJakartaDateTime() + "~" + jid + "~" + osInfo + "~" + deviceModel + "~" + AppUtils.getFirebaseToken() + "~" + versionCode+ "~" + versionName
        val software = "tsreload"
        val s = "apk"
        val encryptString = AppUtils.encryptValue(rawString)
        ApiClientProvider()
            .getApiService()
            .verifyToken(software, s, encryptString)
            .enqueue(object : Callback<ConfigResponse?> {
                override fun onFailure(call: Call<ConfigResponse?>?, e: Throwable) {
                    // Hide the dialog when an error occurs
                    lottieDialog.dismiss()
                    Toast.makeText(
                        this@uiJID,
                        "Gagal Menghubungi Server 1, Atau Ulang beberapa saat lagi",
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.e("CEKERROR", e.toString())
                }

                override fun onResponse(
                    call: Call<ConfigResponse?>?,
                    msgData: Response<ConfigResponse?>?
                ) {
                    // An HTTP error status is a failure too.
                    if (!msgData!!.isSuccessful) return onFailure(call, retrofit2.HttpException(msgData))
                    // On success the loader is dismissed first, because both branches below leave
                    // it unused.
                    lottieDialog.dismiss()
                    val msg = msgData?.body()!!
                    // The code is compared as text, so both a numeric 200 and the string "200"
                    // pass.
                    if (msg.code.toString() == "200") {
                        validateAccount(ctx)
                    } else {
                        Toast.makeText(
                            this@uiJID,
                            "ID Takditemukan Pastikan ID Android kamu telah terparalelkan dengan benar",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }


    /**
     * Reads the config rows for key "16", and the last row decides the result. A last row with an
     * empty value gives "", and so does having no rows, which leaves the placeholder replacements
     * with nothing to change.
     */
    fun readSmsTemplate(): String {
        var template: String = ""
        val db = ResellerDatabase(this)
        val centerNumbers = db.getConfigs("16")
        for (centerNum in centerNumbers) {
            if (centerNum.operator != "") {
                 val operator = centerNum.operator
                template =operator!!.toString()

            } else {
                template = ""
            }
        }
        return template
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun registerDevice(jabberPassword: String) {
        db.updateResellerJabber(mTvJid.text.toString(), userName, jabberPassword)
        startActivity(Intent(this, uisx::class.java))
        finish()
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var imei: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imei = try { telephonyManager.imei ?: "" } catch (e: SecurityException) { "" }

        } else {
            imei = telephonyManager.deviceId ?: ""
        }
        lateinit var msg: String
        // A result of -1 from updateImei is reported as a failure; any other value counts as
        // added.
        msg = if (db.updateImei(userName, imei) == -1)
            "Data not added"
        else
            "Data added successfully"
        Toast.makeText(this@uiJID, msg, Toast.LENGTH_SHORT).show()

    }

    /**
     * Only the first character is upper-cased: "abc" becomes "Abc", "Abc" is returned as is, and
     * null or "" gives "".
     */
    fun capitalize(s: String?): String {
        if (s == null || s.isEmpty()) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first).toString() + s.substring(1)
        }
    }

    /**
     * Called only after checkToken gets code "200". Sends the lower-cased userName twice, the
     * server "j003", the phone number, "tsreload" and the dialog's securityCode to the backup
     * service's register.
     */
    fun validateAccount(ctx: Context) {
        Toast.makeText(this, "Proses Validasi", Toast.LENGTH_SHORT).show()
        ResellerDatabase(ctx)
        val lottieDialog = LoadingDialogFragment().withAnimation("loader.json", true).apply {
            isCancelable = false
            show(this@uiJID.fragmentManager, "lottieDialog2")
        }
        ApiClientProvider().getBackupApiService().register(
            userName.lowercase(Locale.getDefault()),
            userName.lowercase(Locale.getDefault()),
            "j003",
            phoneNumber,
            "tsreload",
            securityCode
        ).enqueue(object : Callback<ConfigResponse?> {
            override fun onFailure(call: Call<ConfigResponse?>?, e: Throwable) {
                // Hide the dialog when an error occurs
                lottieDialog.dismiss()

                // Show a toast to inform the user
                Toast.makeText(
                    this@uiJID,
                    "Gagal Menghubungi Server 2, Atau Ulang beberapa saat lagi",
                    Toast.LENGTH_SHORT
                ).show()

                // Log the error with a tag and a custom message
                Log.e("CEKERROR", e.toString())
            }

            override fun onResponse(
                call: Call<ConfigResponse?>?,
                msgData: Response<ConfigResponse?>?
            ) {
                // An HTTP error status is a failure too.
                if (!msgData!!.isSuccessful) return onFailure(call, retrofit2.HttpException(msgData))
                val msg = msgData?.body()!!
                // "regada" and "regnew" both register the device with the response message as its
                // password. "regfiled" only shows a toast, and any other action does nothing
                // except dismiss the loader.
                when (msg.action.toString()) {
                    "regada" -> {
                        registerDevice(msg.message.toString())
                    }
                    "regnew" -> {
                        registerDevice(msg.message.toString())
                    }
                    "regfiled" -> {
                        Toast.makeText(
                            this@uiJID,
                            "Silahkan Hubungi CS Kami untuk mengatasi Masalah ini, Atau Ulang beberapa saat lagi",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // Dismissed after every action, including after registerDevice has already called
                // finish.
                lottieDialog.dismiss()
            }
        })
    }
    /**
     * Created on the first findView call and maps each view id to its looked-up view.
     */
    var viewCache: MutableMap<Int, View?>? = null
    fun <T : View?> findView(id: Int): T {
        if (viewCache == null) {
            viewCache = mutableMapOf()
        }
        var view: View? = viewCache?.get(id)
        // A null result is stored as well, but since null is treated as a miss, later calls look
        // that id up again.
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        // The cast is unchecked. Asking for the wrong view type fails with ClassCastException
        // where the result is used, not here.
        return view as T
    }
}
