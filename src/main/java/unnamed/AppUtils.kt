/*
 * Gathers stateless helpers in one object: Asia/Jakarta timestamps, strings built from LocalStore
 * rows, number and date formatting, network and running-service checks, EditText watchers that
 * regroup typed amounts, and Glide image loading. Each row-reading builder opens its own
 * LocalStore from the given Context and keeps only the value from the final row, so row order
 * decides the result and an empty table gives "" (0 for the Int lookup). Each reformatting watcher
 * removes itself before setText and re-adds itself afterwards. Top-level functions after the
 * object forward to it, several as extension receivers.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.zendelin.tsreload2.BuildConfig
import com.zendelin.tsreload2.R
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.firebase.iid.FirebaseInstanceId

import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object AppUtils {
/**
 * Prints the current instant as 24-hour date and time in Asia/Jakarta, whatever the device zone
 * is. Each call also writes the zone's short display name to standard output.
 */
@SuppressLint("NewApi", "SimpleDateFormat")
public fun getJakartaDateTime(): String{
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val tz = TimeZone.getTimeZone("Asia/Jakarta")
    println(tz.getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH))
    // The zone is set on the formatter, not on the Calendar, because the Calendar's instant is
    // zone-free. For example, 03:00 UTC prints as 10:00, since Jakarta is UTC+7.
    sdf.setTimeZone(tz)
    //get current date time with Calendar()
    val cal = Calendar.getInstance()
    return sdf.format(cal.getTime()).toString()
}

/**
 * Gives only the Jakarta calendar day, so it can differ from the device's local date. For example,
 * 18:30 UTC is already 01:30 of the next day in Jakarta.
 */
@SuppressLint("NewApi", "SimpleDateFormat")
fun getJakartaDate(): String{
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    val tz = TimeZone.getTimeZone("Asia/Jakarta")
    println(tz.getDisplayName(false, TimeZone.SHORT, Locale.ENGLISH))
    sdf.setTimeZone(tz)
    //get current date time with Calendar()
    val cal = Calendar.getInstance()
    return sdf.format(cal.getTime()).toString()
}

/**
 * The current epoch milliseconds are appended with no separator, so code "R01" at 1700000000000 ms
 * gives "R011700000000000". Two calls within the same millisecond give equal results.
 */
fun buildResellerCode(kodeReseller: String):String{
    var cal = Calendar.getInstance()
    return "$kodeReseller${cal.timeInMillis}"
}

/**
 * The last login row decides the result: "0" when its jid is "0", otherwise its imei as text. With
 * no rows the result is "".
 */
fun getLastEntryValue(ctx: Context): String {
    val db = LocalStore(ctx)
    val sessions = db.getResellerLogins()
    var lastEntry = "" ; for (session in sessions) {
        lastEntry = if(session.jid == "0"){ "0" } else{ "${session.imei}" }
    }
    return lastEntry
}

/**
 * For the final config row, the fields are joined with tildes, including a leading and a trailing
 * tilde. For example, password p, user u, jabber j and isi i give "~p~u~j~i~". An empty password
 * gives "~0~" instead, and an empty table gives "".
 */
fun buildEntryString(ctx: Context): String {
    val db = LocalStore(ctx)
    val configs = db.getJabberConfigs()
    var entry = "" ; for (config in configs) {
        entry = if(config.password() == ""){ "~0~" } else { "~${config.password()}~${config.userId()}~${config.jabberPassword()}~${config.isiPassword()}~" }
    }
    return entry
}

/**
 * Yields "~code~phone~pin~imei~" from the final login row, with tildes at both ends.
 */
fun buildDetailString(ctx: Context): String {
    val db = LocalStore(ctx)
    val sessions = db.getResellerLogins()
    // a row with an empty code clears what earlier rows gave
    var entry = "" ; for (session in sessions) {
        entry = if(session.resellerCode == ""){ "" } else { "~${session.resellerCode}~${session.phoneNumber}~${session.pin}~${session.imei}~" }
    }
    return entry
}

