package com.drararia.custom_library.reflect;

import java.lang.reflect.Field;

/**
 * Reads and writes fields of an object by name, private ones and those of superclasses included.
 */
public class Reflect {

    private final Object object;

    private Reflect(Object object) {
        this.object = object;
    }

    public static Reflect on(Object object) {
        return new Reflect(object);
    }

    /**
     * Sets the named field, searched from the object's class up through its superclasses.
     */
    public Reflect set(String name, Object value) {
        Field field = findField(object.getClass(), name);
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + clazz.getName());
    }
}
