/*
 * Gives the whole process one Volley request queue. The queue is created on the first getInstance
 * call and is built from the application context, so it does not keep the calling activity or
 * fragment alive.
 */
package com.galnevo.sellers

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/** The app's one Volley request queue. */
class MySingleton private constructor(context: Context) {
    private val requestQueue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    fun <T> addToRequestQueue(request: Request<T>) {
        requestQueue.add(request)
    }

    companion object {
        @Volatile
        private var instance: MySingleton? = null

        /**
         * Double-checked locking. The unsynchronized read of the volatile field handles later
         * calls, and the second check inside the lock makes two racing first calls build only one
         * instance. The context passed to any later call is ignored.
         */
        fun getInstance(context: Context) = instance ?: synchronized(this) {
            instance ?: MySingleton(context).also { instance = it }
        }
    }
}
