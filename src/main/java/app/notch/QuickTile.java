/*
 * Lists the quick-setting tiles, each pairing a Chinese display label with an icon resource name,
 * in the order their ordinals follow.
 */
package app.notch;

/**
 * 快捷开关枚举
 */
public enum QuickTile {
    MOBILE_DATA("移动数据", "ic_internet"),
    WIFI("无线网络", "ic_wifi"),
    BLUETOOTH("蓝牙", "ic_bluetooth"),
    DARK_MODE("深色模式", "ic_dark_mode"),
    TORCH("手电筒", "ic_torch"),
    AIRPLANE_MODE("飞行模式", "ic_airplane_mode"),
    DND("勿扰模式", "ic_dnd"),
    ORIENTATION("锁定方向", "ic_lock_rotate"),
    HOTSPOT("热点", "ic_hotspot"),
    LOCATION("定位", "ic_location"),
    MUTE("响铃", "ic_ring"),
    VIBRATE("振动", "ic_vibrate"),
    BATTERYSAVER("省电模式", "ic_battery_saver");

    public final String label;
    public final String iconName;

    QuickTile(String label, String iconName) {
        this.label = label;
        this.iconName = iconName;
    }
}
