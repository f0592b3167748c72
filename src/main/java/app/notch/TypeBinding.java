/*
 * Pairs a key class and a value class with a Glide ResourceDecoder, all fixed at construction.
 */
package app.notch;

import com.bumptech.glide.load.ResourceDecoder;

/**
 * Holds a type-indexed binding (fields: keyType, valueType, factory).
 */
public final class TypeBinding {

    public final Class keyType;

    public final Class valueType;

    public final ResourceDecoder factory;

    public TypeBinding(Class keyType, Class valueType, ResourceDecoder factory) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.factory = factory;
    }
}
