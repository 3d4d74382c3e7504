package host

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import com.zendelin.apkservpul.jabsmack.RoosterConnectionService
import com.zendelin.apkservpul.ui.uiWebView
import org.robolectric.Shadows.shadowOf
import stubs.server.Center
import stubs.server.DataStore
import stubs.server.ResellerServer
import unnamed.ApiEndpoints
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
        Center.start()
    }

    fun stop() {
        Center.stop()
        ResellerServer.stop()
    }

    /** The user's "allow" on the permission dialog of [activity], if it asked; true if it did. */
    fun grantRequestedPermissions(activity: Activity): Boolean {
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        shadowOf(activity).resetLastRequestedPermission()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        return true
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
