/*
 * Shows a prompt dialog from the default_dialer layout, with the message text chosen by a type
 * string. Its request button sends a local "default_phone_dialer" broadcast carrying that type and
 * then closes the dialog. setDialog first closes any earlier dialog, so one instance tracks at
 * most one dialog at a time. The builder is shared and reused on every call.
 */
package com.lorlefen.Dialogues

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lorlefen.R

class Dialogues(context: Context) {

    var dialog: Dialog? = null
    var context = context
    val builder: AlertDialog.Builder = AlertDialog.Builder(context)


    /**
     * Passing dialogState false still builds the dialog and wires its button, but leaves it
     * hidden.
     */
    fun  setDialog (
        dialogState:Boolean,
        cancellable:Boolean,
        type:String
    ){

        close_dialogue()
        builder.setView(R.layout.default_dialer)
        builder.setCancelable(cancellable)
        dialog = builder.create()
        // Builds the layout even when the dialog stays hidden, so the lookups below find its views.
        dialog?.create()
        if (dialog !=null)
            if (dialogState) dialog!!.show() else dialog!!.dismiss()

        val dialogTitle: TextView = dialog!!.findViewById(R.id.message)

        // A type that matches no branch leaves the layout's own message text unchanged.
        when(type){
            "permission" -> {
                dialogTitle.text = context.getString(R.string.permission_request)

            }

            "battery" -> {
                dialogTitle.text = context.getString(R.string.battery_optimization)
            }

            "reset" -> {
                dialogTitle.text = context.getString(R.string.reset_hint)
            }

            "request" -> {
                dialogTitle.text = context.getString(R.string.default_dialer_request) + " " + context.getString(R.string.app_name) + " " + context.getString(R.string.enable_that_feature)
            }

            "disturb" -> {
                dialogTitle.text = context.getString(R.string.disturb_permission) + " " + context.getString(R.string.app_name)
            }
        }

        val request = dialog!!.findViewById<Button>(R.id.request)
        request.setOnClickListener {
            // Receivers of this action get the type of the prompt that was accepted in the "type"
            // extra.
            val localIntent = Intent("default_phone_dialer")
            localIntent.putExtra("type", type)
            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent)
            close_dialogue()
        }
    }

    fun close_dialogue(){
        if (dialog!=null) {
            if (dialog!!.isShowing) {
                // Only dismiss when the owning activity is still alive
                val baseContext = (dialog!!.context as ContextWrapper).baseContext
                if (baseContext is Activity) {
                    if (!baseContext.isFinishing && !baseContext.isDestroyed)
                        dialog!!.dismiss()
                } else dialog!!.dismiss()
            }
            // The reference is cleared even when dismiss was skipped, so a later setDialog always
            // starts fresh.
            dialog = null
        }
    }

}
