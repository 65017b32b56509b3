/*
 * Each start command makes sure the notification channel exists, then posts the ongoing
 * notification under one fixed id. Repeated starts therefore replace that notification rather than
 * stacking new ones, and onDestroy cancels the same id. The service is only started, never bound.
 */
package com.lorlefen.ServiceHelper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.lorlefen.Application
import com.lorlefen.R

/**
 * Runs while call blocking is on, and shows an ongoing notification that says so.
 */
class CheckingIncomingCalls : Service() {

    val NOTIFICATION_ID = 1

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8. An existing channel with this id is reused, and
        // IMPORTANCE_LOW posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && notificationManager.getNotificationChannel(Application.notificationChannelID) == null) {
            notificationManager.createNotificationChannel(NotificationChannel(
                Application.notificationChannelID, getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(this, Application.notificationChannelID)
            .setSmallIcon(android.R.drawable.ic_lock_silent_mode)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.calls_blocked))
            .setOngoing(true)
            .build()
        notificationManager.notify(NOTIFICATION_ID, notification)
        // START_STICKY asks the system to recreate the service if it is killed and call this again
        // with a null intent, which is fine here since the intent is never read.
        return START_STICKY
    }

    override fun onDestroy() {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        super.onDestroy()
    }
}
