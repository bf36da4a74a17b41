/*
 * Persists app settings in Settings.System under keys built from a fixed prefix plus each key
 * constant's lowercased name, with one key enum per value type. Booleans are stored as the ints 1
 * or 0, enums as their constant name, and ints and strings unchanged. Boolean, int and enum reads
 * fall back to the key's declared default, taken from per-type maps filled when the instance is
 * built. The single instance is created lazily from the application context. Writes need the
 * write-settings grant: hasWriteSettingPermission checks it, and
 * showNoWriteSettingPermissionDialog sends the user to grant it.
 */
package com.velnenor.extmonitorapp.preferences;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SettingsSystem {
    private static final String TAG = "SettingsSystem";

    private static SettingsSystem sInstance;

    /**
     * Every stored name starts with this prefix, so INT_SAMPLE is stored as
     * "somc.extmonitorapp_int_sample".
     */
    private final static String KEY_PREFIX = "somc.extmonitorapp_";

    /**
     * getBoolean treats only 1 as true, so any other stored int reads as false.
     */
    private final static int BOOLEAN_TRUE = 1;
    private final static int BOOLEAN_FALSE = 0;

    /**
     * Pre-filled with every KeyBoolean default, as mIntegerMap is with the KeyInt ones.
     */
    private Map<KeyBoolean, Boolean> mBooleanMap = new HashMap<KeyBoolean, Boolean>() {
        {
            for (KeyBoolean item : KeyBoolean.values()) {
                put(item, item.getDefaultValue());
            }
        }
    };

    /**
     * Int defaults keyed by constant; for example, LAUNCHER_VISIBLE reads as -1 until something is
     * written.
     */
    private Map<KeyInt, Integer> mIntegerMap = new HashMap<KeyInt, Integer>() {
        {
            for (KeyInt item : KeyInt.values()) {
                put(item, item.getDefaultValue());
            }
        }
    };

    /**
     * Enum defaults; each has already been checked by the KeyEnum constructor to be one of its
     * key's allowed constants.
     */
    private Map<KeyEnum, Enum> mEnumMap = new HashMap<KeyEnum, Enum>() {
        {
            for (KeyEnum item : KeyEnum.values()) {
                put(item, item.getDefaultValue());
            }
        }
    };

    private Map<KeyString, String> mStringMap = new HashMap<KeyString, String>() {
    };

    private final ContentResolver mContentResolver;

    private SettingsSystem(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The application
     * context is used so the singleton never holds an activity.
     */
    public static synchronized SettingsSystem getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsSystem(context.getApplicationContext());
        }
        return sInstance;
    }

    public static boolean hasWriteSettingPermission(Context context) {
        return Settings.System.canWrite(context);
    }

    /**
     * The intent targets this package's write-settings page; FLAG_ACTIVITY_NEW_TASK allows it to
     * start from a context that is not an activity.
     */
    public static void showNoWriteSettingPermissionDialog(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        new AlertDialog.Builder(context)
                .setTitle(R.string.monitor_strings_missing_write_setting_permission_title_txt)
                .setMessage(R.string.monitor_strings_missing_required_permission_dialog_message_txt)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(intent);
                    }
                })
                .create().show();
    }

    /**
     * Set default value to system settings
     */
    public void putDefaultValues() {
        LogUtil.i(TAG, ".putDefaultValues");
        // Writes every boolean and int default, overwriting any values already stored; enum and
        // string keys are not seeded here.
        for (Map.Entry<KeyBoolean, Boolean> entry : mBooleanMap.entrySet()) {
            putBoolean(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<KeyInt, Integer> entry : mIntegerMap.entrySet()) {
            putInt(entry.getKey(), entry.getValue());
        }
    }

    public void putBoolean(KeyBoolean key, boolean value) {
        LogUtil.d(TAG, ".putBoolean: key=" + key.systemName() + " value=" + value);
        Settings.System.putInt(mContentResolver, key.systemName(), value ? BOOLEAN_TRUE : BOOLEAN_FALSE);
    }

    /**
     * The default is unboxed from the map and converted to 1 or 0 for the lookup. For example, an
     * unset BOOLEAN_SAMPLE passes 0, gets 0 back and returns false.
     */
    public boolean getBoolean(KeyBoolean key) {
        boolean defaultValue = mBooleanMap.get(key);

        int value = Settings.System.getInt(mContentResolver, key.systemName(), defaultValue ? BOOLEAN_TRUE : BOOLEAN_FALSE);
        boolean booleanValue = (value == BOOLEAN_TRUE);
        LogUtil.d(TAG, ".getBoolean: key=" + key.systemName() + " value=" + booleanValue);
        return booleanValue;
    }

    public void putInt(KeyInt key, int value) {
        LogUtil.d(TAG, ".putInt: key=" + key.systemName() + " value=" + value);
        Settings.System.putInt(mContentResolver, key.systemName(), value);
    }

    public int getInt(KeyInt key) {
        // When the setting is absent, Settings.System returns this default.
        int defaultValue = mIntegerMap.get(key);
        int value = Settings.System.getInt(mContentResolver, key.systemName(), defaultValue);
        LogUtil.d(TAG, ".getInt: key=" + key.systemName() + " value=" + value);
        return value;
    }

    /**
     * Stores the constant's name only when value is identical to one of the key's allowed
     * constants; otherwise it logs a warning and leaves the setting untouched. For example,
     * ENUM_SAMPLE with EnumSample.ON stores "ON".
     */
    public void putEnum(KeyEnum key, Enum value) {
        LogUtil.d(TAG, ".putEnum: key=" + key.systemName() + " value=" + value.name());
        boolean isCorrectArg = false;

        for (Enum item : key.getEnumArray()) {
            if (item == value) {
                isCorrectArg = true;
                break;
            }
        }

        if (isCorrectArg) {
            Settings.System.putString(mContentResolver, key.systemName(), value.name());
        } else {
            LogUtil.w(TAG, ".putEnum value=" + value.name() + " is not correct!");
        }
    }

    /**
     * Compares the stored string with the name of each allowed constant. A stored "ON" returns
     * EnumSample.ON, while an absent setting (null) or an unknown name falls through to the
     * default.
     */
    public Enum getEnum(KeyEnum key) {
        Enum defaultValue = mEnumMap.get(key);

        String nameValue = Settings.System.getString(mContentResolver, key.systemName());
        for (Enum item : key.getEnumArray()) {
            if (item.name().equals(nameValue)) {
                LogUtil.d(TAG, ".getEnum: key=" + key.systemName() + " value=" + nameValue);
                return item;
            }
        }

        LogUtil.w(TAG, ".getEnum value=" + nameValue + " is not exist! return defaultValue="
                + defaultValue.name());
        return defaultValue;
    }

    public void putString(KeyString key, String value) {
        LogUtil.d(TAG, ".putString: key=" + key.systemName() + " value=" + value);
        Settings.System.putString(mContentResolver, key.systemName(), value);
    }

    /**
     * Returns null when the key was never written; the KeyString default is not applied on read.
     */
    public String getString(KeyString key) {
        String value = Settings.System.getString(mContentResolver, key.systemName());
        LogUtil.d(TAG, ".getString: key=" + key.systemName() + " value=" + value);
        return value;
    }

    /**
     * Shared contract for the four key enums: a settings name plus a typed default.
     */
    public interface Key<T> {
        /**
         * The key name stored in system settings. Same as system name.
         */
        String systemName();

        /**
         * Get default value.
         */
        T getDefaultValue();
    }

    public enum KeyBoolean implements Key<Boolean> {
        BOOLEAN_SAMPLE(false)
        ;

        private boolean defaultValue;

        KeyBoolean(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public String systemName() {
            // For example, BOOLEAN_SAMPLE becomes "somc.extmonitorapp_boolean_sample".
            // Locale.ENGLISH keeps the lowercasing independent of the device locale.
            return KEY_PREFIX + name().toLowerCase(Locale.ENGLISH);
        }

        @Override
        public Boolean getDefaultValue() {
            return defaultValue;
        }
    }

    public enum KeyInt implements Key<Integer> {
        INT_SAMPLE(50)
        ,
        // Check if launcher is visible or not
        LAUNCHER_VISIBLE(-1)
        ;

        private int defaultValue;

        KeyInt(int defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public String systemName() {
            return KEY_PREFIX + name().toLowerCase(Locale.ENGLISH);
        }

        @Override
        public Integer getDefaultValue() {
            return defaultValue;
        }
    }

    public enum KeyEnum implements Key<Enum> {
        ENUM_SAMPLE(EnumSample.OFF, EnumSample.values())
        ;

        private Enum<?> defaultValue;
        private Enum<?>[] enumArray;

        /**
         * Rejects a default that is not among the allowed constants by throwing
         * IllegalArgumentException, which fails initialization of the enum class itself.
         */
        KeyEnum(Enum<?> defaultValue, Enum<?>[] enumArray) {
            this.defaultValue = defaultValue;
            this.enumArray = enumArray;

            // check if defaultValue is contained by EnumArray or not
            boolean contain = false;
            for (Enum e : enumArray) {
                if (defaultValue == e) {
                    contain = true;
                    break;
                }
            }

            if (!contain) {
                StringBuilder builder = new StringBuilder();
                for (Enum e : enumArray) {
                    builder.append(e);
                    builder.append(" ");
                }
                throw new IllegalArgumentException("different enum is set!"
                        + " defaultValue=" + defaultValue
                        + " enumArray=" + builder.toString());
            }
        }

        @Override
        public String systemName() {
            return KEY_PREFIX + name().toLowerCase(Locale.ENGLISH);
        }

        @Override
        public Enum getDefaultValue() {
            return defaultValue;
        }

        /**
         * Returns a copy, so callers cannot alter the key's set of allowed constants.
         */
        public Enum<?>[] getEnumArray() {
            Enum<?>[] result = new Enum[enumArray.length];
            System.arraycopy(enumArray, 0, result, 0, enumArray.length);
            return result;
        }

        public enum EnumSample {
            OFF,
            ON,
        }
    }

    public enum KeyString implements Key<String> {
        STRING_SAMPLE("")
        ;

        private String defaultValue;

        KeyString(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public String systemName() {
            return KEY_PREFIX + name().toLowerCase(Locale.ENGLISH);
        }

        @Override
        public String getDefaultValue() {
            return defaultValue;
        }
    }
}
