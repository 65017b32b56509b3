/*
 * Shows a welcome dialog from the welcome_dialogue layout with two buttons. Each button sends a
 * local "request" broadcast, with option 0 for exit and 1 for request, and then closes the dialog.
 * As in the other dialog helpers, setDialog closes any earlier dialog first. close_dialogue
 * dismisses the dialog only while the host activity is alive, and drops the reference either way.
 */
package com.lorlefen.Helpers

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lorlefen.R

class AlertDialogue(context: Context) {

    var dialog:Dialog?=null
    var context = context
    val builder = AlertDialog.Builder(context)
    
    fun  setDialog (dialogState:Boolean, cancellable:Boolean){

        close_dialogue()
        builder.setView(R.layout.welcome_dialogue)
        builder.setCancelable(cancellable)
        dialog = builder.create()
        // Builds the layout even when the dialog stays hidden, so the lookups below find its views.
        dialog?.create()
        if (dialog!=null)
            if (dialogState) dialog!!.show() else dialog!!.dismiss()

        val exit:Button = dialog!!.findViewById(R.id.exit)
        exit.setOnClickListener {
            // Option 0 marks the exit button, so receivers can tell the two choices apart by this
            // extra alone.
            val local_broadcast = Intent("request")
            local_broadcast.putExtra("option",0)
            LocalBroadcastManager.getInstance(context).sendBroadcast(local_broadcast)
            close_dialogue()
        }

        val request:Button = dialog!!.findViewById(R.id.request)
        request.setOnClickListener {
            // Option 1 marks the request button.
            val local_broadcast = Intent("request")
            local_broadcast.putExtra("option",1)
            LocalBroadcastManager.getInstance(context).sendBroadcast(local_broadcast)
            close_dialogue()
        }
    }


    fun close_dialogue(){
        if (dialog!=null) {
            if (dialog!!.isShowing) {
                // Only dismiss when the owning activity is still alive
                val baseContext = (dialog!!.context as ContextWrapper).baseContext
                if (baseContext is Activity) {
                    if (!baseContext.isFinishing && !baseContext.isDestroyed) dialog!!.dismiss()
                } else dialog!!.dismiss()
            }
            // The reference is cleared whether or not dismiss ran.
            dialog = null
        }
    }

    fun hideProgress(){
    }


}
