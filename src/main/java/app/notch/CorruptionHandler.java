/*
 * Handles SQLite corruption by throwing SQLiteDatabaseCorruptException, so the error reaches the
 * caller and nothing here deletes or resets the database file.
 */
package app.notch;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

public final class CorruptionHandler implements DatabaseErrorHandler {
    @Override
    public final void onCorruption(SQLiteDatabase dbObj) {
        throw new SQLiteDatabaseCorruptException("Original call database is corrupt; kept in place");
    }
}
