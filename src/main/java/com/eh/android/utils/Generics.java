package com.eh.android.utils;

/***
 * Useful helper methods for generic types
 * 
 */
public class Generics {

    /**
     * Helper method to cast an object as a specific type, or null if it is not an instance
     * of that type.
     * 
     * @param o - object to cast
     * @param cls - target type
     * @return the object as the target type, or null
     */
    public static <T> T as(Object o, Class<T> cls) {
        // A null or non-matching object gives null instead of a ClassCastException; subclass
        // instances count as matching.
        return cls.isInstance(o) ? cls.cast(o) : null;
    }
}
