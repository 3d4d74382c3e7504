// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, served only with Google's
// repository): the members this app calls. No code is ever sent (see PhoneAuthProvider), so no
// credential can be verified: signInWithCredential completes unsuccessfully, and nobody is ever
// signed in, so signOut has nothing to end.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

class FirebaseAuth private constructor() {

    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> =
        Task(null, FirebaseAuthInvalidCredentialsException(
            "The verification id ${credential.verificationId} is not known"))

    fun signOut() {}

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

/** The outcome of a sign-in: the user signed in. */
interface AuthResult {
    val user: FirebaseUser?
}

/** A signed-in user. */
abstract class FirebaseUser
