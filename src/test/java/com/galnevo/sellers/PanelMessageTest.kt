/*
 * Tests the system message against the local panel server. The message is set directly through
 * notificationedit.php using the superadmin boss account. A start then posts its title and text as
 * a notification. A version-3 message also brings an update prompt whose positive button opens the
 * store page. An empty title posts nothing. The superadmin editor loads the stored message, saves
 * an edited one and shows the server's refusal as a toast.
 */
package com.galnevo.sellers

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PanelMessageTest {
    @get:Rule val panel = Panel()

    /**
     * This is a getter, so each read re-queries the shadow NotificationManager and sees
     * notifications posted since the last check.
     */
    private val notifications get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * The title goes into the query unencoded, which is why the tests pass only a single word or
     * an empty string.
     */
    private fun setMessage(title: String, version: Int) =
        panel.get("notificationedit.php?username=boss&password=boss123&title=$title&message=Hello&version=$version")

    @Test
    fun titleAndNewerVersionPostNotificationAndUpdatePrompt() {
        setMessage("Maintenance", 3)
        signedIn("res1", "res123", "reseller")
        val activity = start().get()
        // Both results arrive asynchronously after the start-up requests, so the test waits for
        // both before asserting.
        waitFor { notifications.isNotEmpty() && ShadowDialog.getLatestDialog() != null }
        assertEquals("Maintenance", notifications[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Hello", notifications[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val prompt = latestDialog()
        assertEquals("APP need to be updated", prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(Uri.parse("market://details?id=com.galnevo.sellers"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun currentVersionPromptsNothingAndEmptyTitlePostsNothing() {
        signedIn("res1", "res123", "reseller")
        start()
        waitFor { notifications.isNotEmpty() }
        assertNull(ShadowDialog.getLatestDialog())
        // Clearing the notifications means the later isEmpty check only sees what the second start
        // posts.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java).cancelAll()
        setMessage("", 3)
        start()
        // The version-3 update prompt shows that the second start's response was handled, so the
        // empty notification list is then a real result rather than a pending one.
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertTrue(notifications.isEmpty())
    }

    /** A superadmin opens the editor from the drawer, the stored password being [password]. */
    private fun openEditor(password: String) = start().get().let { activity ->
        signedIn("boss", password, "superadmin")
        // The session is stored again after start(), so requests made from here on, including the
        // editor's save, carry [password]. With "changed", the save is refused.
        open(activity, R.id.navSystemNotif)
        latestDialog()
    }

    /**
     * The fields are listed in the same order as the title, message and version values in the
     * assertions.
     */
    private val fields = listOf(R.id.etTitleNotif, R.id.etMessageNotif, R.id.etAppversion)

    @Test
    fun editorShowsAndStoresTheMessage() {
        signedIn("boss", "boss123", "superadmin")
        val editor = openEditor("boss123")
        val views = fields.map { editor.findViewById<EditText>(it)!! }
        // The editor fills its fields from a request, so the test waits until the title is filled.
        waitFor { views[0].text.isNotEmpty() }
        assertEquals(listOf("Welcome", "All servers are up", "2"), views.map { it.text.toString() })
        listOf("Update", "New servers", "3").forEachIndexed { i, text -> views[i].setText(text) }
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Notification saved" }
        // The stored message is read back from the server to show that the save reached it, not
        // just that the toast appeared.
        val stored = JSONObject(panel.get("notification.php")).getJSONArray("data").getJSONObject(0)
        assertEquals(listOf("Update", "New servers", "3"), listOf("title", "message", "version").map { stored.getString(it) })
    }

    @Test
    fun editorToastsTheServersRefusal() {
        signedIn("boss", "boss123", "superadmin")
        openEditor("changed").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Invalid Username Or Password" }
    }
}
