// Stand-in for com.google.firebase.FirebaseTooManyRequestsException (firebase-common): the type the
// app tells apart in its phone-verification errors.
package com.google.firebase

class FirebaseTooManyRequestsException(message: String) : FirebaseException(message)
