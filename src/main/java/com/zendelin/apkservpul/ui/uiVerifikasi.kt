/*
 * Runs a six-digit OTP check for the phone number passed in the launching intent and opens the
 * login screen once the code is accepted. The intent's "status" extra picks the path. With 200, a
 * five-minute countdown starts and codes are checked by the backend through an encrypted token
 * sent to requestOtp. With 203, the screen opens with no timer. Any other value starts Firebase
 * phone auth, whose callbacks store the verification id and resend token that the Next and Resend
 * buttons later need. Both paths share the countdown, and both end in navigateToLogin.
 */
package com.zendelin.apkservpul.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.zendelin.tsreload2.R
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider

import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import unnamed.LoadingDialogFragment
import unnamed.OtpResponse
import unnamed.ResellerDatabase
import unnamed.createDialog

class uiVerifikasi() : AppCompatActivity() {
    lateinit var edt1 : EditText
    lateinit var edt2 : EditText
    lateinit var edt3 : EditText
    lateinit var edt4 : EditText
    lateinit var edt5 : EditText
    lateinit var edt6 : EditText
    lateinit var btnResend: Button
    lateinit var btnNext: Button
    lateinit var tvTimer: TextView
    /**
     * Seconds part of the timer display. It is decremented once per tick and set back to 60 after
     * reaching 0, so it is counted apart from the timer's own milliseconds.
     */
    var secondsLeft: Int = 60
    /**
     * Counts backend resends that got a response; only requestOtpAgain increments it. Once it is
     * above 2, tapping Resend shows an exit dialog instead of resending.
     */
    var attempts: Int = 0

    // Firebase
    private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null
    private var mAuth: FirebaseAuth? = null
    /**
     * Null until Firebase calls onCodeSent. A Firebase resend before then throws inside the click
     * handler's try and shows the failure dialog.
     */
    private var mForceResendingToken: PhoneAuthProvider.ForceResendingToken? = null
    /**
     * Assigned only in onCodeSent. Pressing Next on the 202 path before then throws, and the catch
     * shows the exception in a Snackbar.
     */
    private lateinit var mVerificationId: String
    private var code = ""
    /**
     * Number normalized with a +62 prefix in onCreate, used only for Firebase calls.
     */
    private var number = ""

    /**
     * Parsed from the "status" extra. 202 sends Next to Firebase; every other value sends it to
     * verifyOtpOnline.
     */
    private var status = 200

    private var Nohp = ""
    /**
     * Starts as the intent's "token" extra. requestOtpAgain replaces it with its signature, and
     * verifyOtpOnline sends it as the fourth token field.
     */
    private var Token =""

    init {
        val db = ResellerDatabase(this@uiVerifikasi)

    }

    @SuppressLint("MissingPermission", "HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_verifikasi)
        // The intent must carry "nohp", "token" and "status" extras; a missing one throws through
        // the !! calls here and below.
        val bundle: Bundle = intent.extras!!
        Nohp = bundle.getString("nohp")!!
        Token = bundle.getString("token")!!

        edt1 = findViewById(R.id.edt1)
        edt2 = findViewById(R.id.edt2)
        edt3 = findViewById(R.id.edt3)
        edt4 = findViewById(R.id.edt4)
        edt5 = findViewById(R.id.edt5)
        edt6 = findViewById(R.id.edt6)
        tvTimer = findViewById(R.id.tvTmer)
        btnNext = findViewById(R.id.btnLanjut)
        btnResend = findViewById(R.id.btnMinta)

        showMaskedPhone()

        // Each call passes a digit box, the box after it, then the box before it. The ends repeat
        // themselves: edt1 is its own previous box and edt6 its own next.
        AppUtils.attachPasscodeWatchers(this, edt1, edt2, edt1)
        AppUtils.attachPasscodeWatchers(this, edt2, edt3, edt1)
        AppUtils.attachPasscodeWatchers(this, edt3, edt4, edt2)
        AppUtils.attachPasscodeWatchers(this, edt4, edt5, edt3)
        AppUtils.attachPasscodeWatchers(this, edt5, edt6, edt4)
        AppUtils.attachPasscodeWatchers(this, edt6, edt6, edt5)

        val tMgr = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // On API 26 and later a SecurityException gives an empty string; older versions read
        // deviceId.
        val getImei: String = if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){ try { tMgr.imei ?: "" } catch (e: SecurityException) { "" } } else { tMgr.deviceId ?: "" }

