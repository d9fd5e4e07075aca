/*
 * Shows the signed-in user's account summary as one block of text. It reads ten string values from
 * the "sharePrefs" preferences and writes each on its own line as "Label: value".
 */
package com.galnevo.sellers

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment

/** The account summary that sign-in stores. */
class MyDashBoard : Fragment(R.layout.fragment_dashboard) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val sharedPreferences = requireContext().getSharedPreferences("sharePrefs", Context.MODE_PRIVATE)
        // Each pair is a label and a preference key, and the lines come out in list order. A key
        // that was never stored reads as the default "", so its line ends after the colon. For
        // example, a stored credits value of "7" gives "Credits: 7".
        view.findViewById<TextView>(R.id.tvDashboard).text = listOf(
            "Email" to "useremail", "Credits" to "credits", "All Clients" to "allclients",
            "Freezed Clients" to "freezedclients", "Suspended Clients" to "suspendedClient",
            "Premium Duration" to "premduration", "VIP Duration" to "vipduration", "Private Duration" to "priduration",
            "Shadowsocks Port" to "shadowsocksport", "V2Ray ID" to "v2rayid"
        ).joinToString("\n") { (label, key) -> label + ": " + sharedPreferences.getString(key, "") }
    }
}
