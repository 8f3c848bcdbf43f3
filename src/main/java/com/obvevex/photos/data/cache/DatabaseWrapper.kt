/*
 * Opens the cache database Cache.db at version 9 through SQLiteOpenHelper, using the application
 * as its context. On creation it makes the countries table. On any version change it runs the same
 * creation step.
 */
package com.obvevex.photos.data.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.obvevex.photos.MyApplication

class DatabaseWrapper
    : SQLiteOpenHelper(MyApplication.get() as Context, DATABASE_NAME, null, DATABASE_VERSION) {
    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        Log.d(
            TAG,
            String.format("Creating database [%s] v.%s...", DATABASE_NAME, DATABASE_VERSION)
        )
        // If the table already exists, as it does on upgrade, the CREATE statement fails. The
        // exception only goes to MyApplication.printStackTrace, so opening the database still
        // succeeds.
        try {
            sqLiteDatabase.execSQL(CountriesORM.SQL_CREATE_TABLE)
        } catch (e: Exception) {
            MyApplication.printStackTrace(e)
        }
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.d(
            TAG,
            String.format("Upgrading database [%s] v.%s to v.%s...", DATABASE_NAME, oldVersion, newVersion)
        )
        // Upgrading only ensures the table exists; existing data is kept
        onCreate(sqLiteDatabase)
    }

    companion object {
        private val TAG = DatabaseWrapper::class.java.simpleName
        private const val DATABASE_NAME = "Cache.db"
        private const val DATABASE_VERSION = 9
    }
}