/**
 * Uses the same shape as buildDetailString without the imei field. For example, code A, phone 0812
 * and pin 1234 give "~A~0812~1234~".
 */
fun buildShortDetailString(ctx: Context): String {
    val db = LocalStore(ctx)
    val sessions = db.getResellerLogins()
    // a row with an empty code clears what earlier rows gave
    var entry = "" ; for (session in sessions) {
        entry = if(session.resellerCode == ""){ "" } else { "~${session.resellerCode}~${session.phoneNumber}~${session.pin}~" }
    }
    return entry
}

/**
 * Yields "~serverName~slogan" from the final reseller row. Unlike the other builders, it has no
 * trailing tilde.
 */
fun buildRecordSummary(ctx: Context): String {
    val db = LocalStore(ctx)
    val records = db.getResellers()
    // a row with an empty update stamp clears what earlier rows gave
    var entry = "" ; for (record in records) {
        entry = if(record.lastUpdate == ""){ "" } else { "~${record.serverName}~${record.slogan}" }
    }
    return entry
}

/**
 * Returns the lastUpdate text of the final reseller row as it is stored.
 */
fun getRecordKey(ctx: Context): String {
    val db = LocalStore(ctx)
    val records = db.getResellers()
    // a row with an empty update stamp clears what earlier rows gave
    var entry = "" ; for (record in records) {
        entry = if(record.lastUpdate == ""){ "" } else { "${record.lastUpdate}" }
    }
    return entry
}

/**
 * Reads the token twice, once for the log and once for the result. If no token has been issued
 * yet, toString() turns the null into the text "null" instead of throwing.
 */
public fun getFirebaseToken() :String{
    Log.v("getTokenFB", FirebaseInstanceId.getInstance().token.toString());
    return FirebaseInstanceId.getInstance().token.toString()
}

fun logVerbose(tag: String, pesan: String) {
    Log.v(tag, pesan)
}

fun encryptValue(inidia: String): String {
    return Cipher.encrypt(inidia)
}

/**
 * Takes the operator of the last row stored under IDnya. A null operator does not equal "", so it
 * reaches the !! and throws NullPointerException.
 */
fun findFieldText(IDnya: String, ctx: Context): String {
    val db = LocalStore(ctx)
    val fields = db.getConfigs(IDnya)
    // a row with an empty value clears what earlier rows gave
    var value = "" ; for (field in fields) {
        value = if(field.operator == ""){ "" } else { field.operator!!.toString() }
    }
    return value
}

/**
 * Parses the last row's operator as a base-10 Int. Text such as "12a", or a value above
 * 2147483647, throws NumberFormatException, and nothing here catches it.
 */
fun findFieldInt(IDnya: String, ctx: Context): Int {
    val db = LocalStore(ctx)
    val fields = db.getConfigs(IDnya)
    // a row with an empty value resets the result to 0
    var value: Int = 0 ; for (field in fields) {
        value = if(field.operator == ""){ 0 } else { Integer.parseInt(field.operator!!) }
    }
    return value
}

fun formatNumberGerman(AngkaKu: String): String {
   try {
       // toInt runs first, so input that is not a whole Int, such as "12.5" or a number past the
       // Int range, jumps to the catch and returns "0Err".
       val sign = if(AngkaKu.toInt() < 0){ "-" } else { "" }
        val cleanString = AngkaKu.replace("-", "")
        val regex = "[0-9]*".toRegex()
        // toInt has already accepted the text, so only a leading plus sign can fail this check.
        // "+5" becomes "0".
        val input: String = if(!regex.matches(cleanString)){ "0" } else { cleanString }
        // The GERMANY locale groups thousands with dots. "-1234567" keeps its sign from the Int
        // and returns "-1.234.567".
        val grouped = (NumberFormat.getInstance(Locale.GERMANY)).format((input).toDouble())
        return (sign + grouped)
    } catch (e: Exception) {
        return "0Err"
    }
}

/**
 * activeNetworkInfo is null when there is no default network, and that case returns false.
 */
fun isNetworkConnected(ctx: Context): Boolean {
    val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val aktifWarung = cm.activeNetworkInfo
    return aktifWarung != null && aktifWarung.isConnected
}

