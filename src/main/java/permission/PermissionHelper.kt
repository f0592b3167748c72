package permission

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zentenix.notchscreenview.Models.ContactModel

/**
 * The favourite contacts of the quick controls: the permission they need, and their list in the
 * QuickSettingsPrefs file, under favorite_contact_model in the form the island reads.
 */
object PermissionHelper {
    private const val KEY_FAVORITES = "favorite_contact_model"

    /** One stored favourite, with the field names the island's reader expects. */
    private class StoredContact(
        val contactId: Long?,
        val name: String?,
        val phoneNumber: String?,
        val photoUri: String?,
        val isEditContact: Boolean = false
    )

    @JvmStatic
    fun getRequiredPermissions(): Array<String> = arrayOf(Manifest.permission.READ_CONTACTS)

    @JvmStatic
    fun hasRequiredPermissions(context: Context): Boolean = getRequiredPermissions().all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun getFavoriteContacts(preferences: SharedPreferences): List<ContactModel> {
        val json = preferences.getString(KEY_FAVORITES, null)
        if (json.isNullOrEmpty()) return emptyList()
        val type = object : TypeToken<List<StoredContact?>>() {}.type
        val stored: List<StoredContact?> = try {
            Gson().fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        return stored.filterNotNull().filter { !it.isEditContact && !it.phoneNumber.isNullOrEmpty() }.map {
            ContactModel(it.contactId?.toString() ?: "", it.name ?: "", it.phoneNumber ?: "", it.photoUri)
        }
    }

    @JvmStatic
    fun saveFavoriteContacts(preferences: SharedPreferences, contacts: List<ContactModel>) {
        val stored = contacts.filter { !it.clearLevel }.map {
            StoredContact(it.id.toLongOrNull() ?: 0L, it.name, it.phoneNumber, it.photoUri)
        }
        preferences.edit().putString(KEY_FAVORITES, Gson().toJson(stored)).apply()
    }

    @JvmStatic
    fun clearFavoriteContacts(preferences: SharedPreferences) {
        preferences.edit().remove(KEY_FAVORITES).apply()
    }

    /** Removes the contact with [id] and returns the favourites left. */
    @JvmStatic
    fun removeFavoriteContact(preferences: SharedPreferences, id: String): List<ContactModel> {
        val left = getFavoriteContacts(preferences).filter { it.id != id }
        saveFavoriteContacts(preferences, left)
        return left
    }
}
