/*
 * Referral record read through kotlinx.serialization: the JSON key "users" fills isUsed, and any
 * absent key takes its default.
 */
package com.zentenix.notchscreenview.Models

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ReferralCodeModel(
    @SerialName("code")
    val code: String = "",
    @SerialName("users")
    val isUsed: Int = 0,
    @SerialName("created")
    val createdAt: String = ""
)
