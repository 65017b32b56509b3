/*
 * Maps one logged call to a row of call_histories for Room.
 */
package com.lorlefen.Database.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The columns that AppDatabase's MIGRATION_1_TO_2 creates.
 */
@Entity(tableName = "call_histories")
class CallHistories (
    @ColumnInfo(name = "phoneNumber")
    var phoneNumber: String,
    @ColumnInfo(name = "call_type")
    var call_type: String,
    @ColumnInfo(name = "status")
    var status: Int,
    @ColumnInfo(name = "created_at")
    var created_at: String,
    @ColumnInfo(name = "updated_at")
    var updated_at: String
){
    /**
     * Kept outside the constructor so callers build rows without an id; left at 0, it lets Room
     * assign the next key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id:Int = 0
}