/**
 * Builds a new four-item array on each call, in this fixed order.
 */
fun getStatusFilterOptions():Array<String> {
  return arrayOf("semua", "Sukses", "Gagal", "Tunggu")
}

fun isServiceStopped(ctx: Context): Boolean {
    return !isConnectionServiceRunning(ctx)
}

/**
 * Watches mEdtKm only. onTextChanged writes the sum of mEdtKm and mEdtAdm into mEdTtag, and
 * afterTextChanged then regroups mEdtKm itself. For the same edit onTextChanged runs first, so the
 * total is built from the text as the user left it, before regrouping.
 */
fun attachRupiahWatcher (mEdtKm: EditText, mEdtAdm: EditText, mEdTtag: EditText){

    mEdtKm.addTextChangedListener(object : TextWatcher {
        private val current = ""
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(typing: CharSequence?, start: Int, before: Int, count: Int) {
            // Writing "0" here fires this watcher again with "0", so the total becomes just the
            // admin amount.
            if (typing.toString() == ""){
                mEdtKm.setText("0")
            } else {
                // Group separators are removed before summing, so "10.000" plus "2.500" gives
                // 12500; an empty other field counts as 0. Both fields must hold only digits once
                // separators are removed.
                val hargaBtl = typing.toString().replace(".", "").replace(",", "")
                val admBtl = mEdtAdm.text.toString().replace(".", "").replace(",", "").ifEmpty { "0" }

                // Each field must stay at or below 2147483647 after its separators are removed, or
                // parseInt throws. Nothing here catches that.
                val totalTagihanBtl = Integer.parseInt(hargaBtl) + Integer.parseInt(admBtl)
                val stringTagihan = totalTagihanBtl.toString()
                // The total is written as plain digits with no grouping.
                mEdTtag.setText(stringTagihan)
            }
        }
        override fun afterTextChanged(s: Editable?) {
            // current is always "", so any non-empty text is regrouped. Cleared text skips this
            // block.
            if (s.toString() != current) {
                // detached while the text is rewritten so the change does not retrigger it
                mEdtKm.removeTextChangedListener(this)

                // The character class removes each R, p, comma, dot and whitespace character one
                // at a time. Typing a sixth digit into "12.345" leaves "123456", and the formatter
                // and strip steps below turn that into "123.456".
                val locale = Locale("id", "id")
                val replaceable = String.format("[Rp,.\\s]",
                        NumberFormat.getCurrencyInstance().currency.getSymbol(locale))
                val cleanString = s.toString().replace(replaceable.toRegex(), "")
                var parsed: Double
                try {
                    // Any text that is still not a number once the characters are removed, such as
                    // letters, is treated as 0.
                    parsed = java.lang.Double.parseDouble(cleanString)
                } catch (e: Exception) {
                    parsed = 0.00
                }

                val formatter = NumberFormat.getCurrencyInstance(locale)
                // With zero fraction digits the formatter writes no decimal part after the amount.
                formatter.maximumFractionDigits = 0
                formatter.isParseIntegerOnly = true
                val formatted = formatter.format(parsed)

                val symbol = NumberFormat.getCurrencyInstance().currency.getSymbol(locale)
                val rp = String.format("[Rp\\s]",symbol)

                val ret = formatted.replace(rp.toRegex(), "")
                mEdtKm.setText(ret)
                // The cursor goes to the end because the added separators change the text length.
                mEdtKm.setSelection(ret.length)
                mEdtKm.addTextChangedListener(this)
            }
        }
    })
}

/**
 * Applies the same regrouping as attachRupiahWatcher without computing any total. Here only
 * NumberFormatException is caught.
 */
