/*
 * Resolves a class by name on first use and caches the result. The first get() calls Class.forName
 * and marks the holder initialized even when the lookup fails, so later calls throw a not-found
 * error instead of retrying. The Class constructor skips the lookup entirely.
 */
package com.miui.expose.utils;

public class ClassHolder {

    private String name;
    private volatile boolean initialized;
    private volatile Class<?> type;

    public ClassHolder(String cls) {
        name = cls;
    }

    public ClassHolder(Class<?> cls) {
        type = cls;
        initialized = true;
        name = cls.getName();
    }

    public String getName() {
        return name;
    }

    public Class<?> get() {
        if (!initialized) {
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new ReflectiveOperationError(e);
            } finally {
                initialized = true;
            }
        } else if (type == null) {
            throw new ReflectiveOperationError(new ClassNotFoundException("Class(" + name + ") not found."));
        }
        return type;
    }
}
