/*
 * Runs phone sign-up as one screen with two panels, number entry and code verification, switched
 * by visibility. A number and country code pass through ReadPhoneNumber, are saved with
 * StoreDataLocally and go to AccountToServer when has_internet is true. The stored phone number
 * decides which panel opens at launch. A typed code is checked against the stored code, and a
 * match sends the request again. An "account_created" local broadcast then inserts an Account row,
 * clears local storage and opens Home. Connectivity state arrives through the
 * ConnectivityReceiverListener callback.
 */
package com.lorlefen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lorlefen.Database.AppDatabase
import com.lorlefen.Database.Entities.Account
import com.lorlefen.Helpers.ConnectivityReceiver
import com.lorlefen.Helpers.ProgressDialogueDesign
import com.lorlefen.Helpers.ReadPhoneNumber
import com.lorlefen.Helpers.StoreDataLocally
import com.lorlefen.Helpers.SystemSettings
import com.lorlefen.Helpers.TimestampUtil
import com.lorlefen.Helpers.UniqueID
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import java.util.UUID
import org.jetbrains.anko.doAsync

/**
 * Implements ConnectivityReceiverListener so that ConnectivityReceiver can push network changes
 * into has_internet once onResume has registered this activity as the listener.
 */
class Authentication : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener {

    lateinit var v_code: EditText
    lateinit var phonenumber: EditText
    lateinit var ccp: CountryCodePicker
    /**
     * Set just before send_phone_number_request runs and cleared at its end, so a tap while it is
     * set only shows the please-wait toast.
     */
    var has_clicked = false
    var code_sent: String = ""
    var uniqueID: UniqueID = UniqueID()
    lateinit var accountServer: AccountToServer
    lateinit var contactUs: ContactUs
    var appSignature: String = ""
    /**
     * Starts false, so until the receiver reports a connection, sending a number shows the error
     * dialog instead of calling the server.
     */
    var has_internet: Boolean = false
    var mConnectivityChangeReceiver: ConnectivityReceiver? = null
    var intentFilter: IntentFilter? = null
    /**
     * The system connectivity-change broadcast action that ConnectivityReceiver is registered for.
     */
    val CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE"
    lateinit var provide_phone_number: RelativeLayout
    lateinit var verify_phone_number: RelativeLayout
    lateinit var next_btn: FloatingActionButton
    lateinit var readPhoneNumber: ReadPhoneNumber
    lateinit var storeDataLocally: StoreDataLocally
    lateinit var progressbar:ProgressDialogueDesign
    var send_code_listener = "code_sent"
    lateinit var next_verification_btn: FloatingActionButton
    lateinit var edit_phone_number:TextView
    lateinit var waiting:TextView
    lateinit var resend_code_cover: RelativeLayout
    lateinit var resend_code:Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        storeDataLocally =StoreDataLocally(this)
        readPhoneNumber = ReadPhoneNumber()
        progressbar = ProgressDialogueDesign(this)
        accountServer = AccountToServer(this)
        contactUs = ContactUs(this)


        //internet
        //register the connectivity listener
        intentFilter = IntentFilter()
        intentFilter!!.addAction(CONNECTIVITY_ACTION)
        mConnectivityChangeReceiver = ConnectivityReceiver()
        // Registered on the activity context with a fresh filter for the same action, and paired
        // with unregisterReceiver in onDestroy.
        registerReceiver(mConnectivityChangeReceiver, IntentFilter(CONNECTIVITY_ACTION))


        // The views must be bound before anything below touches these lateinit fields. The
        // account_created receiver is also registered before any server request can finish.
        initializers()
        broadcaster()

        // An empty stored number means no number has been submitted yet. Otherwise the user
        // resumes at code entry, for example after reopening the app.
        if(storeDataLocally.getPhoneNumber().isEmpty()){
            setup_phone_number_info()
        }else{
            setup_verification_info()
        }

        next_btn.setOnClickListener {
            vertify_phone_number()
        }
        next_verification_btn.setOnClickListener{
            verify_code()
        }