        // Only the color marks Resend as disabled here; the countdown switches it to the enabled
        // color later.
        btnResend.setTextColor(resources.getColor(R.color.textdisabled))
        attempts = 0
        btnResend.setOnClickListener(View.OnClickListener {
            try{
                // More than 2 means three resends have already been counted.
                if(attempts > 2){
                    var dialog = createDialog(this,"Maaf anda sudah 3 kali salah untuk Verifikasi", null){
                        addPositiveButton(android.R.string.yes) {
                            System.exit(1)
                        }
                    }
                    dialog.show().setCancelable(true)
                } else {
                    // Stops the running countdown, since both resend paths start a new one.
                    countDownTimer?.cancel()
                    // The extra is read again here: "202" resends through Firebase with the stored
                    // token, and any other value asks the backend.
                    val from: String? = bundle!!.getString("status")!!
                    if (from == "202") {
                        btnResend.setEnabled(false)
                        btnNext.setEnabled(true)
                        btnResend.setTextColor(resources.getColor(R.color.textdisabled))
                        btnNext.setTextColor(resources.getColor(R.color.textenabled))
                        // reset firebase OTP
                        resendPhoneVerification((number!!).trim(), mForceResendingToken!!)
                    } else {
                        requestOtpAgain()
                    }
                }
            }
            catch (e: Exception){
                var dialog = createDialog(this,"Gagal Meminta OTP Lagi Silahkan tutup dan buka aplikasi", null){
                    addPositiveButton(android.R.string.yes) {
                        System.exit(1)
                    }
                }
                dialog.show().setCancelable(true)
            }

        })

        btnNext.setOnClickListener(View.OnClickListener {
            // All six boxes must be filled. The code is their text joined in order, so boxes 1 to
            // 6 give "123456".
            if(edt1.text.toString() != "" && edt2.text.toString() != "" && edt3.text.toString() != "" && edt4.text.toString() != "" && edt5.text.toString() != "" && edt6.text.toString()!=""){
                code = edt1.text.toString()+ edt2.text.toString()+ edt3.text.toString()+ edt4.text.toString()+ edt5.text.toString()+ edt6.text.toString()
                // On 202 the code is checked by building a Firebase credential from the stored
                // verification id.
                if(status == 202){
                    try {
                        val credential = PhoneAuthProvider.getCredential(mVerificationId, code)
                        signInWithCredential(credential)
                    }catch (e: Exception){
                        Snackbar.make(findViewById<View>(R.id.parentlayout), e.toString(), Snackbar.LENGTH_LONG).show()
                    }
                } else {
                    verifyOtpOnline(Nohp, code, Token)
                }


            } else {
                var toast = Toast.makeText(this@uiVerifikasi, "Harap Lengkapi Kode", Toast.LENGTH_SHORT)
                toast.show()
            }
        })

        val tvNohp = findViewById<TextView>(R.id.tvNomor)

        // "081234567890" becomes "+6281234567890", "6281..." becomes "+6281...", and other input
        // is kept as it is. The mask shows the first five and last three characters, e.g.
        // "08123****890". Input shorter than five characters throws.
        val b = bundle.getCharSequence("nohp")!!
        val phonenumber1 = b.toString()
        var numberLength = phonenumber1.length
        val firstChar = phonenumber1.substring(0, 1)
        // format the number as +62...
        number = if (firstChar == "0") {
            "+62" + phonenumber1.substring(1, numberLength)
        } else {
            val  firstTwoDigits = phonenumber1.substring(0, 2)
            if (firstTwoDigits =="62") {
                "+"+phonenumber1.substring(0, numberLength)
            } else {
                phonenumber1
            }
        }
        var numberStart = phonenumber1.substring(0, 5)

