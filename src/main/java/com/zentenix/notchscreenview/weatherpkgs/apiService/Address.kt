/*
 * Holds the address parts of a location lookup and turns them into one label by returning the
 * first non-empty value among five fields after each goes through clean(); state, postcode and
 * country are never consulted.
 */
package com.zentenix.notchscreenview.weatherpkgs.apiService

import aaaaaaaaaaaaaaaaaaaaaaaaaa.clean
import androidx.annotation.Keep

@Keep
data class Address(
    val road: String?,
    val neighbourhood: String?,
    val suburb: String?,
    val city: String?,
    val county: String?,
    val state: String?,
    val postcode: String?,
    val country: String?
) {

    /**
     * Priority-based display name builder.
     * Order:
     * 1. City
     * 2. County
     * 3. Suburb
     * 4. Neighbourhood
     * 5. Road
     */
    fun getDisplayWorthyName(): String {

        // The local shadows the property, and clean() turns the nullable field into a String, so a
        // null field can never be returned.
        val city = city.clean()
        if (city.isNotEmpty()) return city

        // For example, a null city with county "X" falls through to here and returns "X".
        val county = county.clean()
        if (county.isNotEmpty()) return county

        val suburb = suburb.clean()
        if (suburb.isNotEmpty()) return suburb

        val neighbourhood = neighbourhood.clean()
        if (neighbourhood.isNotEmpty()) return neighbourhood

        val road = road.clean()
        if (road.isNotEmpty()) return road

        // Reached only when all five fields clean to empty.
        return ""
    }
}
