package com.zentenix.notchscreenview.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import calls.CallDao

/** The app's call-history database ("call_history.db", table "calls"), one instance per process. */
class CallDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, NAME, null, VERSION) {

    private val dao = CallDao(this)

    fun callDao(): CallDao = dao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE calls (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, " +
                "number TEXT NOT NULL, type INTEGER NOT NULL, timestamp INTEGER NOT NULL, " +
                "duration INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private const val NAME = "call_history.db"
        private const val VERSION = 1

        @Volatile
        private var instance: CallDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): CallDatabase =
            instance ?: synchronized(this) {
                instance ?: CallDatabase(context.applicationContext).also { instance = it }
            }
    }
}
