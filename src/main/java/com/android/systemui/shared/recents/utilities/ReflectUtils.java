package com.android.systemui.shared.recents.utilities;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for hidden framework members. Every failure is logged and turned into null
 * (or the given default), so callers only need a null check.
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            Log.w(TAG, "getClass " + className + " failed: " + e);
            return null;
        }
    }

    /**
     * Finds a field declared on clazz or one of its superclasses and makes it accessible. type is
     * checked against the field type only when both are known; boxed and primitive forms match.
     */
    public static Field getField(Class<?> clazz, String name, Class<?> type) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (type != null && wrap(type) != wrap(field.getType())
                        && !type.isAssignableFrom(field.getType())) {
                    Log.w(TAG, "getField " + name + " has type " + field.getType());
                    return null;
                }
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // Try the superclass.
            } catch (Throwable e) {
                Log.w(TAG, "getField " + name + " failed: " + e);
                return null;
            }
        }
        Log.w(TAG, "getField " + name + " not found on " + clazz);
        return null;
    }

    public static Object getObjectField(Class<?> clazz, Object target, String name, Class<?> type) {
        Field field = getField(clazz, name, type);
        if (field == null) {
            return null;
        }
        try {
            return field.get(target);
        } catch (Throwable e) {
            Log.w(TAG, "getObjectField " + name + " failed: " + e);
            return null;
        }
    }

    /**
     * Builds a JNI-style signature, for example "(IZ)Ljava/util/List;".
     */
    public static String getMethodSignature(Class<?> returnType, Class<?>... params) {
        StringBuilder sb = new StringBuilder("(");
        if (params != null) {
            for (Class<?> p : params) {
                sb.append(typeSignature(p));
            }
        }
        return sb.append(')').append(typeSignature(returnType == null ? void.class : returnType)).toString();
    }

    /**
     * Returns the Method, or null when clazz has no method with this name and parameters. When a
     * signature is given the return type must match it too.
     */
    public static Method getMethod(Class<?> clazz, String name, String signature, Class<?>... params) {
        Method method = findMethod(clazz, name, params);
        if (method != null && signature != null
                && !signature.equals(getMethodSignature(method.getReturnType(), method.getParameterTypes()))) {
            Log.w(TAG, "getMethod " + name + " has another signature");
            return null;
        }
        return method;
    }

    /**
     * Calls the no-argument method name on target (null for a static method).
     */
    public static Object invokeObject(Class<?> clazz, Object target, String name, Class<?> returnType) {
        return call(clazz, target, name, null);
    }

    /**
     * Calls the no-argument method name; defaultValue is returned when the call fails or yields
     * null.
     */
    public static <T> T invokeObject(Class<?> clazz, Object target, String name, Class<T> returnType,
            T defaultValue) {
        @SuppressWarnings("unchecked")
        T result = (T) call(clazz, target, name, null);
        return result != null ? result : defaultValue;
    }

    /**
     * Calls method name with the given parameter types (null for none) and arguments.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeObject(Class<?> clazz, Object target, String name, Class<?> returnType,
            Class<?>[] paramTypes, Object... args) {
        return (T) call(clazz, target, name, paramTypes, args);
    }

    private static Object call(Class<?> clazz, Object target, String name, Class<?>[] paramTypes,
            Object... args) {
        if (clazz == null) {
            return null;
        }
        Method method = findMethod(clazz, name, paramTypes == null ? new Class<?>[0] : paramTypes);
        if (method == null) {
            Log.w(TAG, "invokeObject " + clazz.getName() + "." + name + " not found");
            return null;
        }
        try {
            return method.invoke(target, args == null ? new Object[0] : args);
        } catch (Throwable e) {
            Log.w(TAG, "invokeObject " + clazz.getName() + "." + name + " failed: " + e);
            return null;
        }
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>... params) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // Try the superclass.
            } catch (Throwable e) {
                Log.w(TAG, "findMethod " + name + " failed: " + e);
                return null;
            }
        }
        // Interface methods (for example on a binder interface) are public.
        try {
            return clazz.getMethod(name, params);
        } catch (Throwable e) {
            return null;
        }
    }

    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == byte.class) return Byte.class;
        if (c == short.class) return Short.class;
        if (c == char.class) return Character.class;
        return Void.class;
    }

    private static String typeSignature(Class<?> c) {
        if (c.isArray()) {
            return c.getName().replace('.', '/');
        }
        if (c == int.class) return "I";
        if (c == boolean.class) return "Z";
        if (c == long.class) return "J";
        if (c == float.class) return "F";
        if (c == double.class) return "D";
        if (c == byte.class) return "B";
        if (c == short.class) return "S";
        if (c == char.class) return "C";
        if (c == void.class) return "V";
        return "L" + c.getName().replace('.', '/') + ";";
    }
}
