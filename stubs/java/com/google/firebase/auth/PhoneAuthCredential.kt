// Stand-in for com.google.firebase.auth.PhoneAuthCredential (firebase-auth): a verification id and
// the SMS code the user typed, handed to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth

class PhoneAuthCredential internal constructor(val verificationId: String, val smsCode: String)
