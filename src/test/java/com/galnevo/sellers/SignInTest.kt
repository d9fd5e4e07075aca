/*
 * Tests the sign-in dialog and the session kept in "sharePrefs". A valid pair stores the username
 * in plain text and the password and level encrypted, then shows the dashboard and the drawer
 * header. Refused pairs show a line in the dialog and store nothing. Other tests cover an
 * unreachable server, the drawer items and landing screen for each stored level, the home button,
 * the start-up session check and log-out.
 */
package com.galnevo.sellers

import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val panel = Panel()

    /**
     * Signed out means there is no stored username and the latest dialog is the sign-in one, which
     * has a username field.
     */
    private fun signedOut() = prefs().getString("StringUsername", null) == null &&
        latestDialog().findViewById<TextView>(R.id.editTextUsername) != null

    @Test
    fun validPairStoresSessionAndShowsDashboardAndHeader() {
        val activity = signInAs("ana", "ana123")
        val stored = prefs().getString("StringUserlevel", null)
        assertEquals("ana", prefs().getString("StringUsername", null))
        // The stored level must differ from the plain value but decrypt with k back to it. The
        // same holds for the password below.
        assertNotEquals("normal", stored)
        assertEquals("normal", crypto.decrypt(k, stored))
        assertNotEquals("ana123", prefs().getString("StringPassword", null))
        assertEquals("ana123", crypto.decrypt(k, prefs().getString("StringPassword", null)))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frameLayout) is MyDashBoard)
        assertEquals("ana", activity.findViewById<TextView>(R.id.navHeaderUsername).text.toString())
        assertEquals("normal", activity.findViewById<TextView>(R.id.navRole).text.toString())
    }

    @Test
    fun refusedPairsShowTheirLine() {
        start()
        val dialog = latestDialog()
        val line = dialog.findViewById<TextView>(R.id.tvLogin)!!
        // All pairs use one dialog. signIn blanks the line before each click, so the wait below
        // ends only on this pair's answer. The empty pair gets the same line as a wrong password.
        for ((pair, expected) in listOf(
            ("ana" to "wrong") to "Invalid Username Or Password!!..", ("" to "") to "Invalid Username Or Password!!..",
            ("ben" to "ben123") to "Account is Freeze!!..", ("cara" to "cara123") to "Account is Suspended!!.."
        )) {
            signIn(dialog, pair.first, pair.second)
            waitFor { line.text.isNotEmpty() }
            assertEquals(expected, line.text.toString())
        }
        // No refused pair stores a session.
        assertNull(prefs().getString("StringUsername", null))
    }

    @Test
    fun unreachableServerToastsNoConnection() {
        start()
        // The panel server is stopped after the dialog appears, so the login request cannot
        // connect.
        panel.stop()
        signIn(latestDialog(), "ana", "ana123")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Connection"))
    }

    @Test
    fun resellerSeesOnlyItsItemsAndLandsOnMyClients() {
        signedIn("res1", "res123", "reseller")
        val activity = start().get()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val hidden = listOf(R.id.navSubAdmin, R.id.navResellers, R.id.navAllUsers, R.id.navSystemNotif, R.id.navManageServers)
        // Each menu item is visible exactly when it is not in the hidden list.
        for (i in 0 until menu.size()) assertEquals(menu.getItem(i).itemId !in hidden, menu.getItem(i).isVisible)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frameLayout) is MyClient)
    }

    @Test
    fun normalUserLandsOnDashboardAndUnknownLevelSignsOut() {
        signedIn("ana", "ana123", "normal")
        assertTrue(start().get().supportFragmentManager.findFragmentById(R.id.frameLayout) is MyDashBoard)
        // With an unknown level, the start-up signs the user out.
        signedIn("ana", "ana123", "guest")
        start()
        waitFor { signedOut() }
    }

    @Test
    fun homeButtonOpensAndClosesTheDrawer() {
        val activity = start().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Robolectric draws no frames: computeScroll steps the drawer's slide as drawing would
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        waitFor { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
        // The second press closes the drawer. The wait uses isDrawerVisible, which stays true
        // while any part of the drawer is still on screen.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        waitFor { drawer.computeScroll(); !drawer.isDrawerVisible(GravityCompat.START) }
    }

    @Test
    fun sessionCheckSignsOutAChangedLevelOrAnInvalidAccount() {
        // The first case has the right password but a level that differs from res1's reseller
        // level. The second has a wrong password with the right level. Both lead to sign-out.
        for ((password, level) in listOf("res123" to "administrator", "wrong" to "reseller")) {
            signedIn("res1", password, level)
            start()
            waitFor { signedOut() }
        }
    }

    @Test
    fun logOutClearsTheSessionAndShowsSignIn() {
        signedIn("res1", "res123", "reseller")
        open(start().get(), R.id.navlogout)
        waitFor { signedOut() }
    }
}
