/*
 * Checks a fresh start with no stored session. The title must end with "Panel", the banner must be
 * shown, and the sign-in dialog must be showing with its Login button.
 */
package com.galnevo.sellers

import android.widget.EditText
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val panel = Panel()

    @Test
    fun startsWithTitleBannerAndSignInDialog() {
        val activity = start().get()
        val dialog = latestDialog()
        val username = dialog.findViewById<EditText>(R.id.editTextUsername)!!
        val password = dialog.findViewById<EditText>(R.id.editTextPassword)!!
        assertTrue(activity.title.endsWith("Panel"))
        assertTrue(activity.findViewById<AdView>(R.id.adView).isShown)
        assertTrue(dialog.isShowing && dialog.findViewById<android.view.View>(R.id.buttonLogin)!!.isShown)
        // This only prints the title and field hints so the run's output shows what appeared. It
        // asserts nothing.
        println("MainActivity \"${activity.title}\" shows the sign-in dialog: ${username.hint}, ${password.hint}, Login")
    }
}
