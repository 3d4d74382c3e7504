/*
 * The flags give the standard Base64 alphabet with padding. Retrofit's form encoding escapes the
 * '+', '/' and '=' characters that the result may contain.
 */
package unnamed

import android.util.Base64

/**
 * The request-token encoding of the HTTP protocol: callers pass the plain command text and send
 * what this returns. It is Base64 of the UTF-8 text (no line breaks); the server decodes it the
 * same way.
 */
object Cipher {
    fun encrypt(plain: String): String =
        Base64.encodeToString(plain.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}
