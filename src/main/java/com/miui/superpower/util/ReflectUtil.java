/*
 * Static helpers that find a method or field by name through reflection, make it accessible, and
 * then invoke, read or write it, passing every reflection exception to the caller. Lookups use
 * either a class the caller names or the object's runtime class. The getDeclared variants see
 * members of any access but none that are inherited. The variants ending in 2 use public lookups
 * that do include inherited members. The nested ReflAgent chains these helpers, swallows their
 * exceptions, and keeps the latest result so it can be read back typed or used as the receiver for
 * the next step.
 */
package com.miui.superpower.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
	/**
	 * The $ form is the binary name Class.forName needs for a nested class. On a platform without
	 * this class, the lookup throws.
	 */
	public static final String CLASS_MIUISETTINGS_PRIVACY = "android.provider.MiuiSettings$Privacy";
    /**
     * Fluent wrapper in which each step stores its outcome in mResult and returns this. Every
     * exception is caught and printed, never thrown. A failed step leaves mResult as it was, so
     * the final result may come from an earlier step or be null.
     */
    public static class ReflAgent {
        /**
         * Target of static calls and static field reads. It is null when getClass could not load
         * the name or getObject received null.
         */
        private Class mClass;
        /**
         * Receiver of instance calls and instance field reads, set by getObject or
         * setResultToSelf.
         */
        private Object mObject;
        private Object mResult;

        private ReflAgent() {
        }

        /**
         * If the class is not found, the trace is printed and an agent with null mClass is still
         * returned, so every later step does nothing. mObject starts null, so call and
         * getObjectFiled also do nothing until setResultToSelf supplies a receiver.
         */
        public static ReflAgent getClass(String className) {
            ReflAgent agent = new ReflAgent();

            try {
                agent.mClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return agent;
        }

        /**
         * Static steps then search o's runtime class, not a declared supertype. A null o gives an
         * agent on which every step is a no-op.
         */
        public static ReflAgent getObject(Object o) {
            ReflAgent agent = new ReflAgent();
            if (o != null) {
                agent.mObject = o;
                agent.mClass = o.getClass();
            }
            return agent;
        }

        public ReflAgent newObject(Class<?>[] parameterTypes,
                                   Object... args) {
            return this;
        }

        /**
         * Only methods declared directly on mObject's runtime class are found; an inherited one
         * ends in a caught NoSuchMethodException. An exception thrown by the target arrives
         * wrapped in InvocationTargetException and is only printed.
         */
        public ReflAgent call(String methodName, Class<?>[] parameterTypes,
                              Object... args) {
            try {
                if (mObject != null) {
                    mResult = ReflectUtil.callObjectMethod(mObject, methodName, parameterTypes, args);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Invokes with a null receiver, so an instance method fails inside invoke and is caught. A
         * void method stores null.
         */
        public ReflAgent callStatic(String methodName, Class<?>[] parameterTypes,
                                    Object... args) {
            try {
                if (mClass != null) {
                    mResult = ReflectUtil.callStaticObjectMethod(mClass, methodName, parameterTypes, args);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }


        public ReflAgent getStaticFiled(String filedName) {
            try {
                if (mClass != null) {
                    mResult = ReflectUtil.getStaticObjectField(mClass, filedName);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * The field must be declared on mObject's runtime class itself, not inherited.
         */
        public ReflAgent getObjectFiled(String filedName) {
            try {
                if (mObject != null) {
                    mResult = ReflectUtil.getObjectField(mObject, filedName);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Turns the last result into the receiver for the next call or getObjectFiled, and clears
         * mResult. mClass is not updated, so callStatic and getStaticFiled still target the
         * original class.
         */
        public ReflAgent setResultToSelf() {
            mObject = mResult;
            mResult = null;
            return this;
        }

        public Object objectResult() {
            return mResult != null ? mResult : null;
        }

        public String stringResult() {
            return (mResult == null) ? null : (mResult.toString());
        }

        /**
         * Null gives false, and any result that is not a Boolean throws ClassCastException.
         */
        public boolean booleanResult() {
            return (mResult == null) ? false : ((Boolean) (mResult));
        }

        /**
         * Null gives 0. Only an Integer passes the cast, so a Long result throws
         * ClassCastException instead of narrowing.
         */
        public int intResult() {
            return (mResult == null) ? 0 : ((Integer) (mResult));
        }

        /**
         * Null gives 0. An Integer result throws ClassCastException instead of widening.
         */
        public long longResult() {
            return (mResult == null) ? 0 : ((Long) (mResult));
        }
    }

      /**
       * Searching cls rather than obj's class lets a method declared in a superclass be reached.
       * For a static method, invoke ignores obj.
       */
      public static Object callObjectMethod(final Class cls,
                                   final Object obj, String methodName, Class<?>[] parameterTypes,
                                   Object... args) throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        Method method = cls.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(obj, args);
    }

    /**
     * cls only fixes T and plays no part in the lookup. Because the cast is unchecked, a wrong T
     * fails where the caller assigns the value.
     */
    public static <T> T callObjectMethod(Object obj, Class<T> cls, String methodName,
                                         Class<?>[] parameterTypes, Object... args) throws NoSuchMethodException,
            SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        Method method2 = obj.getClass().getDeclaredMethod(methodName, parameterTypes);
        method2.setAccessible(true);
        return (T) method2.invoke(obj, args);
    }

    /**
     * getMethod finds only public methods, but it includes those inherited from superclasses and
     * interfaces.
     */
    public static <T> T callObjectMethod2(Object obj, Class<T> cls, String methodName,
                                          Class<?>[] parameterTypes, Object... args) throws NoSuchMethodException,
            SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        Method method2 = obj.getClass().getMethod(methodName, parameterTypes);
        method2.setAccessible(true);
        return (T) method2.invoke(obj, args);
    }


    public static Object callObjectMethod(Object obj, String methodName,
                                          Class<?>[] parameterTypes, Object... args)
            throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        Method method = obj.getClass().getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(obj, args);
    }

    /**
     * There is no setAccessible call here, so invoke runs under normal Java access checks.
     */
    public static Object callObjectMethod2(Object obj, String methodName,
                                           Class<?>[] parameterTypes, Object... args)
            throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        Method method = obj.getClass().getMethod(methodName, parameterTypes);
        return method.invoke(obj, args);
    }


    /**
     * Receiver-first form of the class-explicit lookup: the method is looked up on cls, not on
     * obj's class.
     */
    public static Object callObjectMethod(Object obj,
                                          String methodName,
                                          Class<?> cls,
                                          Class<?>[] parameterTypes,
                                          Object... args) throws NoSuchMethodException,
            SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        Method method = cls.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(obj, args);
    }

    public static <T> T callStaticObjectMethod(Class<?> cls, Class<T> retVal,
                                               String methodName,
                                               Class<?>[] parameterTypes,
                                               Object... args) throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        Method method = cls.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return (T) method.invoke(null, args);
    }

    /**
     * Untyped static call used by ReflAgent.callStatic and isMiuiSettingsPrivacyEnabled.
     */
    public static Object callStaticObjectMethod(Class<?> cls,
                                                String methodName, Class<?>[] parameterTypes,
                                                Object... args) throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        Method method = cls.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    /**
     * For a primitive field, a boxed value is unwrapped, and a type that cannot be converted
     * throws IllegalArgumentException.
     */
    public static void setObjectField(final Object obj,
                                      final String fieldName, final Object value)
            throws NoSuchFieldException, SecurityException,
            IllegalArgumentException, IllegalAccessException {
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(obj, value);
    }

    /**
     * Naming the declaring class allows a private field of a superclass of obj to be written.
     */
    public static void setObjectField(final Object obj,
                                      final Class<?> cls, final String fieldName, final Object value)
            throws NoSuchFieldException, SecurityException,
            IllegalArgumentException, IllegalAccessException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(obj, value);
    }

    public static Object getObjectField(final Object obj, final String fieldName)
            throws NoSuchFieldException, SecurityException,
            IllegalArgumentException, IllegalAccessException {
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * getField searches only public fields, including inherited ones.
     */
    public static Object getObjectField2(final Object obj, final String fieldName)
            throws NoSuchFieldException, SecurityException,
            IllegalArgumentException, IllegalAccessException {
        Field field = obj.getClass().getField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    public static <T> T getObjectField(final Object obj, final String fieldName,
                                       Class<T> fieldType) throws NoSuchFieldException, SecurityException,
            IllegalArgumentException, IllegalAccessException {
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(obj);
    }

    public static Object getObjectField(final Object obj, final Class<?> cls,
                                        final String fieldName) throws NoSuchFieldException,
            SecurityException, IllegalArgumentException,
            IllegalAccessException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * 设置一个类的静态域的值
     *
     * @param c
     * @param fieldName 域的名字
     * @param value     要设置的值
     * @throws NoSuchFieldException
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static void setStaticObjectField(Class<?> c, String fieldName,
                                            Object value) throws NoSuchFieldException,
            SecurityException, IllegalArgumentException,
            IllegalAccessException {
        // A static final field still throws IllegalAccessException even after setAccessible.
        Field field = c.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * 获取一个类指定静态域的值（该静态域不是继承下来的）
     *
     * @param c          目标类
     * @param fieldName  域的名字
     * @return 该域的值
     * @throws NoSuchFieldException
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static Object getStaticObjectField(Class<?> c,
                                              String fieldName) throws NoSuchFieldException,
            SecurityException, IllegalArgumentException,
            IllegalAccessException {
        Field field = c.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * 获取一个类指定静态域的值，并转换成期望的类型
     *
     * @param <T>
     * @param c
     * @param fieldName
     * @param expectType
     * @throws NoSuchFieldException
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static <T> T getStaticObjectField(Class<?> c,
                                             String fieldName, Class<T> expectType)
            throws NoSuchFieldException, SecurityException,
            IllegalArgumentException, IllegalAccessException {
        // expectType does not validate the value; the cast is unchecked.
        Field field = c.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    /**
     * clazz must declare the method itself. object is the receiver, or null for a static method.
     */
    public static Object callAnyObjectMethod(Class<? extends Object> clazz,
                                             Object object, String methodName, Class<?>[] parameterTypes,
                                             Object... args) throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(object, args);
    }

	/**
	 * Returns false on any failure: the class is absent, there is no isEnabled(Context, String),
	 * the call throws, or it returns null (whose unboxing throws inside the try). Failures are
	 * logged only at info level.
	 */
	public static boolean isMiuiSettingsPrivacyEnabled(Context context, String name) {
		boolean isPrivacy = false;
		try {
			Class clz = Class.forName(CLASS_MIUISETTINGS_PRIVACY);
			isPrivacy = (boolean) callStaticObjectMethod(clz,
					"isEnabled", new Class[]{
							Context.class,
							String.class
					}, context, name);
		}catch (Exception e){
			Log.i("ReflectUtil", e.toString());
		}
		return isPrivacy;
	}
}
