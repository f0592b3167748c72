package app.notch;

public interface TypeAdapterFactory {
    /**
     * Returns an adapter for the token, or null when the factory does not handle that type.
     */
    public abstract TypeAdapter create(Gson gson, TypeToken typeToken);
}