fun attachRupiahFormatter (mEdtKm: EditText){

    mEdtKm.addTextChangedListener(object : TextWatcher {
        private val current = ""
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (s.toString() != current) {
                // detached while the text is rewritten so the change does not retrigger it
                mEdtKm.removeTextChangedListener(this)

                val locale = Locale("id", "id")
                val replaceable = String.format("[Rp,.\\s]",
                        NumberFormat.getCurrencyInstance().currency.getSymbol(locale))
                val cleanString = s.toString().replace(replaceable.toRegex(), "")
                var parsed: Double
                try {
                    parsed = java.lang.Double.parseDouble(cleanString)
                } catch (e: NumberFormatException) {
                    parsed = 0.00
                }

                val formatter = NumberFormat.getCurrencyInstance(locale)
                formatter.maximumFractionDigits = 0
                formatter.isParseIntegerOnly = true
                val formatted = formatter.format(parsed)

                val symbol = NumberFormat.getCurrencyInstance().currency.getSymbol(locale)
                val rp = String.format("[Rp\\s]",symbol)

                val ret = formatted.replace(rp.toRegex(), "")
                mEdtKm.setText(ret)
                mEdtKm.setSelection(ret.length)
                mEdtKm.addTextChangedListener(this)
            }
        }
    })

}

/**
 * Regroups mEdtKm like attachRupiahFormatter and also puts NumberWords.toWords of the digits into
 * mTvTerbilang.
 */
fun attachTerbilangWatcher (mEdtKm: EditText, mTvTerbilang: TextView){

    mEdtKm.addTextChangedListener(object : TextWatcher {
        private val current = ""
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (s.toString() != current) {
                // detached while the text is rewritten so the change does not retrigger it
                mEdtKm.removeTextChangedListener(this)

                val locale = Locale("id", "id")
                val replaceable = String.format("[Rp,.\\s]",
                        NumberFormat.getCurrencyInstance().currency.getSymbol(locale))
                val cleanString = s.toString().replace(replaceable.toRegex(), "")
                var parsed: Double
                try {
                    parsed = java.lang.Double.parseDouble(cleanString)
                    val number = NumberWords()
                    // parsed is assigned before toLong runs. A digit string past the Long range
                    // throws here, the catch resets parsed to 0, the field becomes "0", and the
                    // label keeps its previous text.
                    mTvTerbilang.setText(number.toWords(cleanString.toLong()))
                } catch (e: NumberFormatException) {
                    parsed = 0.00
                }

                val formatter = NumberFormat.getCurrencyInstance(locale)
                formatter.maximumFractionDigits = 0
                formatter.isParseIntegerOnly = true
                val formatted = formatter.format(parsed)

                val symbol = NumberFormat.getCurrencyInstance().currency.getSymbol(locale)
                val rp = String.format("[Rp\\s]",symbol)

                val ret = formatted.replace(rp.toRegex(), "")
                mEdtKm.setText(ret)
                mEdtKm.setSelection(ret.length)
                mEdtKm.addTextChangedListener(this)
            } else {
                // This branch is reached only when the field is emptied. The label is then cleared
                // and the field is left unformatted.
                mTvTerbilang.setText("")
            }
        }
    })

}

/**
 * Only the first field gets a watcher. One character moves focus to the second field, and emptying
 * the field moves focus to the third with its cursor at the end. ctx is used only for the error
 * toast.
 */
fun attachPasscodeWatchers (ctx: Context, edtPasscode1: EditText, edtPasscode2: EditText, edtPasscode3: EditText){

    edtPasscode1.addTextChangedListener(object: TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (edtPasscode1.length() == 1) {
                edtPasscode1.clearFocus()
                edtPasscode2.requestFocus()
                edtPasscode2.setCursorVisible(true)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable) {

            try{
                // Checked in afterTextChanged, so this runs after a deletion has emptied the
                // field.
                if (edtPasscode1.length() == 0) {

                    edtPasscode1.clearFocus()
                    edtPasscode3.requestFocus()
                    edtPasscode3.setCursorVisible(true)
                    edtPasscode3.setSelection(edtPasscode3.length())
                }
            }
            catch (e:Exception){
                Toast.makeText(ctx, "Error", Toast.LENGTH_LONG).show()
            }
        }
    })
}

/**
 * Reparses inputDate with inputFormat and rewrites it with outputFormat, both using the device's
 * default locale for month and day names. For example, input yyyy-MM-dd with output dd/MM/yyyy
 * reorders the same day's fields. Text that cannot be parsed gives "".
 */
