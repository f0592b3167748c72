package app.notch;

/**
 * Элемент настроек с сериализуемыми полями.
 */
final class SettingItem {
    /**
     * Each field maps to the JSON key named in its annotation.
     */
    public SettingItem() {
    }

    @JsonKey("name")
    String name;
    @JsonKey("type")
    String type;
    @JsonKey("isEnabled")
    boolean isEnabled;
    @JsonKey("isEditType")
    boolean isEditType;
}
