package host

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.preference.PreferenceManager
import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.apkservpul.ui.uiWebView
import com.zendelin.apkservpul.ui.uisx
import org.robolectric.Shadows.shadowOf
import stubs.server.Center
import stubs.server.DataStore
import stubs.server.ResellerServer
import unnamed.ApiConstants.ApiPaths
import unnamed.ApiEndpoints
import unnamed.ResellerDatabase
import java.time.Duration

/** Starts the stand-ins (prosody must run: stubs/prosody/start.sh) and points the app's settings at them. */
object Stands {
    fun start() {
        DataStore.reset()
        val base = ResellerServer.start()
        ApiEndpoints.primaryBaseUrl = base
        ApiEndpoints.secondaryBaseUrl = base
        RoosterConnectionService.xmppHost = "127.0.0.1"
        uiWebView.officialUrl = base
        uisx.storePageUrl = base + "store/apps/details?id="
        Center.start()
    }

    fun stop() {
        Center.stop()
        ResellerServer.stop()
    }

    /**
     * What the first run leaves for the sample reseller DS0001, no screens: the config tables as
     * uisx downloads them, the reseller row as uiLogin and uiJID store it, the XMPP login in the
     * default preferences as uisx saves it.
     */
    fun registeredState(app: Application) {
        val db = ResellerDatabase(app)
        val (d, r) = synchronized(DataStore) { DataStore.data to DataStore.reseller("DS0001")!! }
        d.centers.forEach { db.replaceCenter(it["id"]!!.toInt(), it["nomor"]!!, it["opr"]!!, it["status"]!!.toInt()) }
        d.configs.forEach { db.replaceConfig(it["id"]!!.toInt(), it["nama"]!!, it["format"]!!) }
        d.operators.forEach { db.replaceOperator(it["id"]!!.toInt(), it["nama"]!!, it["hlr"]!!) }
        db.insertReseller(r.code, r.phone, r.pin, "")
        db.updateResellerJabber(r.jid, r.code, r.xmppPassword)
        db.close()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ApiPaths.XMPP_JID_KEY, r.jid)
            .putString(ApiPaths.XMPP_PASSWORD_KEY, r.xmppPassword).putBoolean(ApiPaths.XMPP_LOGGED_IN_KEY, true).apply()
    }

    private var answered: Any? = null

    /** What the home screen starts: the activity the manifest marks MAIN/LAUNCHER. */
    fun launcherIntent(app: Application): Intent {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        return main.setClassName(info.packageName, info.name)
    }

    /** The user's "allow" on the permission dialog of [activity], if it asked; true if it did. */
    fun grantRequestedPermissions(activity: Activity): Boolean {
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        if (request === answered) return false
        answered = request
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        return true
    }

    /** The next activity the app started, past the system's own (the permission dialog). */
    fun nextScreen(app: Application): Intent? {
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: return null
            if (next.action != "android.content.pm.action.REQUEST_PERMISSIONS") return next
        }
    }

    /** Runs the main looper and its clock, as a device does while the user waits, until [found] gives a value. */
    fun <T> waitFor(seconds: Int = 20, found: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            found()?.let { return it }
            check(System.currentTimeMillis() < end) { "nothing came in $seconds s" }
            Thread.sleep(20)
        }
    }
}
