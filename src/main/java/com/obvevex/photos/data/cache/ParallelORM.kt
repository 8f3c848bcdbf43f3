/*
 * Opens one writable database handle on first use, shared by every subclass.
 */
package com.obvevex.photos.data.cache

import android.database.sqlite.SQLiteDatabase

abstract class ParallelORM {

    companion object {
        @JvmField
        var writableDatabase: SQLiteDatabase = DatabaseWrapper().writableDatabase
    }
}
