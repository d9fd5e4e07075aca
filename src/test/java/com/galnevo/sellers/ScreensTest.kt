/*
 * Checks the signed-in screens against the local panel server. The tests cover the dashboard text
 * built from the summary that sign-in stores, the rows of two list screens, and the toast that a
 * refused list request shows.
 */
package com.galnevo.sellers

import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule val panel = Panel()

    @Test
    fun dashboardShowsTheSummaryThatSignInStores() {
        // The expected lines follow the label order of MyDashBoard. The values are what sign-in as
        // ana stored.
        assertEquals(
            "Email: ana@panel.test\nCredits: 7\nAll Clients: 0\nFreezed Clients: 0\nSuspended Clients: 0\n" +
                "Premium Duration: 30 days\nVIP Duration: 12 days\nPrivate Duration: 0 days\nShadowsocks Port: 8388\n" +
                "V2Ray ID: 5f3c9a2e-1b7d-4e60-9a41-2c8e7b0d6f13",
            signInAs("ana", "ana123").findViewById<TextView>(R.id.tvDashboard).text.toString()
        )
    }

    /** The rows of the list screen that the drawer item [item] opens. */
    private fun rows(activity: MainActivity, item: Int): List<String> {
        open(activity, item)
        // open has already run the pending fragment transactions, so the list fragment is in
        // frameLayout here.
        val list = activity.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView().findViewById<ListView>(R.id.listView)
        waitFor { list.adapter != null }
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    @Test
    fun resellersClientsListsOnlyItsOwn() {
        signedIn("res1", "res123", "reseller")
        // substringBefore keeps only the first value of each row.
        assertEquals(listOf("subres", "ana", "ben", "cara"), rows(start().get(), R.id.navMyClients).map { it.substringBefore("  ") })
    }

    @Test
    fun checkServersListsTheServers() {
        signedIn("admin", "admin123", "administrator")
        assertEquals(listOf("SG-1  sg1.panel.test  online", "JP-1  jp1.panel.test  offline"), rows(start().get(), R.id.navCheckServers))
    }

    @Test
    fun aFailedListToasts() {
        signedIn("res1", "res123", "reseller")
        val activity = start().get()
        // The password is changed after start-up, so only the list request is refused. Its toast
        // shows the error's NetworkResponse as text, which explains the expected prefix.
        signedIn("res1", "changed", "reseller")
        open(activity, R.id.navEarnPoints)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.android.volley.NetworkResponse"))
    }
}
