/*
 * Builds a real telecom Call by reflection over a fake IInCallAdapter that records disconnect ids,
 * gives it a ringing state and a tel: handle, and passes it to a created CallService. The service
 * must then disconnect the call once and leave the ringing state in OngoingCall.state.
 */
package com.lorlefen

import android.net.Uri
import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.Phone

import com.android.internal.telecom.IInCallAdapter
import com.lorlefen.Calls.CallService
import com.lorlefen.Calls.OngoingCall

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class CallServiceTest {

    @Test
    fun everyAddedCallIsDisconnected() {
        val disconnected = mutableListOf<String?>()
        // IInCallAdapter.Default does nothing for every method; only disconnectCall is overridden,
        // to record the call id.
        val telecom = object : IInCallAdapter.Default() {
            override fun disconnectCall(callId: String?) {
                disconnected.add(callId)
            }
        }
        // Call's constructor is hidden from apps, so ReflectionHelpers calls it with the exact
        // parameter types.
        val call = ReflectionHelpers.callConstructor(Call::class.java,
            ClassParameter.from(Phone::class.java, null),
            ClassParameter.from(String::class.java, "call-1"),
            ClassParameter.from(InCallAdapter::class.java, InCallAdapter(telecom)),
            ClassParameter.from(String::class.java, "com.android.server.telecom"),
            ClassParameter.from(Int::class.javaPrimitiveType, 35))
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:0241234567")).build())
        shadowOf(call).setState(Call.STATE_RINGING)

        // Telecom tells the bound service of each new call.
        Robolectric.buildService(CallService::class.java).create().get().onCallAdded(call)

        // Exactly one disconnect, carrying the id given at construction.
        assertEquals(listOf("call-1"), disconnected)
        assertEquals(Call.STATE_RINGING, OngoingCall.state.value)
    }
}
