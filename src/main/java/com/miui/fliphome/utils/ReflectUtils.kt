/*
 * Looks up classes, fields, methods and constructors by name, makes them accessible, and reads,
 * writes or calls them. Field access goes through findField, directly or via getField, and method
 * access goes through findMethod. getSignature and descriptor build the JVM type strings that
 * field and return types are checked against.
 */
package com.miui.fliphome.utils

import android.util.Log
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Reflection helpers. Nothing here throws: a class, field or method that can't be found or
 * reached is logged and gives null (false for hasMethod). Lookups search the superclasses too.
 * Kotlin callers may use the parameter names; Java callers pass the trailing args as varargs.
 */
object ReflectUtils {
    private const val TAG = "ReflectUtils"

    @JvmStatic
    fun getClass(name: String): Class<*>? = try {
        // Class.forName loads and initialises the class. Any error, including a missing class,
        // ends in null.
        Class.forName(name)
    } catch (e: Throwable) {
        Log.w(TAG, "getClass failed: $name")
        null
    }

    /** JVM type descriptors of the given classes, concatenated ("I", "Ljava/lang/String;"...). */
    @JvmStatic
    fun getSignature(vararg classes: Class<*>?): String {
        val sb = StringBuilder()
        for (c in classes) {
            // A null entry is written as V, so getSignature(Integer.TYPE, null) gives IV.
            sb.append(descriptor(c ?: Void.TYPE))
        }
        return sb.toString()
    }

    /** A JVM method descriptor, for example "(ILjava/lang/String;)V". */
    @JvmStatic
    fun getMethodSignature(returnType: Class<*>?, vararg params: Class<*>?): String =
        "(" + getSignature(*params) + ")" + getSignature(returnType)

    /**
     * For arrays, the binary name only has its dots turned to slashes: String[] becomes
     * [Ljava/lang/String; and int[] stays [I.
     */
    private fun descriptor(c: Class<*>): String = when {
        c.isArray -> c.name.replace('.', '/')
        c == Void.TYPE -> "V"
        c == java.lang.Boolean.TYPE -> "Z"
        c == java.lang.Byte.TYPE -> "B"
        c == java.lang.Character.TYPE -> "C"
        c == java.lang.Short.TYPE -> "S"
        c == Integer.TYPE -> "I"
        c == java.lang.Long.TYPE -> "J"
        c == java.lang.Float.TYPE -> "F"
        c == java.lang.Double.TYPE -> "D"
        else -> "L" + c.name.replace('.', '/') + ";"
    }

    private fun findField(clazz: Class<*>?, name: String): Field? {
        var c = clazz
        while (c != null) {
            try {
                // getDeclaredField sees only this class's own fields, so on a miss the walk moves
                // to the superclass. The match nearest the given class wins.
                return c.getDeclaredField(name).apply { isAccessible = true }
            } catch (e: NoSuchFieldException) {
                c = c.superclass
            }
        }
        return null
    }

    private fun findMethod(clazz: Class<*>?, name: String, params: Array<out Class<*>?>?): Method? {
        // A null entry stands for Object, and null params for no parameters. getDeclaredMethod
        // needs exact types, so String.class does not find m(Object).
        val types = params?.map { it ?: Any::class.java }?.toTypedArray() ?: emptyArray()
        var c = clazz
        while (c != null) {
            try {
                return c.getDeclaredMethod(name, *types).apply { isAccessible = true }
            } catch (e: NoSuchMethodException) {
                c = c.superclass
            }
        }
        // After the class chain, each interface the given class implements directly is searched,
        // recursing into its superinterfaces.
        return clazz?.interfaces?.firstNotNullOfOrNull { findMethod(it, name, params) }
    }

    /** The field, or null when the class has no such field of that type. */
    @JvmStatic
    fun getField(clazz: Class<*>?, name: String, type: Class<*>?): Field? {
        val field = findField(clazz, name) ?: return null.also { Log.w(TAG, "no field $name") }
        // The type must match exactly: Object finds nothing for a String field, while a null type
        // accepts any.
        return if (type == null || field.type == type) field else null
    }

    @JvmStatic
    fun getFieldValue(clazz: Class<*>?, target: Any?, name: String, signature: String?): Any? = try {
        val field = findField(clazz, name)
        if (field == null || (signature != null && descriptor(field.type) != signature)) null
        else field.get(target)
    } catch (e: Throwable) {
        Log.w(TAG, "getFieldValue failed: $name", e)
        null
    }

