// Stand-in for com.google.firebase.auth.PhoneAuthProvider (firebase-auth, served only with
// Google's repository): the members this app calls. There is no Firebase project behind it, so no
// SMS is sent and no number can be verified: every request ends in onVerificationFailed, delivered
// on the main thread as the service does.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.firebase.FirebaseException
import java.util.concurrent.TimeUnit

class PhoneAuthProvider private constructor() {

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    class ForceResendingToken private constructor()

    fun verifyPhoneNumber(
        phoneNumber: String, timeout: Long, unit: TimeUnit, activity: Activity,
        callbacks: OnVerificationStateChangedCallbacks, forceResendingToken: ForceResendingToken? = null
    ) {
        Handler(Looper.getMainLooper()).post {
            callbacks.onVerificationFailed(
                FirebaseException("Phone sign-in is not available: $phoneNumber can't be verified")
            )
        }
    }

    companion object {
        private val instance = PhoneAuthProvider()

        @JvmStatic
        fun getInstance(): PhoneAuthProvider = instance

        @JvmStatic
        fun getCredential(verificationId: String, code: String): PhoneAuthCredential =
            PhoneAuthCredential(verificationId, code)
    }
}