        numberLength -= 3
        val numberEnd = phonenumber1.substring(numberLength)
        tvNohp.setText(numberStart+"****"+numberEnd)

        val from: String? = bundle!!.getString("status")
        // A non-numeric status throws NumberFormatException.
        status = from!!.toInt()


        // 200 uses the backend with a timer, 203 does nothing more, and any other value starts
        // Firebase verification.
        if (status == 200) {
            startCountdown()
        } else if (status == 203) {

        } else {
            mAuth = FirebaseAuth.getInstance()

            callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                // Firebase can finish verification without the user typing a code; the credential
                // it gives is signed in directly.
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    signInWithCredential(credential)
                }

                // A generic message is always shown first, then a more specific one for invalid
                // credentials or too many requests.
                override fun onVerificationFailed(e: FirebaseException) {
                    Log.w("TAG", "onVerificationFailed", e)
                    val layout = findViewById<View>(R.id.parentlayout)
                    Snackbar.make(layout, "Verification Failed !! Invalied verification Code", Snackbar.LENGTH_LONG).show()

                    if (e is FirebaseAuthInvalidCredentialsException) {
                        val layout = findViewById<View>(R.id.parentlayout)
                        Snackbar.make(layout, "Verification Failed !! Invalied verification Code", Snackbar.LENGTH_LONG).show()
                    } else if (e is FirebaseTooManyRequestsException) {
                        val layout = findViewById<View>(R.id.parentlayout)
                        Snackbar.make(layout, "Verification Failed !! Too many request. Try after some time. ", Snackbar.LENGTH_LONG).show()
                    }
                }