@SuppressLint("SimpleDateFormat")
fun convertDateFormat(inputFormat: String, outputFormat: String, inputDate: String): String {
    val sdfInput = SimpleDateFormat(inputFormat, Locale.getDefault())
    val sdfOutput = SimpleDateFormat(outputFormat, Locale.getDefault())

    var output = ""

    try {
        val d = sdfInput.parse(inputDate)
        output = sdfOutput.format(d)
    } catch (e: ParseException) {
        return ""
    }

    return output
}

/**
 * Scans the running services for an exact match on the fully qualified class name and stops at the
 * first match.
 */
fun isConnectionServiceRunning(context: Context): Boolean {
    var hasil = false
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
        if ("com.zendelin.apkservpul.jabsmack.RoosterConnectionService" == service.service.className) {
            hasil = true
            break
        }
    }
    return hasil
}

/**
 * Clears the translucent flag and asks the window to draw the system bar background, which
 * statusBarColor needs. The color itself is applied only on API 21 and above.
 */
fun setTransparentStatusBar(ctx: Activity){
    val window = ctx.window
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        window.statusBarColor = ContextCompat.getColor(ctx, R.color.colorPrimary)
    }
}

fun loadImage(ctx: Context, mUrl: String, ImageNya: ImageView){
    try {
        // shown again for each load: a recycled row may have hidden it after an earlier failure
        ImageNya.setVisibility(View.VISIBLE)
        // The image is center-cropped, loaded without a transition animation, and requested at
        // high priority.
        val requestOptions = RequestOptions()
                .centerCrop()
                .dontAnimate()
                .priority(Priority.HIGH)

        val glide = Glide.with(ctx)
                .load(mUrl)
        // hides the image when loading fails
        glide.listener(object : RequestListener<Drawable> {
                    // Returning false leaves Glide's own failure handling to run after the view is
                    // hidden.
                    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        ImageNya.setVisibility(View.GONE)
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        return false
                    }
                })
        // Exceptions thrown while the request is built are swallowed, leaving the view visible
        // with no load started.
        glide.apply(requestOptions)

        glide.into(ImageNya)
    }
    catch (e: Exception){
    }
}

/**
 * One named build flavor gets its own logo, and every other flavor falls back to the second
 * drawable.
 */
fun setLogoByTheme(mImgLogo: ImageView) {
    when(BuildConfig.FLAVOR) {
        "tsreload" -> mImgLogo.setImageResource(R.drawable.logo_tsreload)
        else -> {
            mImgLogo.setImageResource(R.drawable.logo_zendelin)
        }
    }
}

/**
 * Uses the same flavor mapping as setLogoByTheme, but returns a launcher icon resource id.
 */
fun getAppIconRes(): Int {
    when(BuildConfig.FLAVOR) {
        "tsreload" -> return R.mipmap.icl_tsreload
        else -> {
            return R.mipmap.icl_zendelin
        }
    }
}
}

// the extension forms uisx imports, joined to the AppUtils functions
fun getJakartaDateTime(): String = AppUtils.getJakartaDateTime()
fun logVerbose(tag: String, pesan: String) = AppUtils.logVerbose(tag, pesan)
/**
 * The receiver string is what gets passed to Cipher.encrypt.
 */
fun String.encryptValue(): String = AppUtils.encryptValue(this)
/**
 * Each Context extension still opens a fresh LocalStore through the object call.
 */
fun Context.getRecordKey(): String = AppUtils.getRecordKey(this)
fun Context.buildDetailString(): String = AppUtils.buildDetailString(this)
fun Context.buildShortDetailString(): String = AppUtils.buildShortDetailString(this)
fun Context.buildEntryString(): String = AppUtils.buildEntryString(this)
fun Context.getLastEntryValue(): String = AppUtils.getLastEntryValue(this)
fun Context.isNetworkConnected(): Boolean = AppUtils.isNetworkConnected(this)
fun ImageView.setLogoByTheme() = AppUtils.setLogoByTheme(this)
