/*
 * Room entity for the call_blocking_options table. Each row stores one set of boolean blocking
 * flags and a status code. call_blocking_id is a plain Int column that refers to a CallBlocking
 * id, and no foreign key is declared for it.
 */
package com.lorlefen.Database.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "call_blocking_options")
class CallBlockingOptions (
    @ColumnInfo(name = "call_blocking_id")
    var call_blocking_id: Int,
    @ColumnInfo(name = "block_calls")
    var block_all_calls: Boolean,
    @ColumnInfo(name = "block_selected_contact")
    var block_selected_contact:Boolean,
    @ColumnInfo(name = "block_calls_expect_selected_contacts")
    var block_calls_expect_selected_contacts: Boolean,
    @ColumnInfo(name = "block_unknown_phone_numbers")
    var block_unknown_phone_numbers: Boolean,
    @ColumnInfo(name = "block_contacts")
    var block_contacts: Boolean,
    @ColumnInfo(name = "status")
    var status: Int

){
    /**
     * Left at 0, Room assigns a new id when the row is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    var id:Int = 0
}
