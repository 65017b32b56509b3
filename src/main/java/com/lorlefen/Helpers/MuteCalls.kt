/*
 * Switches the device ringer between silent and normal through AudioManager.
 */
package com.lorlefen.Helpers

import android.content.Context
import android.media.AudioManager

class MuteCalls(var context: Context) {

    /**
     * Silences the ringer when mute is true, else sets it back to normal.
     */
    fun adjustAudio(mute: Boolean) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // On Android 7 and later, changing to silent or back from it throws SecurityException
        // unless the app has Do Not Disturb access.
        audioManager.ringerMode = if (mute) AudioManager.RINGER_MODE_SILENT else AudioManager.RINGER_MODE_NORMAL
    }
}
