/*
 * Opens a chooser of plain-text send apps, with the developer address in the To field, the admin
 * address in copy and the app name as subject.
 */
package com.lorlefen

import android.content.Context
import android.content.Intent

import com.lorlefen.Helpers.SystemSettings

class ContactUs(var context: Context) {

    fun sendEmail(){
        try{
            // A chooser of plain-text send apps, addressed to the developer with the admin in copy.
            val i =  Intent(Intent.ACTION_SEND)
            i.setType("text/plain")
            i.putExtra(Intent.EXTRA_EMAIL, arrayOf(SystemSettings.DEFAULT_EMAIL_ADDRES))
            i.putExtra(Intent.EXTRA_CC, arrayOf(SystemSettings.COPIED_TO_ADMIN))
            i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(Intent.createChooser(i, context.getString(R.string.contact_developer)))
        }catch(e : Exception){
            e.printStackTrace()
        }
    }
}
