/*
 * Stores country names keyed by an integer hash in the countries table of the shared cache
 * database and reads them back. insertOrUpdate tries an update first and falls back to an insert.
 * getCountries loads every row into a SparseArray keyed by hash, and clear empties the table.
 * DatabaseWrapper runs SQL_CREATE_TABLE when the database is created.
 */
package com.obvevex.photos.data.cache

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.util.SparseArray

object CountriesORM : ParallelORM() {
    private const val COMMA_SEP = ", "
    private const val COLUMN_MIHASH = "hash"
    private const val COLUMN_MIHASH_TYPE = "INTEGER PRIMARY KEY"
    private const val COLUMN_COUNTRY = "country"
    private const val COLUMN_COUNTRY_TYPE = "TEXT"

    private const val TABLE_NAME = "countries"
    /**
     * hash is the INTEGER PRIMARY KEY, so the table holds at most one country per hash.
     */
    const val SQL_CREATE_TABLE = ("CREATE TABLE "
            + TABLE_NAME + " ("
            + COLUMN_MIHASH + " " + COLUMN_MIHASH_TYPE + COMMA_SEP
            + COLUMN_COUNTRY + " " + COLUMN_COUNTRY_TYPE + ")")
    const val SQL_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"

    @JvmStatic
    fun insertOrUpdate(hash: Int, country: String) {
        val values: ContentValues = postToContentValues(hash, country)
        val update = writableDatabase.update(
            TABLE_NAME,
            values,
            COLUMN_MIHASH + "=?",
            arrayOf(hash.toString())
        ).toLong()
        // Zero rows updated means no row has this hash yet, so a new one is inserted. For example,
        // insertOrUpdate(42, "France") inserts a row, and a second call with 42 updates that row.
        // CONFLICT_REPLACE makes the insert replace an existing row with the same hash instead of
        // failing.
        if (update == 0L) {
            writableDatabase.insertWithOnConflict(
                TABLE_NAME,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )
        }
    }

    private fun postToContentValues(hash: Int, country: String?): ContentValues {
        val values = ContentValues()
        values.put(COLUMN_MIHASH, hash)
        values.put(COLUMN_COUNTRY, country)
        return values
    }

    @JvmStatic
    fun getCountries(): SparseArray<String> {
        Log.d("LEVLOG", "CountriesORM: Loading countries...")
        val cursor: Cursor = writableDatabase.rawQuery("SELECT * FROM $TABLE_NAME", null)
        val countries = SparseArray<String>()
        // moveToFirst is only called when rows exist, so an empty table gives an empty
        // SparseArray.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val item = cursorToCountry(cursor)
                // Hashes are unique by primary key, so no put overwrites an earlier entry.
                countries.put(item.hash, item.country)
                cursor.moveToNext()
            }
        }
        cursor.close()
        Log.d("LEVLOG", String.format("CountriesORM: Countries loaded: %s items", countries.size()))
        return countries
    }

    private fun cursorToCountry(cursor: Cursor): CountryDBItem {
        val hash: Int = cursor.getInt(cursor.getColumnIndex(COLUMN_MIHASH))
        val country: String = cursor.getString(cursor.getColumnIndex(COLUMN_COUNTRY))

        return CountryDBItem(hash, country)
    }

    @JvmStatic
    fun clear() {
        // Removes every row but keeps the table itself.
        writableDatabase.delete(TABLE_NAME, null, null)
        Log.d("LEVLOG", "CountriesORM: Ratings deleted")
    }


}
