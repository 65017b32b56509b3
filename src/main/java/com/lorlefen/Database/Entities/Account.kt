/*
 * Maps one row of the account table for Room. The id key is given by the caller rather than
 * generated, every column is non-null, and the created and updated times are kept as text.
 */
package com.lorlefen.Database.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "account")
class Account (
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: Int,
    @ColumnInfo(name = "uuid")
    var uuid: String,
    @ColumnInfo(name = "phoneNumber")
    var phoneNumber: String,
    @ColumnInfo(name = "email")
    var email: String,
    @ColumnInfo(name = "status")
    var status: Int,
    @ColumnInfo(name = "created_at")
    var created_at: String,
    @ColumnInfo(name = "updated_at")
    var updated_at: String
)
