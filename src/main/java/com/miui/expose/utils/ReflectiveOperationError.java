package com.miui.expose.utils;

/**
 * Unchecked wrapper for a failed reflective lookup or call, so holders can throw without a
 * throws clause and callers can fall back with catch (Exception).
 */
public class ReflectiveOperationError extends RuntimeException {
    public ReflectiveOperationError(Throwable cause) {
        super(cause);
    }
}
