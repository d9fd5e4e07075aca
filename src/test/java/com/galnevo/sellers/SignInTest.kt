package com.galnevo.sellers

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Types the pair into the sign-in dialog and presses Login. */
fun signIn(dialog: AlertDialog, name: String, password: String) {
    dialog.findViewById<EditText>(R.id.editTextUsername)!!.setText(name)
    dialog.findViewById<EditText>(R.id.editTextPassword)!!.setText(password)
    dialog.findViewById<TextView>(R.id.tvLogin)!!.text = ""
    dialog.findViewById<View>(R.id.buttonLogin)!!.performClick()
}

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val panel = Panel()

    private fun start(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    @Test
    fun validPairStoresSessionAndShowsDashboardAndHeader() {
        val controller = start()
        val first = controller.get()
        signIn(ShadowDialog.getLatestDialog() as AlertDialog, "ana", "ana123")
        waitFor { controller.get() !== first }
        val activity = controller.get()
        val stored = prefs().getString("StringUserlevel", null)
        assertEquals("ana", prefs().getString("StringUsername", null))
        assertNotEquals("normal", stored)
        assertEquals("normal", crypto.decrypt(k, stored))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frameLayout) is MyDashBoard)
        assertEquals("ana", activity.findViewById<TextView>(R.id.navHeaderUsername).text.toString())
        assertEquals("normal", activity.findViewById<TextView>(R.id.navRole).text.toString())
    }
}
