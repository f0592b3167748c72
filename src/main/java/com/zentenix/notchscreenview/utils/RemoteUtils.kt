/*
 * Reads user testimonials out of the config JSON held by MyAppIsland, and decides whether this
 * device is activated by a manual key. checkManualActivationKey builds the device key with
 * generateUniqueDeviceKey and looks for it in the activation key list. It checks expiry dates with
 * isKeyDateValid and stores the result through AppSettings. Parse and lookup failures are caught
 * rather than thrown, so callers get an empty list, null or false instead.
 */
package com.zentenix.notchscreenview.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.modelpremium.UserTestimonial
import com.google.gson.internal.LinkedTreeMap
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

object RemoteUtils {
    fun preloadRemoteConfig(
        context: Context,
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null,
        onComplete: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null
    ) {}

    /**
     * Each child object under "Users" becomes one UserTestimonial, in the order keys() yields
     * them. A missing config, an empty config, malformed JSON or a missing "Users" object gives an
     * empty list.
     */
    fun getUserTestimonialListFromRemoteConfig(): List<UserTestimonial> {
        try {
            val configJson = MyAppIsland.getInstance()?.getConfigJson() ?: return emptyList()
            if (configJson.isEmpty()) return emptyList()

            val usersJson = JSONObject(configJson).getJSONObject("Users")
            val usersList = mutableListOf<UserTestimonial>()
            val keys = usersJson.keys()

            while (keys.hasNext()) {
                try {
                    val userKey = keys.next()
                    val userJson = usersJson.getJSONObject(userKey)
                    // name, uservideo, country and thumbnail are required and throw when absent; a
                    // missing countryCode becomes an empty string.
                    val user = UserTestimonial(
                        name = userJson.getString("name"),
                        userVideo = userJson.getString("uservideo"),
                        country = userJson.getString("country"),
                        countryCode = userJson.optString("countryCode", ""),
                        thumbnail = userJson.getString("thumbnail")
                    )
                    usersList.add(user)
                } catch (e: Exception) {
                    // A malformed entry drops only itself, so the rest of the list is still
                    // returned.
                    continue
                }
            }

            return usersList
        } catch (e: Exception) {
            return emptyList()
        }
    }

    private fun checkForUpdateExist(context: Context) {
    }

    /**
     * Returns at once if a key is already stored as activated, unless forcedCheck is set.
     * Otherwise the check runs later on an IO coroutine, so the setting is not updated when this
     * call returns.
     */
    fun checkManualActivationKey(context: Context, forcedCheck: Boolean = false) {
        if (AppSettings.isKeyActivated(context) && !forcedCheck) return

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val current = generateUniqueDeviceKey(context)
                val instance = MyAppIsland.getInstance() ?: return@launch
                val activation = instance.loadActivation() ?: return@launch
                val keyArr = activation.getKeyList() ?: return@launch

                // These early returns leave the stored flag untouched; only a completed scan
                // overwrites it, possibly with false.
                if (current.isNullOrEmpty() || keyArr.isEmpty()) return@launch

                var hasValidKey = false
                for (obj in keyArr) {
                    try {
                        // A plain string entry matches on equality alone. A map entry needs
                        // keyUser equal to the device key and an endDate accepted by
                        // isKeyDateValid. Entries of any other type are ignored.
                        when (obj) {
                            is String -> {
                                if (obj.equals(current)) {
                                    hasValidKey = true
                                    break
                                }
                            }
                            is LinkedTreeMap<*, *> -> {
                                val map = obj as Map<*, *>
                                val internalKey = map["keyUser"] as? String ?: continue
                                val endDate = map["endDate"] as? String
                                if (!internalKey.equals(current) || !isKeyDateValid(endDate)) continue
                                hasValidKey = true
                                break
                            }
                        }
                    } catch (_: Exception) {
                    }
                }

                AppSettings.setKeyActivated(context, hasValidKey)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * SHA-256 of "androidId|model|manufacturer", where a null part becomes "unknown". The result
     * is 64 lowercase hex characters, and null on any exception. It stays the same for as long as
     * those three values do.
     */
    fun generateUniqueDeviceKey(context: Context): String? {
        try {
            val androidId = Settings.Secure.getString(
                context.contentResolver, Settings.Secure.ANDROID_ID
            ) ?: "unknown"

            val model = Build.MODEL ?: "unknown"

            val manufacturer = Build.MANUFACTURER ?: "unknown"

            val combinedString = "$androidId|$model|$manufacturer"

            val digest = java.security.MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(combinedString.toByteArray())

            // Each byte is written as two hex digits, for example 10 becomes "0a" and -1 becomes
            // "ff".
            return hashBytes.joinToString("") { "%02x".format(it) }
        } catch (_: Exception) {
            return null
        }
    }

    /**
     * A null or empty date means no expiry. Otherwise the date is read as dd-MM-yyyy and is valid
     * through that day inclusive, measured in UTC. For example, "31-12-2030" passes on that day
     * and fails the next. An unparseable date counts as expired.
     */
    fun isKeyDateValid(endDate: String?): Boolean {
        if (endDate.isNullOrEmpty()) return true
        return try {
            val expirationDate = LocalDate.parse(endDate, DateTimeFormatter.ofPattern("dd-MM-yyyy"))
            !LocalDate.now(ZoneOffset.UTC).isAfter(expirationDate)
        } catch (_: Exception) {
            false
        }
    }
}
