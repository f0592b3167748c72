package app.notch;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Token subclass that fixes a generic type parameter at compile time.
 */
class EventListToken extends TypeToken<List<SettingItem>> {

    /**
     * No state is needed. The List<SettingItem> argument is kept in this class's generic
     * superclass signature.
     */
    public EventListToken() {
    }
}
