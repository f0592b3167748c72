/*
 * Connects picker events to the activity: a selection change rebuilds the shown app list from the
 * adapter's selected apps and pads it with edit placeholders. A toggle is passed on to selectApp,
 * and a query change swaps the results view with the empty view.
 */
package com.zentenix.notchscreenview.activity

import android.view.View
import com.zentenix.notchscreenview.Models.AppItem
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import ui.AppPickerDialog

/**
 * Listens to the app picker and updates the selected apps and the result views.
 */
class AppSelectionListener(
    private val activity: QuickSettingsActivity
) : AppPickerDialog.Listener {

    override fun onSelectionChanged(selectedApps: List<AppsDataModel>, remainingApps: List<AppsDataModel>) {
        // Builds the rows from the adapter's current selection, not from the passed lists; with no
        // adapter the list starts empty.
        val data = QuickSettingsActivity.getContactAdapter(activity)?.getSelectedApps()?.map {
            AppItem(it.getName(), it.getPackageName(), false, null, it.getIcon())
        }?.toMutableList() ?: ArrayList()
        QuickSettingsActivity.getAdapterHolder(activity)?.setItems(data)
        // Fill up to five slots with edit placeholders
        if (data.size <= 5) {
            // With two apps selected, three placeholders are added to make five rows; six or more
            // selected apps get none.
            repeat(5 - data.size) {
                QuickSettingsActivity.getAdapterHolder(activity)?.addItem(AppItem("", "", true, R.drawable.ic_edit_app, null))
            }
        }
    }

    override fun onAppToggled(app: AppsDataModel, position: Int, isSelected: Boolean) =
        QuickSettingsActivity.selectApp(activity, app, position, isSelected)

    override fun onQueryChanged(selectedApps: List<AppsDataModel>, remainingApps: List<AppsDataModel>, query: String) {
        // The empty view shows only when the query leaves no selected and no remaining apps.
        if (selectedApps.isEmpty() && remainingApps.isEmpty()) {
            activity.getRepository2()?.resultsView?.visibility = View.GONE
            activity.getRepository2()?.emptyView?.visibility = View.VISIBLE
        } else {
            activity.getRepository2()?.resultsView?.visibility = View.VISIBLE
            activity.getRepository2()?.emptyView?.visibility = View.GONE
        }
    }
}
