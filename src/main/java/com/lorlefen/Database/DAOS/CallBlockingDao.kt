/*
 * Room access to call_blocking: list every row, fetch any one row or null, insert with replace and
 * get back the new row id, and delete all rows.
 */
package com.lorlefen.Database.DAOS

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.lorlefen.Database.Entities.CallBlocking

@Dao
interface CallBlockingDao{
     @Query("SELECT * FROM call_blocking")
     fun getAll(): List<CallBlocking>

     /**
      * The result is used only as a presence check; a non-null result means at least one row
      * exists.
      */
     @Query("SELECT * FROM call_blocking LIMIT 1")
     fun has_call_blocked(): CallBlocking?

     @Insert(onConflict = OnConflictStrategy.REPLACE)
     fun insert(callBlocking: CallBlocking):Long

     /**
      * Returns the number of rows removed, 0 when the table is empty.
      */
     @Query("DELETE FROM call_blocking")
     fun delete():Int
}