        // Going back to number entry calls setup_phone_number_info, which clears local storage, so
        // the stored number and code are dropped.
        edit_phone_number.setOnClickListener {
            reset_layout()
            setup_phone_number_info()
        }
    }

    /**
     * Shows the number-entry panel. The field is prefilled with whatever getPhoneNumberOnly
     * returns after clear_storage has run, then focused after a one-second pause on the calling
     * thread.
     */
    private fun setup_phone_number_info() {
        supportActionBar!!.title = getString(R.string.verify_phone_number)
        storeDataLocally.clear_storage(this)
        provide_phone_number.visibility = View.VISIBLE
        phonenumber.setText(storeDataLocally.getPhoneNumberOnly())
        Thread.sleep(1_000)
        try {
            phonenumber.isFocusableInTouchMode = true
            phonenumber.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides both panels first so that only the verification panel shows. The title line displays
     * the stored full phone number, and focus is requested on the code field only on API 26 and
     * above.
     */
    private fun setup_verification_info(){
        reset_layout()
        supportActionBar!!.title = getString(R.string.verification)
        verify_phone_number.visibility = View.VISIBLE

        //show your phone number
        waiting.visibility = View.VISIBLE
        resend_code_cover.visibility = View.GONE
        findViewById<TextView>(R.id.verify_title).text = storeDataLocally.getPhoneNumber()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                v_code.isFocusableInTouchMode = true
                v_code.requestFocus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun reset_layout() {
        verify_phone_number.visibility = View.GONE
        provide_phone_number.visibility = View.GONE
    }

    /**
     * All checks must pass before sending. The field must be non-empty, a country code must be
     * selected, and the number must be longer than 8 characters. For example, "712345678" has 9
     * characters and passes, while "12345678" has 8 and gets the invalid-number toast.
     */
    private fun vertify_phone_number() {
        if (phonenumber.text.isNotEmpty()) {
            if (ccp.selectedCountryCode.isNotEmpty()) {
                if (phonenumber.text.length > 8) {
                    if (!has_clicked) {
                        has_clicked = true
                        send_phone_number_request()
                    } else {
                        Toast.makeText(this, getString(R.string.please_wait), Toast.LENGTH_LONG)
                            .show()
                    }
                } else {
                    Toast.makeText(this, getString(R.string.invalid_phone_number), Toast.LENGTH_LONG)
                        .show()
                }
            } else {
                Toast.makeText(this, getString(R.string.invalid_phone_number), Toast.LENGTH_LONG)
                    .show()
            }
        } else {
            Toast.makeText(this, getString(R.string.invalid_phone_number), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Called by ConnectivityReceiver through the listener set in onResume. It only records the
     * state, which send_phone_number_request reads.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        has_internet = isConnected
    }

    private fun send_phone_number_request() {
        // The country code and the typed digits are combined by filter_phone_number. The result is
        // stored before the network check, so it survives even when offline and decides the launch
        // panel next time.
        val recipientId = readPhoneNumber.filter_phone_number(ccp.selectedCountryCode,phonenumber.text.toString())
        storeDataLocally.phoneNumber(recipientId)
        if(has_internet){
            progressbar.setDialog(true,false)
            // The progress dialog is handed to send_request so that the server side can control
            // it.
            accountServer.send_request(progressbar,recipientId)
        }else{
            val error_message = getString(R.string.something_went_wrong)
            errorDialogues(error_message,false)
        }

        has_clicked = false
    }

    var account_created_listener = "account_created"
    /**
     * Reacts only to the account_created action. The account is saved before clear_storage, and
     * save_account_information reads the phone number synchronously first, so clearing storage
     * afterwards cannot blank it.
     */
    var update_listener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == account_created_listener) {
                save_account_information()
                storeDataLocally.clear_storage(this@Authentication)
                redirect_to_home()
            }
        }
    }

    /**
     * Registered with LocalBroadcastManager, so only in-process broadcasts reach update_listener.
     * It is unregistered in onDestroy.
     */
    private fun broadcaster() {
        val intentFilter = IntentFilter(account_created_listener)
        LocalBroadcastManager.getInstance(this).registerReceiver(update_listener, intentFilter)
    }

    /**
     * finish removes this screen from the back stack, so pressing back from Home does not return
     * here.
     */
    fun redirect_to_home() {
        startActivity(Intent(this,Home::class.java))
        finish()
    }

    private fun save_account_information() {
        val phoneNumber = storeDataLocally.getPhoneNumber()
        // The database insert runs off the main thread, and the timestamp is taken twice for the
        // two time fields.
        doAsync {
            val account = Account(1,
                UUID.randomUUID().toString(),
                phoneNumber,"",1,
                TimestampUtil.getCurrentTimestamp(),TimestampUtil.getCurrentTimestamp()
            )

            AppDatabase.getInstance(this@Authentication).accountDao().insert(account)
        }
    }

    /**
     * Exact string comparison with the stored code, so "1234 " with a trailing space does not
     * match "1234". On a match the stored number is sent again through send_request. Otherwise the
     * error dialog shows and focus returns to the code field.
     */
    private fun verify_code() {
        val userEnteredCode = v_code.text.toString()
        if(userEnteredCode == storeDataLocally.getVcode()){
            progressbar.setDialog(true,false)
            accountServer.send_request(progressbar,storeDataLocally.getPhoneNumber())
        }else{
            val error_message = getString(R.string.invalid_code)
            verify_error(error_message)
        }
    }

    fun verify_error(error_message:String){
        errorDialogues(error_message,false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                v_code.isFocusableInTouchMode = true
                v_code.requestFocus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The OK button always closes the dialog. It opens Home only when success is true, and every
     * shown call passes false, so these dialogs only inform.
     */
    private fun errorDialogues(error_message: String,success:Boolean) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(error_message)
            .setCancelable(true)
            .setPositiveButton(getString(R.string.ok)
            ) { dialog, _ ->
                try {
                dialog.cancel()
                    if(success){
                        redirect_to_home()
                    }

                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Binds every view field from activity_authentication, so it must run after setContentView.
     */
    fun initializers() {
        //buttons
        next_btn = findViewById(R.id.next_btn)
        next_verification_btn = findViewById(R.id.next_verification_btn)


        //inputs
        phonenumber = findViewById(R.id.phonenumber)
        v_code = findViewById(R.id.v_code)


        //actions
        edit_phone_number = findViewById(R.id.edit_phone_number)

        //texts
        waiting = findViewById(R.id.waiting)
        resend_code_cover = findViewById(R.id.resend_code_cover)
        resend_code = findViewById(R.id.resend_code)

        //country picker
        ccp = findViewById(R.id.ccp)

        //layouts
        provide_phone_number = findViewById(R.id.provide_phone_number)
        verify_phone_number = findViewById(R.id.verify_phone_number)
    }

    /**
     * Passing true shows the waiting text and hides the resend section. Passing false does the
     * reverse.
     */
    private fun detecting_code(show:Boolean){
        if(show){
            waiting.visibility = View.VISIBLE
            resend_code_cover.visibility = View.GONE
        }else{
            waiting.visibility = View.GONE
            resend_code_cover.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        if (mConnectivityChangeReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mConnectivityChangeReceiver!!)
        }
        super.onPause()
    }

    override fun onResume() {
        // The listener is a static field on ConnectivityReceiver, so whichever activity resumed
        // last receives the callbacks.
        ConnectivityReceiver.connectivityReceiverListener = this
        super.onResume()
    }

    override fun onDestroy() {
        // Removes both receivers registered in onCreate, the local account_created one and the
        // context-registered connectivity one.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(update_listener)
        unregisterReceiver(mConnectivityChangeReceiver)
        super.onDestroy()
    }



    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    /**
     * Share sends a plain-text chooser intent with the app name and the download link, and
     * consumes the event. Feedback opens the email flow, then defers to the superclass for the
     * return value.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.action_share -> {
                val description = "Block incoming calls while doing something important online. Download " + getString(R.string.app_name) + " app for free\n" +
                        "\n" +
                        "\n" + SystemSettings.DOWNLOAD_APP
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Tell a friend  " + getString(R.string.app_name))
                shareIntent.putExtra(Intent.EXTRA_TEXT, description)
                startActivity(Intent.createChooser(shareIntent, "Tell a friend"))
                true
            }
            R.id.action_feedback -> {
                contactUs.sendEmail()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
