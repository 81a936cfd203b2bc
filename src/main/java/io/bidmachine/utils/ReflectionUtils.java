/*
 * Reads field values by name through reflection, private ones included, starting at a class and
 * climbing its superclasses until a match is found. Failures come back as null, so a null result
 * can mean a missing field, a failed read or a field that holds null.
 */
package io.bidmachine.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;

public class ReflectionUtils {
    
    /**
     * Any Throwable from the direct lookup moves the search one class up; a class with no
     * superclass ends the search with null.
     */
    @Nullable
    public static Object getFieldValue(@NonNull Class<?> cls, @NonNull String fieldName, @Nullable Object obj) {
        try {
            // try to get current field
            return getDeclaredFieldValue(cls, fieldName, obj);
        } catch (Throwable ex) {
            // try to get the field value from superclass
            Class<?> superCls = cls.getSuperclass();
            if (superCls == null) {
                return null;
            } else {
                return getFieldValue(superCls, fieldName, obj);
            }
        }
    }
    
    /**
     * Each name is read from the runtime class of the previous value, so {"a","b"} yields obj.a.b.
     * An empty array, or any null link, gives null.
     */
    @Nullable
    public static Object getNestedFieldValue(@NonNull Object obj, @NonNull String[] fields) {
        if (fields.length == 0) return null;
        Object value = obj;
        for (String field : fields) {
            value = getInstanceFieldValue(value, field);
            if (value == null) {
                return null;
            }
        }
        return value;
    }
    
    @Nullable
    public static Object getDeclaredFieldValue(@NonNull Class<?> cls, @NonNull String fieldName, @Nullable Object obj)
            throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException, SecurityException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }
    
    @Nullable
    public static Object getInstanceFieldValue(@NonNull Object obj, @NonNull String fieldName) {
        return getFieldValue(obj.getClass(), fieldName, obj);
    }
}
