// Part of the stand-ins for Firestore and the Realtime Database, which are not served: makes a new
// object of a class from a document's or node's fields, through the class's setters.
package com.google.firebase;

import java.lang.reflect.Method;
import java.util.Map;

public class BeanMapper {
    /** setUser_id sets the field user_id; fields with no setter are passed over. */
    public static <T> T toObject(Map<String, Object> fields, Class<T> type) {
        try {
            T object = type.getConstructor().newInstance();
            for (Method setter : type.getMethods()) {
                String name = setter.getName();
                if (name.startsWith("set") && name.length() > 3 && setter.getParameterCount() == 1) {
                    String field = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    if (fields.containsKey(field)) {
                        setter.invoke(object, fields.get(field));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not map the fields onto " + type.getName(), e);
        }
    }
}
