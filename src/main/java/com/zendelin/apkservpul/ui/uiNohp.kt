/*
 * Lets the user enter or pick a phone number, request an OTP and move on to uiVerifikasi. onCreate
 * starts two independent requests: checkRegistration may reveal the register button and save a
 * format and number in the default SharedPreferences, and loadPromo fills infoList through
 * BeritaAdapter. onCreate also wires the continue, register and contact buttons. A picked contact
 * returns through onActivityResult, which converts the number to local form and puts it in the
 * edit text. requestOtp sends a random six-digit code and a token; on success it passes nohp,
 * token and status to the verification screen and finishes this one.
 */
package com.zendelin.apkservpul.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.ContactsContract
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.zendelin.tsreload2.R
import java.security.SecureRandom
import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import unnamed.BeritaAdapter
import unnamed.BeritaItem
import unnamed.FormatListResponse
import unnamed.LoadingDialogFragment
import unnamed.OtpResponse
import unnamed.ResellerInfoResponse
import unnamed.SpaceItemDecoration
import unnamed.ViewIds

class uiNohp : AppCompatActivity() {

    /**
     * Set in onCreate before loadPromo uses it.
     */
    private var infoList: RecyclerView? = null
    /**
     * Click handler for promo rows that does nothing.
     */
    private object NoOpItemConsumer : (BeritaItem) -> Unit { override fun invoke(item: BeritaItem) {} }

