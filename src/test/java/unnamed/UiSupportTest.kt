package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UiSupportTest {

    @Test
    fun accountQrReadsBackWithTheIconInItsMiddle() {
        val icon = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF1E88E5.toInt()) }
        val qr = QrCodeGenerator.generate("RS001#Toko Maju", 500, icon)
        assertEquals(500, qr.width)
        assertEquals(0xFF1E88E5.toInt(), qr.getPixel(250, 250))
        val pixels = IntArray(500 * 500).also { qr.getPixels(it, 0, 500, 0, 0, 500, 500) }
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(500, 500, pixels))))
        assertEquals("RS001#Toko Maju", read.text)
    }

    @Test
    fun loadingDialogFragmentShowsTheLoaderAnimation() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loading = LoadingDialogFragment().withAnimation("loader.json", true)
        loading.isCancelable = false
        loading.show(activity.fragmentManager, "lottieDialog2")
        activity.fragmentManager.executePendingTransactions()
        assertTrue(loading.dialog.isShowing)
        val animation = loading.view as LottieAnimationView
        // the composition is parsed off the main thread, then set on it
        for (i in 0 until 200) {
            if (animation.composition != null) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, animation.composition!!.layers.size)
        // the animations the screens name are in the assets and parse
        for (name in listOf("loader.json", "empty.json", "no_internet_connection.json")) {
            assertNotNull(name, LottieCompositionFactory.fromAssetSync(RuntimeEnvironment.getApplication(), name).value)
        }
        loading.dismiss()
    }
}
