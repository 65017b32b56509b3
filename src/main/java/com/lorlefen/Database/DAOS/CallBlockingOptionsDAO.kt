/*
 * Room access to call_blocking_options, which is treated as a single settings row.
 */
package com.lorlefen.Database.DAOS

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.lorlefen.Database.Entities.CallBlockingOptions

@Dao
interface CallBlockingOptionsDAO{
     /**
      * A row whose primary key already exists is replaced; the new row id is returned.
      */
     @Insert(onConflict = OnConflictStrategy.REPLACE)
     fun insert(callBlockingOptions: CallBlockingOptions):Long

     @Query("DELETE FROM call_blocking_options")
     fun delete():Int

     /**
      * Writes all five flags to the row whose id equals call_blocking_id, whatever values are
      * passed, and returns the number of rows changed, which is 0 when no row has that id.
      */
     @Query("UPDATE call_blocking_options SET block_calls=:block_calls, block_selected_contact=:block_selected_contact, block_calls_expect_selected_contacts=:block_calls_expect_selected_contacts,block_unknown_phone_numbers=:block_unknown_phone_numbers,block_contacts=:block_contacts WHERE id=:call_blocking_id")
     fun blockAllCalls(block_calls:Boolean, block_selected_contact:Boolean, block_calls_expect_selected_contacts: Boolean, block_unknown_phone_numbers: Boolean, block_contacts:Boolean,call_blocking_id: Int):Int

     /**
      * Returns the first row or null, so callers must handle a table that has not been populated
      * yet.
      */
     @Query("SELECT * FROM call_blocking_options LIMIT 1")
     fun callBlockingOptions(): CallBlockingOptions?

}