                // Next and Resend on the 202 path depend on these two values.
                override fun onCodeSent( verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                    mVerificationId = verificationId
                    mForceResendingToken = token
                }
            }
            startPhoneVerification(number.trim())
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, whichever path was used.
        FirebaseAuth.getInstance().signOut()
    }

    fun startCountdown() {
        // 5 menit, tick tiap 1 detik
        countDownTimer = object : CountDownTimer(300000, 1000) {
            override fun onTick(milisUntilFinish: Long) {
                // Whole minutes left, e.g. 239000 ms gives 239 s, which is 3 minutes. So Resend is
                // enabled on every tick while 180 to 239 seconds remain.
                val min = (milisUntilFinish / 1000) / 60
                // Resend opens when 3 minutes remain; the code can be entered until the end.
                if (min.toInt() == 3) {
                    btnResend.setEnabled(true)
                    btnResend.setTextColor(resources.getColor(R.color.textenabled))
                }
                // The first tick shows "04 : 59", because secondsLeft starts at 60.
                secondsLeft -= 1
                tvTimer.setText(String.format("%02d", min) + " : " + String.format("%02d", secondsLeft))
                if (secondsLeft == 0) {
                    secondsLeft = 60
                }
            }

            @SuppressLint("ResourceAsColor")
            override fun onFinish() {
                // Also called directly by navigateToLogin, so it must stay free of side effects
                // beyond resetting the UI.
                secondsLeft = 60
                tvTimer.setText("Waktu Habis\nSilahkan Klik\nMinta Lagi")
                btnResend.setEnabled(true)
                btnResend.setTextColor(resources.getColor(R.color.textenabled))
                btnNext.setTextColor(resources.getColor(R.color.textdisabled))
                btnNext.setEnabled(false)

            }
        }.start()
    }



    // Not started for status 203, which opens the screen without a timer.
    private var countDownTimer: CountDownTimer? = null


    /**
     * Shows the masked number of every stored reseller login, so the last row wins. onCreate then
     * overwrites the text with the masked intent number.
     */
    fun showMaskedPhone() {
        val db = ResellerDatabase(this) // DB open
        val tvNohp = findViewById<TextView>(R.id.tvNomor)
        for (person in db.getResellerLogins()) {
            val b = person.phoneNumber.toString()
            // A stored number shorter than five characters throws here.
            var numberStart = b.substring(0, 5)
            val numberEnd = b.substring(b.length - 3)
            tvNohp.text = numberStart + "****" + numberEnd

            val nama = person.resellerCode.toString()
            val nohp = person.phoneNumber.toString()
            val pin = person.pin.toString()
        }
    }

    /**
     * Makes a new OTP on the device and signs the Jakarta date, phone number and OTP with
     * encryptValue. It sends everything as one encrypted token. When a response comes, the
     * countdown restarts and the signature becomes Token for the next verifyOtpOnline call.
     */
    fun requestOtpAgain() {
        btnResend.setEnabled(false)
        btnNext.setEnabled(true)

        val dialog: LoadingDialogFragment =
            LoadingDialogFragment().withAnimation(
                "loader.json",
                true
            )
        dialog.setCancelable(false)
        // Not cancelable; only the request callbacks dismiss it.
        dialog.show(fragmentManager, "lottieDialog2")

        // The encrypted string is the resend path constant, then this prefix, then
        // date~phone~otp~signature~tsreload.
        val token = "~" +"" + Nohp+ "~Tiz~Tiz~Tiz~"
        // randomInt gives 100000 through 999999 inclusive, so the OTP is always six digits.
        val otp = randomInt(100000, 999999).toString()
        val sign = AppUtils.getJakartaDateTime() + "" + Nohp + "" + otp
        val signature = AppUtils.encryptValue(sign)
        val tokenx = AppUtils.getJakartaDateTime()+"~" +"" + Nohp+"~"+ otp+"~"+ signature+"~tsreload"
        val encodetoken = ApiConstants.ApiPaths.KIRIMLAGI_PATH + token + tokenx
        val decodeToken = AppUtils.encryptValue(encodetoken)
        val apiService = ApiClientProvider().getApiService()
        val call = apiService.requestOtp("tsreload", "apk", decodeToken)
        call.enqueue(object : Callback<OtpResponse> {
            override fun onFailure(
                call: Call<OtpResponse>,
                t: Throwable
            ) {
                dialog!!.dismiss()
                var toast = Toast.makeText(this@uiVerifikasi, "Gagal Minta Otp "+t, Toast.LENGTH_SHORT)
                toast.show()
            }

            override fun onResponse(
                call: Call<OtpResponse>,
                response: Response<OtpResponse>
            ) {
                // Runs for every HTTP response that arrives, whatever its status.
                dialog!!.dismiss()

                // reset Timer
                startCountdown()

                var toast = Toast.makeText(
                    this@uiVerifikasi,
                    "Berhasil Kirim OTP ULANG Silahkan Cek SMS Kamu",
                    Toast.LENGTH_SHORT
                )
                toast.show()

                Token = signature
                val layout_login = findViewById<View>(R.id.parentlayout)
                Snackbar.make(layout_login, "Minta OTP Ulang", Snackbar.LENGTH_LONG).show()

                // reset button colors
                btnResend.setTextColor(resources.getColor(R.color.textdisabled))
                btnNext.setTextColor(resources.getColor(R.color.textenabled))

                // Counted here only, so Firebase resends never reach the exit dialog.
                attempts += 1
            }

        })
    }

    /**
     * Cancels the timer and calls onFinish to reset the timer text and buttons. It then opens
     * uiLogin with the phone number and finishes this screen.
     */
    fun navigateToLogin() {
       // navigate to login
        countDownTimer?.cancel()
        countDownTimer?.onFinish()
        // This reads the activity's own intent; the local val declared on the next line hides it
        // from there on.
        val nohp =intent.extras!!.getCharSequence("nohp")!!.toString()
        val intent = Intent(this,uiLogin::class.java)
        val bundle = Bundle()
        bundle.putString("nohp", nohp)
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }

    fun verifyOtpOnline(nohp: String, otp: String, token: String) {
        val dialog: LoadingDialogFragment =
            LoadingDialogFragment().withAnimation(
                "loader.json",
                true
            )
        dialog.setCancelable(false)
        dialog.show(fragmentManager, "lottieDialog2")

        // Built the same way as in requestOtpAgain, but with the verification path constant and
        // the current Token in the signature slot.
        val tokens = "~" +"" + nohp+ "~Tiz~Tiz~Tiz~"
        val tokenz = AppUtils.getJakartaDateTime()+"~" +"" + nohp+"~"+ otp+"~"+ token+"~tsreload"
        val encodetoken = ApiConstants.ApiPaths.VERIFIKASI_OTP_PATH + tokens + tokenz
        var decodeToken = AppUtils.encryptValue(encodetoken)
        AppUtils.logVerbose("CEKTOKENfnc_OnlineVerifikasiOTP",decodeToken)
        val apiService = ApiClientProvider().getApiService()
        val call = apiService.requestOtp("tsreload", "apk", decodeToken)
        call.enqueue(object : Callback<OtpResponse> {
            override fun onFailure(
                call: Call<OtpResponse>,
                t: Throwable
            ) {
                dialog!!.dismiss()
                var toast = Toast.makeText(this@uiVerifikasi, "Gagal Verifikasi "+t, Toast.LENGTH_SHORT)
                toast.show()
            }

            override fun onResponse(
                call: Call<OtpResponse>,
                response: Response<OtpResponse>
            ) {
                // An HTTP error status is a failure too.
                if (!response.isSuccessful) return onFailure(call, retrofit2.HttpException(response))
                // Non-2xx responses have already gone to onFailure, which dismisses the dialog, so
                // the body is read only for successful responses.
                val resp = response.body()

                dialog!!.dismiss()
                // 200 opens login and 201 shows a wrong-code message. Other values only dismiss
                // the dialog. A null body or status throws.
                val status =resp!!.status!!.toInt()
                when(status){
                    200 -> {
                        countDownTimer?.cancel()
                        navigateToLogin()
                    }
                    201 -> {
                        val layout = findViewById<View>(R.id.parentlayout)
                        Snackbar.make(layout, "Verification Failed !! Invalied verification Code", Snackbar.LENGTH_LONG).show()
                    }
                }

            }

        })
    }


    fun randomInt(min: Int, max: Int): Int {
        // nextDouble is in [0, 1) and is scaled by the range size max - min + 1. For
        // 100000..999999 that is 900000, so the result, truncated, lands from 100000 to 999999.
        return (SecureRandom().nextDouble() * (max - min + 1) + min).toInt()
    }

    // Firebase

    private fun signInWithCredential(credential: PhoneAuthCredential) {
        // mAuth is set only on the Firebase path. The listener is tied to this activity.
        mAuth!!.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val user = task.result!!.user
                    verified = true
                    // redirect to login
                    countDownTimer?.cancel()
                    navigateToLogin()

                } else {
                    Log.w("TAG", "signInWithCredential:failure", task.exception)
                    val layout_login = findViewById<View>(R.id.parentlayout)
                    Snackbar.make(
                        layout_login,
                        "Verification Failed !! Invalied verification Code",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            }
    }

    private var verified: Boolean? = null

    private fun startPhoneVerification(number: String) {
        // Firebase's own timeout is 60 seconds, separate from the five-minute countdown started
        // next.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            number, 60,
            TimeUnit.SECONDS, this@uiVerifikasi, callbacks!!
        )
        startCountdown()
    }

    private fun resendPhoneVerification(number: String, token: PhoneAuthProvider.ForceResendingToken) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            number, 60, TimeUnit.SECONDS, this,
            callbacks!!, token
        )
        // Resets the buttons the same way requestOtpAgain does, but does not add to attempts.
        btnResend.setEnabled(false)
        btnNext.setEnabled(true)
        // reset Timer
        startCountdown()

    }
}
