/*
 * Holds the API base URL and authentication endpoint paths, which are relative to PARENT_URL.
 */
package com.lorlefen.Helpers

class URLs {

    companion object {
        /**
         * Ends with a slash, so the relative paths below can be appended directly.
         */
        const val PARENT_URL = "https://api.example/"

        //authentication
        const val ACCOUNT_SUBMIT = "Account/signUp.php";
        const val AUTH_SEND_CODE = "Account/sendCode.php";
    }

}
