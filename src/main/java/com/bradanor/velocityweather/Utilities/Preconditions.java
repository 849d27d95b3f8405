/*
 * Each check throws before any work is done: a null gives NullPointerException, while a size or
 * type check gives IllegalArgumentException.
 */
package com.bradanor.velocityweather.Utilities;

import java.util.Collection;

/**
 * Argument checks that throw at once.
 */
public class Preconditions {
    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Empty means fewer than one item, so this reuses the size check with a minimum of 1.
     */
    public static void checkNotNullOrEmpty(Collection<?> collection, String message) {
        checkNotNullOrSize(collection, 1, message);
    }

    /**
     * The collection must hold at least size items.
     */
    public static void checkNotNullOrSize(Collection<?> collection, int size, String message) {
        // Null is checked first, so a null collection gives NullPointerException, not
        // IllegalArgumentException.
        checkNotNull(collection, message);
        if (collection.size() < size) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkInstanceOf(Object object, Class<?> type) {
        if (!type.isInstance(object)) {
            throw new IllegalArgumentException(object + " is not a " + type.getSimpleName());
        }
    }
}
