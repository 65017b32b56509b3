/*
 * Reads the device contacts through the context's content resolver. getAllContacts copies each
 * contact's name and phone numbers into the Room contacts table on a background thread.
 * getContactName looks up the display name for one number and gives an empty string when
 * READ_CONTACTS is not granted or nothing matches.
 */
package com.lorlefen.ContactHelper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.PhoneLookup

import androidx.core.content.ContextCompat

import com.lorlefen.Database.AppDatabase
import com.lorlefen.Database.Entities.Contacts

import org.jetbrains.anko.doAsync

class LoadContacts(var context : Context){
     fun getAllContacts(){
          doAsync {
               val db = AppDatabase.getInstance(context)
               val contacts: MutableList<Contacts> = mutableListOf()

               val cr = context.contentResolver
               val cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)

               if (cur != null && cur.count > 0) {
                    while (cur.moveToNext()) {
                         val id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))
                         val name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                         // The phone table is queried by CONTACT_ID only for contacts whose
                         // HAS_PHONE_NUMBER flag is above zero.
                         if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                              val pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                  null,
                                  ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id), null)
                              if (pCur != null) {
                                   while (pCur.moveToNext()) {
                                        val phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                        // Each number is trimmed and paired with the contact's
                                        // display name, so a contact with two numbers yields two
                                        // rows.
                                        contacts.add(Contacts(name, phoneNo.trim()))
                                   }
                                   // Writes the list gathered so far once a contact's numbers have
                                   // been read; ContactDao's REPLACE strategy decides how rows
                                   // with a matching key resolve.
                                   db.contactDao().insertAll(contacts)
                                   pCur.close()
                              }
                         }
                    }
               }
               // The outer cursor is closed whether or not it held any rows.
               cur?.close()
          }
     }

     fun getContactName(phoneNumber: String): String {
          // The number is URI-encoded and appended to the PhoneLookup filter path, so the provider
          // does the number matching.
          val uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))

          if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
               val projection = arrayOf(PhoneLookup.DISPLAY_NAME)

               val cursor = context.contentResolver.query(uri, projection, null, null, null)
               var contactName = ""
               if (cursor != null) {
                    if (cursor.moveToFirst()) {
                         // Column 0 is DISPLAY_NAME, the only projected column; only the first
                         // match is used.
                         contactName = cursor.getString(0)
                    }
                    cursor.close()
               }

               return contactName
          }

          return ""
     }

}
