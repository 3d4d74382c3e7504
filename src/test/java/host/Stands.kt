package host

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.TextView
import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.apkservpul.ui.uiMenuUtama
import com.zendelin.apkservpul.ui.uiWebView
import com.zendelin.apkservpul.ui.uisx
import com.squareup.picasso.Picasso
import com.squareup.picasso.UrlConnectionDownloader
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import stubs.server.Center
import stubs.server.DataStore
import stubs.server.ResellerServer
import unnamed.ApiConstants
import unnamed.ApiEndpoints
import unnamed.LocalStore
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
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
        localImagesOnly(RuntimeEnvironment.getApplication())
        Center.start()
    }

    /** The banner slider's image loader (Picasso) reaches 127.0.0.1 only: the app's fallback banners name outside hosts. */
    private fun localImagesOnly(app: Application) {
        val local = Picasso.Builder(app).downloader(object : UrlConnectionDownloader(app) {
            override fun load(uri: Uri, networkPolicy: Int) =
                if (uri.host == "127.0.0.1") super.load(uri, networkPolicy) else throw IOException("not reached in tests: $uri")
        }).build()
        // Replaces Picasso's private static singleton field by reflection, so code that takes the
        // shared instance gets this loader.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, local)
    }

    fun stop() {
        // Both lists are emptied after stopping, so the next start() begins with none.
        erring.forEach { it.stop(0) }
        erring.clear()
        services.forEach { it.destroy() }
        services.clear()
        Center.stop()
        ResellerServer.stop()
    }

    /** registeredReseller, and its XMPP account in the default preferences as uisx saves it. */
    fun registeredState(app: Application) {
        // Holds DataStore's lock while storing and reading the reseller.
        val r = synchronized(DataStore) { registeredReseller(app); DataStore.reseller("DS0001")!! }
        // apply() updates the in-memory preferences at once and writes them to disk later.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ApiConstants.ApiPaths.XMPP_JID_KEY, r.jid)
            .putString(ApiConstants.ApiPaths.XMPP_PASSWORD_KEY, r.xmppPassword).putBoolean(ApiConstants.ApiPaths.XMPP_LOGGED_IN_KEY, true).apply()
    }

    private val services = mutableListOf<ServiceController<out Service>>()

    private val erring = mutableListOf<HttpServer>()

    /** A base URL (for ApiEndpoints) whose server answers every request with HTTP [status] and no body; stop() ends it. */
    fun answering(status: Int): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // A length of -1 sends headers with no body, and the exchange is closed right away.
        s.createContext("/") { it.sendResponseHeaders(status, -1); it.close() }
        s.start()
        erring += s
        return "http://127.0.0.1:${s.address.port}/"
    }

    /** Android's part for the app's services: ends those it stopped, creates or restarts those it started. */
    fun runServices(app: Application) {
        // Finds a running controller by the class named in the intent, so at most one controller
        // per service class is used.
        val named = { i: Intent -> services.find { it.get().javaClass.name == i.component!!.className } }
        // Stops come first. Each stopped intent whose class is running destroys that service and
        // drops it; stops for unknown services are ignored.
        while (true) named(shadowOf(app).nextStoppedService ?: break)?.let { it.destroy(); services.remove(it) }
        while (true) {
            val start = shadowOf(app).nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            named(start)?.withIntent(start)?.startCommand(0, 2) ?: services.add(Robolectric.buildService(
                Class.forName(start.component!!.className) as Class<Service>, start).create().startCommand(0, 1))
        }
    }

    /** The dialog on screen (the newest) whose message contains [text], if any. */
    fun shownDialogWith(text: String): Dialog? = ShadowDialog.getShownDialogs().lastOrNull {
        // Dialogs without a platform message view never match. lastOrNull picks the newest match.
        it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.contains(text) == true
    }

    /**
     * The last permission request already answered, so repeated waitFor rounds do not grant the
     * same request twice.
     */
    private var answered: Any? = null

    /**
     * The stand-in's reseller [code] stored as the first run leaves it: config downloaded, logged in
     * and, if [xmpp], its XMPP account registered and the data version checked (else as login
     * leaves it: id_jabber "0", myupdate "0").
     */
    fun registeredReseller(app: Context, code: String = "DS0001", xmpp: Boolean = true) {
        val r = DataStore.reseller(code)!!
        val db = LocalStore(app)
        // Copies the centers, configs and operators as a config download would store them.
        DataStore.data.centers.forEach { db.replaceCenter(it["id"]!!.toInt(), it["nomor"]!!, it["opr"]!!, it["status"]!!.toInt()) }
        DataStore.data.configs.forEach { db.replaceConfig(it["id"]!!.toInt(), it["nama"]!!, it["format"]!!) }
        DataStore.data.operators.forEach { db.replaceOperator(it["id"]!!.toInt(), it["nama"]!!, it["hlr"]!!) }
        db.insertReseller(r.code, r.phone, r.pin, "")
        // Without XMPP, the jabber columns and the data version keep what insertReseller left.
        if (!xmpp) return
        db.updateResellerJabber(r.jid, r.code, r.xmppPassword)
        // The version is set to the server's myupdate, so a later launch finds no change.
        db.updateMyUpdate(r.code, DataStore.data.server["myupdate"]!!.toInt())
    }

    /** What the home screen starts: the activity the manifest marks MAIN/LAUNCHER. */
    fun launcherIntent(app: Application): Intent {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() throws unless exactly one activity answers MAIN/LAUNCHER for this package.
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        return main.setClassName(info.packageName, info.name)
    }

    /** The user's "allow" on the permission dialog of [activity], if it asked; true if it did. */
    fun grantRequestedPermissions(activity: Activity): Boolean {
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        // The shadow keeps returning the last request, so this identity check is what makes the
        // method return true only for a new request.
        if (request === answered) return false
        answered = request
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        // The activity's callback is called directly, with every permission marked granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        return true
    }

    /** The next activity the app started, past the system's own (the permission dialog). */
    fun nextScreen(app: Application): Intent? {
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: return null
            // Permission-request starts are taken off the queue and skipped, so only the app's own
            // screens are returned.
            if (next.action != "android.content.pm.action.REQUEST_PERMISSIONS") return next
        }
    }

    /**
     * The sample reseller as the first run leaves it (uiLogin's row, uiJID's XMPP account), then
     * the launcher: uisx downloads the config and opens the main menu, which is returned.
     */
    fun registeredLaunch(app: Application): uiMenuUtama {
        LocalStore(app).apply {
            // Only the reseller row and the jabber account are stored, not the config, so uisx
            // must download it.
            insertReseller("DS0001", "081234567890", "1234", "")
            updateResellerJabber("ds0001_081234567890@j003.chat.example", "DS0001", "xds0001")
        }
        val splash = Robolectric.buildActivity(uisx::class.java, launcherIntent(app)).setup().get()
        waitFor { grantRequestedPermissions(splash).takeIf { it } }
        val menu = waitFor { nextScreen(app) }
        // check throws IllegalStateException with the intent's text if another screen opened
        // instead of the menu.
        check(menu.component!!.className == uiMenuUtama::class.java.name) { "$menu" }
        return Robolectric.buildActivity(uiMenuUtama::class.java, menu).setup().get()
    }

    /** Runs the main looper and its clock, as a device does while the user waits, until [found] gives a value. */
    fun <T> waitFor(seconds: Int = 20, found: () -> T?): T {
        // The deadline is wall-clock time, while each round moves the looper's clock by 100 ms.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Any non-null value ends the wait, including false. That is why callers turn false
            // into null with takeIf.
            found()?.let { return it }
            // Throws IllegalStateException when time runs out, which AppHost catches as a screen
            // waiting for the user.
            check(System.currentTimeMillis() < end) { "nothing came in $seconds s" }
            Thread.sleep(20)
        }
    }
}
