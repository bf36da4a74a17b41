/*
 * Provides the reflection primitives used by the R wrapper classes: loading a class by name,
 * reading and writing declared fields, looking up and invoking declared methods, and calling
 * public constructors. Every checked reflection exception is wrapped in an
 * IllegalArgumentException, so callers catch that single type, log it and rethrow. Field and
 * method lookups use the getDeclared variants, which see only members declared on that exact class
 * and not inherited ones, and then call setAccessible. Nothing is cached, so each call repeats its
 * lookup.
 */
package com.velnenor.extmonitorapp.reflection;

import android.content.Context;
import android.os.IBinder;

import com.velnenor.extmonitorapp.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {

    /**
     * @param object get target object, or null for static field
     */
    public static Object getField(Class<?> cls, String fieldName, Object object) {
        try {
            Field f = cls.getDeclaredField(fieldName);
            f.setAccessible(true);
            // Primitive values come back boxed, so an int field returns an Integer that callers
            // unbox with a cast.
            return f.get(object);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Works like the Class overload but resolves the class by name first; a load failure is logged
     * by loadClass and surfaces as IllegalArgumentException.
     */
    public static Object getField(String className, String fieldName, Object object) {
        try {
            Class<?> c = loadClass(className);
            Field f = c.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f.get(object);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Reads a static int field by class name. Lookup failures are logged with the field name and
     * rethrown, while a field that is not an int fails the cast with a ClassCastException that is
     * not caught here.
     */
    public static int getField(String className, String fieldName){
        try {
            Class<?> cls = loadClass(className);
            return (int) getField(cls, fieldName, null);
        } catch(IllegalArgumentException e){
            LogUtil.e("ReflectionUtil", e, "Error accessing field: " + fieldName);
            throw e;
        }
    }

    public static String getStringField(String className, String fieldName){
        try {
            Class<?> cls = loadClass(className);
            return (String) getField(cls, fieldName, null);
        } catch(IllegalArgumentException e){
            LogUtil.e("ReflectionUtil", e, "Error accessing field: " + fieldName);
            throw e;
        }
    }

    protected static Method getMethod(Class<?> cls, String methodName, Class<?>[] params) {
        try {
            // A null params array matches a method with no parameters.
            Method m = cls.getDeclaredMethod(methodName, params);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    protected static Object getInstance(Class<?> cls, Class<?>[] params, Object... object) {
        try {
            // getConstructor finds public constructors only, and no setAccessible call is made. An
            // exception thrown by the constructor itself arrives as an InvocationTargetException
            // and is rewrapped like the others.
            return cls.getConstructor(params).newInstance(object);
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    protected static Object invokeMethod(Method m, Object object, Object... args) {
        try {
            // With no extra arguments, args is an empty array, which invoke accepts for a
            // no-argument method; pass null as object for a static method.
            return m.invoke(object, args);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    protected static void setField(Class<?> cls, String name, Object object, Object value) {
        // A null name does nothing and raises no error.
        if (name == null) {
            return;
        }
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(object, value);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Resolves the name through the given context's class loader instead of the one that loaded
     * this class.
     */
    protected static Class<?> loadClass(Context context, String className) {
        try {
            ClassLoader c = context.getClassLoader();
            return c.loadClass(className);
        } catch (ClassNotFoundException e) {
            LogUtil.e("ReflectionUtil", e, "Unable to load " + className);
            throw new IllegalArgumentException("Unable to load " + className, e);
        }
    }

    protected static Class<?> loadClass(String className) {
        try {
            // The app's class loader: it sees the framework's classes as the system loader does on a device.
            ClassLoader c = ReflectionUtil.class.getClassLoader();
            return c.loadClass(className);
        } catch (ClassNotFoundException e) {
            LogUtil.e("ReflectionUtil", e, "Unable to load " + className);
            throw new IllegalArgumentException("Unable to load " + className, e);
        }
    }

    public static class Stub {

        private static final String CLASS_STUB = "$Stub";
        private static final String METHOD_AS_INTERFACE = "asInterface";

        /**
         * Loads the nested Stub class of the interface named className, so X becomes X$Stub, and
         * calls its static asInterface(IBinder) with a null receiver, returning the result
         * untyped. A class that cannot be loaded fails before the try block, so only loadClass
         * logs that failure.
         */
        public static Object asInterface(String className, IBinder binder) {
            Class cls = loadClass(className + CLASS_STUB);
            try {
                Method methodAsInterface = getMethod(cls, METHOD_AS_INTERFACE, new Class[] { IBinder.class });
                Object proxy = invokeMethod(methodAsInterface, null, binder);
                return proxy;
            } catch (IllegalArgumentException e) {
                LogUtil.e("ReflectionUtil", e, "Error accessing method: " + METHOD_AS_INTERFACE);
                throw e;
            }
        }

    }

}
