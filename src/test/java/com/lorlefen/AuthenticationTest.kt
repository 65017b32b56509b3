/*
 * Drives the Authentication screen under Robolectric against a MockWebServer. setUp points the
 * api.url property at the server, which RetrofitClient reads each time it builds a client, and
 * tearDown clears it and closes the database. Each test types a number or a code, clicks the
 * button, then checks the request the server got, the account row, the dialog or toast shown and
 * which activity started next. The server answers only with responses a test has enqueued, so a
 * request made before anything is enqueued waits.
 */
package com.lorlefen

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.lorlefen.Helpers.ConnectivityReceiver
import com.lorlefen.Helpers.StoreDataLocally
import com.lorlefen.Helpers.SystemSettings

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthenticationTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server and request
     * count.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // url("/") ends in the slash that Retrofit's base URL needs. The property is set before
        // any activity is built, so every client made in the test talks to this server.
        System.setProperty("api.url", server.url("/").toString())
    }

    @After
    fun tearDown() {
        // Cleared so that a test run later in the same JVM falls back to URLs.PARENT_URL.
        System.clearProperty("api.url")
        server.shutdown()
        closeDatabase()
    }

    private fun start(online: Boolean = true): ActivityController<Authentication> {
        val controller = Robolectric.buildActivity(Authentication::class.java).setup()
        // Without this broadcast the screen acts as offline, and
        // noNetworkShowsSomethingWentWrongWithoutRequest relies on skipping it.
        if (online) controller.get().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle { true }
        return controller
    }

    private fun open(online: Boolean = true) = start(online).get()

    private fun signUp(activity: Authentication, number: String) {
        activity.findViewById<EditText>(R.id.phonenumber).setText(number)
        activity.findViewById<View>(R.id.next_btn).performClick()
    }

    /** The message of the latest dialog that has one: the progress dialog has none. */
    private fun dialogMessage(): String {
        // Read afresh on each call, since the latest dialog changes as the progress dialog gives
        // way to the message dialog.
        val message = { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text }
        settle { !message().isNullOrEmpty() }
        return message().toString()
    }

    @Test
    fun signUpSavesTheAccountWithTheNumberAndOpensHome() {
        server.enqueue(MockResponse().setBody("{\"response\":true}"))
        val activity = open()
        signUp(activity, "0241234567")
        settle { activity.isFinishing }
        val request = server.takeRequest()
        assertEquals("/Account/signUp.php", request.path)
        // The number typed as 0241234567 is sent, and later stored, as 1241234567.
        assertEquals("phone=1241234567", request.body.readUtf8())
        drain()
        assertEquals("1241234567", database().accountDao().get_account()!!.phoneNumber)
        // Home must be the next activity this screen started.
        assertEquals(Home::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun serverRefusalShowsTheServerMessage() {
        server.enqueue(MockResponse().setBody("{\"response\":false,\"message\":\"Number blocked\"}"))
        val activity = open()
        signUp(activity, "0241234567")
        assertEquals("Number blocked", dialogMessage())
        assertTrue(database().accountDao().getAll().isEmpty())
    }

    @Test
    fun aDestroyedScreenNoLongerTakesTheNextSignUp() {
        server.enqueue(MockResponse().setBody("{\"response\":false,\"message\":\"Number blocked\"}"))
        val refused = start()
        signUp(refused.get(), "0241234567")
        assertEquals("Number blocked", dialogMessage())
        // The refused screen is destroyed while its message dialog is still up; the second screen
        // below must then be the only one that reacts to a sign-up.
        refused.pause().stop().destroy()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.none { it.broadcastReceiver is ConnectivityReceiver })

        server.enqueue(MockResponse().setBody("{\"response\":true}"))
        val activity = open()
        // Clicking edit first brings back the number form, in case the new screen opens on
        // verification with a stored number.
        activity.findViewById<View>(R.id.edit_phone_number).performClick()
        signUp(activity, "0241234567")
        settle { activity.isFinishing }
        drain()
        assertEquals("1241234567", database().accountDao().get_account()!!.phoneNumber)
        // generateSequence keeps pulling started activities from the application until none is
        // left, so a Home start from the destroyed screen would be counted too.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(1, started.count { it.component!!.className == Home::class.java.name })
    }

    @Test
    fun serverFailureShowsSomethingWentWrong() {
        server.enqueue(MockResponse().setResponseCode(500))
        val activity = open()
        signUp(activity, "0241234567")
        assertEquals(activity.getString(R.string.something_went_wrong), dialogMessage())
    }

    @Test
    fun aScreenLeftBeforeTheReplyShowsNoDialog() {
        // Nothing is enqueued before the destroy, so the request waits on the server until after
        // the screen is gone.
        val controller = start()
        signUp(controller.get(), "0241234567")
        controller.pause().stop().destroy()
        server.enqueue(MockResponse().setResponseCode(500))
        // Waits until the progress dialog is released. Only that one dialog may ever have been
        // shown, so no error dialog appears on a destroyed screen.
        settle { controller.get().progressbar.dialog == null }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun shortNumberShowsInvalidNumberWithoutRequest() {
        val activity = open()
        // Eight digits are rejected before any request is made.
        signUp(activity, "02412345")
        assertEquals(activity.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun noNetworkShowsSomethingWentWrongWithoutRequest() {
        val activity = open(online = false)
        signUp(activity, "0241234567")
        assertEquals(activity.getString(R.string.something_went_wrong), dialogMessage())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun verificationChecksTheCodeThenSendsTheStoredNumber() {
        // A stored number and code make the screen open on verification, with the number as its
        // title.
        val store = StoreDataLocally(RuntimeEnvironment.getApplication())
        store.phoneNumber("1241234567")
        store.vCode("4321")
        server.enqueue(MockResponse().setBody("{\"response\":true}"))
        val activity = open()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.verify_phone_number).visibility)
        assertEquals("1241234567", activity.findViewById<TextView>(R.id.verify_title).text.toString())

        activity.findViewById<EditText>(R.id.v_code).setText("1111")
        activity.findViewById<View>(R.id.next_verification_btn).performClick()
        assertEquals(activity.getString(R.string.invalid_code), dialogMessage())
        // A wrong code is rejected on the device, so the server sees nothing.
        assertEquals(0, server.requestCount)

        activity.findViewById<EditText>(R.id.v_code).setText("4321")
        activity.findViewById<View>(R.id.next_verification_btn).performClick()
        settle { activity.isFinishing }
        // The request carries the stored number, not one typed on this screen.
        assertEquals("phone=1241234567", server.takeRequest().body.readUtf8())
    }

    @Test
    fun editPhoneNumberGoesBackToTheNumberScreen() {
        // With a number stored the screen opens on verification, and edit must take it back to the
        // number form.
        StoreDataLocally(RuntimeEnvironment.getApplication()).phoneNumber("1241234567")
        val activity = open()
        activity.findViewById<View>(R.id.edit_phone_number).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.provide_phone_number).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.verify_phone_number).visibility)
    }

    @Test
    fun menuSharesTheAppAndMailsFeedback() {
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.action_share)
        // Both menu items start choosers, and EXTRA_INTENT holds the wrapped share or mail intent.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(SystemSettings.DOWNLOAD_APP))

        shadowOf(activity).clickMenuItem(R.id.action_feedback)
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf(SystemSettings.DEFAULT_EMAIL_ADDRES), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertArrayEquals(arrayOf(SystemSettings.COPIED_TO_ADMIN), mail.getStringArrayExtra(Intent.EXTRA_CC))
    }
}
