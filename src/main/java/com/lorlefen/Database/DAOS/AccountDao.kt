/*
 * Room access to the account table: read all rows, read any one row (null when the table is
 * empty), and insert a row that replaces any existing row with the same primary key.
 */
package com.lorlefen.Database.DAOS

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.lorlefen.Database.Entities.Account

@Dao
interface AccountDao{
     @Query("SELECT * FROM account")
     fun getAll(): List<Account>

     @Query("SELECT * FROM account LIMIT 1")
     fun get_account(): Account?

     @Insert(onConflict = OnConflictStrategy.REPLACE)
     fun insert(account: Account)
}
