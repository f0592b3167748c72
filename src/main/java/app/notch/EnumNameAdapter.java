/*
 * Builds three lookup maps once from the enum's declared constants. Reading tries the serialized
 * name or an alternate first, then the toString() form. Writing emits only the serialized name, so
 * a toString() form that differs from it reads back but is never written.
 */
package app.notch;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

/**
 * Type adapter for an enum. Constants are written by their name, or by the {@link SerializedName}
 * value when present; reading also accepts the annotation's alternates and the constant's
 * {@code toString()} form.
 */
public final class EnumNameAdapter extends TypeAdapter
{

    public final HashMap<String, Enum> nameToConstant = new HashMap<>();
    public final HashMap<String, Enum> stringToConstant = new HashMap<>();
    public final HashMap<Enum, String> constantToName = new HashMap<>();

    public EnumNameAdapter(Class enumType)
    {
        try
        {
            Field[] fields = enumType.getDeclaredFields();
            int i = 0;
            for (int j = 0; j < fields.length; j++)
            {
                Field f = fields[j];
                // Moves the enum-constant fields to the front of the array in place. i counts
                // them, so the copyOf that follows drops every other field.
                if (f.isEnumConstant()) fields[i++] = f;
            }
            fields = Arrays.copyOf(fields, i);
            AccessibleObject.setAccessible(fields, true);

            for (Field f : fields)
            {
                // Enum constants are static fields, so get(null) returns the constant itself.
                Enum constant = (Enum) f.get(null);
                String name = constant.name();
                String override = constant.toString();
                SerializedName annotation = f.getAnnotation(SerializedName.class);
                if (annotation != null)
                {
                    // Example: constant A has @SerializedName("b") and the default toString().
                    // Both "b" and "A" read back as A, and A is written as "b".
                    name = annotation.value();

                    String[] alternates = annotation.alternate();
                    for (String alternate : alternates)
                    {
                        nameToConstant.put(alternate, constant);
                    }
                }
                nameToConstant.put(name, constant);
                stringToConstant.put(override, constant);
                constantToName.put(constant, name);
            }
        }
        catch (IllegalAccessException e)
        {
            // The fields were made accessible above, so this exception is not expected. It is
            // raised as an error rather than handled.
            throw new AssertionError(e);
        }
    }

    @Override
    public final Object read(JsonReader in)
    {
        // 9 is the reader's null token
        if (in.E() == 9)
        {
            in.A();
            return null;
        }
        String name = in.C();
        Enum enumType = nameToConstant.get(name);
        // An unknown string finds nothing in either map, so read returns null instead of throwing.
        if (enumType == null)
        {
            // fall back to the constant's toString() form
            return stringToConstant.get(name);
        }
        return enumType;
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException
    {
        Enum constant = (Enum) value;
        // A null constant is written as a JSON null.
        out.z(constant == null ? null : constantToName.get(constant));
    }

    public static final EnumAdapterFactory FACTORY = new EnumAdapterFactory();

}
