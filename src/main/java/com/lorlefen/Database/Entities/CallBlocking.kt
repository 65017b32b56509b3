/*
 * Room entity for the call_blocking table: each row holds a status code and an account_salt, with
 * an id generated on insert.
 */
package com.lorlefen.Database.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "call_blocking")
class CallBlocking (
    @ColumnInfo(name = "status")
    var status: Int,
    @ColumnInfo(name = "account_salt")
    var account_salt: String,
){
    @PrimaryKey(autoGenerate = true)
    var id:Int = 0
}
