/*
 * Settings screen for the local app password and for whether transactions need a PIN, each shown
 * as a switch. Every switch click or button tap opens a MaterialDialog. The dialog's positive
 * callback checks what was typed against a field of a tilde-split string from AppUtils, then
 * either rolls the switch back with a failure dialog or continues. Password changes go to the
 * server first through sendPasswordToServer. Only after the server accepts, and the user confirms
 * the success dialog, is the password written to ResellerDatabase. The screen then finishes with
 * RESULT_OK and the extra "finish1". The PIN setting never leaves the device; it is kept as the
 * "pintrx" int through PrefsHelper.
 */
package com.zendelin.apkservpul.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.zendelin.apkservpul.btprint4.Setting_Kertas
import com.zendelin.tsreload2.R
import retrofit2.Call
import retrofit2.Callback
import unnamed.ApiClientProvider
import unnamed.ApiConstants
import retrofit2.Response
import unnamed.AppUtils
import unnamed.PrefsHelper
import unnamed.ResellerDatabase
import unnamed.ResourceIds
import unnamed.createDialog
import com.afollestad.materialdialogs.MaterialDialog

class uiPengaturan : AppCompatActivity(){

    /**
     * Text fields here are filled only after a dialog is shown, and each new dialog reassigns
     * them. The positive callbacks read them at click time, so they always see the fields of the
     * dialog currently open.
     */
    var oldPasswordField: TextInputEditText? = null
    var pinField: TextInputEditText? = null
    var tvPesan: TextView? = null
    var newPasswordField: TextInputEditText? = null
    var confirmPasswordField: TextInputEditText? = null
    /**
     * Both switches are fields rather than locals so that the dialog callbacks and the network
     * callback can roll their checked state back after a failure or cancel.
     */
    var swtLocalPwd: SwitchCompat? = null
    var swtPINTrx: SwitchCompat? = null
    /**
     * Built while the field initialisers run, with the activity itself as the context, before
     * onCreate has been called.
     */
    private val db = ResellerDatabase(this)




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_pengaturan)

        supportActionBar!!.apply {
            title = getString(R.string.override_name)
            subtitle = "Pengaturan"
            setDisplayHomeAsUpEnabled(true)
        }

        // Widget ids come from ResourceIds, while the dialog fields use R.id, so both id sources
        // must stay in step with the layouts.
        val btnMCHeader = findViewById<Button>(ResourceIds.btnMCHeader)
        val btnPKchange = findViewById<Button>(ResourceIds.btnPKchange)
         swtLocalPwd = findViewById<SwitchCompat>(ResourceIds.swtLocalPwd)
         swtPINTrx = findViewById<SwitchCompat>(ResourceIds.swtUsedPINTrx)
        btnMCHeader.setOnClickListener {
            val intent = Intent(this@uiPengaturan, Setting_Kertas::class.java)
            startActivity(intent)
        }


        // Opens the change-password dialog, which needs the old password plus a new password typed
        // twice. Nothing is saved locally here; saving happens only in sendPasswordToServer's
        // success path.
        btnPKchange.setOnClickListener {


            MaterialDialog.Builder(this@uiPengaturan).apply {
                title("Password Baru")
                customView(R.layout.dialog_pwd_change, true)
                positiveText("Terapkan")
                negativeText(android.R.string.cancel)
                cancelable(false)
                onPositive {_,_ ->
                    val lastPwd =AppUtils.buildEntryString(this@uiPengaturan).split("~")[1]

                    // The old password must equal field 1 of the entry string. On a mismatch only
                    // a toast appears, and because the callback returns early nothing reaches the
                    // server.
                    if (lastPwd != oldPasswordField!!.text.toString()) {
                        val toast = Toast.makeText(this@uiPengaturan,"Password Lama Tidak Sesuai", Toast.LENGTH_SHORT)
                        toast.show()
                        return@onPositive
                    }

                    if (newPasswordField?.text.toString() != confirmPasswordField?.text.toString()) {
                        // A mismatch between the new password and its confirmation leaves the
                        // switch checked, since a password is still active while it is being
                        // changed.
                        swtLocalPwd?.isChecked = true
                        val failDialog = createDialog(this@uiPengaturan, "Pasword Konfirmasi tidak sesuai", null) {
                            setTitle("Gagal")
                            addPositiveButton(android.R.string.yes, {})
                        }.show()
                        failDialog.setCancelable(false)
                        return@onPositive
                    }
                    sendPasswordToServer(this@uiPengaturan, newPasswordField?.text.toString())

                    return@onPositive
                }
                onNegative { _,_ ->
                    return@onNegative
                }
            }.build().apply  {
                // getCustomView is only queried after show(), and the callbacks above dereference
                // oldPasswordField with !!. They rely on these lookups having run before the user
                // can press the positive button.
                show()
                oldPasswordField = getCustomView()?.findViewById(R.id.edtTiPwdOld)
                newPasswordField = getCustomView()?.findViewById(R.id.edtTiPwd)
                confirmPasswordField = getCustomView()?.findViewById(R.id.edtTiPwdKonfirmasi)
            }
        }

        // Field 4 of the entry string is the enabled flag: "0" leaves the switch off, and any
        // other value turns it on.
        val dbAtas = AppUtils.buildEntryString(this).split("~")
        var userPW = dbAtas[4]
        swtLocalPwd?.isChecked = userPW != "0"

        // SwitchCompat has already toggled when this click listener runs. So isChecked is the
        // state the user asked for, and each failure or cancel path below sets it back by hand.
        swtLocalPwd?.setOnClickListener {

            // The entry string is read again on every click, because a change saved earlier may
            // have updated it since onCreate.
            val atas = AppUtils.buildEntryString(this@uiPengaturan).split("~")

            // The user is turning the password off. A dialog appears only when field 4 is exactly
            // "1"; for any other value the listener returns at once and the switch stays off
            // without any check.
            if (!swtLocalPwd!!.isChecked) {
                var lastPassword = atas[4]
                if (lastPassword == "1") {
                    MaterialDialog.Builder(this@uiPengaturan).apply {
                        title("Password Dimatikan")
                        customView(R.layout.dialog_pwd_onoff, true)
                        positiveText("Terapkan")
                        negativeText(android.R.string.cancel)
                        cancelable(false)
                        onPositive { _, _ ->
                            if (newPasswordField?.text.toString() != atas[1]) {
                                swtLocalPwd?.isChecked = true
                                val failDialog = createDialog(
                                    this@uiPengaturan,
                                    "Pasword Tidak sama",
                                    null
                                ) {
                                    setTitle("Gagal")
                                    addPositiveButton(android.R.string.yes, {})
                                }.show()
                                failDialog.setCancelable(false)
                                return@onPositive
                            }
                            // The check passed, so the switch stays off. The database write waits
                            // until the success dialog's button is pressed.
                            swtLocalPwd?.isChecked = false
                            // Field 1 of the short detail string is passed to updatePassword and
                            // shown in the message next to the typed password.
                            val atas2 = AppUtils.buildShortDetailString(this@uiPengaturan).split("~")
                            val successDialog = createDialog(
                                this@uiPengaturan,
                                "Password ${newPasswordField?.text.toString()} : ${atas2[1]} Telah di Matikan. \n Aplikasi akan di Restart",
                                null
                            ) {
                                setTitle("Sukses")
                                addPositiveButton(android.R.string.yes, {
                                    // The third argument "0" stores the password as disabled. A
                                    // return of -1 is treated as a failed write; any other result
                                    // ends the screen so the caller can react to "finish1".
                                    if (db.updatePassword(newPasswordField?.text.toString(), atas2[1], "0") == -1) {
                                        val toast = Toast.makeText(this@uiPengaturan, "gagal Set Password", Toast.LENGTH_SHORT)
                                        toast.show()
                                    } else {
                                        val data = Intent()
                                        data.putExtra("finish1", 1)
                                        setResult(Activity.RESULT_OK, data)
                                        finish()
                                    }
                                })
                            }.show()

                            successDialog.setCancelable(false)
                            return@onPositive
                        }
                        // Cancelling keeps the password on by putting the switch back to checked.
                        onNegative { _, _ ->
                            swtLocalPwd?.isChecked = true
                        }
                    }.build().apply {
                        show()
                        newPasswordField = getCustomView()?.findViewById(R.id.edtTiPwd)
                    }

                }
                return@setOnClickListener
            }
            // The user is turning the password on. When field 1 of the entry string is "0", a new
            // password with confirmation is asked for and sent to the server. Otherwise the
            // existing password only has to be retyped to enable it locally.
            if (atas[1] == "0") {
                MaterialDialog.Builder(this@uiPengaturan).apply {
                    title("Password Baru")
                    customView(R.layout.dialog_pwd_new, true)
                    positiveText("Terapkan")
                    negativeText(android.R.string.cancel)
                    cancelable(false)
                    // A confirmation mismatch sets the switch back to off, the opposite of the
                    // change dialog, because here no password was active before.
                    onPositive { _, _ ->
                        if (newPasswordField?.text.toString() != confirmPasswordField?.text.toString()) {
                            swtLocalPwd?.isChecked = false
                            val failDialog = createDialog(
                                this@uiPengaturan,
                                "Pasword Konfirmasi tidak sesuai",
                                null
                            ) {
                                setTitle("Gagal")
                                addPositiveButton(android.R.string.yes, {})
                            }.show()
                            failDialog.setCancelable(false)
                            return@onPositive
                        }
                        sendPasswordToServer(
                            this@uiPengaturan,
                            newPasswordField?.text.toString()
                        )
                    }
                    onNegative { _, _ ->
                        swtLocalPwd?.isChecked = false
                    }
                }.build().apply {
                    show()
                    newPasswordField = getCustomView()?.findViewById(R.id.edtTiPwd)
                    confirmPasswordField = getCustomView()?.findViewById(R.id.edtTiPwdKonfirmasi)
                }
            } else {
                // Re-enabling writes flag "1" to the database once the existing password has been
                // retyped correctly; the server is not contacted.
                MaterialDialog.Builder(this@uiPengaturan).apply {
                    title("Password Diaktifkan")
                    customView(R.layout.dialog_pwd_onoff, true)
                    positiveText("Terapkan")
                    negativeText(android.R.string.cancel)
                    cancelable(false)
                    onPositive { _, _ ->
                        if (newPasswordField?.text.toString() != atas[1]) {
                            swtLocalPwd?.isChecked = false
                            val failDialog = createDialog(
                                this@uiPengaturan,
                                "Pasword Tidak sama",
                                null
                            ) {
                                setTitle("Gagal")
                                addPositiveButton(android.R.string.yes, {})
                            }.show()
                            failDialog.setCancelable(false)
                            return@onPositive
                        }
                        swtLocalPwd?.isChecked = true
                        val atas2 = AppUtils.buildShortDetailString(this@uiPengaturan).split("~")
                        val successDialog = createDialog(
                            this@uiPengaturan,
                            "Password ${newPasswordField?.text.toString()} : ${atas2[1]} Telah di Hidupkan Kembali. \n Silahkan Masukan pasword ketika aplikasi mulai ulang",
                            null
                        ) {
                            setTitle("Sukses")
                            addPositiveButton(android.R.string.yes, {
                                if (db.updatePassword(newPasswordField?.text.toString(), atas2[1], "1") == -1) {
                                    val toast = Toast.makeText(this@uiPengaturan, "gagal Set Password", Toast.LENGTH_SHORT)
                                    toast.show()
                                } else {
                                    val data = Intent()
                                    data.putExtra("finish1", 1)
                                    setResult(Activity.RESULT_OK, data)
                                    finish()
                                }

                            })
                        }.show()

                        successDialog.setCancelable(false)
                        return@onPositive
                    }
                    onNegative { _, _ ->
                        swtLocalPwd?.isChecked = false
                    }
                }.build().apply {
                    show()
                    newPasswordField = getCustomView()?.findViewById(R.id.edtTiPwd)
                }
            }

        }

        // The change button is only switched on here, when a password is already active at
        // start-up; this code never switches it off.
        if (swtLocalPwd?.isChecked == true) {
            btnPKchange.isEnabled = true
        }

        // "pintrx" is 0 while transactions require a PIN
        var pinTrx = PrefsHelper().loadInt(this, "pintrx")
        // Switch checked means PIN required. For example, a stored 0 shows the switch checked.
        swtPINTrx?.isChecked = pinTrx == 0
        swtPINTrx?.setOnClickListener {
            // The preference is read again at click time, so the title, the rollback and the
            // toggle below all work from the current stored value.
            pinTrx = PrefsHelper().loadInt(this, "pintrx")
            var ket = if (pinTrx == 0) {
                "Transaksi Tanpa PIN"
            } else {
                "Transaksi Dengan PIN"
            }

            // Field 3 of the detail string is the value the typed PIN must equal.
            val ok = AppUtils.buildDetailString(this@uiPengaturan).split("~")
            MaterialDialog.Builder(this@uiPengaturan).apply {
                title(ket)
                customView(R.layout.dialog_pwd_onoff, true)
                positiveText("Terapkan")
                negativeText(android.R.string.cancel)
                cancelable(false)
                onPositive { _, _ ->

                    if (pinField?.text.toString() != ok[3]) {
                        // A wrong PIN restores the switch to the stored state, undoing the click's
                        // toggle.
                        swtPINTrx?.isChecked = pinTrx == 0
                        val failDialog = createDialog(
                            this@uiPengaturan,
                            "Pin Tak Sesuai",
                            null
                        ) {
                            setTitle("Gagal")
                            addPositiveButton(android.R.string.yes, {})
                        }.show()
                        failDialog.setCancelable(false)
                    } else {
                        val successDialog = createDialog(
                            this@uiPengaturan,
                            "$ket Telah di Set",
                            null
                        ) {
                            setTitle("Sukses")
                            addPositiveButton(android.R.string.yes, {
                                // Flips the stored value. For example, pintrx 0 with a correct PIN
                                // saves 1 and unchecks the switch, so transactions no longer ask
                                // for a PIN. The flip happens only when the success dialog's
                                // button is pressed.
                                if (pinTrx != 0) {
                                    PrefsHelper().saveInt(this@uiPengaturan, "pintrx", 0)
                                    swtPINTrx?.isChecked = true
                                } else {
                                    PrefsHelper().saveInt(this@uiPengaturan, "pintrx", 1)
                                    swtPINTrx?.isChecked = false
                                }
                            })
                        }.show()
                        successDialog.setCancelable(false)
                    }

                    return@onPositive
                }
                // Cancelling also restores the switch from the value read at click time.
                onNegative { _, _ ->
                    swtPINTrx?.isChecked = pinTrx == 0
                }
            }.build().apply {
                show()
                pinField = getCustomView()?.findViewById(R.id.edtTiPwd)
                tvPesan = getCustomView()?.findViewById(R.id.tvPesan)
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both the platform home id and the app's R.id.home close the screen, the same as
            // pressing back.
            android.R.id.home, R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Sends the new password to the server and, once the server accepts, offers to save it
     * locally. The callbacks touch views and dialogs directly, relying on Retrofit on Android to
     * deliver them on the main thread.
     */
    fun sendPasswordToServer(context: Context, newPWD:String) {
        val appsDATA = AppUtils.buildDetailString(context)
        val keys = ApiConstants.ApiPaths.SET_PWD_PATH
        // The token is one encrypted string made by joining the path constant, the detail string
        // and the Jakarta date-time with no separators, then adding "~" and the new password. The
        // receiving side has to split it the same way.
        val tokens = AppUtils.encryptValue(keys + appsDATA + AppUtils.getJakartaDateTime() + "~" + newPWD)
        val call = ApiClientProvider().getApiService()
            .sendToken("tsreload", "apk", tokens)
        call.enqueue(object : Callback<Any> {
            // On any failure the switch is reset from field 4 of the entry string, so it shows the
            // stored state again rather than the one the user tried to set.
            override fun onFailure(call: Call<Any>, error: Throwable) {
                val failDialog = createDialog(
                    this@uiPengaturan,
                    "${error} Pasword Gagal di Terapkan, karena koneksi kurang baik, \n silahkan mengulang kembali",
                    null
                ) {
                    setTitle("Gagal")
                    addPositiveButton(android.R.string.yes, {})
                }.show()
                failDialog.setCancelable(false)
                swtLocalPwd?.isChecked = AppUtils.buildEntryString(this@uiPengaturan).split("~")[4] != "0"

                val toast = Toast.makeText(this@uiPengaturan, "Offline", Toast.LENGTH_SHORT)
                toast.show()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // An HTTP error status is a failure too, and so is a refusal (a code other than 200).
                if (!response.isSuccessful) return onFailure(call, retrofit2.HttpException(response))
                // The body is read as a loosely typed map. A body that is not a map makes answer
                // null, which fails the "200" check and ends up in onFailure.
                val answer = response.body() as? Map<*, *>
                if (answer?.get("code") != "200") return onFailure(call, Exception(answer?.get("message").toString()))
                // The success path saves with flag "1". The password written is read again from
                // newPasswordField when the dialog button is pressed, not the newPWD argument.
                val atas2 = AppUtils.buildShortDetailString(this@uiPengaturan).split("~")
                swtLocalPwd?.isChecked = true
                val successDialog = createDialog(
                    this@uiPengaturan,
                    "Password ${newPasswordField?.text.toString()} : ${atas2[1]} Telah di setting. \n Silahkan Masukan pasword ketika aplikasi mulai ulang",
                    null
                ) {
                    setTitle("Sukses")
                    addPositiveButton(android.R.string.yes, {
                        // Like the local enable and disable paths, a -1 from updatePassword keeps
                        // the screen open with a toast; any other result returns RESULT_OK with
                        // "finish1" set to 1 and closes the screen.
                        if (db.updatePassword(newPasswordField?.text.toString(), atas2[1], "1") == -1) {
                            val toast = Toast.makeText(this@uiPengaturan, "gagal Set Password", Toast.LENGTH_SHORT)
                            toast.show()
                        } else {
                            val data = Intent()
                            data.putExtra("finish1", 1)
                            setResult(Activity.RESULT_OK, data)
                            finish()
                        }
                    })
                }.show()

                successDialog.setCancelable(false)
                val toast = Toast.makeText(this@uiPengaturan, "Online", Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

}
