/*
 * Calls the framework's SystemProperties.get and getBoolean through reflection, loading the class
 * and looking up the method again on every call. Failures are logged with the method name and
 * rethrown as IllegalArgumentException.
 */
package com.velnenor.extmonitorapp.reflection;

import com.velnenor.extmonitorapp.util.LogUtil;

import java.lang.reflect.Method;

public class SystemPropertiesR extends ReflectionUtil {

    private static final String TAG = "SystemPropertiesR";

    private static final String CLASS = "android.os.SystemProperties";
    private static final String METHOD_GET = "get";
    private static final String METHOD_GET_BOOLEAN = "getBoolean";

    public static String get(String key, String def) {
        try {
            Class cls = loadClass(CLASS );
            Method m = getMethod(cls, METHOD_GET, new Class[]{ String.class, String.class });
            // Both target methods are static, so invoke ignores the Class object passed as
            // receiver; key and def become the call's two arguments.
            return (String) invokeMethod(m, cls, key, def);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e, "Error accessing method: " + METHOD_GET);
            throw e;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            Class cls = loadClass(CLASS );
            // Boolean.TYPE is the primitive boolean, which matches getBoolean(String, boolean);
            // def is boxed for the call and the result is unboxed by the cast.
            Method m = getMethod(cls, METHOD_GET_BOOLEAN, new Class[]{ String.class, Boolean.TYPE });
            return (boolean) invokeMethod(m, cls, key, def);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e, "Error accessing method: " + METHOD_GET_BOOLEAN);
            throw e;
        }
    }

}
