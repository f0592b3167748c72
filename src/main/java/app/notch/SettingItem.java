/*
 * One settings entry that Gson fills from the JSON keys name, type, isEnabled and isEditType.
 */
package app.notch;

import com.google.gson.annotations.SerializedName;

/**
 * Элемент настроек с сериализуемыми полями.
 */
final class SettingItem {
    public SettingItem() {
    }

    @SerializedName("name")
    String name;
    @SerializedName("type")
    String type;
    @SerializedName("isEnabled")
    boolean isEnabled;
    @SerializedName("isEditType")
    boolean isEditType;
}
