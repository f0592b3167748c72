package calls

import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import com.zentenix.notchscreenview.modelcall.Call
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Reads and deletes call-history rows. The flows emit the current rows at once and again after
 * every change made through this object, newest call first.
 */
class CallDao(private val helper: SQLiteOpenHelper) {
    private val version = MutableStateFlow(0)

    fun getAllCalls(): Flow<List<Call>> =
        version.map { query(null, null) }.flowOn(Dispatchers.IO)

    /** The calls with [number]. */
    fun getCallFlow(number: String): Flow<List<Call>> =
        version.map { query("number = ?", arrayOf(number)) }.flowOn(Dispatchers.IO)

    fun deleteAll() = delete(null, null)

    fun deleteById(id: Int) = delete("id = ?", arrayOf(id.toString()))

    fun deleteByNumber(number: String) = delete("number = ?", arrayOf(number))

    /** The row [id] and every row with [number]. */
    fun deleteByIdOrNumber(id: Int, number: String) =
        delete("id = ? OR number = ?", arrayOf(id.toString(), number))

    private fun delete(where: String?, args: Array<String>?) {
        helper.writableDatabase.delete("calls", where, args)
        version.value++
    }

    private fun query(where: String?, args: Array<String>?): List<Call> =
        helper.readableDatabase.query("calls", null, where, args, null, null, "timestamp DESC").use { c ->
            val calls = ArrayList<Call>(c.count)
            while (c.moveToNext()) calls.add(read(c))
            calls
        }

    private fun read(c: Cursor) = Call(
        c.getInt(c.getColumnIndexOrThrow("id")),
        c.getString(c.getColumnIndexOrThrow("name")),
        c.getString(c.getColumnIndexOrThrow("number")),
        c.getInt(c.getColumnIndexOrThrow("type")),
        c.getLong(c.getColumnIndexOrThrow("timestamp")),
        c.getLong(c.getColumnIndexOrThrow("duration")),
    )
}
