package com.galnevo.sellers

import android.content.Context
import android.os.Looper
import com.squareup.picasso.PicassoProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the panel stand-in from stubs/ with fresh data and points `server` at it; installs Picasso's provider, as Android does at start. */
class Panel : ExternalResource() {
    private lateinit var process: Process
    lateinit var url: String

    override fun before() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        process = ProcessBuilder("python3", "stubs/panel/server.py", "0").redirectError(ProcessBuilder.Redirect.DISCARD).start()
        url = "http://127.0.0.1:" + process.inputStream.bufferedReader().readLine()
        System.setProperty("server", url)
    }

    override fun after() {
        process.destroy()
        process.waitFor()
        System.clearProperty("server")
    }

    fun stop() = after()

    fun get(path: String) = java.net.URL("$url/$path").readText()
}

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("sharePrefs", Context.MODE_PRIVATE)

/** Stores a session as sign-in does. */
fun signedIn(name: String, password: String, level: String) = prefs().edit()
    .putString("StringUsername", name).putString("StringPassword", password)
    .putString("StringUserlevel", crypto.encrypt(k, iv, level)).commit()

/** Runs the main looper until [condition] holds, while Volley's threads talk to the stand-in. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
