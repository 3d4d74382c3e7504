package host

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.apkservpul.ui.uiMenuUtama
import com.zendelin.apkservpul.ui.uiWebView
import com.zendelin.apkservpul.ui.uisx
import com.squareup.picasso.Picasso
import com.squareup.picasso.UrlConnectionDownloader
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Center
import stubs.server.DataStore
import stubs.server.ResellerServer
import unnamed.ApiEndpoints
import unnamed.LocalStore
import java.io.IOException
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
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, local)
    }

    fun stop() {
        Center.stop()
        ResellerServer.stop()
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

    /**
     * The sample reseller as the first run leaves it (uiLogin's row, uiJID's XMPP account), then
     * the launcher: uisx downloads the config and opens the main menu, which is returned.
     */
    fun registeredLaunch(app: Application): uiMenuUtama {
        LocalStore(app).apply {
            insertReseller("DS0001", "081234567890", "1234", "")
            updateResellerJabber("ds0001_081234567890@j003.chat.example", "DS0001", "xds0001")
        }
        val splash = Robolectric.buildActivity(uisx::class.java, launcherIntent(app)).setup().get()
        waitFor { grantRequestedPermissions(splash).takeIf { it } }
        val menu = waitFor { nextScreen(app) }
        check(menu.component!!.className == uiMenuUtama::class.java.name) { "$menu" }
        return Robolectric.buildActivity(uiMenuUtama::class.java, menu).setup().get()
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
