/*
 * Lets a subclass copy its own field values into itself as a sorted String-to-String map.
 */
package com.didi.one.login.model;

import java.lang.reflect.Field;
import java.util.TreeMap;

/**
 * Map whose entries are the declared fields of the subclass, values as strings.
 */
public class DTreeMap extends TreeMap<String, String> {

    /**
     * Reads only fields declared by the runtime class, not inherited ones, and takes a snapshot:
     * vcode 5 becomes "5" and a null phone becomes "null". Later field changes need another call
     * to show up in the map.
     */
    public void putAll() {
        Field[] declaredFields = this.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            try {
                if (field.getName().equals("$change")) {
                    continue;
                }
                field.setAccessible(true);
                Object valueObj = field.get(this);
                String value = valueObj instanceof String ? ((String) valueObj) : String.valueOf(valueObj);
                put(field.getName(), value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
