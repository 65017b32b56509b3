/*
 * Runs the main call-blocking screen: it reads the stored blocking state from the database on a
 * background thread, shows it on six switches, and starts or stops the incoming-call monitoring
 * service to match. Turning blocking on or off goes through processIncomingCalls, which rewrites
 * the CallBlocking and CallBlockingOptions rows, calls MuteCalls and then updates the switches on
 * the UI thread. Setup runs as a chain from every onStart and onResume: runtime permissions, Do
 * Not Disturb access, battery exemption and then the default dialer role. Each step either shows a
 * Dialogues dialog or opens a system screen whose result returns to onActivityResult. Local
 * broadcasts reach update_listener, which picks the next step from the intent's "type" extra, and
 * the shared flag reset_phone_dialer decides whether a default-dialer result continues enabling or
 * finishes a reset.
 */
package com.lorlefen

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
import android.telecom.TelecomManager
import android.telecom.TelecomManager.ACTION_CHANGE_DEFAULT_DIALER
import android.telecom.TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME
import android.widget.Button
import android.widget.Switch
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lorlefen.BottomsheetHelper.MenuOptions
import com.lorlefen.Database.AppDatabase
import com.lorlefen.Database.Entities.CallBlocking
import com.lorlefen.Database.Entities.CallBlockingOptions
import com.lorlefen.Dialogues.Dialogues
import com.lorlefen.Helpers.MuteCalls
import com.lorlefen.Helpers.StoreDataLocally
import com.lorlefen.Helpers.SystemSettings
import com.lorlefen.ServiceHelper.CheckingIncomingCalls
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
import com.kotlinpermissions.KotlinPermissions

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import timber.log.Timber

/**
 * Also serves as the bottom-sheet listener, so MenuOptions choices arrive in onOptionClick.
 */
