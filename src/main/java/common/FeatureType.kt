package common

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionInfo
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

/** Calling a number from the old screens: the permissions it needs and the call itself. */
object FeatureType {

    /** Placing a call and reading the SIM list. */
    @JvmStatic
    fun requiredPermissions(): Array<String> =
        arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)

    /** True when every permission of [requiredPermissions] is granted. */
    @JvmStatic
    fun hasOverlayPermission(context: Context): Boolean = requiredPermissions().all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Calls [number]; with [subscriptionId] the call goes out on that SIM, otherwise the system
     * default decides (or asks).
     */
    @JvmStatic
    @JvmOverloads
    fun dialPhone(
        context: Context,
        number: String,
        subscriptions: List<SubscriptionInfo>?,
        subscriptionId: Int? = null,
    ) {
        val intent = Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null))
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (subscriptionId != null) {
            val info = subscriptions?.firstOrNull { it.subscriptionId == subscriptionId }
            accountFor(context, subscriptionId, info)?.let {
                intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, it)
            }
        }
        try {
            context.startActivity(intent)
        } catch (_: Exception) {
            // Without CALL_PHONE (or a dialer) the number opens in the dial pad instead.
            val dial = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))
            if (context !is android.app.Activity) dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(dial)
            } catch (_: Exception) {
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun accountFor(context: Context, subscriptionId: Int, info: SubscriptionInfo?): PhoneAccountHandle? {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) return null
        val telecom = context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager ?: return null
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return try {
            telecom.callCapablePhoneAccounts.firstOrNull { handle ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && telephony != null) {
                    telephony.createForPhoneAccountHandle(handle)?.subscriptionId == subscriptionId
                } else {
                    // Older systems name the account after the SIM's ICCID or its subscription id.
                    handle.id == subscriptionId.toString() || (info?.iccId != null && handle.id == info.iccId)
                }
            }
        } catch (_: SecurityException) {
            null
        }
    }
}
