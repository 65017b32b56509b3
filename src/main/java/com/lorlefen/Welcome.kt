/*
 * Runs a splash screen that draws the window edge to edge with a white status bar, waits, and then
 * opens Home or Authentication depending on whether the local database holds any account. A
 * Handler owned by the activity schedules the delayed check, and onDestroy clears that Handler's
 * queue, so a screen closed early never launches the next one. Tapping the developer info row
 * opens a chooser for a plain-text message addressed to the email in SystemSettings.
 */
package com.lorlefen

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.lorlefen.Database.AppDatabase
import com.lorlefen.Helpers.SystemSettings

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class Welcome : AppCompatActivity() {

    lateinit var developed_info: LinearLayout
    /**
     * The no-argument constructor binds to the looper of the thread building the activity, the
     * main thread, so posted work runs there.
     */
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try{
            // FLAG_LAYOUT_NO_LIMITS lets the layout extend beyond the screen decorations.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            // Context.getColor(int) needs API 23, hence this check; changeStatusBarColor adds its
            // own Lollipop check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                changeStatusBarColor(getColor(R.color.white))
            }
            setContentView(R.layout.activity_welcome)
            developed_info = findViewById(R.id.developed_info)
            developed_info.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        contact_developer()
                    }
                }
            )
            // After 5000 ms the saved accounts are read off the main thread. If any exist, the app
            // goes to Home, otherwise to Authentication. finish() keeps this screen out of the
            // back stack. Leaving the screen earlier drops the timer in onDestroy.
            handler.postDelayed({
                doAsync {
                    val accounts = AppDatabase.getInstance(this@Welcome).accountDao().getAll()
                    uiThread {
                        if(!accounts.isEmpty()){
                            val intent = Intent(this@Welcome, Home::class.java)
                            this@Welcome.startActivity(intent)
                            finish()
                        }else{
                            val intent =  Intent(this@Welcome, Authentication::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            }, 5000)
        }catch(e:Exception){
            e.printStackTrace()
        }
    }


    override fun onDestroy() {
        // Passing null removes every pending callback and message, including the delayed routing
        // task.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun contact_developer(){
        try{
            val i =  Intent(Intent.ACTION_SEND)
            i.setType("text/plain")
            i.putExtra(Intent.EXTRA_EMAIL, arrayOf(SystemSettings.DEFAULT_EMAIL_ADDRES))
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.need_app))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            startActivity(Intent.createChooser(i, getString(R.string.contact_developer)))
        }catch(e : Exception){
            e.printStackTrace()
        }
    }
    private fun changeStatusBarColor(color:Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A translucent status flag would override a solid color, so it is cleared and system
            // bar background drawing is turned on before the color is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }
}
