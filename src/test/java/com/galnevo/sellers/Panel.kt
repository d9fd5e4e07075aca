package com.galnevo.sellers

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.PicassoProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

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
        stop()
        System.clearProperty("server")
    }

    fun stop() {
        process.destroy()
        process.waitFor()
    }

    fun get(path: String) = java.net.URL("$url/$path").readText()
}

fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()

fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("sharePrefs", Context.MODE_PRIVATE)

/** Stores a session as sign-in does. */
fun signedIn(name: String, password: String, level: String) = prefs().edit()
    .putString("StringUsername", name).putString("StringPassword", crypto.encrypt(k, iv, password))
    .putString("StringUserlevel", crypto.encrypt(k, iv, level)).commit()

/** Types the pair into the sign-in dialog and presses Login. */
fun signIn(dialog: AlertDialog, name: String, password: String) {
    dialog.findViewById<EditText>(R.id.editTextUsername)!!.setText(name)
    dialog.findViewById<EditText>(R.id.editTextPassword)!!.setText(password)
    dialog.findViewById<TextView>(R.id.tvLogin)!!.text = ""
    dialog.findViewById<View>(R.id.buttonLogin)!!.performClick()
}

/** Signs in through the dialog of a new start; the activity that sign-in recreates. */
fun signInAs(name: String, password: String): MainActivity {
    val controller = start()
    val first = controller.get()
    signIn(latestDialog(), name, password)
    waitFor { controller.get() !== first }
    return controller.get()
}

/** Picks a drawer item. */
fun open(activity: MainActivity, item: Int) {
    activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    activity.supportFragmentManager.executePendingTransactions()
}

/** Runs the main looper until [condition] holds, while Volley's threads talk to the stand-in. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
