/*
 * Holds a place lookup result and picks a display name by returning the first of locality, city,
 * principal subdivision and country that is non-empty after clean().
 */
package com.zentenix.notchscreenview.weatherpkgs.apiService

import aaaaaaaaaaaaaaaaaaaaaaaaaa.clean
import androidx.annotation.Keep

@Keep
data class LocationResponse(
    val locality: String?,
    val city: String?,
    val principalSubdivision: String?,
    val countryName: String?
) {
    fun getDisplayName(): String {
        // Priority order
        val locality = locality.clean()
        if (locality.isNotEmpty()) return locality

        val city = city.clean()
        if (city.isNotEmpty()) return city

        // The principal subdivision is treated as the state level.
        val state = principalSubdivision.clean()
        if (state.isNotEmpty()) return state

        val country = countryName.clean()
        if (country.isNotEmpty()) return country

        // Empty string, never null, when all four fields clean to empty.
        return ""
    }
}
