/*
 * Room access to call_histories, the table added by the version 2 migration: list rows, fetch any
 * one row or null, and insert one row or many.
 */
package com.lorlefen.Database.DAOS

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.lorlefen.Database.Entities.CallHistories

@Dao
interface CallHistoriesDao{
     @Query("SELECT * FROM call_histories")
     fun getAll(): List<CallHistories>

     @Query("SELECT * FROM call_histories LIMIT 1")
     fun get_call_history(): CallHistories?

     @Insert(onConflict = OnConflictStrategy.REPLACE)
     fun insert(callhistories: CallHistories)

     /**
      * Each listed row replaces an existing row that has the same id.
      */
     @Insert(onConflict = OnConflictStrategy.REPLACE)
     fun insertAll(callhistories: List<CallHistories>)
}
