// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging):
// a pushed message with its data payload, the key/value pairs the sender put in it.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
