/*
 * Each test drives one helper through its edge cases with plain calls. The dialogue test needs a
 * started activity and local broadcasts, and the migration test rewrites the database file to an
 * earlier version first. The database is closed after each test so that the next one opens it
 * again.
 */
package com.lorlefen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lorlefen.Calls.CallTypes
import com.lorlefen.Database.Entities.CallHistories
import com.lorlefen.Dialogues.Dialogues
import com.lorlefen.Helpers.AlertDialogue
import com.lorlefen.Helpers.ConnectivityReceiver
import com.lorlefen.Helpers.ReadPhoneNumber
import com.lorlefen.Helpers.UniqueID

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = closeDatabase()

    @Test
    fun phoneNumbersAreFilteredAndChecked() {
        val read = ReadPhoneNumber()
        // The prefix goes before nine digits, or before ten once the leading 0 is dropped. A
        // number starting with + is kept as it is, and a number that is too short gives an empty
        // string.
        assertEquals("233241234567", read.filter_phone_number("233", "241234567"))
        assertEquals("233241234567", read.filter_phone_number("233", "0241234567"))
        assertEquals("+233241234567", read.filter_phone_number("233", "+233241234567"))
        assertEquals("", read.filter_phone_number("233", "0241"))
        // Ten digits pass; eight digits or letters fail.
        assertTrue(read.isValidMobile("0241234567"))
        assertFalse(read.isValidMobile("02412345"))
        assertFalse(read.isValidMobile("abcdefghij"))
    }

    @Test
    fun callTypesAndIds() {
        // Only known names map to a type; an unknown name or null gives null.
        assertEquals(CallTypes.MISSED, CallTypes.fromString("missed"))
        assertNull(CallTypes.fromString("incoming"))
        assertNull(CallTypes.fromString(null))
        // generte_id(8) must return exactly eight digits.
        assertTrue(UniqueID().generte_id(8).matches(Regex("[0-9]{8}")))
    }

    @Test
    fun alertDialogueButtonsBroadcastTheirOption() {
        val options = mutableListOf<Int>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // -1 marks a broadcast that carried no option.
                options.add(intent.getIntExtra("option", -1))
            }
        }, IntentFilter("request"))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Dialogs built from this activity take its theme, so the theme is set before any dialog
        // is made.
        activity.setTheme(R.style.Theme_MaterialComponents_Light_DarkActionBar)
        val dialogue = AlertDialogue(activity)
        dialogue.setDialog(true, true)
        // exit must broadcast option 0 and request option 1, and each click leaves the dialog
        // field null.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.exit).performClick()
        dialogue.setDialog(true, true)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.request).performClick()
        // LocalBroadcastManager delivers through a main-thread handler, so the options arrive only
        // once the looper runs.
        settle { options.size == 2 }
        assertEquals(listOf(0, 1), options)
        assertNull(dialogue.dialog)

        dialogue.setDialog(false, true)
        // With show false, the dialog is built but not shown.
        assertFalse(dialogue.dialog!!.isShowing)
        val hidden = Dialogues(activity)
        // The kind "battery" picks the battery_optimization message.
        hidden.setDialog(false, false, "battery")
        assertEquals(app.getString(R.string.battery_optimization), hidden.dialog!!.findViewById<TextView>(R.id.message).text.toString())
    }

    @Test
    fun connectivityReceiverTellsTheListener() {
        val states = mutableListOf<Boolean>()
        ConnectivityReceiver.connectivityReceiverListener = object : ConnectivityReceiver.ConnectivityReceiverListener {
            override fun onNetworkConnectionChanged(isConnected: Boolean) {
                states.add(isConnected)
            }
        }
        // Robolectric starts with a connected active network, so the first call reports true;
        // removing that network makes the second report false.
        ConnectivityReceiver().onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        ConnectivityReceiver().onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertEquals(listOf(true, false), states)
    }

    @Test
    fun version1DatabaseMigratesToCallHistories() {
        // The first access creates the database at the current version.
        database().callHistoryDao().getAll()
        closeDatabase()
        SQLiteDatabase.openDatabase(app.getDatabasePath("callmode.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("DROP TABLE call_histories")
            // Dropping the table and setting the user version to 1 makes the next open run the
            // migration, which must recreate call_histories for the insert below to work.
            it.version = 1
        }
        database().callHistoryDao().insert(CallHistories("0241234567", "MISSED", 1, "now", "now"))
        assertEquals("MISSED", database().callHistoryDao().get_call_history()!!.call_type)
    }
}
