// Stand-in for Google Play services' Task, which can't be had here (it comes with the device's
// Play services): a result already made, handed to each listener later on the main thread.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<TResult>(val result: TResult?) {
    val isSuccessful: Boolean
        get() = result != null

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
