package contacts

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.provider.ContactsContract
import com.zentenix.notchscreenview.Models.ContactModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import permission.PermissionHelper

/** Reads a contact the picker returned and adds it to the saved favourites. */
object ContactHelper {

    /** The phone entry at [uri] (a picked phone number), or null when it cannot be read. */
    suspend fun getContactFromUri(context: Context, uri: Uri): ContactModel? = withContext(Dispatchers.IO) {
        try {
            context.contentResolver.query(
                uri,
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI
                ),
                null, null, null
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                val number = cursor.getString(2)
                if (number.isNullOrEmpty()) return@use null
                ContactModel(cursor.getLong(0).toString(), cursor.getString(1) ?: number, number, cursor.getString(3))
            }
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun saveContact(preferences: SharedPreferences, contact: ContactModel) {
        PermissionHelper.saveFavoriteContacts(preferences, PermissionHelper.getFavoriteContacts(preferences) + contact)
    }
}
