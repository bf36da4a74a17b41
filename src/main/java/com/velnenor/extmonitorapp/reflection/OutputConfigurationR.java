/*
 * Builds camera2 OutputConfiguration objects through the public (Surface, int) constructor by
 * reflection. It also exposes the four rotation constants, which are read from the framework class
 * when this class initializes. Construction failures arrive as IllegalArgumentException, are
 * logged with the class name and rethrown.
 */
package com.velnenor.extmonitorapp.reflection;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

import com.velnenor.extmonitorapp.util.LogUtil;

public class OutputConfigurationR extends ReflectionUtil {

    private static final String TAG = OutputConfigurationR.class.getSimpleName();

    public static OutputConfiguration getInstance(Surface surface, int rotation) {
        try {
            // The rotation is autoboxed into the varargs array and unboxed again to match the
            // int.class parameter.
            Object obj = getInstance(OutputConfiguration.class
                    , new Class[]{Surface.class, int.class}, surface, rotation);
            return (OutputConfiguration) obj;
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e,
                    "Error new instance: " + OutputConfiguration.class.getSimpleName());
            throw e;
        }
    }

    public static final int ROTATION_0 = getField(OutputConfiguration.class.getName(),"ROTATION_0");
    public static final int ROTATION_90 = getField(OutputConfiguration.class.getName(),"ROTATION_90");
    public static final int ROTATION_180 = getField(OutputConfiguration.class.getName(),"ROTATION_180");
    public static final int ROTATION_270 = getField(OutputConfiguration.class.getName(),"ROTATION_270");

}
