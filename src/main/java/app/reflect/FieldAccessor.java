package app.reflect;

import java.lang.reflect.Field;

/**
 * Reads one declared (also private) field of a class by reflection; null when the field is absent
 * or cannot be read.
 */
public class FieldAccessor<T> {
    private final Field field;

    public FieldAccessor(Class<?> type, String name) {
        Field found = null;
        try {
            found = type.getDeclaredField(name);
            found.setAccessible(true);
        } catch (Throwable e) {
            found = null;
        }
        field = found;
    }

    @SuppressWarnings("unchecked")
    public T get(Object target) {
        if (field == null) {
            return null;
        }
        try {
            return (T) field.get(target);
        } catch (Throwable e) {
            return null;
        }
    }
}