class Home : AppCompatActivity(),
    MenuOptions.BottomSheetListener {

    lateinit var menuoption: FloatingActionButton
    lateinit var dialogues: Dialogues

    lateinit var muteCalls: MuteCalls
    lateinit var tile: Switch
    lateinit var block_all_calls: Switch
    lateinit var block_unknown_phone_numbers: Switch
    lateinit var block_calls_expect_selected_contacts: Switch
    lateinit var block_contacts: Switch
    lateinit var block_selected_contact: Switch
    lateinit var learn_more: Button
    lateinit var contactUs: ContactUs

    /**
     * Action names for the local broadcasts registered in initial_broadcast; update_listener
     * matches intent.action against these same fields, so a sender must use exactly this text for
     * its broadcast to arrive.
     */
    var is_tile_active_listener :String = "is_tile_active"
    var call_ringing_listener :String = "call_ringing"
    var app_shutdown_listener :String = "app_shutdown"
    var default_phone_dialer_listener :String = "default_phone_dialer"

    /**
     * Request codes for startActivityForResult; onActivityResult tells the three flows apart only
     * by these values (1, 2 and 3), so they must stay distinct.
     */
    val BATTERY_OPTIMIZATION_REQUEST = 1
    /**
     * True from the disable path until blocking is enabled again. While true, a default-dialer
     * result goes through the reset branch in onActivityResult.
     */
    var reset_phone_dialer = false
    val REQUEST_CODE_SET_DEFAULT_DIALER = 3
    val ON_DO_NOT_DISTURB_CALLBACK_CODE = 2

    /**
     * Set in onCreate before checkUpdate reads it.
     */
    private var appUpdateManager: AppUpdateManager? = null
    lateinit var storeDataLocally: StoreDataLocally

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar!!.hide()

        // checkUpdate only logs when a flexible update is available; no update flow is started.
        appUpdateManager = AppUpdateManagerFactory.create(this)
        checkUpdate()
        storeDataLocally = StoreDataLocally(this)
        muteCalls = MuteCalls(this)
        dialogues = Dialogues(this)

        tile = findViewById(R.id.tile)
        block_all_calls = findViewById(R.id.block_all_calls)
        block_unknown_phone_numbers = findViewById(R.id.block_unknown_phone_numbers)
        block_calls_expect_selected_contacts = findViewById(R.id.block_calls_expect_selected_contacts)
        block_contacts = findViewById(R.id.block_contacts)
        block_selected_contact = findViewById(R.id.block_selected_contact)
        menuoption = findViewById(R.id.menuoption)
        learn_more = findViewById(R.id.learn_more)
        contactUs = ContactUs(this)

        // The same receiver is registered here once per activity instance and unregistered in
        // onDestroy.
        initial_broadcast()
        // Database reads run off the main thread, and the views are touched only inside uiThread.
        doAsync {
            val has_call_blocked = AppDatabase.getInstance(this@Home)
                .callBlockingDao().has_call_blocked()
            val callBlockingOptions = AppDatabase.getInstance(this@Home)
                .callBlockingOptionsDao().callBlockingOptions()
            uiThread {
                // has_call_blocked is null when no CallBlocking row exists, for example before
                // blocking was ever enabled; the !! then throws, the catch logs it, every switch
                // keeps its layout default and the service is left as it is.
                try {
                    // A status of 0 counts as off, and any other value counts as on.
                    tile.isChecked = has_call_blocked!!.status != 0
                    block_all_calls.isChecked = callBlockingOptions?.block_all_calls!!
                    block_unknown_phone_numbers.isChecked = callBlockingOptions.block_unknown_phone_numbers
                    block_calls_expect_selected_contacts.isChecked = callBlockingOptions.block_calls_expect_selected_contacts
                    block_contacts.isChecked = callBlockingOptions.block_contacts
                    block_selected_contact.isChecked = callBlockingOptions.block_selected_contact
                    // Starts or stops the monitoring service so that it matches the stored master
                    // state.
                    checking_incoming_calls(has_call_blocked.status != 0)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        menuoption.setOnClickListener {
            openOptions()
        }

        // These listeners are attached before the uiThread block above runs, so restoring a switch
        // from the database also runs its handler whenever the value changes. Restoring tile to
        // on, for example, runs setup_call_blocking(true).
        block_all_calls.setOnCheckedChangeListener { _, isChecked ->
            block_all_calls(isChecked)
        }

        block_unknown_phone_numbers.setOnCheckedChangeListener { _, isChecked ->
            block_unknown_phone_numbers(isChecked)
        }

        block_calls_expect_selected_contacts.setOnCheckedChangeListener { _, isChecked ->
            block_calls_expect_selected_contacts(isChecked)
        }

        block_contacts.setOnCheckedChangeListener { _, isChecked ->
            block_contacts(isChecked)
        }

        block_selected_contact.setOnCheckedChangeListener { _, isChecked ->
            block_selected_contact(isChecked)
        }

        // The master switch: every change, whether from the user or from code, goes to
        // processIncomingCalls.
        tile.setOnCheckedChangeListener { _, isChecked ->
            setup_call_blocking(isChecked)
        }

        learn_more.setOnClickListener {
            learn_more()
        }

    }

    /**
     * Writes the options row with block_all_calls set and the other four flags cleared. This
     * happens only when turning on and when at least one CallBlocking row exists; turning off, or
     * having no rows, writes nothing and leaves the switch as it is.
     */
    fun block_all_calls(isChecked: Boolean) {
        doAsync {
            var response = false
            val callBlockingOptionsDao = AppDatabase.getInstance(this@Home)
                .callBlockingOptionsDao()
            val has_call_blocked = AppDatabase.getInstance(this@Home)
                .callBlockingDao().has_call_blocked()
            if(isChecked) {
                val getAll = AppDatabase.getInstance(this@Home).callBlockingDao().getAll()
                if (getAll.isNotEmpty()) {
                    val update_response = callBlockingOptionsDao.blockAllCalls(
                        isChecked, false,
                        false, false,
                        false, has_call_blocked?.id!!
                    )
                    // A non-zero count of updated rows counts as success. A count of 0 turns the
                    // switch back off, which calls this method again with false, and that call
                    // writes nothing.
                    response = update_response != 0
                    uiThread {
                        block_all_calls.isChecked = response
                        // Status 0 means the master switch is off, so the user is shown a message
                        // asking to enable incoming-call blocking.
                        if (has_call_blocked.status == 0){
                            val error_message = getString(R.string.please_enable_block_incoming_call)
                            errorDialogues(error_message)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only switch states change here. Turning this on clears block_all_calls, which runs
     * block_all_calls(false), and that call writes nothing.
     */
    fun block_selected_contact(isChecked: Boolean) {
        AppDatabase.getInstance(this@Home)
            .callBlockingDao().has_call_blocked()
        AppDatabase.getInstance(this@Home)
            .callBlockingOptionsDao().callBlockingOptions()

        if(isChecked) {
            block_all_calls.isChecked = false
        }
    }

    /**
     * Same pattern: turning this on clears block_all_calls.
     */
    fun block_calls_expect_selected_contacts(isChecked: Boolean) {
        AppDatabase.getInstance(this@Home)
            .callBlockingDao().has_call_blocked()
        AppDatabase.getInstance(this@Home)
            .callBlockingOptionsDao().callBlockingOptions()
        if(isChecked) {
            block_all_calls.isChecked = false
        }
    }

    /**
     * Turning this on clears both block_all_calls and block_selected_contact, and each of those
     * runs its own handler with false.
     */
    fun block_contacts(isChecked: Boolean) {
        AppDatabase.getInstance(this@Home)
            .callBlockingDao().has_call_blocked()

        if(isChecked) {
            block_all_calls.isChecked = false
            block_selected_contact.isChecked = false
        }
    }

    /**
     * Turning this on clears block_all_calls and block_contacts; the resulting
     * block_contacts(false) makes no further changes.
     */
    fun block_unknown_phone_numbers(isChecked: Boolean) {
        AppDatabase.getInstance(this@Home)
            .callBlockingDao().has_call_blocked()
        AppDatabase.getInstance(this@Home)
            .callBlockingOptionsDao().callBlockingOptions()

        if(isChecked) {
            block_all_calls.isChecked = false
            block_contacts.isChecked = false
        }
    }

    /**
     * A cancelable alert with a single OK button that just closes it.
     */
    internal fun errorDialogues(message: String)
    {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
            .setCancelable(true)
            .setPositiveButton(getString(R.string.ok)
            ) { dialog, _ ->
                try {
                    dialog.cancel()
                }catch (e : Exception){
                    e.printStackTrace()
                }
            }

        val alert = builder.create()
        alert.show()
    }

    private fun checkUpdate() {
        val appUpdateInfoTask = appUpdateManager?.getAppUpdateInfo()

        // The info task completes asynchronously, and the listener only writes a debug log.
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                Timber.d("Update available")
            }
        }
    }

    /**
     * onStart and onResume both call checkPermission, so a cold start runs the chain twice in a
     * row. Returning from any system screen runs it again after onActivityResult.
     */
    override fun onStart() {
        super.onStart()
        checkPermission()
    }

    /**
     * The contacts service is started only when ActivityManager lists no running service with this
     * class name. The string must equal the fully qualified class name for the check to match.
     */
    fun start_service(){
        if (!isServiceRunning(this, "com.lorlefen.ServiceHelper.Contacts")) {
            startService(Intent(this, com.lorlefen.ServiceHelper.Contacts::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        checkPermission()
    }

    /**
     * One unregister call covers all four filters because the same receiver object was registered
     * for each.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(update_listener)
        super.onDestroy()
    }

    /**
     * Registers one receiver four times, each with a single-action filter. A call_ringing
     * broadcast matches no branch in update_listener and is ignored.
     */
    private fun initial_broadcast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
            update_listener,
            IntentFilter(is_tile_active_listener)
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            update_listener,
            IntentFilter(app_shutdown_listener)
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            update_listener,
            IntentFilter(call_ringing_listener)
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            update_listener,
            IntentFilter(default_phone_dialer_listener)
        )

    }

    /**
     * The receiver is created with the instance, so it already exists when onCreate registers it.
     * is_tile_active enables blocking, app_shutdown disables it, and default_phone_dialer carries
     * a "type" extra naming the next setup step. Each branch catches its own exceptions, so a
     * failing step does not escape onReceive.
     */
    var update_listener: BroadcastReceiver = object : BroadcastReceiver(){
        override fun onReceive(
            context: Context,
            intent: Intent) {
            when (intent.action) {
                is_tile_active_listener -> {
                    try {
                        processIncomingCalls(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                default_phone_dialer_listener -> {
                    try {
                        intent.getStringExtra("type")
                            ?.let {
                                // An unknown type, or a missing extra, does nothing.
                                when (it) {
                                    "reset" -> resetDefaultPhoneDialer()
                                    "battery" -> checkBattery()
                                    "request" -> offerReplacingDefaultDialer()
                                    "disturb" -> requestForDoNotDisturbPermissionOrSetDoNotDisturb()
                                    "permission" -> askPermission()
                                }
                            }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                app_shutdown_listener -> {
                    try {
                        processIncomingCalls(false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Thin wrapper; all enable and disable paths end in processIncomingCalls.
     */
    private fun setup_call_blocking(status: Boolean){
        processIncomingCalls(status)
    }

    /**
     * Opens a fixed web page in whichever app handles ACTION_VIEW for it.
     */
    fun learn_more(){
        val url = "https://ghanahealthservice.org/covid19/about.php?#prevention"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    /**
     * Brings the home screen to the front without finishing this activity; the home activity is
     * launched in its own task.
     */
    fun minimizeApp() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
    }

    /**
     * The permission dialog opens while any of the three permissions is missing. Once all are
     * granted, the setup chain runs instead: DND access, then battery, then the default-dialer
     * request if this app isn't the dialer yet, then the contacts service.
     */
    fun checkPermission() {
        // A single missing permission is enough to show the permission dialog instead of
        // continuing setup.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
            ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
            ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            dialogues.setDialog(true, false, "permission")
        } else {
            requestMutePermissions()
            if (!isDefaultPhoneDialer) showDefaultDialerAlert()
            // Runs on every pass once all three permissions are granted; start_service skips the
            // start if the service is already listed as running.
            start_service()
        }
    }

    /**
     * Enabling replaces any previous state. Old rows are deleted, a new CallBlocking row is
     * inserted, and then an options row is created with only block_all_calls set. The options row
     * takes its id from the freshly inserted CallBlocking row, so the insert must come first.
     * Disabling deletes the rows. response stays false, so both switches go off and the monitoring
     * service is stopped.
     */
    private fun processIncomingCalls(status: Boolean) {
        doAsync {
            var response = false
            // The row is built with status 1 and the account id as text. get_account() must return
            // a row, or the !! throws inside the background task before anything is written.
            val callBlocking = CallBlocking(1,
                AppDatabase.getInstance(this@Home)
                    .accountDao().get_account()!!.id.toString()
            )
            if(status) {
                val getAll = AppDatabase.getInstance(this@Home).callBlockingDao().getAll()
                if (getAll.isNotEmpty()) {
                    delete_callblocking_history()
                }
                // insert returns the new row id, and an id of 0 counts as failure, so response
                // stays false and both switches are turned off.
                val insert = AppDatabase.getInstance(this@Home).callBlockingDao().insert(callBlocking)
                response = insert.toInt() != 0
                val callBlockingOptions = CallBlockingOptions(
                    AppDatabase.getInstance(this@Home)
                        .callBlockingDao().has_call_blocked()?.id!!,
                    true,
                    false,
                    false,
                    false,
                    false, 0
                )
                AppDatabase.getInstance(this@Home)
                    .callBlockingOptionsDao().insert(callBlockingOptions)
                reset_phone_dialer = false
                muteCalls.adjustAudio(true)
            } else {
                delete_callblocking_history()
                reset_phone_dialer = true
                muteCalls.adjustAudio(false)
            }
            // Setting tile here fires its listener when the value changes. If enabling gets insert
            // id 0, tile goes from on to off, which runs processIncomingCalls(false) and the
            // disable path. When response is true, block_all_calls turning on runs
            // block_all_calls(true), which rewrites the options row with the same flags.
            uiThread {
                tile.isChecked = response
                block_all_calls.isChecked = response
                checking_incoming_calls(response)
                // After a disable, the reset dialog offers to hand the dialer role back.
                if (reset_phone_dialer){
                    dialogues.setDialog(
                        true, false,"reset")
                }
            }
        }
    }

    /**
     * Clears both tables. The result is true only when the CallBlocking delete removed 0 rows;
     * callers in this class ignore it.
     */
    fun delete_callblocking_history(): Boolean {
        val delete_response = AppDatabase.getInstance(this)
            .callBlockingDao().delete()
        AppDatabase.getInstance(this)
            .callBlockingOptionsDao().delete()
        return delete_response == 0
    }

    /**
     * True means the app is still subject to battery optimisation. Below API 23 that setting does
     * not exist, so the method returns false.
     */
    fun checkBatteryOptimized(): Boolean {
        val manager = getSystemService(
            Context.POWER_SERVICE) as PowerManager
        val packageName = applicationContext.packageName

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            !manager.isIgnoringBatteryOptimizations(packageName)
        else
            false
    }

    /**
     * On API 23 and later, the system exemption prompt opens only while the app is still
     * optimised, and its answer arrives with BATTERY_OPTIMIZATION_REQUEST; if the app is already
     * exempt, nothing happens. Older versions go straight to the default-dialer step.
     */
    fun checkBattery(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkBatteryOptimized()) {
                val intent = Intent()
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:$packageName")
                startActivityForResult(intent, BATTERY_OPTIMIZATION_REQUEST)
            }
        } else {
            showDefaultDialerAlert()
        }
    }

    /**
     * Continues the setup chain after each system screen closes. It checks the current state again
     * and does not look at resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BATTERY_OPTIMIZATION_REQUEST)
            // If the app is still optimised, the battery dialog is shown again; once it is exempt,
            // the default-dialer step follows.
            when {
                checkBatteryOptimized() -> {
                    dialogues.setDialog(true, false, "battery")
                }
                else -> {
                    showDefaultDialerAlert()
                }
            }
        else if (requestCode == ON_DO_NOT_DISTURB_CALLBACK_CODE) {
            // Without access, the disturb dialog returns. With access, requestMutePermissions runs
            // again and can now show only the battery dialog, and an already-exempt app moves on
            // to the dialer step.
            if(!isNotificationPolicyAccessGranted) {
                dialogues.setDialog(true, false, "disturb")

            } else {
                requestMutePermissions()
                if (!checkBatteryOptimized()) showDefaultDialerAlert()
            }
        } else if (requestCode == REQUEST_CODE_SET_DEFAULT_DIALER) {
            // On the reset path, finish() runs once another app holds the dialer role. If this app
            // is still the default, the reset dialog is shown again.
            if (reset_phone_dialer) {
                if (!isDefaultPhoneDialer) {
                    finish()
                } else {
                    dialogues.setDialog(true, false, "reset")
                }
            } else if (!isDefaultPhoneDialer) {
                dialogues.setDialog(true, false, "request")
            } else {
                setup_call_blocking(true)
            }
        }
    }

    /**
     * Below API 23, audio is adjusted directly. From API 23 on, at most one dialog is shown:
     * disturb while DND access is missing, otherwise battery while the app is optimised, otherwise
     * nothing. Any SecurityException raised in here is logged and swallowed.
     */
    private fun requestMutePermissions() {
        try {
            when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> muteCalls.adjustAudio(true)
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                    when {
                        !isNotificationPolicyAccessGranted ->
                            dialogues.setDialog(true, false, "disturb")
                        checkBatteryOptimized() ->
                            dialogues.setDialog(true, false, "battery")
                    }
            }

        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the DND access settings only while access is missing; the result returns with
     * ON_DO_NOT_DISTURB_CALLBACK_CODE.
     */
    private fun requestForDoNotDisturbPermissionOrSetDoNotDisturb() {
        if(!isNotificationPolicyAccessGranted) {
            val intent = Intent(ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
            startActivityForResult(intent, ON_DO_NOT_DISTURB_CALLBACK_CODE)
        }
    }

    /**
     * Read fresh on every access, so it reflects a grant made in settings moments earlier.
     */
    val isNotificationPolicyAccessGranted : Boolean
        get() {
            val notificationManager : NotificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager
            return notificationManager.isNotificationPolicyAccessGranted
        }

    /**
     * Matches class names against ActivityManager.getRunningServices. On Android 8.0 and later
     * that call lists only the caller's own services; both names checked here are classes of this
     * app.
     */
    fun isServiceRunning(activity: Activity, serviceClassName: String): Boolean {
        val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningServices = manager.getRunningServices(Integer.MAX_VALUE)

        return runningServices.any { it.service.className == serviceClassName }
    }

    /**
     * Safe to call repeatedly: it starts the service only when it is not running and stops it only
     * when it is.
     */
    fun checking_incoming_calls(status: Boolean){
        if (status) {
            if (!isServiceRunning(this, "com.lorlefen.ServiceHelper.CheckingIncomingCalls")) {
                startService(Intent(this, CheckingIncomingCalls::class.java))
            }
        } else {
            if (isServiceRunning(this, "com.lorlefen.ServiceHelper.CheckingIncomingCalls")) {
                stopService(Intent(this, CheckingIncomingCalls::class.java))
            }
        }
    }

    /**
     * Asks for the same three permissions that checkPermission tests. Accepting continues to the
     * DND and battery checks and the contacts service, and denying closes the activity. A
     * permanent denial does nothing here, so the next onResume shows the permission dialog again.
     */
    private fun askPermission() {
        KotlinPermissions.with(this) // where this is an FragmentActivity instance
            .permissions(
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS
            )
            .onAccepted {
                requestMutePermissions()
                start_service()
            }
            .onDenied {
                finish()
            }
            .onForeverDenied {

            }
            .ask()
    }

    /**
     * Either asks to become the default dialer or, if this app already holds that role, enables
     * blocking straight away.
     */
    fun showDefaultDialerAlert() {
        when {
            !isDefaultPhoneDialer ->
                dialogues.setDialog(true, false, "request")
            else -> {
                setup_call_blocking(true)
            }
        }
    }

    /**
     * Opens the system prompt naming this package as the new default dialer, and the answer
     * returns with REQUEST_CODE_SET_DEFAULT_DIALER. If no activity resolves the intent, nothing
     * happens and the chain stops here.
     */
    private fun offerReplacingDefaultDialer() {
        when {
            !isDefaultPhoneDialer -> {
                val intent = Intent(ACTION_CHANGE_DEFAULT_DIALER)
                intent.putExtra(EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    packageName)
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent,
                        REQUEST_CODE_SET_DEFAULT_DIALER
                    )
                } else {
                    return
                }
            }
            else -> setup_call_blocking(true)
        }
    }

    /**
     * Compares the system's current default dialer package with this package on every read.
     */
    val isDefaultPhoneDialer: Boolean
        get() {
            val telecomManager = getSystemService(TelecomManager::class.java)!!
            return telecomManager.defaultDialerPackage == packageName
        }

    /**
     * Returns the package of each activity that handles ACTION_DIAL, in the order the package
     * manager reports them. A package with several such activities appears more than once.
     */
    fun getPackagesOfDialerApps(): List<String> {
        val packagesOfDialerApps = ArrayList<String>()
        val dialIntent = Intent()
        dialIntent.action = Intent.ACTION_DIAL
        val dialerActivities = packageManager
            .queryIntentActivities(dialIntent, 0)
        for (info in dialerActivities) {
            val packageName =
                info.activityInfo.applicationInfo.packageName
            packagesOfDialerApps.add(packageName)
        }
        return packagesOfDialerApps
    }

    /**
     * Asks the system to give the dialer role to the first package in that list, and with no
     * dialer apps it returns without doing anything. The answer reaches onActivityResult, where
     * reset_phone_dialer, set on the disable path, sends it to the reset branch.
     */
    fun resetDefaultPhoneDialer() {
        when {
            getPackagesOfDialerApps().isNotEmpty() -> {
                val intent = Intent(ACTION_CHANGE_DEFAULT_DIALER)
                intent.putExtra( EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    getPackagesOfDialerApps()[0]
                )
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, REQUEST_CODE_SET_DEFAULT_DIALER)
                } else {
                    return
                }
            }
            else -> return
        }
    }

    /**
     * Bottom-sheet choices arrive by key, and unknown keys are ignored.
     */
    override fun onOptionClick(options: String) {
        when (options) {
            "tell_a_friend" -> tell_a_friend()
            "report_issue" -> contactUs.sendEmail()
        }
    }

    /**
     * Builds a plain-text share containing the app name and SystemSettings.DOWNLOAD_APP, and the
     * user picks the target app through a chooser.
     */
    fun tell_a_friend() {
        val share_body = "Block incoming calls while doing something important online. Download ${getString(
            R.string.app_name)} app for free\n\n\n${SystemSettings.DOWNLOAD_APP}"
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(
            Intent.EXTRA_SUBJECT,
            "Tell a friend  ${getString(R.string.app_name)}")
        share.putExtra(Intent.EXTRA_TEXT, share_body)
        startActivity(Intent.createChooser(share, "Tell a friend"))
    }

    /**
     * If the bottom sheet cannot be shown, the error is logged and a toast is shown; the exception
     * does not propagate.
     */
    fun openOptions() {
        try {
            val bottomSheet = MenuOptions()
            bottomSheet.show(supportFragmentManager, "BottomSheetEx")
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG)
                .show()
        }
    }

}
