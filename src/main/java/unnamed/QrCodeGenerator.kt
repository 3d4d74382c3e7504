/*
 * Renders text as a square QR bitmap with an icon drawn over its centre. ZXing encodes a bit
 * matrix, the matrix is copied into pixels, and the scaled icon is then drawn on top.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QrCodeGenerator {
    /**
     * A size x size QR code of text, black on white, with icon scaled to a fifth of the size in
     * its middle. The highest error correction keeps the code readable under the icon.
     */
    fun generate(text: String, size: Int, icon: Bitmap): Bitmap {
        // MARGIN 1 leaves a one-module quiet border around the code.
        val hints = mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H, EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
        // Index it maps to column it % size and row it / size, so the array is row-major, as
        // setPixels with stride size expects. For example, with size 200, index 401 is x 1, y 2.
        val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) Color.BLACK else Color.WHITE }
        val qr = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        qr.setPixels(pixels, 0, size, 0, 0, size, size)
        val iconSize = size / 5
        // Centres the icon: size 250 gives iconSize 50 and offset 100.
        val offset = ((size - iconSize) / 2).toFloat()
        Canvas(qr).drawBitmap(Bitmap.createScaledBitmap(icon, iconSize, iconSize, true), offset, offset, null)
        return qr
    }
}
