/*
 * An InCallService that stores each call the system adds in OngoingCall, logs the number part of
 * its handle as JSON, and clears that shared slot when the call is removed.
 */
package com.lorlefen.Calls

import android.telecom.Call
import android.telecom.InCallService
import android.util.Log

import com.google.gson.Gson

class CallService : InCallService() {
    override fun onCallAdded(call: Call) {
        OngoingCall.call = call;
        val gson = Gson()
        Log.d("TAG", "erop=" + gson.toJson(call.details.handle.schemeSpecificPart))
        // Every added call is disconnected right away
        OngoingCall.hangup()
    }

    override fun onCallRemoved(call: Call) {
        OngoingCall.call = null
    }

}
