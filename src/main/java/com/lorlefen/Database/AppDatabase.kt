/*
 * A Room database with five tables and one DAO per table, reached through one lazily built
 * instance for the process. getInstance is synchronized, so concurrent first calls build only one
 * database. The first build registers the version 1 to 2 migration and allows queries on the main
 * thread. Later calls ignore the context and return the cached instance.
 */
package com.lorlefen.Database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.lorlefen.Database.DAOS.AccountDao
import com.lorlefen.Database.DAOS.CallBlockingDao
import com.lorlefen.Database.DAOS.CallBlockingOptionsDAO
import com.lorlefen.Database.DAOS.CallHistoriesDao
import com.lorlefen.Database.DAOS.ContactDao
import com.lorlefen.Database.Entities.Account
import com.lorlefen.Database.Entities.CallBlocking
import com.lorlefen.Database.Entities.CallBlockingOptions
import com.lorlefen.Database.Entities.CallHistories
import com.lorlefen.Database.Entities.Contacts

@Database(entities = [Contacts::class, CallBlockingOptions::class, Account::class, CallBlocking::class, CallHistories::class], version = 2)
abstract class AppDatabase : RoomDatabase() {
     abstract fun contactDao(): ContactDao
     abstract fun callBlockingOptionsDao(): CallBlockingOptionsDAO
     abstract fun accountDao(): AccountDao
     abstract fun callBlockingDao(): CallBlockingDao
     abstract fun callHistoryDao(): CallHistoriesDao
     companion object {

          /**
           * Null until the first getInstance call, then reused for the life of the process.
           */
          private var sInstance: AppDatabase? = null
          @Synchronized
          fun getInstance(context: Context): AppDatabase {
               // Adds the call_histories table
               val MIGRATION_1_TO_2 = object : Migration(1, 2) {
                    override fun migrate(database: SupportSQLiteDatabase) {
                         // The SQL must match the CallHistories entity's columns, types and NOT
                         // NULL flags exactly, or Room's schema check fails when the migrated
                         // database is opened.
                         database.execSQL(
                             "CREATE TABLE IF NOT EXISTS `call_histories` (" +
                                 "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                 "`phoneNumber` TEXT NOT NULL, " +
                                 "`call_type` TEXT NOT NULL, " +
                                 "`status` INTEGER NOT NULL," +
                                 "`created_at` TEXT NOT NULL," +
                                 "`updated_at` TEXT NOT NULL " +
                             ")"
                         )
                    }
               }

            // The migration object is created on every call but is used only by this first build.
            if (sInstance == null) {

                // The application context is used so that the long-lived instance does not hold on
                // to an activity; the data goes to the file callmode.db.
                sInstance = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "callmode.db")
                    .addMigrations(MIGRATION_1_TO_2)
                    .allowMainThreadQueries()
                    .build()
            }
            return sInstance!!
        }
    }
}
