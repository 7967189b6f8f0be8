package com.didichuxing.bigdata.dp.locsdk;

import java.lang.reflect.Field;

/**
 * Reads optional classes' constants without linking to them.
 */
public class Reflect {
    /**
     * The static field's value, or null when the class or field is absent.
     */
    public static Object getStaticProp(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Throwable t) {
            return null;
        }
    }
}
