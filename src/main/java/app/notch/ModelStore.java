package app.notch;

import java.util.LinkedHashMap;

/**
 * The models of one owner, by key; they outlive configuration changes of the owner.
 */
public final class ModelStore {
    public final LinkedHashMap<String, ModelBase> map = new LinkedHashMap<>();
}
