// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which is served only in
// AndroidX versions: the members this app calls. It hands out one random token per process, as
// an app instance's registration token; there is no Firebase project behind it.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {
    val token: String? = UUID.randomUUID().toString().replace("-", "")

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
