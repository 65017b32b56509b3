/*
 * Phone-number helpers. They look up a contact's display name through the contacts provider, check
 * mobile-number form, read the first character of a string, and prefix a country code.
 */
package com.lorlefen.Helpers

import android.content.Context
import android.net.Uri
import android.provider.BaseColumns
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Patterns

import java.util.regex.Pattern

class ReadPhoneNumber {

     /**
      * Returns "" when the query returns null or finds no match. Otherwise it returns the display
      * name from the first matching row.
      */
     fun getContactDisplayNameByNumber(context:Context, number:String):String {
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        var name = ""

        context.contentResolver.query(
            uri,
            arrayOf(
                BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME
            ), null, null, null
        )?.use { cursor ->
            if (cursor.count > 0) {
                // The break keeps only the first row, even when several contacts share the number.
                while (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
                    break
                }
            }
        }

        return name
    }

    /**
     * Strings made only of letters are rejected first. Any other string must have 9 or 10
     * characters and match Patterns.PHONE, so "712345678" can pass while "07123456789" fails on
     * length.
     */
    fun isValidMobile(phone: String): Boolean {
        return if (!Pattern.matches("[a-zA-Z]+", phone)) {
            phone.length in 9..10 && Patterns.PHONE.matcher(phone).matches()
        } else false
    }


    /**
     * An empty text throws, because substring(0,1) needs at least one character.
     */
    fun is_a_number (text:String):Boolean{
        return TextUtils.isDigitsOnly(text.substring(0,1))
    }

    /**
     * Like is_a_number, this throws on an empty string.
     */
    fun first_character (text:String):String{
        return text.substring(0, 1)

    }


    fun filter_phone_number (ccode:String, number:String):String{
        var phone = ""
        try {
            phone = number
            if (phone.length<=11) {
                // Any other length of 10 or 11 drops its first character, so "0712345678" becomes
                // "712345678". Shorter input throws and yields "". Longer than 11 is returned
                // without ccode.
                if (phone.length !=9) phone = phone.substring(1, maxOf(10, phone.length))
                // For example, a 9-character "712345678" with ccode "99" becomes "99712345678".
                phone = ccode + phone
            }
        }catch (e:Exception){
            e.printStackTrace()
            // Any exception, such as from input shorter than 9 characters, makes the result "".
            phone = ""
        }
        return phone
    }



}
