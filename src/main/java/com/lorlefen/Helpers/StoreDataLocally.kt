/*
 * Wraps one private SharedPreferences file, opened once from the given context, and stores app
 * values in it: phone number, phone number only, country code, verification code and ID, a history
 * count and a tile flag. Each setter writes one key through apply(), which saves in the
 * background, and catches and prints any exception. Each getter reads the key back and falls back
 * to "", 0 or false when the key is unset or the read throws. clear_storage empties this file
 * along with three other preference files named after key constants.
 */
package com.lorlefen.Helpers

import android.content.Context
import android.content.SharedPreferences

class StoreDataLocally(var context: Context) {

    val PREFERENCE_NAME = "_ph"
    /**
     * Opened once when the object is built; MODE_PRIVATE limits access to this app.
     */
    val preference: SharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
    val VERIFICATION_CODE: String = "_vcd"
    val COUNTRY_CODE: String = "_ccode"
    val PHONE_NUMBER_ONLY: String = "_ph_o"
    val VERIFICATION_ID: String = "_vid"
    val CODE_SENDT: String = "_code_s"
    /**
     * The only key holding an Int; the other text keys hold Strings and CALL_MODE holds a Boolean.
     */
    val history: String = "_history"
    val CALL_MODE: String = "_calmode"

    /**
     * Uses the context passed in, not the field; clearing through apply() is asynchronous, and
     * afterwards the getters return their defaults.
     */
    fun clear_storage(context: Context) {
        context.getSharedPreferences(VERIFICATION_CODE, Context.MODE_PRIVATE).edit().clear().apply()
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().clear().apply()
        context.getSharedPreferences(history, Context.MODE_PRIVATE).edit().clear().apply()
        context.getSharedPreferences(COUNTRY_CODE, Context.MODE_PRIVATE).edit().clear().apply()
    }

    fun history(hit: Int) {
        // Replaces the stored count rather than adding to it.
        preference.edit().putInt(history, hit).apply()
    }

    /**
     * Returns 0 when no count was saved, or when getInt throws, such as when the key holds another
     * type.
     */
    fun get_set_history(): Int {
        try {
            return preference.getInt(history, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0

    }

    fun tileActive(is_tile_active: Boolean) {
        try {
            preference.edit().putBoolean(CALL_MODE, is_tile_active).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun phoneNumber(phone: String) {
        try {
            // The full phone number is stored under the key PREFERENCE_NAME, the same string that
            // names the preference file.
            preference.edit().putString(PREFERENCE_NAME, phone).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun phoneNumberOnly(phone: String) {
        try {
            preference.edit().putString(PHONE_NUMBER_ONLY, phone).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun verificationId(code: String) {
        try {
            preference.edit().putString(VERIFICATION_ID, code).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getTileActive(): Boolean {
        try {
            // Returns true only when true was saved; an unset key or a failed read gives false.
            if (preference.getBoolean(CALL_MODE, false)) {
                return preference.getBoolean(CALL_MODE, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun countryCode(code: String) {
        try {
            preference.edit().putString(COUNTRY_CODE, code).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun vCode(code: String) {
        try {
            preference.edit().putString(VERIFICATION_CODE, code).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getVcode(): String {
        try {
            // An unset key reads as the "" default, fails the length check and falls through to
            // return "".
            if (preference.getString(VERIFICATION_CODE, "")!!.length > 0) {
                return preference.getString(VERIFICATION_CODE, "")!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun getPhoneNumber(): String {
        try {
            if (preference.getString(PREFERENCE_NAME, "")!!.length > 0) {
                return preference.getString(PREFERENCE_NAME, "")!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun getPhoneNumberOnly(): String {
        try {
            if (preference.getString(PHONE_NUMBER_ONLY, "")!!.length > 0) {
                return preference.getString(PHONE_NUMBER_ONLY, "")!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun getCountryCode(): String {
        try {
            if (preference.getString(COUNTRY_CODE, "")!!.length > 0) {
                return preference.getString(COUNTRY_CODE, "")!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


}
