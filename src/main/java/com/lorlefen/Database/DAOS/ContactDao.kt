/*
 * Room access to the contacts table that LoadContacts fills: list rows, fetch any one row or null,
 * and insert one row or many.
 */
package com.lorlefen.Database.DAOS

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.lorlefen.Database.Entities.Contacts

@Dao
interface ContactDao{
     @Query("SELECT * FROM contacts")
     fun getAll(): List<Contacts>

     @Query("SELECT * FROM contacts LIMIT 1")
     fun get_contact(): Contacts?

     @Insert(onConflict = OnConflictStrategy.REPLACE)
     fun insert(contacts: Contacts)

     /**
      * Each row that conflicts on its key replaces the stored row instead of failing the whole
      * batch.
      */
     @Insert(onConflict = OnConflictStrategy.REPLACE)
     fun insertAll(contacts: List<Contacts>)
}
