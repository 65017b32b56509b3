/*
 * Copies the contacts on the main thread inside onStartCommand and stops right after.
 */
package com.lorlefen.ServiceHelper

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.lorlefen.ContactHelper.LoadContacts

/**
 * Copies the phone's contacts into the database, then stops.
 */
class Contacts : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LoadContacts(this).getAllContacts()
        // Passing startId keeps the service alive if a newer start request has arrived in the
        // meantime; START_NOT_STICKY means it is not recreated if killed.
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
