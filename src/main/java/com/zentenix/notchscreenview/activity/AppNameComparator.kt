/*
 * Sorts app entries by name with compareValues, where a null name counts as smaller than any
 * other.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.Models.AppsDataModel

/**
 * Orders apps by name.
 */
class AppNameComparator : Comparator<AppsDataModel> {
    override fun compare(o1: AppsDataModel, o2: AppsDataModel): Int {
        return compareValues(o1.getName(), o2.getName())
    }
}
