/*
 * Looks up a public constructor of a ClassHolder's class on first use, makes it accessible and
 * invokes it, wrapping each reflective failure in ReflectiveOperationError. The lookup runs on the
 * first newInstance call. A missing constructor is remembered, so later calls fail fast with a
 * message built from the parameter type names.
 */
package com.miui.expose.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ConstructorHolder {

    // class hold the constructor
    private ClassHolder type;
    private ParameterTypes parameterTypes;

    // constructor will keep 3 states:
    //   1. not initialized: not initialized yet;
    //   2. has value: initialized and can be called;
    //   3. null: constructor not found.
    private volatile boolean initialized;
    private volatile Constructor<?> constructor;

    public ConstructorHolder(ClassHolder type, ParameterTypes parameterTypes) {
        this.type = type;
        this.parameterTypes = parameterTypes;
    }

    public Object newInstance(Object... args) {
        if (!initialized) {
            try {
                // getConstructor finds only public constructors. If ClassHolder.get or
                // ParameterTypes.get throws here, initialized is still false, so the next call
                // tries the lookup again.
                constructor = type.get().getConstructor(parameterTypes.get());
            } catch (NoSuchMethodException e) {
                initialized = true;
                throw new ReflectiveOperationError(e);
            }
            constructor.setAccessible(true);
            initialized = true;
        } else if (constructor == null) {
            throw new ReflectiveOperationError(new NoSuchMethodException(buildExceptionMessage()));
        }
        try {
            return constructor.newInstance(args);
        } catch (InvocationTargetException | InstantiationException | IllegalAccessException e) {
            throw new ReflectiveOperationError(e);
        }
    }

    private String buildExceptionMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("constructor(");
        // Example: parameter types String and int in class Foo give "constructor(java.lang.String,
        // int) is not found in Foo".
        if (parameterTypes != null && parameterTypes.get().length > 0) {
            sb.append(parameterTypes.get()[0].getName());
            for (int i = 1; i < parameterTypes.get().length; i++) {
                sb.append(", ").append(parameterTypes.get()[i].getName());
            }
        }
        sb.append(") is not found in ").append(type.getName());
        return sb.toString();
    }
}
