package com.lorlefen.Database.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The number is the key, so inserting the same number again replaces its row.
 */
@Entity(tableName = "contacts")
class Contacts (
    @ColumnInfo(name = "name")
    var name: String?,
    @PrimaryKey
    @ColumnInfo(name = "phoneNumber")
    var phoneNumber: String
)
