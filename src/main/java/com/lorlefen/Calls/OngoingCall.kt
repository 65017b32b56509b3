/*
 * Holds the one current call and publishes its integer state through a BehaviorSubject, so a late
 * subscriber still receives the latest state. Assigning call moves the state callback from the old
 * call to the new one and emits the new call's state at once. answer and hangup act on the stored
 * call and throw if none is set.
 */
package com.lorlefen.Calls

import android.telecom.Call
import android.telecom.VideoProfile

import io.reactivex.subjects.BehaviorSubject

import timber.log.Timber

object OngoingCall {

    private val callback: Call.Callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, newState: Int) {
            Timber.d(call.toString())
            state.onNext(newState)
        }
    }

    var call: Call? = null
        set(value) {
            field?.unregisterCallback(callback)
            value?.registerCallback(callback)
            value?.let {
                state.onNext(it.state)
            }
            field = value
        }
    val state: BehaviorSubject<Int> = BehaviorSubject.create()
    fun answer() {
        call!!.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    fun hangup() {
        call!!.disconnect()
    }
}
