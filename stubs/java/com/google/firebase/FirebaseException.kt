// Stand-in for com.google.firebase.FirebaseException (firebase-common, served only with Google's
// repository): the error the Firebase Authentication stand-in reports.
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
