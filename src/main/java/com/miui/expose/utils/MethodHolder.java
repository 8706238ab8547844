/*
 * Finds a method by name and ParameterTypes among those declared directly on a ClassHolder's
 * class, makes it accessible and invokes it, wrapping reflective failures in
 * ReflectiveOperationError. The lookup runs once, under double-checked locking, on the first
 * invoke. Because initialized is set in a finally block, any failure in the lookup leaves method
 * null and is cached, including a class or parameter type that cannot be resolved. Later calls
 * then throw a not-found error built from the parameter type names.
 */
package com.miui.expose.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodHolder {

    // class hold the method
    private ClassHolder type;
    // method name
    private String name;
    // types of the parameters
    private ParameterTypes parameterTypes;

    // method will keep 3 states:
    //   1. not initialized: not initialized yet;
    //   2. has value: initialized and can be called;
    //   3. null: method not found.
    private volatile boolean initialized;
    private volatile Method method;

    public MethodHolder(ClassHolder type, String method, ParameterTypes parameterTypes) {
        this.type = type;
        this.name = method;
        this.parameterTypes = parameterTypes;
    }

    public String getName() {
        return name;
    }

    public Object invoke(Object obj, Object... args) {
        if (!initialized) {
            // Checking initialized again inside the lock stops two threads that both saw false
            // from both doing the lookup. The volatile fields make the stored method visible to
            // threads that skip the lock.
            synchronized (this) {
                if (!initialized) {
                    try {
                        final Class<?>[] classes = parameterTypes.get();
                        final Method m = type.get().getDeclaredMethod(name, classes);
                        m.setAccessible(true);
                        method = m;
                    } catch (NoSuchMethodException e) {
                        throw new ReflectiveOperationError(e);
                    } finally {
                        initialized = true;
                    }
                }
            }
        }
        if (method == null) {
            throw new ReflectiveOperationError(new NoSuchMethodException(buildExceptionMessage()));
        }
        try {
            // For a static method obj may be null. An exception thrown by the target method
            // arrives wrapped in InvocationTargetException, which is wrapped again here.
            return method.invoke(obj, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new ReflectiveOperationError(e);
        }
    }

    private String buildExceptionMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("(");
        final Class<?>[] classes = parameterTypes.get();
        if (classes.length > 0) {
            sb.append(classes[0].getName());
            for (int i = 1; i < classes.length; i++) {
                sb.append(", ").append(classes[i].getName());
            }
        }
        sb.append(") is not found in ").append(type.getName());
        return sb.toString();
    }
}
