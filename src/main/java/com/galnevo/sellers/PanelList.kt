/*
 * Each subclass passes the name of a panel script. When the view is created, the base fragment
 * builds a GET URL from server, the stored username and the decrypted stored password, and sends
 * it through the shared Volley queue. When the response arrives, the fragment fills the list with
 * one text row for each object in the "data" array. A failed request shows a toast instead.
 */
package com.galnevo.sellers

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

/** A screen that lists the panel's `<list>.php` answer for the signed-in user, one row per object of `data`. */
abstract class PanelList(private val list: String) : Fragment(R.layout.fragment_list) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        val sharedPreferences = context.getSharedPreferences("sharePrefs", Context.MODE_PRIVATE)
        // The password is stored encrypted and decrypted here with k. If the username is absent or
        // the password cannot be decrypted, the query carries the text "null", because Kotlin
        // string concatenation turns null into that text.
        val postUrl = server + "/" + list + ".php?username=" + sharedPreferences.getString("StringUsername", null) +
            "&password=" + crypto.decrypt(k, sharedPreferences.getString("StringPassword", null))
        val jsonObjectRequest = JsonObjectRequest(Request.Method.GET, postUrl, null, Response.Listener { response ->
            val retrievedData = response.getJSONArray("data")
            val rows = (0 until retrievedData.length()).map { i ->
                val jsonObject = retrievedData.getJSONObject(i)
                // A row is every value of the object, in the order keys() yields them, joined by
                // two spaces. For example, a server object gives "SG-1  sg1.panel.test  online".
                jsonObject.keys().asSequence().joinToString("  ") { jsonObject.getString(it) }
            }
            // The adapter is set only here, once the response is in, so the list has no adapter
            // while the request is pending.
            view.findViewById<ListView>(R.id.listView).adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, rows)
        }, Response.ErrorListener { error ->
            Toast.makeText(context, "${error?.networkResponse}", Toast.LENGTH_SHORT).show()
        })
        // The request goes through the shared queue from MySingleton, so all screens use one
        // queue.
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest)
    }
}

/**
 * Each screen differs only in its script name. ManageServers and CheckServer both request
 * "servers" and so show the same rows.
 */
class MyClient : PanelList("myclients")
class InActiveClient : PanelList("inactive")
class Suspended : PanelList("suspended")
class freeze : PanelList("freezed")
class Banned : PanelList("banned")
class Deleted : PanelList("deleted")
class Reseller : PanelList("resellers")
class SubAdmin : PanelList("subadmins")
class SubReseller : PanelList("subresellers")
class Administrator : PanelList("administrators")
class AllUsers : PanelList("allusers")
class ManageServers : PanelList("servers")
class CheckServer : PanelList("servers")
class EarnPoints : PanelList("points")
