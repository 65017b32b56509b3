/*
 * Shows a progress dialog built from the progress_bar layout. setDialog closes any earlier dialog
 * before building a new one, so only the newest dialog is tracked. close_dialogue dismisses the
 * dialog only when the host activity is neither finishing nor destroyed, and clears the reference
 * in every case.
 */
package com.lorlefen.Helpers

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper

import androidx.appcompat.app.AlertDialog

import com.lorlefen.R

class ProgressDialogueDesign(context: Context) {

    var dialog:Dialog?=null
    var context = context
    val builder = AlertDialog.Builder(context)
    
    fun  setDialog (dialogState:Boolean, cancellable:Boolean){

        close_dialogue()
        builder.setView(R.layout.progress_bar)
        builder.setCancelable(cancellable)
        dialog = builder.create()
        // With dialogState false, the dialog is created but never shown.
        if (dialog!=null)
            if (dialogState) dialog!!.show() else dialog!!.dismiss()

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
            dialog = null
        }
    }

    fun hideProgress(){
    }


}
