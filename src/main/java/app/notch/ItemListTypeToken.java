/*
 * Captures the generic type List<ContactInfo> so that Gson can deserialize JSON into that list
 * type.
 */
package app.notch;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ItemListTypeToken extends TypeToken<List<ContactInfo>> {
    public ItemListTypeToken() {
    }
}
