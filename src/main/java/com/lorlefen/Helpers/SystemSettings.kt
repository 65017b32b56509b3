/*
 * Holds app-wide constants in a companion object: the app's store listing link and two contact
 * email addresses.
 */
package com.lorlefen.Helpers

public class SystemSettings {

    companion object {
        public val DOWNLOAD_APP =
            "https://play.google.com/store/apps/details?id=com.lorlefen";
        public val DEFAULT_EMAIL_ADDRES = "contact@mail.example";
        public val COPIED_TO_ADMIN = "admin@mail.example";

    }
}
