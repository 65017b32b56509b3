/*
 * Builds random strings of decimal digits with SecureRandom.
 */
package com.lorlefen.Helpers

import java.security.SecureRandom

class UniqueID {
    fun generte_id(length: Int): String {
        var SeedUID: String = ""
        val random = SecureRandom()
        // The inclusive range adds exactly length digits, such as "0472" for 4; zero or a negative
        // length gives "".
        for (s in 1..length) {
            SeedUID += random.nextInt(10).toString()
        }
        return SeedUID
    }
}