    @JvmStatic
    fun getObjectField(clazz: Class<*>?, target: Any?, name: String, type: Class<*>?): Any? = try {
        // field.get throws for an instance field when the target is null or of another class; the
        // catch turns that into null.
        getField(clazz, name, type)?.get(target)
    } catch (e: Throwable) {
        Log.w(TAG, "getObjectField failed: $name", e)
        null
    }

    @JvmStatic
    fun getStaticFieldValue(clazz: Class<*>?, name: String, type: Class<*>?): Any? =
        getObjectField(clazz, null, name, type)

    /** Sets a field of the target, declared in its class or any superclass. */
    @JvmStatic
    fun setValue(target: Any?, name: String, type: Class<*>?, value: Any?) {
        try {
            // The field is searched from the target's runtime class upward. A null target or a
            // missing field only logs. A value of the wrong type throws inside set and is caught.
            getField(target?.javaClass, name, type)?.set(target, value)
                ?: Log.w(TAG, "setValue: no field $name")
        } catch (e: Throwable) {
            Log.w(TAG, "setValue failed: $name", e)
        }
    }

    /**
     * The method with these parameter types, or null. Of the signature only the return type (the
     * part after ')') is checked, since callers often give the parameters separately.
     */
    @JvmStatic
    fun getMethod(clazz: Class<*>?, name: String, signature: String?, vararg params: Class<*>?): Method? {
        val method = findMethod(clazz, name, params) ?: return null
        // Example: the signature (I)Z keeps only Z, which matches a boolean return; a null
        // signature skips the check.
        return if (signature == null || signature.substringAfterLast(')') == descriptor(method.returnType)) {
            method
        } else {
            null
        }
    }

    @JvmStatic
    fun hasMethod(clazz: Class<*>?, name: String, vararg params: Class<*>?): Boolean =
        findMethod(clazz, name, params) != null

    @JvmStatic
    fun createNewInstance(clazz: Class<*>?, paramTypes: Array<out Class<*>?>?, vararg args: Any?): Any? = try {
        val types = paramTypes?.map { it ?: Any::class.java }?.toTypedArray() ?: emptyArray()
        // A null paramTypes selects the no-argument constructor; args must fit the types, else
        // newInstance throws and null results.
        clazz?.getDeclaredConstructor(*types)?.apply { isAccessible = true }?.newInstance(*args)
    } catch (e: Throwable) {
        Log.w(TAG, "createNewInstance failed: $clazz", e)
        null
    }

    @JvmStatic
    fun invokeObject(
        methodClass: Class<*>?,
        methodObject: Any?,
        methodName: String,
        returnClass: Class<*>?,
        parametersTypes: Array<out Class<*>?>?,
        vararg values: Any?
    ): Any? = try {
        val method = findMethod(methodClass, methodName, parametersTypes)
        if (method == null) {
            Log.w(TAG, "no method $methodName in $methodClass")
            null
        } else {
            // A null methodObject calls a static method. A void method's result is null, the same
            // as a failure.
            method.invoke(methodObject, *values)
        }
    } catch (e: Throwable) {
        Log.w(TAG, "invokeObject failed: $methodName", e)
        null
    }

    @JvmStatic
    fun invoke(
        clazz: Class<*>?,
        target: Any?,
        methodName: String,
        returnType: Class<*>?,
        paramTypes: Array<out Class<*>?>?,
        vararg args: Any?
    ): Any? = invokeObject(clazz, target, methodName, returnType, paramTypes, *args)

    /**
     * The cast to T is unchecked, so a result of another type fails only where the caller uses it
     * as T.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> callStaticMethod(
        clazz: Class<*>?,
        returnType: Class<T>?,
        methodName: String,
        paramTypes: Array<out Class<*>?>?,
        vararg args: Any?
    ): T? = invokeObject(clazz, null, methodName, returnType, paramTypes, *args) as T?

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> callObjectMethod(
        target: Any?,
        returnType: Class<T>?,
        methodName: String,
        paramTypes: Array<out Class<*>?>?,
        vararg args: Any?
    ): T? = invokeObject(target?.javaClass, target, methodName, returnType, paramTypes, *args) as T?
}
