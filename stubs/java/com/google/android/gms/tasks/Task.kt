// Stand-in for com.google.android.gms.tasks.Task (play-services-tasks, served only with Google's
// repository), as far as the Firebase Authentication stand-in needs it: a finished task whose
// completion listeners run on the main thread.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

class Task<T> internal constructor(val result: T?, val exception: Exception?) {

    val isSuccessful: Boolean
        get() = exception == null

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
