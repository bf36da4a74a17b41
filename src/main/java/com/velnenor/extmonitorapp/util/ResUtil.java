/*
 * Looks up resources that belong to other packages, such as the framework, by resource name and
 * type rather than by compiled ID. Each enum constant carries a DefInfo with type, package and
 * name. The public getters pass it to getResInfo, which loads that package's Resources through the
 * PackageManager and resolves the identifier, and then read the typed value from them. The result
 * lives in one static ResInfo that every lookup overwrites, so each getter reads it at once,
 * before any other lookup.
 */
package com.velnenor.extmonitorapp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * A utility class for getting resources of other packages by name.
 */
public class ResUtil {
    /**
     * Tag text for logging. Must not exceed 23 characters.
     */
    private static final String TAG = ResUtil.class.getSimpleName();

    /**
     * Type names passed to Resources.getIdentifier as defType; each enum below fixes one of them
     * for all its constants.
     */
    private  static final String TYPE_STRING   = "string";
    private  static final String TYPE_BOOL     = "bool";
    private  static final String TYPE_INTEGER  = "integer";
    private  static final String TYPE_DIMEN    = "dimen";

    /**
     * Each package name serves twice: as the PackageManager lookup key in getDefRes and as the
     * package argument of getIdentifier.
     */
    private static final String PACKAGE_ANDROID     = "android";
    private static final String PACKAGE_SETTINGS    = "com.android.settings";
    private static final String PACKAGE_SYSTEM_UI   = "com.android.systemui";

    /**
     * Define android string resource.
     */
    public enum StringId {
        SAFE_MODE(PACKAGE_ANDROID, "safeMode");

        /**
         * Set once when the constant is initialised and read by the getters; all constants of one
         * enum share that enum's resource type.
         */
        DefInfo defInfo;

        StringId(String defPackage, String resName) {
            defInfo = new DefInfo(TYPE_STRING, defPackage, resName);
        }
    }


    /**
     * Define android bool resource.
     */
    public enum BoolId {
        SWIPE_UP_GESTURE_DEFAULT(PACKAGE_ANDROID, "config_swipe_up_gesture_default");

        DefInfo defInfo;

        BoolId(String defPackage, String resName) {
            defInfo = new DefInfo(TYPE_BOOL, defPackage, resName);
        }
    }


    /**
     * Define android integer resource.
     */
    public enum IntegerId {
        NAV_BAR_INTERACTION_MODE(PACKAGE_ANDROID, "config_navBarInteractionMode");

        DefInfo defInfo;

        IntegerId(String defPackage, String resName) {
            defInfo = new DefInfo(TYPE_INTEGER, defPackage, resName);
        }
    }


    /**
     * Define android dimen resource.
     */
    public enum DimenId {
        /**
         * These values are read through getDimensionPixelSize, so the returned sizes are in pixels
         * for the current device density.
         */
        STATUS_BAR_HEIGHT(PACKAGE_ANDROID, "status_bar_height"),
        NAVIGATION_BAR_HEIGHT(PACKAGE_ANDROID, "navigation_bar_height"),
        CONFIG_BACK_GESTURE_INSET(PACKAGE_ANDROID, "config_backGestureInset");

        DefInfo defInfo;

        DimenId(String defPackage, String resName) {
            defInfo = new DefInfo(TYPE_DIMEN, defPackage, resName);
        }
    }


    /**
     * Collection of resource definitions.
     */
    static final class DefInfo {
        /**
         * These fields are the arguments to getIdentifier in its name, type, package order, e.g.
         * status_bar_height, dimen, android.
         */
        String defType;
        String defPackage;
        String resName;

        DefInfo(String defType, String defPackage, String resName) {
            this.defType = defType;
            this.defPackage = defPackage;
            this.resName = resName;
        }
    }


    /**
     * Collection of Resource Information
     */
    static final class ResInfo {
        /**
         * Filled by getResInfo: defRes is null when the package is not found and is not android,
         * and resId is what getIdentifier returned, or -1 when it threw.
         */
        Resources defRes;
        int resId;
    }


    /*
     * Resource Information
     */
    private static ResInfo sResInfo = new ResInfo();


    /**
     * get string resource.
     *
     * @param ctx Context.
     * @param id ID defined text .
     */
    public static String getString(Context ctx, StringId id) {
        // The four getters differ only in the typed Resources call; a null defRes or an unresolved
        // ID makes that call throw instead of returning a default.
        ResInfo info = getResInfo(ctx, id.defInfo);

        return info.defRes.getString(info.resId);
    }


    /**
     * get bool resource.
     *
     * @param ctx Context.
     * @param id ID defined text .
     */
    public static boolean getBoolean(Context ctx, BoolId id) {
        ResInfo info = getResInfo(ctx, id.defInfo);

        return info.defRes.getBoolean(info.resId);
    }


    /**
     * get int resource.
     *
     * @param ctx Context.
     * @param id ID defined text .
     */
    public static int getInteger(Context ctx, IntegerId id) {
        ResInfo info = getResInfo(ctx, id.defInfo);

        return info.defRes.getInteger(info.resId);
    }


    /**
     * get dimen resource.
     *
     * @param ctx Context.
     * @param id ID defined text .
     */
    public static int getDimensionPixelSize(Context ctx, DimenId id) {
        ResInfo info = getResInfo(ctx, id.defInfo);

        return info.defRes.getDimensionPixelSize(info.resId);
    }


    /**
     * Resources are fetched anew and the shared sResInfo is overwritten on every call; the package
     * must be loaded before the ID because getIdentifier is called on that package's Resources.
     */
    private static ResInfo getResInfo(Context ctx, DefInfo defInfo) {
        sResInfo.defRes = getDefRes(ctx, defInfo.defPackage);
        sResInfo.resId = getResId(sResInfo.defRes, defInfo);

        return sResInfo;
    }


    private static Resources getDefRes(Context ctx, String defPackage) {
        PackageManager pm = ctx.getPackageManager();
        Resources defRes = null;
        try {
            // getResourcesForApplication throws NameNotFoundException when no installed package
            // with that name is visible to this app.
            defRes = pm.getResourcesForApplication(defPackage);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, ".getDefRes : defPackage=" + defPackage + " e=" + e);
            // Only the framework has a fallback: Resources.getSystem() holds the android package's
            // resources, so any other missing package leaves defRes null.
            if (PACKAGE_ANDROID.equals(defPackage)) {
                defRes = Resources.getSystem();
            }
        }
        return defRes;
    }


    private static int getResId(Resources res, DefInfo defInfo) {
        int resId = -1;
        try {
            // getIdentifier matches on name, type and package together; -1 remains only if it
            // throws, otherwise its own result is kept.
            resId = res.getIdentifier(defInfo.resName, defInfo.defType, defInfo.defPackage);
        } catch (Resources.NotFoundException e) {
            LogUtil.e(TAG, ".getResId : Failed to get resource ID."
                    + " resName=" + defInfo.resName
                    + " defType=" + defInfo.defType
                    + " defPackage=" + defInfo.defPackage
                    + " e=" + e);
        }
        return resId;
    }
}
