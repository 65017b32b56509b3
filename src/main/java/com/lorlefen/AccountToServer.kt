/*
 * Sends a phone number to the server through the Retrofit client's saveAccount call and turns the
 * outcome into either a local broadcast or an error dialog. send_request enqueues the call, so the
 * reply arrives later in one of the callback methods. The caller's progress dialog is closed on
 * every path: network failure, parsed reply, parse failure, or an exception while starting the
 * call. A true "response" flag sends the "account_created" broadcast through
 * LocalBroadcastManager, and a false flag shows the server's "message" text.
 */
package com.lorlefen

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lorlefen.Helpers.ProgressDialogueDesign
import com.lorlefen.RetrofitApi.RetrofitClient

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountToServer(var context: Context) {

    fun send_request(progressbar: ProgressDialogueDesign, phone:String){
        try {
            // enqueue returns at once, so this outer try only catches exceptions raised while
            // getting the client or queuing the call, never those from the later reply.
            RetrofitClient.getInstance().saveAccount(phone).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    progressbar.close_dialogue()
                    errorDialogues(context.getString(R.string.something_went_wrong))
                }

                override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                ) {
                    try {
                        progressbar.close_dialogue()

                        // A null body makes the !! throw, and that lands in the catch below, which
                        // shows the generic error string.
                        val response = response.body()!!.string()
                        val data = JSONObject(response)

                        // getBoolean throws if "response" is missing or not a boolean, as
                        // getString does for "message", and both cases end in the generic error
                        // dialog.
                        if(data.getBoolean("response")){
                            val intent = Intent("account_created")
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                        }else{
                            errorDialogues(data.getString("message"))
                        }


                    } catch (e: Exception) {
                        progressbar.close_dialogue()
                        errorDialogues(context.getString(R.string.something_went_wrong))
                    }
                }
            })
        }catch (e: Exception){
            progressbar.close_dialogue()
            errorDialogues(context.getString(R.string.something_went_wrong))
        }
    }

    /**
     * The dialog uses the constructor's context, so that context must be able to host a window,
     * such as an Activity. A screen that is finishing or gone has no window left, so nothing shows.
     */
    private fun errorDialogues(message: String) {
        (context as? Activity)?.let { if (it.isFinishing || it.isDestroyed) return }
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.ok)) { di, _ ->
                    try{
                        di.cancel()
                    }catch(e : Exception){
                        e.printStackTrace()
                    }
                }

        val alertDialog = builder.create()
        alertDialog.show()
    }
}
