/*
 * Runs a reseller login screen. On creation it reads the IMEI, OS text and device name, and fills
 * the locked phone field from the launching intent. A tap on the login button checks that the
 * reseller ID, phone and PIN fields are filled. It then sends them with the device details as one
 * encrypted, tilde-joined string through Retrofit, behind a loading dialog. A 200 code stores the
 * reseller locally and leads through a verification dialog to uiJID. A 201 code shows the server's
 * message, and a network or HTTP failure ends the app after a dialog.
 */
package com.zendelin.apkservpul.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.zendelin.tsreload2.R

import java.lang.reflect.Field

import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import unnamed.ConfigResponse
import unnamed.LoadingDialogFragment
import unnamed.MessageServiceController
import unnamed.ResellerDatabase
import unnamed.ResourceIds
import unnamed.createDialog

class uiLogin : AppCompatActivity() {
    /**
     * Created when the activity is constructed. It is used only in the 200 branch, to store the
     * reseller and then its IMEI.
     */
    private val database = ResellerDatabase(this)
    lateinit var phoneInput : EditText
    lateinit var idResellerInput : EditText
    /**
     * Set by initDeviceInfo during onCreate. It stays empty when the telephony lookup gives null
     * or, from API 26, is refused.
     */
    private var imei = ""
    private var osInfo = ""
    private var deviceName = ""
    /**
     * Sent unchanged as the last two fields of the login string.
     */
    private var versionCode: Int = 565
    private var appVersion = "5.1.8"
    private val messageServiceController = MessageServiceController()
    private var email = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_login)

        // Runs before any click handler can fire, so the login string sees the device fields
        // already set.
        initDeviceInfo()


        idResellerInput = findViewById(ResourceIds.edtIdReseller)
        phoneInput = findViewById(ResourceIds.edtHP)

        val pinInput = findViewById<EditText>(ResourceIds.edtPinD)
        val btnMasuk = findViewById<Button>(ResourceIds.btnMasuk)
        val tvWebReport = findViewById<TextView>(ResourceIds.tvWebReport)
        val btnDaftar = findViewById<Button>(ResourceIds.btnDaftar)
        val imgLogo = findViewById<ImageView>(ResourceIds.imgLogo)
        AppUtils.setLogoByTheme(imgLogo)
        // The number comes from the intent at the end of onCreate, so the user can't change it
        // here.
        phoneInput.setEnabled(false);


        btnMasuk.setOnClickListener {

            val idReseller = idResellerInput.text.toString()
            // The checks run in the order ID, phone, PIN, and whitespace-only input counts as
            // blank. The first blank field shows a toast and nothing is sent.
            if (idReseller.trim() == "") {
                Toast.makeText(this, "ID Reseller Masih Kosong", Toast.LENGTH_SHORT).show()
            } else {
                val phone = phoneInput.text.toString()
                if (phone.trim() == "") {
                    Toast.makeText(this, "Nomor HP Masih Kosong", Toast.LENGTH_SHORT).show()
                } else {
                    val pin = pinInput.text.toString()
                    if (pin.trim() == "") {
                        Toast.makeText(this, "PIN Masih Kosong", Toast.LENGTH_SHORT).show()
                    } else {

                        // The dialog is not cancelable, so the user can't dismiss it. The
                        // callbacks dismiss it before showing their own dialogs.
                        val loading =
                            LoadingDialogFragment().withAnimation("loader.json", true)
                        loading.isCancelable = false
                        loading.show(fragmentManager, "lottieDialog2")



                        // Eleven fields are joined by "~" in a fixed order: path, upper-cased ID,
                        // phone, PIN, IMEI, time, OS text, device name, push token, version code
                        // and version name. For example, an ID typed as "ab12" is sent as "AB12".
                        val data = AppUtils.encryptValue(
                            ApiConstants.ApiPaths.LOGIN_PATH + "~"
                                    + idResellerInput.text.toString().uppercase() + "~"
                                    + this.phoneInput.text + "~"
                                    + pinInput.text + "~"
                                    + this.imei + "~"
                                    + AppUtils.getJakartaDateTime() + "~"
                                    + this.osInfo + "~"
                                    + this.deviceName + "~"
                                    + AppUtils.getFirebaseToken() + "~"
                                    + this.versionCode + "~"
                                    + this.appVersion
                        )

                        // The call is asynchronous. Retrofit delivers the callbacks below on the
                        // main thread, so they touch dialogs and views directly.
                        ApiClientProvider().getApiService()
                            .postToken("tsreload", "apk", data)
                            .enqueue(object : Callback<ConfigResponse> {
                                override fun onFailure(call: Call<ConfigResponse>?, throwable: Throwable?) {
                                    loading.dismiss()
                                    this@uiLogin.createDialog("Gagal menghubungi Server mohon masuk kembali beberapa saat") {
                                        setTitle("Gagal")
                                        // Confirming ends the whole process with status 1 instead
                                        // of returning to the form.
                                        addPositiveButton(android.R.string.yes) { System.exit(1) }
                                    }.show()
                                }

                                override fun onResponse(
                                    call: Call<ConfigResponse>?,
                                    response: Response<ConfigResponse>?
                                ) {
                                    // An HTTP error status is a failure too.
                                    if (!response!!.isSuccessful) return onFailure(call, retrofit2.HttpException(response))
                                    val action = response?.body()?.action
                                    val message = response?.body()?.message
                                    val center = response?.body()?.centers
                                    val config = response?.body()?.configs
                                    val operator = response?.body()?.operators

                                    loading.dismiss()
                                    // The code is read with !!, so an answer with no code throws
                                    // here, after the loading dialog is already dismissed. Codes
                                    // other than 200 and 201 show nothing.
                                    when (response?.body()?.code!!.toInt()) {
                                        200->{
                                            // The insert result is converted with toInt. -1 counts
                                            // as failure, and any other value counts as success.
                                            val success = this@uiLogin.database.insertReseller(
                                                this@uiLogin.idResellerInput.text.toString().uppercase(),
                                                this@uiLogin.phoneInput.text.toString(),
                                                pinInput.text.toString(),
                                                ""
                                            ).toInt() != -1
                                            if (success) {
                                                // The IMEI is stored only after a successful insert,
                                                // under the same upper-cased ID used for the insert.
                                                this@uiLogin.database.updateImei(this@uiLogin.idResellerInput.text.toString().uppercase(),imei)
                                                Toast.makeText(this@uiLogin, "Data added successfully", Toast.LENGTH_SHORT).show()
                                            } else {
                                                Toast.makeText(this@uiLogin, "Data not added", Toast.LENGTH_SHORT).show()
                                            }

                                            email = (this@uiLogin.idResellerInput.text.toString().lowercase()) +
                                                    "_" + (this@uiLogin.phoneInput.text.toString()) + "@" + "j003" + ".chat.example"
                                            // The action is fixed, so only the verification dialog is shown
                                            when("api1.php") {
                                                "api1.php"->{
                                                    this@uiLogin.createDialog(message.toString()) {
                                                        setTitle("Verifikasi")
                                                        // The intent carries "login" = "on". finish removes
                                                        // this screen, so Back from uiJID does not return to
                                                        // the login form.
                                                        addPositiveButton(android.R.string.yes) {
                                                            val intent = Intent(this@uiLogin, uiJID::class.java)
                                                            val bundle = Bundle()
                                                            bundle.putString("login", "on")
                                                            intent.putExtras(bundle)
                                                            startActivity(intent)
                                                            finish()
                                                        }
                                                    }.show().setCancelable(false)
                                                }

                                            }
                                        }
                                        201 ->{
                                            this@uiLogin.createDialog(message.toString()) {
                                                addPositiveButton(android.R.string.yes) {
                                                    // This shows only a toast. The form stays open with
                                                    // its values, so the user can correct them and
                                                    // retry.
                                                    Toast.makeText(this@uiLogin, "Mohon periksa kembali", Toast.LENGTH_SHORT).show()
                                                }
                                            }.show()
                                        }
                                    }

                                }
                            })

                    }
                }
            }

        }

        // Registration opens on top of this screen, which stays in the back stack.
        btnDaftar.setOnClickListener {
            val intent = Intent(this, uiRegAuto::class.java)
            startActivity(intent)
        }

        // Unlike registration, opening the web report finishes this screen.
        tvWebReport.setOnClickListener {
            val intent = Intent(this, uiWebView::class.java)
            startActivity(intent)
            finish()
        }



        val extras = this.intent.extras
        // The activity must be started with extras holding a "nohp" string. With no extras or no
        // such key, the !! throws and onCreate fails.
        val noHP = extras!!.getString("nohp")
        this.phoneInput.setText(noHP!!.toString())
    }

    /**
     * This avoids repeating the maker, using a case-sensitive prefix check. Maker "Google" with
     * model "Google Pixel" gives "Google Pixel". Maker "samsung" with model "SM-G990" gives
     * "Samsung SM-G990".
     */
    private fun buildDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    /**
     * Scans every public field of VERSION_CODES and appends the name and value of each one equal
     * to the running SDK level. With release "13" on SDK 33, the result is "OS: android : 13 :
     * TIRAMISU : sdk=33".
     */
    private fun buildOsInfo(): String {
        val version = StringBuilder()

        // Android version
        version.append("android : ").append(Build.VERSION.RELEASE)
        val fields: Array<Field> = Build.VERSION_CODES::class.java.getFields()
        for (field in fields) {
            val fieldName: String = field.getName()
            var fieldValue = -1
            try {
                // The fields are static, so the object passed is ignored. A field that can't be
                // read as an int keeps -1 and never matches.
                fieldValue = field.getInt(Any())
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            if (fieldValue == Build.VERSION.SDK_INT) {
                version.append(" : ").append(fieldName).append(" : ")
                version.append("sdk=").append(fieldValue)
            }
        }

        return "OS: $version"
    }

    @SuppressLint("MissingPermission")
    private fun initDeviceInfo() {
        val tm = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        // getImei exists from API 26 (O). Older releases fall back to the deprecated getDeviceId.
        // The lint check for the phone-state permission is suppressed on this method. Without that
        // permission getImei throws, and the IMEI stays "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.imei = try { tm.imei ?: "" } catch (e: SecurityException) { "" }
            // Both branches build the OS text and device name the same way. Only the IMEI source
            // differs.
            this.osInfo = buildOsInfo()
            this.deviceName = buildDeviceName()
        } else {
            @Suppress("DEPRECATION")
            this.imei = tm.deviceId ?: ""
            this.osInfo = buildOsInfo()
            this.deviceName = buildDeviceName()
        }
    }

    /**
     * Returns "" for null or empty input. Otherwise it upper-cases only the first character, so
     * "pixel 7" gives "Pixel 7". A string that already starts with a capital is returned as is.
     */
    private fun capitalize(s: String?): String {
        if (s == null || s.isEmpty()) {
            return ""
        }
        val first: Char = s.get(0)
        return if (Character.isUpperCase(first)) {
            s
        } else Character.toUpperCase(first).toString() + s.substring(1)
    }
}
