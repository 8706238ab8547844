/*
 * Finds a field by name among those declared directly on a ClassHolder's class, then reads or
 * writes it. The field's type must equal the expected type, given either as a Class or as a
 * ClassHolder resolved at lookup. The lookup runs on the first get or set, and its outcome is
 * cached. A missing field or a type mismatch marks the holder initialized with no field, so later
 * calls throw a not-found error without looking again.
 */
package com.miui.expose.utils;

import java.lang.reflect.Field;

public class FieldHolder {

    // class hold the field
    private ClassHolder type;
    // field name
    private String name;
    // types of the field (Class or ClassHolder)
    private Object fieldType;

    // field will keep 3 states:
    //   1. not initialized: not initialized yet;
    //   2. has value: initialized and can be called;
    //   3. null: field not found.
    private volatile boolean initialized;
    private volatile Field field;

    public FieldHolder(ClassHolder type, String field, Class<?> fieldType) {
        this.type = type;
        this.name = field;
        this.fieldType = fieldType;
    }

    public FieldHolder(ClassHolder type, String field, ClassHolder fieldType) {
        this.type = type;
        this.name = field;
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }

    public void set(Object obj, Object value) {
        ensureInitialized();
        try {
            field.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new ReflectiveOperationError(e);
        }
    }

    public Object get(Object obj) {
        ensureInitialized();
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new ReflectiveOperationError(e);
        }
    }

    private Class<?> resolveType() {
        // The two constructors only ever store a Class or a ClassHolder in fieldType, so the cast
        // in the else branch always holds.
        return (fieldType instanceof Class) ? (Class<?>) fieldType : ((ClassHolder) fieldType).get();
    }

    private void ensureInitialized() {
        if (!initialized) {
            Field f;
            try {
                f = type.get().getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                initialized = true;
                throw new ReflectiveOperationError(e);
            }
            // The test is exact equality, not assignability: a field declared as Object does not
            // match an expected String. On a mismatch the actual type is named in the error
            // message as a suggestion.
            if (f.getType().equals(resolveType())) {
                f.setAccessible(true);
                field = f;
                initialized = true;
            } else {
                initialized = true;
                throw new ReflectiveOperationError(new NoSuchFieldException(buildExceptionMessage(f.getType())));
            }
        } else if (field == null) {
            throw new ReflectiveOperationError(new NoSuchFieldException(buildExceptionMessage(null)));
        }
    }

    private String buildExceptionMessage(Class<?> actual) {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("(").append(resolveType().getName()).append(") is not found in ").append(type.getName());
        if (actual != null) {
            // Example: a field count expected as long but declared as int gets the suffix "; do
            // you mean count(int)?".
            sb.append("; do you mean ").append(name).append("(").append(actual.getName()).append(")?");
        }
        return sb.toString();
    }
}
