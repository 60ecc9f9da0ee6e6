package com.soldaren.common.utils;

import java.lang.reflect.Field;

/**
 * 反射读写字段（含父类的私有字段）
 */
public class ReflectUtils {

    private static Field findField(Class<?> clazz, String name) {
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /** The field's value, or null if the object is null or has no such field. */
    public static Object getFieldValue(Object object, String fieldName) {
        if (object == null || fieldName == null) {
            return null;
        }
        Field field = findField(object.getClass(), fieldName);
        if (field == null) {
            return null;
        }
        try {
            return field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Sets the field; true on success. */
    public static boolean setFieldValue(Object object, String fieldName, Object value) {
        if (object == null || fieldName == null) {
            return false;
        }
        Field field = findField(object.getClass(), fieldName);
        if (field == null) {
            return false;
        }
        try {
            field.set(object, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
