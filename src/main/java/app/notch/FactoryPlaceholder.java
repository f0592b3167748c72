/*
 * Its create always throws AssertionError, so Gson fails as soon as it asks this factory for any
 * adapter.
 */
package app.notch;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * Factory that must never be asked for an adapter.
 */
public class FactoryPlaceholder implements TypeAdapterFactory
{
    private FactoryPlaceholder()
    {
    }

    /**
     * The variant argument is ignored.
     */
    public FactoryPlaceholder(int variant)
    {
        this();
    }

    @Override
    public final TypeAdapter create(Gson gson, TypeToken type)
    {
        throw new AssertionError("Factory should not be used");
    }
}