    fun checkRegistration(ctx: Context) {
        // Non-cancelable, so the user waits until one of the callbacks dismisses it.
        val lottieDialog = LoadingDialogFragment().withAnimation("loader.json", true)
        lottieDialog.isCancelable = false
        lottieDialog.show(fragmentManager, "lottieDialog2")
        val detail = ApiConstants.ApiPaths.CONFIG_PATH+"~Tiz~Tiz~Tiz~Tiz~"+ AppUtils.getJakartaDateTime()
        val dataenc = AppUtils.encryptValue(detail)
        AppUtils.logVerbose("CEKTOKEN", dataenc)
        val client = ApiClientProvider()
        val apiService = client.getApiService()
        val call: Call<FormatListResponse>
        call = apiService.checkRegistration(
                "tsreload",
                "apk",
                dataenc
        )
        // Both callbacks dismiss the dialog; only a usable item 6 changes anything visible.
        call.enqueue(object : Callback<FormatListResponse> {
            override fun onFailure(
                    call: Call<FormatListResponse>?,
                    t: Throwable?
            ) {
                // On failure the register button keeps whatever visibility the layout gives it.
                lottieDialog.dismiss()
            }

            override fun onResponse(
                    call: Call<FormatListResponse>?,
                    response: Response<FormatListResponse>?
            ) {
                val body: FormatListResponse? = response?.body()
                val formatlis: List<FormatListResponse.FormatItem>? = body?.items
                lottieDialog.dismiss()
                // A null body or null item list leaves the preferences and the button untouched.
                if (formatlis != null) {
                    for (formats in formatlis) {
                        // Item 6 holds the registration format and number separated by ';'
                        if (formats.itemId.toString() == "6") {
                            // At least two parts are needed. For "A;B;C", regFormat becomes "A"
                            // and regNomor "B", and the rest is ignored. A null format on item 6
                            // throws at the `!!`.
                            if (formats.format!!.split(";").size > 1) {
                                val pref = PreferenceManager.getDefaultSharedPreferences(ctx)
                                val editorpref = pref.edit()
                                val parts = formats.format!!.split(";")
                                editorpref.putString("regFormat", parts[0])
                                editorpref.putString("regNomor", parts[1])
                                editorpref.apply()

                                // The register button is shown only after a usable item 6 arrives.
                                val btnDaftar = findViewById<Button>(ViewIds.btnDaftar)
                            btnDaftar.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // A cancelled picker delivers no intent or no data, so nothing changes. requestCode is not
        // checked here.
        if (intent != null) {
            val contactData = intent.data
            if (contactData != null) {
                val lastPath = contactData.lastPathSegment
                // The picked URI's last segment is used as the row _id in the Phone data table.
                val cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id=?", arrayOf(lastPath), null)

                val phoneIdx = cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                val nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)

                if (cursor.moveToFirst()) {
                    // Replace the +62 / 62 country prefix with a local leading 0
                    val noraw = cursor.getString(phoneIdx).replace(" ", "").replace("-", "")
                    // Trace: "+62 812-34" becomes "+6281234". param is "+62", so the result is
                    // "081234", and param2 is "+6", so the second branch is skipped. "6281234"
                    // matches only param2 and also becomes "081234".
                    val param = noraw.take(3)
                    val param2 = noraw.take(2)
                    val lensize = noraw.length
                    var nohpf = noraw
                    if (param == "+62") {
                        nohpf = "0" + noraw.substring(3, lensize)
                    }
                    if (param2 == "62") {
                        nohpf = "0" + noraw.substring(2, lensize)
                    }
                    val edtiNomor = findViewById<TextInputEditText>(ViewIds.edtiNomor)
                    edtiNomor.setText(nohpf)
                    // Puts the cursor after the last digit so the user can keep typing.
                    edtiNomor.setSelection(nohpf.length)
                }

                // The cursor is closed whether or not a row was found.
                cursor.close()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_nohp)
        checkRegistration(this)

        val btnLanjut = findViewById<Button>(ViewIds.btnLanjut)
        btnLanjut.setOnClickListener(View.OnClickListener {
            val edtiNomor = findViewById<TextInputEditText>(ViewIds.edtiNomor)
            // Input shorter than 10 characters shows a toast and sends no request.
            if ((edtiNomor.text.toString().length >= 10) && (edtiNomor.text.toString() != "")) {
                requestOtp(this, edtiNomor.text.toString())
            }else{
                val no_kosong = Toast.makeText(this, "Mohon isi nomor anda dengan benar", Toast.LENGTH_SHORT)
                no_kosong.show()
            }
        })
        val btnDaftar = findViewById<Button>(ViewIds.btnDaftar)
        btnDaftar.setOnClickListener(View.OnClickListener {
            // The register screen opens on top; this activity stays in the back stack.
            val intent2 = Intent(this, uiRegAuto::class.java)
            startActivity(intent2)
        })

        infoList = findViewById(ViewIds.rvInfoTerkini)
        (infoList as RecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        (infoList as RecyclerView).addItemDecoration(SpaceItemDecoration(5))
        (infoList as RecyclerView).setHasFixedSize(true)

        // Runs at the same time as checkRegistration; neither waits for the other.
        loadPromo(this, infoList as RecyclerView)
        val fab = findViewById<FloatingActionButton>(ViewIds.fabContact)
        fab.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
            // The picker result comes back to onActivityResult with request code 10.
            startActivityForResult(intent, 10)
        }

    }

    fun randomBetween(min: Int, max: Int): Int{
        // nextDouble is in [0,1). For (100000, 999999) it is scaled by 900000, giving 0..899999
        // after truncation, so the result is 100000..999999 inclusive.
        return (SecureRandom().nextDouble() * (max - min + 1)).toInt() + min
    }
    fun requestOtp(ctx: Context, nohp: String) {
        val lottieDialog = LoadingDialogFragment().withAnimation("loader.json", true)
        lottieDialog.isCancelable = false
        lottieDialog.show(fragmentManager, "lottieDialog2")
        val random:String = randomBetween(100000, 999999).toString()
        // The token combines the time, the number and the random code. The same token is sent
        // inside the payload and handed to the verification screen.
        val token = AppUtils.encryptValue(AppUtils.getJakartaDateTime()+nohp+random)
        // The fields are joined with '~', and the number appears twice, together with the random
        // code and the token.
        val detail = ApiConstants.ApiPaths.OTP_PATH+"~"+nohp+"~Tiz~Tiz~Tiz~"+ AppUtils.getJakartaDateTime()+"~"+nohp+"~"+random+"~"+token+"~tsreload"
        val dataenc = AppUtils.encryptValue(detail)
        AppUtils.logVerbose("CEKTOKENfnc_OnlineOTP", dataenc)
        val client = ApiClientProvider()
        val apiService = client.getApiService()
        val call: Call<OtpResponse>
        call = apiService.requestOtp(
                "tsreload",
                "apk",
                dataenc
        )
        call.enqueue(object : Callback<OtpResponse> {
            override fun onFailure(
                    call: Call<OtpResponse>?,
                    t: Throwable?
            ) {
                lottieDialog.dismiss()
                // The throwable's text is appended to the toast message.
                val otpfailed = Toast.makeText(this@uiNohp, "Gagal Minta Otp "+t, Toast.LENGTH_SHORT)
                otpfailed.show()
            }

            override fun onResponse(
                    call: Call<OtpResponse>?,
                    response: Response<OtpResponse>?
            ) {
                // Every delivered response, whatever its status, moves on to verification. An
                // HTTP error (e.g. a number the server doesn't know) shows the server's answer.
                lottieDialog.dismiss()
                if (!response!!.isSuccessful) {
                    // Shows the raw error body and stays on this screen.
                    Toast.makeText(this@uiNohp, "Gagal Minta Otp " + response.errorBody()?.string(), Toast.LENGTH_SHORT).show()
                    return
                }
                val otpSent = Toast.makeText(this@uiNohp, "Berhasil Kirim OTP Silahkan Cek SMS Kamu", Toast.LENGTH_SHORT)
                otpSent.show()
                val verifyIntent = Intent(this@uiNohp, uiVerifikasi::class.java)
                val bundle = Bundle()
                bundle.putString("nohp", nohp)
                bundle.putString("token", token)
                // Assumes a successful response always has a body; a null body throws here.
                val status = response!!.body()!!.status
                bundle.putString("status", status.toString())
                verifyIntent.putExtras(bundle)
                startActivity(verifyIntent)
                // Finishing means that pressing back on the verification screen does not return
                // here.
                finish()
            }
        })
    }
    fun loadPromo(ctx: Context, rcView: RecyclerView) {
        val detail = ApiConstants.ApiPaths.INFO_TERKINI_PATH+"~Tiz~Tiz~Tiz~Tiz~"+ AppUtils.getJakartaDateTime()
        val dataenc = AppUtils.encryptValue(detail)
        AppUtils.logVerbose("CEKTOKENfnc_OnlineInfoTerkini", dataenc)
        val client = ApiClientProvider()
        val apiService = client.getApiService()
        val call: Call<ResellerInfoResponse>
        call = apiService.getPromo(
                "tsreload",
                "apk",
                dataenc
        )
        call.enqueue(object : Callback<ResellerInfoResponse> {
            override fun onFailure(
                    call: Call<ResellerInfoResponse>?,
                    t: Throwable?
            ) {
                // On failure only a toast appears; the list keeps its previous adapter, if any.
                val tidakhadir = Toast.makeText(this@uiNohp, "Promo Tidak Hadir", Toast.LENGTH_SHORT)
                tidakhadir.show()
            }

            override fun onResponse(
                    call: Call<ResellerInfoResponse>?,
                    response: Response<ResellerInfoResponse>?
            ) {
                val kehadir = Toast.makeText(this@uiNohp, "Promo Hadir", Toast.LENGTH_SHORT)
                kehadir.show()
                val body: ResellerInfoResponse? = response?.body()
                val latestinfos: List<ResellerInfoResponse.LatestInfo>? = body?.latestInfos
                val theinfo = ArrayList<BeritaItem>()
                if(latestinfos != null) {
                    for (info in latestinfos) {
                        // Entries whose url is an empty string are dropped. A null url becomes the
                        // text "null" and is kept.
                        if (info.url.toString() != "") {
                            theinfo.add(BeritaItem(info.date.toString(), info.info.toString(), info.url.toString(), info.contentHtml.toString()))
                        }
                    }
                }
                // The adapter is replaced even when no entries qualified, which clears the list.
                rcView.setAdapter(BeritaAdapter(theinfo, NoOpItemConsumer))
            }
        })
    }

}
