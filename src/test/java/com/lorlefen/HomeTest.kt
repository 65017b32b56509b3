/*
 * Drives Home under Robolectric, with an account saved before each test and the database closed
 * after it. Blocking is turned on by the tile switch or the is_tile_active local broadcast, and
 * off by the switch or app_shutdown. assertBlockingOn and assertBlockingOff check every effect
 * together: the call_blocking row, the stored options, the ringer mode, the monitoring service and
 * its notification, the switches, and, when off, the reset hint and a reopened Home that stays
 * off. Other tests cover how option switches exclude each other, the first-run chain of
 * permission, Do Not Disturb, battery and default-dialer requests, and the bottom-sheet menu.
 */
package com.lorlefen

import android.Manifest
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.PowerManager
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.View
import android.widget.Switch
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lorlefen.BottomsheetHelper.MenuOptions
import com.lorlefen.Database.Entities.CallBlocking
import com.lorlefen.Database.Entities.CallBlockingOptions
import com.lorlefen.Helpers.SystemSettings
import com.lorlefen.ServiceHelper.CheckingIncomingCalls

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The three runtime permissions Home asks for in one request, in this order, since
     * assertArrayEquals also compares order.
     */
    private val permissions = arrayOf(
        Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS
    )

    @Before
    fun setUp() = saveAccount()

    @After
    fun tearDown() = closeDatabase()

    private fun open(): Home {
        val home = Robolectric.buildActivity(Home::class.java).setup().get()
        // Called before returning, so every test sees Home in the same settled state before it
        // looks at the database or the dialogs.
        drain()
        return home
    }

    private fun Home.switch(id: Int): Switch = findViewById(id)

    private fun ringerMode() = (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode

    /**
     * Reads R.id.message from the app's own dialog layout, unlike the AlertDialog message read in
     * blockAllCallsClearsTheOtherOptionsAndNeedsBlockingOn.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message).text.toString()

    private fun clickDialogButton() {
        // request is the dialog's action button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.request).performClick()
        drain()
    }

    private fun assertBlockingOn(home: Home) {
        assertEquals(1, database().callBlockingDao().getAll().size)
        // Among the stored options, only block_all_calls may be set.
        val options = database().callBlockingOptionsDao().callBlockingOptions()!!
        assertTrue(options.block_all_calls)
        assertFalse(options.block_unknown_phone_numbers || options.block_contacts
            || options.block_selected_contact || options.block_calls_expect_selected_contacts)
        assertEquals(AudioManager.RINGER_MODE_SILENT, ringerMode())
        assertTrue(home.switch(R.id.tile).isChecked && home.switch(R.id.block_all_calls).isChecked)
        // Robolectric records started services without running them, so the service is built below
        // from the recorded intent to check the notification it posts.
        val started = shadowOf(home).nextStartedService
        assertEquals(CheckingIncomingCalls::class.java.name, started.component!!.className)

        Robolectric.buildService(CheckingIncomingCalls::class.java, started).create().startCommand(0, 1)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // setOngoing(true) sets FLAG_ONGOING_EVENT.
        assertTrue(notification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(Application.notificationChannelID, notification.channelId)
    }

    /** The system reports the monitoring service as running, as it is once started. */
    private fun serviceRunning() {
        val info = ActivityManager.RunningServiceInfo()
        info.service = ComponentName(app, CheckingIncomingCalls::class.java)
        // setServices replaces the list that the ActivityManager shadow reports as running.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(info))
    }

    private fun assertBlockingOff(home: Home) {
        assertTrue(database().callBlockingDao().getAll().isEmpty())
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringerMode())
        // Home must have asked to stop the monitoring service.
        assertEquals(CheckingIncomingCalls::class.java.name, shadowOf(home).nextStoppedService.component!!.className)
        assertFalse(home.switch(R.id.tile).isChecked || home.switch(R.id.block_all_calls).isChecked)
        assertEquals(app.getString(R.string.reset_hint), dialogMessage())

        // A fresh Home reads the database, so this checks that the off state was stored and not
        // just shown.
        val reopened = open()
        assertFalse(reopened.switch(R.id.tile).isChecked)
        assertTrue(database().callBlockingDao().getAll().isEmpty())
    }

    @Test
    fun tileTurnsBlockingOnAndShutdownBroadcastTurnsItOff() {
        val home = open()
        home.switch(R.id.tile).isChecked = true
        drain()
        assertBlockingOn(home)

        serviceRunning()
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("app_shutdown"))
        drain()
        assertBlockingOff(home)

        // Turning blocking on again after a shutdown must not show the reset hint again.
        home.switch(R.id.tile).isChecked = true
        drain()
        assertNotEquals(app.getString(R.string.reset_hint), dialogMessage())
    }

    @Test
    fun tileActiveBroadcastTurnsBlockingOnAndTileTurnsItOff() {
        val home = open()
        // The local broadcast alone, with no switch touched, turns blocking on.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("is_tile_active"))
        drain()
        assertBlockingOn(home)

        serviceRunning()
        home.switch(R.id.tile).isChecked = false
        drain()
        assertBlockingOff(home)
    }

    @Test
    fun reopenedHomeRestoresTheSwitchesFromTheDatabase() {
        open().switch(R.id.tile).isChecked = true
        drain()
        val reopened = open()
        assertTrue(reopened.switch(R.id.tile).isChecked)
        assertTrue(reopened.switch(R.id.block_all_calls).isChecked)
        assertFalse(reopened.switch(R.id.block_contacts).isChecked)
    }

    @Test
    fun blockAllCallsClearsTheOtherOptionsAndNeedsBlockingOn() {
        val home = open()
        home.switch(R.id.block_all_calls).isChecked = true
        drain()
        // With no blocking row yet, no options are stored.
        assertTrue(database().callBlockingOptionsDao().callBlockingOptions() == null)

        // A blocking row that is off, with block_contacts stored.
        database().callBlockingDao().insert(CallBlocking(0, "1"))
        val id = database().callBlockingDao().has_call_blocked()!!.id
        database().callBlockingOptionsDao().insert(CallBlockingOptions(id, false, false, false, false, true, 0))
        // The switch is still checked from above, and setChecked only calls the listener on a
        // change, so it is cleared first to make the next line fire the listener.
        home.switch(R.id.block_all_calls).isChecked = false
        home.switch(R.id.block_all_calls).isChecked = true
        drain()
        // block_all_calls replaces the stored block_contacts, and because blocking is off a dialog
        // asks to turn it on.
        val options = database().callBlockingOptionsDao().callBlockingOptions()!!
        assertTrue(options.block_all_calls)
        assertFalse(options.block_contacts)
        assertEquals(app.getString(R.string.please_enable_block_incoming_call),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun anOptionSwitchedOnTurnsOffTheOnesItExcludes() {
        val home = open()
        // Setting the switches in this order ends with all calls and contacts off and selected
        // contact on; after that, contacts turns selected contact off while unknown numbers stays
        // on, and except-selected-contacts turns all calls off.
        home.switch(R.id.block_all_calls).isChecked = true
        home.switch(R.id.block_contacts).isChecked = true
        home.switch(R.id.block_selected_contact).isChecked = true
        home.switch(R.id.block_unknown_phone_numbers).isChecked = true
        assertFalse(home.switch(R.id.block_all_calls).isChecked)
        assertFalse(home.switch(R.id.block_contacts).isChecked)
        assertTrue(home.switch(R.id.block_selected_contact).isChecked)

        home.switch(R.id.block_contacts).isChecked = true
        assertFalse(home.switch(R.id.block_selected_contact).isChecked)
        assertTrue(home.switch(R.id.block_unknown_phone_numbers).isChecked)

        home.switch(R.id.block_all_calls).isChecked = true
        home.switch(R.id.block_calls_expect_selected_contacts).isChecked = true
        assertFalse(home.switch(R.id.block_all_calls).isChecked)
    }

    @Test
    fun setUpChainAsksEachPermissionThenTurnsBlockingOn() {
        val home = open()
        // A fresh install first shows the permission dialog. Each later step asks for one grant,
        // and the next dialog appears only once the shadow reports that grant.
        assertEquals(app.getString(R.string.permission_request), dialogMessage())
        clickDialogButton()
        val request = shadowOf(home).lastRequestedPermission
        assertArrayEquals(permissions, request.requestedPermissions)
        shadowOf(app).grantPermissions(*permissions)
        // Robolectric shows no system prompt, so the grant is made on the shadow and the result
        // callback is called by hand.
        home.onRequestPermissionsResult(request.requestCode, permissions, IntArray(3) { PackageManager.PERMISSION_GRANTED })
        drain()
        // Once the permissions are granted, Home starts the Contacts service.
        assertEquals(com.lorlefen.ServiceHelper.Contacts::class.java.name,
            shadowOf(home).nextStartedService.component!!.className)

        assertTrue(dialogMessage().startsWith(app.getString(R.string.disturb_permission)))
        clickDialogButton()
        val disturb = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, disturb.intent.action)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
        // Result code 0 is RESULT_CANCELED, yet the chain goes on, because the access is now
        // granted.
        shadowOf(home).receiveResult(disturb.intent, 0, null)

        assertEquals(app.getString(R.string.battery_optimization), dialogMessage())
        clickDialogButton()
        val battery = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.intent.action)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        shadowOf(home).receiveResult(battery.intent, 0, null)

        assertTrue(dialogMessage().startsWith(app.getString(R.string.default_dialer_request)))
        // Registers an activity for ACTION_CHANGE_DEFAULT_DIALER so the intent Home starts can
        // resolve.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("android", "ChangeDefaultDialer"))
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName("android", "ChangeDefaultDialer"),
            android.content.IntentFilter(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        clickDialogButton()
        val dialer = shadowOf(home).nextStartedActivityForResult
        assertEquals(app.packageName, dialer.intent.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME))
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        shadowOf(home).receiveResult(dialer.intent, 0, null)
        drain()
        // With every step granted, the chain ends by turning blocking on.
        assertTrue(home.switch(R.id.tile).isChecked)
        assertEquals(1, database().callBlockingDao().getAll().size)
    }

    @Test
    fun startAsksForAnyMissingPermissionAndLeavesBlockingOff() {
        // With only READ_CONTACTS granted, Home still asks. With everything granted and the
        // default dialer set, opening Home does not turn blocking on by itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        open()
        assertEquals(app.getString(R.string.permission_request), dialogMessage())

        shadowOf(app).grantPermissions(*permissions)
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        open()
        assertTrue(database().callBlockingDao().getAll().isEmpty())
    }

    @Test
    fun aDestroyedHomeNoLongerAnswersTheDialogButton() {
        // A first Home is set up and destroyed while its permission dialog is up; the dialog
        // button clicked afterwards must reach only the live Home.
        val closed = Robolectric.buildActivity(Home::class.java).setup()
        drain()
        closed.pause().stop().destroy()
        val home = open()
        clickDialogButton()
        assertArrayEquals(permissions, shadowOf(home).lastRequestedPermission.requestedPermissions)
        assertNull(shadowOf(closed.get()).lastRequestedPermission)
    }

    @Test
    fun deniedPermissionsCloseHome() {
        val home = open()
        clickDialogButton()
        val request = shadowOf(home).lastRequestedPermission
        // The rationale flag is set for every permission before all three are denied, and Home
        // then finishes.
        permissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        home.onRequestPermissionsResult(request.requestCode, permissions, IntArray(3) { PackageManager.PERMISSION_DENIED })
        assertTrue(home.isFinishing)
    }

    @Test
    fun bottomSheetSharesAndReportsAndLearnMoreOpensThePage() {
        val home = open()
        home.findViewById<View>(R.id.menuoption).performClick()
        drain()
        // The sheet is found by its fragment tag, and it is looked up again after the second click
        // rather than reusing the first one.
        val sheet = home.supportFragmentManager.findFragmentByTag("BottomSheetEx") as MenuOptions
        sheet.dialog!!.findViewById<View>(R.id.tell_a_friend).performClick()
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(SystemSettings.DOWNLOAD_APP))

        home.findViewById<View>(R.id.menuoption).performClick()
        drain()
        val again = home.supportFragmentManager.findFragmentByTag("BottomSheetEx") as MenuOptions
        again.dialog!!.findViewById<View>(R.id.report_issue).performClick()
        val mail = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf(SystemSettings.DEFAULT_EMAIL_ADDRES), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))

        home.findViewById<View>(R.id.learn_more).performClick()
        // Learn more opens a web page with ACTION_VIEW.
        val page = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString!!.startsWith("https://"))
    }
}
