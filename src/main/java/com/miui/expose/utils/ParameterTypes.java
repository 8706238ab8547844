/*
 * Supplies the Class array for reflective lookups, either fixed or computed on each get() from
 * ClassHolders. Classes held by a ClassHolder are therefore only loaded when a holder actually
 * performs its lookup.
 */
package com.miui.expose.utils;

public interface ParameterTypes {
    Class<?>[] get();

    ParameterTypes EMPTY = new ParameterTypes() {
        private Class<?>[] empty = new Class<?>[]{};
        @Override public Class<?>[] get() {
            return empty;
        }
    };

    static ParameterTypes of(Class<?>... classes) {
        return () -> classes;
    }
    static ParameterTypes of(ClassHolder... classHolders) {
        return () -> {
            final Class<?>[] classes = new Class<?>[classHolders.length];
            for (int i = 0; i < classHolders.length; i++) {
                classes[i] = classHolders[i].get();
            }
            return classes;
        };
    }
    /**
     * Accepts a mix of Class and ClassHolder elements, checked only when get() runs. Any other
     * element raises IllegalArgumentException; a null element fails at o.getClass() with a
     * NullPointerException.
     */
    static ParameterTypes of(Object... classOrClassHolder) {
        return () -> {
            Class<?>[] classes = new Class<?>[classOrClassHolder.length];
            for (int i = 0; i < classOrClassHolder.length; i++) {
                final Object o = classOrClassHolder[i];
                if (o instanceof Class) {
                    classes[i] = (Class<?>) o;
                } else if (o instanceof ClassHolder) {
                    classes[i] = ((ClassHolder) o).get();
                } else {
                    throw new IllegalArgumentException("unsupported class as parameter type: " + o.getClass());
                }
            }
            return classes;
        };
    }
}
