/*
 * Two call kinds that carry their own string values.
 */
package com.lorlefen.Calls

enum class CallTypes(private val mValue: String?){
    MISSED("MISSED"),
    OUTGOING("OUTGOING");

    override fun toString(): String {
        return mValue ?: ""
    }

    companion object {
        /**
         * Matches text case-insensitively, so "missed" gives MISSED; null or text matching no
         * value gives null.
         */
        fun fromString(value: String?): CallTypes? {
            if (value != null) {
                for (enumValue in values()) {
                    if (value.equals(enumValue.mValue!!, ignoreCase = true)) {
                        return enumValue
                    }
                }
            }
            return null
        }
    }
}
