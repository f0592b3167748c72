/*
 * Immutable value holder for one charging theme animation: the eight Int fields are required,
 * while the last four nullable fields default to null.
 */
package com.zentenix.notchscreenview.Models

data class ChargingThemeAnimation(
    val id: Int,
    val frontImage: Int,
    val backColor: Int,
    val waveColor: Int,
    val version: Int,
    val fontFamily: Int,
    val textColor: Int,
    val previewImage: Int,
    val dimensionRation: String? = null,
    val timeEndColor: Int? = null,
    val batteryColorChange: Boolean? = null,
    val batteryBackground: String? = null
)
