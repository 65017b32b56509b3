/*
 * PhoneContacts answers the contacts queries, registered under the contacts authority before each
 * test, so LoadContacts and ReadPhoneNumber reach it through the content resolver. The tests check
 * that the Contacts service copies every number of a contact that has one, trimmed, and that name
 * lookup needs both READ_CONTACTS and a matching number.
 */
package com.lorlefen

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.PhoneLookup

import com.lorlefen.ContactHelper.LoadContacts
import com.lorlefen.Helpers.ReadPhoneNumber
import com.lorlefen.ServiceHelper.Contacts

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The phone's contacts: Ama with two numbers, Kofi with none. */
class PhoneContacts : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // Dispatches on the first path segment: the contacts list, the phone data rows of one
        // contact, or, for any other path, a phone lookup by number.
        return when (uri.pathSegments[0]) {
            "contacts" -> MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER)).apply {
                addRow(arrayOf("1", "Ama", 1))
                addRow(arrayOf("2", "Kofi", 0))
            }
            "data" -> MatrixCursor(arrayOf(Phone.NUMBER)).apply {
                // The contact id arrives as the first selection argument. Only contact 1 has
                // numbers, and the !! throws if a query passes no arguments.
                if (args!![0] == "1") {
                    // The padded number lets the test check that copied numbers are trimmed.
                    addRow(arrayOf(" 0241234567 "))
                    addRow(arrayOf("0501234567"))
                }
            }
            else -> MatrixCursor(projection).apply {
                // The lookup URI ends with the number, and RowBuilder.add by column name skips any
                // column missing from the projection.
                if (uri.lastPathSegment == "0241234567") newRow().add(PhoneLookup._ID, "1").add(PhoneLookup.DISPLAY_NAME, "Ama")
            }
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ContactsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
    }

    @After
    fun tearDown() = closeDatabase()

    @Test
    fun contactsServiceCopiesEveryNumberTrimmed() {
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(Contacts::class.java).create().startCommand(0, 1)
        drain()
        val rows = database().contactDao().getAll().map { it.name + " " + it.phoneNumber }.sorted()
        assertEquals(listOf("Ama 0241234567", "Ama 0501234567"), rows)
    }

    @Test
    fun contactNamesNeedReadContactsAndAMatch() {
        val loadContacts = LoadContacts(app)
        // Before READ_CONTACTS is granted the name is empty, even for a number that matches.
        assertEquals("", loadContacts.getContactName("0241234567"))
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        assertEquals("Ama", loadContacts.getContactName("0241234567"))
        assertEquals("", loadContacts.getContactName("0200000000"))
        assertEquals("Ama", ReadPhoneNumber().getContactDisplayNameByNumber(app, "0241234567"))
    }
}
