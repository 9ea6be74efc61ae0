package v7;

import java.lang.reflect.Field;

/**
 * Reflection on declared fields, searching the class and then its superclasses.
 */
public class ReflectUtils {

    /** The field named so in the class or a superclass, made accessible; null when none has it. */
    public static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    /** The field's value on target (null for a static field); null when it cannot be read. */
    public static Object getFieldValue(Class<?> cls, String name, Object target) {
        Field field = findField(cls, name);
        if (field == null) {
            return null;
        }
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
