/*
 * Walks the app the way a user who never taps would. Starting from the launcher intent, it builds
 * each activity the previous one started, up to 20 screens, granting permission requests and
 * starting services while it waits. For each screen it prints the class, the title, the visible
 * texts and any showing dialog's texts, then renders the decor view to a numbered PNG. The walk
 * ends when a screen starts nothing within 30 seconds.
 */
package host

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's host (README, "Start"): starts the activity the manifest marks MAIN/LAUNCHER, then each
 * activity the app itself starts, as Android would; grants what the app asks permission for and
 * starts the services it starts. Prints each screen's class, title and visible texts and saves a
 * screenshot of it under target/screens/. Not a test: run it with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        Stands.start()
        val dir = File("target/screens").apply { mkdirs() }
        var intent: Intent? = Stands.launcherIntent(app)
        var n = 0
        // The cap of 20 ends a walk where screens keep starting one another.
        while (intent != null && n < 20) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // The wait runs before show, so each screen is drawn as it stands after its waiting.
            intent = runUntilNextScreen(activity)
            // "%02d" pads the counter, so files sort in visiting order: 00-, 01-, and so on.
            show(activity, File(dir, "%02d-%s.png".format(n++, type.simpleName)))
        }
        Stands.stop()
    }

    /** What Android does while the screen waits: permission answers (granted), services started. */
    private fun runUntilNextScreen(activity: Activity): Intent? = try {
        // Each round grants any new permission request, creates and starts one pending service,
        // then looks for the next activity.
        Stands.waitFor(30) {
            Stands.grantRequestedPermissions(activity)
            shadowOf(app).nextStartedService?.let { service ->
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(service.component!!.className) as Class<out Service>
                Robolectric.buildService(type, service).create().startCommand(0, 1)
            }
            Stands.nextScreen(app)
        }
    } catch (e: IllegalStateException) {
        // waitFor's check throws IllegalStateException when its 30 s run out.
        null // the screen waits for the user
    }

    private fun show(activity: Activity, png: File) {
        println("== ${activity.javaClass.name}: ${activity.title}")
        texts(activity.window.decorView).forEach { println("   $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            println("   [dialog] " + texts(dialog).joinToString(" | "))
        }
        val root = activity.window.decorView
        // createBitmap rejects a zero width or height, which a view that was never laid out has,
        // so each side is at least 1.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        // Unlike the tests' helper, this skips views that are not shown.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
