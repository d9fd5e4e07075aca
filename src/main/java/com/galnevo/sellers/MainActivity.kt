/*
 * Runs the panel's single screen: a navigation drawer whose entries swap fragments into
 * frameLayout, a banner ad, and a login dialog that appears whenever no username is saved. Session
 * data lives in the private "sharePrefs" SharedPreferences. showLogin writes it from the login.php
 * reply, onCreate reads it to fill the drawer header and hide menu entries by role, and logout
 * clears it. Each server call is a Volley JsonObjectRequest built by appending a query string to
 * server and queued through MySingleton; its listeners read a JSON array and update views,
 * preferences or notifications. After login and logout the activity recreates itself, so onCreate
 * runs again against the new preferences.
 */
package com.galnevo.sellers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.Picasso
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * These lateinit fields are all assigned in onCreate. The drawer listener,
     * onOptionsItemSelected and logout read them, so none of these can run before onCreate has set
     * them.
     */
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var drawerLayout: DrawerLayout
    lateinit var sharedPreferences: SharedPreferences
    lateinit var  mAdView : AdView
    /**
     * createNotificationChannel and sendNotification share this channel ID. On Android O and later
     * a notification is only shown if a channel with this ID is already registered, which is why
     * onCreate creates the channel before anything can post.
     */
    private val CHANNEL_ID = "Converge"
    /**
     * Every notification is posted with this one fixed ID, so a new one replaces the previous
     * notification instead of stacking beside it.
     */
    private val notificationID = 121
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        title = "ConvergeVPN Panel"
        createNotificationChannel()

        // Initialisation is started with an empty completion callback, and the banner request
        // below is loaded straight away without waiting for it to finish.
        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        drawerLayout  = findViewById(R.id.drawerLayout)
        val navView : NavigationView = findViewById(R.id.nav_view)
        // The file name and the "String..." keys must match those used by showLogin and
        // checkaccountstatus, and logout clears this whole file.
        sharedPreferences = getSharedPreferences("sharePrefs", Context.MODE_PRIVATE)
        val  storedUsername = sharedPreferences.getString("StringUsername", null)
        val storedUserlevel = sharedPreferences.getString("StringUserlevel", null)
        // A null or whitespace-only username means there is no session, so only the login dialog
        // is shown. The drawer toggle and the item listener further down are still attached in
        // both cases.
        if (storedUsername == null || storedUsername.isBlank() ){
            showLogin()
        }else{
            val storedAvatar = sharedPreferences.getString("StringAvatar", null)
            val headerView  = navView.getHeaderView(0)
            val menu : Menu = navView.menu
            headerView.findViewById<TextView>(R.id.navHeaderUsername).text = storedUsername
            // showLogin saves the level after crypto.encrypt(k, iv, ...), so the label and every
            // role comparison below read it back through crypto.decrypt(k, storedUserlevel). That
            // call is repeated for each check.
            headerView.findViewById<TextView>(R.id.navRole).text = crypto.decrypt(k, storedUserlevel)

            // Picasso fetches the saved avatar asynchronously and sets it on the header image when
            // it arrives.
            Picasso.get().load(storedAvatar).into(headerView.findViewById<ImageView>(R.id.navHeaderPic))
             // The notification and version check is only queued when a session exists.
             checknotification()
            // "superadmin" keeps every entry. Each other known role hides a wider set; for
            // example, "reseller" hides sub-admins, resellers, all users, system notification and
            // manage servers, but keeps My Clients. A role matching none of these strings calls
            // logout, which clears the preferences and recreates the activity.
            if (crypto.decrypt(k, storedUserlevel) != "superadmin" ) {
               if (crypto.decrypt(k, storedUserlevel) == "administrator" ) {
                   menu.findItem(R.id.navSystemNotif).isVisible = false
                   menu.findItem(R.id.navManageServers).isVisible =false
               }
                else if (crypto.decrypt(k, storedUserlevel) == "subadmin") {
                   menu.findItem(R.id.navSubAdmin).isVisible = false
                   menu.findItem(R.id.navSystemNotif).isVisible = false
                   menu.findItem(R.id.navAllUsers).isVisible = false
                   menu.findItem(R.id.navManageServers).isVisible = false
                }else if (crypto.decrypt(k, storedUserlevel) == "reseller") {
                   menu.findItem(R.id.navSubAdmin).isVisible = false
                   menu.findItem(R.id.navResellers).isVisible = false
                   menu.findItem(R.id.navAllUsers).isVisible = false
                   menu.findItem(R.id.navSystemNotif).isVisible = false
                   menu.findItem(R.id.navManageServers).isVisible = false
                }else if (crypto.decrypt(k, storedUserlevel) == "subreseller") {
                   menu.findItem(R.id.navSubAdmin).isVisible = false
                   menu.findItem(R.id.navResellers).isVisible = false
                   menu.findItem(R.id.navSubResellers).isVisible = false
                   menu.findItem(R.id.navAllUsers).isVisible = false
                   menu.findItem(R.id.navSystemNotif).isVisible = false
                   menu.findItem(R.id.navManageServers).isVisible = false
                }else if (crypto.decrypt(k, storedUserlevel) == "normal") {
                   menu.findItem(R.id.navDeleted).isVisible = false
                   menu.findItem(R.id.navBanned).isVisible = false
                   menu.findItem(R.id.navSuspended).isVisible = false
                   menu.findItem(R.id.navFreezed).isVisible = false
                   menu.findItem(R.id.navMyClients).isVisible = false
                   menu.findItem(R.id.navSubResellers).isVisible = false
                   menu.findItem(R.id.navSubAdmin).isVisible = false
                   menu.findItem(R.id.navResellers).isVisible = false
                   menu.findItem(R.id.navSubResellers).isVisible = false
                   menu.findItem(R.id.navAllUsers).isVisible = false
                   menu.findItem(R.id.navSystemNotif).isVisible = false
                   menu.findItem(R.id.navManageServers).isVisible = false
                   menu.findItem(R.id.navInactiveClients).isVisible = false
                   menu.findItem(R.id.navCheckServers).isVisible = false
                }else{
                   logout()
               }
               }
              // The starting fragment depends on the role. "normal" opens MyDashBoard, and every
              // other role, superadmin included, opens MyClient.
              if(crypto.decrypt(k, storedUserlevel) == "normal"){
               val fragTransaction = supportFragmentManager.beginTransaction()
               fragTransaction.replace(R.id.frameLayout, MyDashBoard())
               fragTransaction.commit()
                }else{
               val fragTransaction = supportFragmentManager.beginTransaction()
               fragTransaction.replace(R.id.frameLayout, MyClient())
               fragTransaction.commit()
            }
            // This check runs on every onCreate that has a stored session, so a role change or
            // invalidation on the server ends the session on the next launch or recreate.
            checkaccountstatus()
      }
        // syncState matches the hamburger icon to the drawer's current state, and
        // setDisplayHomeAsUpEnabled shows it in the action bar. Taps on it reach
        // onOptionsItemSelected.
        toggle = ActionBarDrawerToggle(this,drawerLayout,R.string.open,R.string.close)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        navView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Marking the item checked makes the drawer highlight the chosen entry. The method
                // returns true for every item, so the highlight stays.
                item.isChecked = true

                when (item.itemId) {

                    // Each tap builds a new fragment instance. replaceFragment swaps it in, closes
                    // the drawer and resets the title.
                    R.id.navMyDashboard -> replaceFragment(MyDashBoard())
                    R.id.navMyClients -> replaceFragment(MyClient())
                    R.id.navManageServers -> replaceFragment(ManageServers())
                    R.id.navInactiveClients -> replaceFragment(InActiveClient())
                    R.id.navSuspended -> replaceFragment(Suspended())
                    R.id.navFreezed -> replaceFragment(freeze())
                    R.id.navBanned -> replaceFragment(Banned())
                    R.id.navDeleted -> replaceFragment(Deleted())
                    R.id.navResellers -> replaceFragment(Reseller())
                    R.id.navSubAdmin -> replaceFragment(SubAdmin())
                    R.id.navSubResellers -> replaceFragment(SubReseller())
                    R.id.navAdministrator -> replaceFragment(Administrator())
                    R.id.navCheckServers -> replaceFragment(CheckServer())
                    R.id.navAllUsers -> replaceFragment(AllUsers())
                    R.id.navEarnPoints -> replaceFragment(EarnPoints())

                    // This branch opens an edit dialog and then, separately, fetches the current
                    // notification to prefill it. The request is queued after show(), so the
                    // fields start empty and fill in when the reply arrives. replaceFragment is
                    // not called here, so the drawer stays open behind the dialog.
                    R.id.navSystemNotif ->
                    {
                        // The saved password is passed through crypto.decrypt(k, ...) before it is
                        // added to the edit URL.
                        val storedPassword = crypto.decrypt(k, sharedPreferences.getString("StringPassword", null))
                        val viewInflated: View = LayoutInflater.from(this@MainActivity).inflate(R.layout.dialog_notification, null)
                        AlertDialog.Builder(this@MainActivity).setTitle("Set Notification Message").setView(viewInflated).setCancelable(true)
                            .setPositiveButton("SetNotificatiom", object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, which: Int) {
                                    // The fields are read when the button is clicked, so the
                                    // request carries whatever is on screen then: the prefilled
                                    // values or the user's edits.
                                    val editedTitle = viewInflated.findViewById<EditText>(R.id.etTitleNotif)?.text
                                    val editedMessage = viewInflated.findViewById<EditText>(R.id.etMessageNotif)?.text
                                    val editedAppversion = viewInflated.findViewById<EditText>(R.id.etAppversion)?.text
                                    val postUrl =server +"/notificationedit.php?username=" + storedUsername + "&password=" + storedPassword + "&title=" + editedTitle + "&message=" + editedMessage +"&version=" + editedAppversion

                                    val jsonObjectRequest= JsonObjectRequest(
                                        Request.Method.GET,postUrl,null,
                                        object : Response.Listener<JSONObject> {
                                            override fun onResponse(response: JSONObject?) {
                                                try {
                                                    // The reply is expected as a "data" array of objects
                                                    // with "status" and "message". Every entry's message
                                                    // is shown as a long toast, whether or not its
                                                    // status is "valid". A missing key throws
                                                    // JSONException, which is only printed.
                                                    val retrievedData = response?.getJSONArray("data")
                                                    for(i in 0 until retrievedData!!.length()){
                                                        val jsonObject = retrievedData.getJSONObject(i)
                                                        val status = jsonObject.getString("status")
                                                        val message = jsonObject.getString("message")
                                                        if(status == "valid") {
                                                            Toast.makeText(this@MainActivity,message,Toast.LENGTH_LONG).show()
                                                        }else{

                                                            Toast.makeText(this@MainActivity,message,Toast.LENGTH_LONG).show()
                                                        }
                                                    }
                                                }catch (e: JSONException){
                                                    e.printStackTrace()
                                                }
                                            }

                                        }, object : Response.ErrorListener {
                                            override fun onErrorResponse(error: VolleyError?) {
                                                // The toast shows the string form of
                                                // networkResponse, which reads "null" when Volley
                                                // received no HTTP response.
                                                Toast.makeText(this@MainActivity,"${error?.networkResponse}", Toast.LENGTH_SHORT).show()
                                            } })
                                    // The request goes onto the shared queue from MySingleton.
                                    // Volley delivers the listeners back on the main thread, which
                                    // is why they can touch views and show toasts.
                                    MySingleton.getInstance(this@MainActivity).addToRequestQueue(jsonObjectRequest)

                                    // The dialog closes right after the request is queued, so the
                                    // result toast appears once the dialog is gone.
                                    di.dismiss()

                                }
                            }).setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, which: Int) {
                                    di.dismiss()
                                } }).show()
                        // This GET fills the dialog with the values currently stored on the
                        // server.
                        val postUrl =server +"/notification.php"
                        val jsonObjectRequest= JsonObjectRequest(
                            Request.Method.GET,postUrl,null,
                            object : Response.Listener<JSONObject> {
                                override fun onResponse(response: JSONObject?) {
                                    try {
                                        val retrievedData = response?.getJSONArray("data")
                                        // If the array holds several entries, each one overwrites
                                        // the fields, so the last entry is what stays on screen.
                                        for(i in 0 until retrievedData!!.length()){
                                            val jsonObject = retrievedData.getJSONObject(i)
                                            val title = jsonObject.getString("title")
                                            val message = jsonObject.getString("message")
                                            val version = jsonObject.getString("version")

                                            viewInflated.findViewById<EditText>(R.id.etTitleNotif)?.setText(title)
                                            viewInflated.findViewById<EditText>(R.id.etMessageNotif)?.setText(message)
                                            viewInflated.findViewById<EditText>(R.id.etAppversion)?.setText(version)

                                        }
                                    }catch (e: JSONException){
                                        e.printStackTrace()
                                    }
                                }

                            }, object : Response.ErrorListener {
                                override fun onErrorResponse(error: VolleyError?) {
                                    Toast.makeText(this@MainActivity,"${error?.networkResponse}", Toast.LENGTH_SHORT).show()
                                } })
                        MySingleton.getInstance(this@MainActivity).addToRequestQueue(jsonObjectRequest) }

                    // Logging out clears the session and recreates the activity, which brings back
                    // the login dialog.
                    R.id.navlogout -> logout()
                }
                return true
            }
        })
    }

  /**
   * Logs in again with the saved username and decrypted password. It calls logout if the server
   * reports the account "invalid" or returns a level that differs from the decrypted stored one.
   * For example, a stored "reseller" against a server "subreseller" logs out, clears the
   * preferences, and the recreate shows the login form.
   */
  fun  checkaccountstatus(){
    val storedUsername = sharedPreferences.getString("StringUsername", null)
    val storedPassword = crypto.decrypt(k, sharedPreferences.getString("StringPassword", null))
    val storedUserlevel = sharedPreferences.getString("StringUserlevel", null)
      val postUrl =server +"/login.php?username=" + storedUsername + "&password=" + storedPassword

      val jsonObjectRequest= JsonObjectRequest(Request.Method.GET,postUrl,null,object : Response.Listener<JSONObject> {
          override fun onResponse(response: JSONObject?) {
              try {
                  // The reply is read from the "info" array. Only "uuserlevel" and "status" are
                  // used here; a missing key throws JSONException, which is only printed, and the
                  // session stays.
                  val retrievedData = response?.getJSONArray("info")
                  for(i in 0 until retrievedData!!.length()){
                      val jsonObject = retrievedData.getJSONObject(i)
                      val databaseuserlevel = jsonObject.getString("uuserlevel")
                      val usernameStatus = jsonObject.getString("status")
                      if(crypto.decrypt(k, storedUserlevel) != databaseuserlevel){
                          logout()
                      }
                      if(usernameStatus == "invalid"){
                          logout()
                      }
                  }
              }catch (e: JSONException){
                  e.printStackTrace()
              }
          }

      }, object : Response.ErrorListener {
          override fun onErrorResponse(error: VolleyError?) {
              Toast.makeText(this@MainActivity,"${error?.networkResponse}", Toast.LENGTH_SHORT).show()
          } })
      MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest)
  }
    /**
     * The toggle consumes the home button tap to open or close the drawer. Any other item falls
     * through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(toggle.onOptionsItemSelected(item)){
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The dialog is non-cancelable, so Back and outside taps do not close it. Only a successful
     * login dismisses it, through the dialog reference kept below.
     */
    fun showLogin(){
        val viewInflated: View = LayoutInflater.from(this).inflate(R.layout.loginform, null)
        val builder = AlertDialog.Builder(this)
            .setCancelable(false)
            .setView(viewInflated)

        // show() returns the AlertDialog, and the success branch later uses it to dismiss the
        // form.
        val dialog = builder.show()

        viewInflated.findViewById<Button>(R.id.buttonLogin).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The fields are read at click time, so each press of the login button sends the
                // current input.
                val enteredUsername = viewInflated.findViewById<TextView>(R.id.editTextUsername).text
                val enteredPassword = viewInflated.findViewById<TextView>(R.id.editTextPassword).text
                val postUrl =server +"/login.php?username=" + enteredUsername + "&password=" + enteredPassword

                val jsonObjectRequest= JsonObjectRequest(
                    Request.Method.GET,postUrl,null,
                    object : Response.Listener<JSONObject> {
                        override fun onResponse(response: JSONObject?) {
                            try {
                                val retrievedData = response?.getJSONArray("info")
                                for(i in 0 until retrievedData!!.length()){
                                    val jsonObject = retrievedData.getJSONObject(i)
                                    val username = jsonObject.getString("uname")
                                    val password = jsonObject.getString("upass")
                                    val usernameStatus = jsonObject.getString("status")
                                    val freezeStatus = jsonObject.getString("uisfreeze")
                                    val userlevel = jsonObject.getString("uuserlevel")
                                    val encrypteduserlevel = crypto.encrypt(k, iv, userlevel)
                                    val avatar = jsonObject.getString("uavatar")
                                    val useremail = jsonObject.getString("umail")
                                    val credits = jsonObject.getString("ucredits")
                                    val allclients = jsonObject.getString("totalclients")
                                    val freezedclients = jsonObject.getString("totalfreezed")
                                    val suspended = jsonObject.getString("totalsuspended")
                                    val premduration = jsonObject.getString("upremduration")
                                    val vipduration = jsonObject.getString("uvipduration")
                                    val priduration = jsonObject.getString("upriduration")
                                    val ssid = jsonObject.getString("ussid")
                                    val v2rayid = jsonObject.getString("v2rayid")

                                    // The checks are ordered: "invalid" status first, then
                                    // "uisfreeze" equal to "1", then "ustatus" equal to
                                    // "suspended". The first match writes its message into tvLogin
                                    // and leaves the dialog open for another try.
                                    if (usernameStatus == "invalid") {

                                        viewInflated.findViewById<TextView>(R.id.tvLogin).text = "Invalid Username Or Password!!.."
                                    }else if(freezeStatus == "1"){
                                        viewInflated.findViewById<TextView>(R.id.tvLogin).text = "Account is Freeze!!.."
                                    }else if (jsonObject.getString("ustatus") == "suspended"){
                                        viewInflated.findViewById<TextView>(R.id.tvLogin).text = "Account is Suspended!!.."
                                    }else{
                                        // The password and the level are stored after
                                        // crypto.encrypt(k, iv, ...), and the other fields are
                                        // stored as received. onCreate and checkaccountstatus read
                                        // these same keys back.
                                        val myEdit = sharedPreferences.edit()
                                        myEdit.putString("StringUsername", username)
                                        myEdit.putString("StringPassword", crypto.encrypt(k, iv, password))
                                        myEdit.putString("StringUserlevel",encrypteduserlevel)
                                        myEdit.putString("StringAvatar",avatar)
                                        myEdit.putString("useremail" ,useremail)
                                        myEdit.putString("credits", credits)
                                        myEdit.putString("allclients",allclients)
                                        myEdit.putString("freezedclients",freezedclients)
                                        myEdit.putString("suspendedClient",suspended)
                                        myEdit.putString("premduration",premduration)
                                        myEdit.putString("vipduration",vipduration)
                                        myEdit.putString("priduration",priduration)
                                        // The "ussid" value is saved under the key
                                        // "shadowsocksport", so any reader must use that key, not
                                        // "ussid".
                                        myEdit.putString("shadowsocksport",ssid)
                                        myEdit.putString("v2rayid",v2rayid)
                                        // apply() writes to disk in the background but updates the
                                        // in-memory preferences at once, so the onCreate triggered
                                        // by recreate below already sees the new session.
                                        myEdit.apply()
                                        dialog.dismiss()
                                        val fragTransaction = supportFragmentManager.beginTransaction()
                                        fragTransaction.replace(R.id.frameLayout, MyDashBoard())
                                        fragTransaction.commit()
                                        // recreate reruns onCreate, which now finds the username,
                                        // builds the drawer for the role and replaces frameLayout
                                        // with its own starting fragment.
                                        recreate()
                                    } }
                            }catch (e: JSONException){
                                e.printStackTrace()
                            }
                        }

                    }, object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError?) {
                            Toast.makeText(this@MainActivity,"No Connection ${error?.networkResponse}", Toast.LENGTH_SHORT).show()
                        }
                    })
                //increasing volley timeout
                val socketTimeout = 60000// 60 seconds
                val policy = DefaultRetryPolicy(
                    socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
                jsonObjectRequest.setRetryPolicy(policy)
                MySingleton.getInstance(this@MainActivity).addToRequestQueue(jsonObjectRequest)
            }
          })}

    /**
     * clear() removes every key in "sharePrefs", including the counters and durations saved at
     * login. recreate then makes onCreate find no username and show the login dialog.
     */
    fun logout(){
        drawerLayout.closeDrawers()
        sharedPreferences.edit().clear().apply()
        recreate()
    }

    /**
     * The transaction is not added to the back stack, so Back does not return to the previous
     * fragment. The title is set back to the fixed panel title after every swap.
     */
    fun  replaceFragment(fragment: Fragment){
        val fragTransaction = supportFragmentManager.beginTransaction()
        fragTransaction.replace(R.id.frameLayout, fragment)
        fragTransaction.commit()
        drawerLayout.closeDrawers()
        title = "ConvergeVPN Panel"
    }

    /**
     * Channels exist only from API 26, so older devices skip this. Creating a channel whose ID
     * already exists does not make a duplicate; it only updates the name and description.
     */
    private fun createNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "ConvergeVPN"
            val descriptionText = "The Best VPN"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                description = descriptionText
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Builds a default-priority notification with the launcher icon on CHANNEL_ID and posts it
     * under notificationID, replacing any earlier one.
     */
    internal fun sendNotification(title: String,msg :String){
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(msg)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        NotificationManagerCompat.from(this).apply {
            notify(notificationID, builder.build())
        }
    }
    /**
     * Fetches the server notification. A non-empty title posts it as a system notification, and a
     * "version" greater than appversion shows a non-cancelable update dialog. For example, server
     * version 3 against appversion 2 shows the dialog, while 2 shows nothing.
     */
    private fun checknotification(){
        val appversion = 2
        val  postUrl =server +"/notification.php"
        val jsonObjectRequest= JsonObjectRequest(
            Request.Method.GET,postUrl,null,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    try {
                        val retrievedData = response?.getJSONArray("data")
                        for(i in 0 until retrievedData!!.length()){
                            val jsonObject = retrievedData.getJSONObject(i)
                            val title = jsonObject.getString("title")
                            val message = jsonObject.getString("message")
                            // getInt also accepts a numeric string such as "3". A value that
                            // cannot be read as a number throws JSONException, which is printed,
                            // and the loop stops.
                            val version = jsonObject.getInt("version")
                                if(title.length >0){
                                    sendNotification(title,message)
                                }
                                if(version>appversion){

                                    val builder = AlertDialog.Builder(this@MainActivity)
                                    builder.setTitle("App Warning")
                                    builder.setMessage("APP need to be updated")
                                    // Back cannot close this dialog. Pressing Update dismisses it,
                                    // as every AlertDialog button does, after trying to open the
                                    // store.
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Update", object : DialogInterface.OnClickListener{
                                        override fun onClick(di: DialogInterface?, which: Int) {
                                            // The market URI opens this package's store listing.
                                            // When no app can handle it, startActivity throws
                                            // ActivityNotFoundException and a toast is shown
                                            // instead.
                                            val intent =    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galnevo.sellers"))
                                            try {
                                                startActivity(intent)
                                            } catch (e: ActivityNotFoundException) {
                                                Toast.makeText(this@MainActivity, "No app store found", Toast.LENGTH_SHORT).show()
                                            }

                                        }

                                    })
                                    val dialog: AlertDialog = builder.create()
                                    dialog.show()
                                }
                        }
                    }catch (e: JSONException){
                        e.printStackTrace()
                    }
                }

            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    Toast.makeText(this@MainActivity,"${error?.networkResponse}", Toast.LENGTH_SHORT).show()
                } })
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest)    }
    }
