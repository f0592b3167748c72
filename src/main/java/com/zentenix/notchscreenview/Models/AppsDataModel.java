package com.zentenix.notchscreenview.Models;

import android.graphics.drawable.Drawable;

/** An installed app in the older version's app lists: package, label, icon and whether it is chosen. */
public class AppsDataModel {
    private final String packageName;
    private final String name;
    private final Drawable icon;
    private boolean selected;

    public AppsDataModel(String packageName, String name, Drawable icon, boolean selected) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.selected = selected;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
