/*
 * Maps the two storage types (primary and removable card) to the app's per-volume files
 * directories, volume states, UUIDs and MediaStore volume names, and tests whether a volume can
 * really be written. Most lookups walk context.getExternalFilesDirs, ask StorageManager for the
 * StorageVolume holding each non-null directory, and classify it with getVolumeType; the first
 * directory whose type matches gives the answer. checkWritable adds a real write test by creating
 * and deleting a temp file. GetStatFsTask wraps StatFs creation in a Callable so it can be handed
 * to an executor.
 */
package com.velnenor.extmonitorapp.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

public class StorageUtil {

    public static final String TAG = "StorageUtil";
    private static final String DUMMY_FILE_NAME = "sdcard_write_test.jpg";
    private static final String DUMMY_FILE_MIME_TYPE = "image/jpeg";

    /**
     * Order is EXTERNAL_CARD then INTERNAL, and getMountableStorageTypes hands out this same
     * ArrayList instance rather than a copy.
     */
    private static final List<Storage.StorageType> MOUNTABLE_STORAGE_TYPES =
            new ArrayList<Storage.StorageType>();

    static {
        MOUNTABLE_STORAGE_TYPES.add(Storage.StorageType.EXTERNAL_CARD);
        MOUNTABLE_STORAGE_TYPES.add(Storage.StorageType.INTERNAL);
    }

    public static String getVolumeState(Storage.StorageType storageType, Context context) {
        // Stays "removed" when no app directory lies on a volume of the requested type, for
        // example EXTERNAL_CARD with no card inserted.
        String volumeState = "removed";
        File[] externalFilesDirs = context.getExternalFilesDirs(null);
        for (File dir : externalFilesDirs) {
            // getExternalFilesDirs returns null entries for volumes that are not currently
            // available, so those are skipped.
            if (dir != null) {
                StorageVolume volume = getStorageManager(context).getStorageVolume(dir);
                Storage.StorageType type = getVolumeType(volume);
                if (type == storageType) {
                    volumeState = volume.getState();
                    break;
                }
            }
        }
        if (CamLog.VERBOSE) {
            CamLog.d("getVolumeState type: " + storageType + " = " + volumeState);
        }
        return volumeState;
    }

    public static Storage.StorageType getStorageType(StorageVolume volume,
            String storagePath, Context context) {
        if (CamLog.VERBOSE) {
            CamLog.d("getStorageType: " + storagePath);
        }
        if (storagePath == null) {
            return Storage.StorageType.UNKNOWN;
        }
        // A volume passed in by the caller wins; the path is resolved through StorageManager only
        // when none is given.
        StorageVolume storageVolume = volume;
        if (volume == null) {
            storageVolume = getStorageManager(context).getStorageVolume(new File(storagePath));
        }
        Storage.StorageType type = getVolumeType(storageVolume);
        if (CamLog.VERBOSE) {
            CamLog.d("getStorageType: " + type);
        }
        return type;
    }

    /**
     * Returns the app-specific files directory on the matching volume, not the volume root, or
     * null when no volume matches.
     */
    public static String getPathFromType(Storage.StorageType type, Context context) {
        File[] externalFilesDirs = context.getExternalFilesDirs(null);
        for (File dir : externalFilesDirs) {
            if (dir != null) {
                StorageVolume volume = getStorageManager(context).getStorageVolume(dir);
                Storage.StorageType volumeType = getVolumeType(volume);
                if (volumeType == type) {
                    return dir.getPath();
                }
            }
        }
        return null;
    }

    private static StorageManager getStorageManager(Context context) {
        return (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    /**
     * Locale.US keeps the lowercasing independent of the device locale, so the UUID compares
     * consistently in getVolume.
     */
    private static String normalizeUuid(String uuid) {
        return uuid != null ? uuid.toLowerCase(Locale.US) : null;
    }

    /**
     * Two-way split: the primary volume is INTERNAL, and any other volume becomes EXTERNAL_CARD,
     * removable or not; null gives UNKNOWN.
     */
    private static Storage.StorageType getVolumeType(StorageVolume volume) {
        if (volume == null) {
            return Storage.StorageType.UNKNOWN;
        }
        return volume.isPrimary() ? Storage.StorageType.INTERNAL :
            Storage.StorageType.EXTERNAL_CARD;
    }

    public static List<Storage.StorageType> getMountableStorageTypes() {
        return MOUNTABLE_STORAGE_TYPES;
    }

    /**
     * True as soon as any available app directory is on removable storage, judged by Environment
     * rather than by getVolumeType.
     */
    public static boolean isExistRemovableStorage(Context context) {
            File[] externalFilesDirs = context.getExternalFilesDirs(null);
            for (File dir : externalFilesDirs) {
                if (dir != null) {
                    if (Environment.isExternalStorageRemovable(dir)) {
                        return true;
                    }
                }
            }
            return false;
    }

    public static boolean checkWritable(Storage.StorageType storageType, Context context) {
        boolean isWritable = false;
        // Tests the app-specific DCIM directories, and returns false when no volume of the
        // requested type is found.
        File[] externalFilesDirs = context.getExternalFilesDirs(Environment.DIRECTORY_DCIM);
        for (File mediaStorageDir : externalFilesDirs) {
            if (mediaStorageDir != null) {
                StorageVolume volume = getStorageManager(context).getStorageVolume(mediaStorageDir);
                Storage.StorageType volumeType = getVolumeType(volume);
                if (volumeType == storageType) {
                    boolean isNotWriteProtected = false;
                    boolean canWrite = mediaStorageDir.canWrite();
                    // The temp-file probe runs only when canWrite already passed, and both must
                    // hold, so a directory that reports writable but rejects an actual file
                    // creation still gives false.
                    if (canWrite) {
                        isNotWriteProtected = checkStorageWritable(mediaStorageDir.getPath());
                    }
                    isWritable = canWrite && isNotWriteProtected;
                    break;
                }
            }
        }
        return isWritable;
    }

    /**
    * Check a specified external storage is not write protected.
    * @param externalStoragePath The path of the storage to check.
    * @return If the storage is not write protected, returns true.
    */
    private static boolean checkStorageWritable(String externalStoragePath) {
        boolean successFlag = true;
        File tempFile = null;

        // The millisecond timestamp is the prefix, well over the three characters createTempFile
        // demands; with a null suffix the file gets ".tmp".
        String tempFileName = String.valueOf(new Date().getTime());

        if (externalStoragePath != null) {
            try {
                tempFile = File.createTempFile(tempFileName, null, new File(externalStoragePath));
            } catch (IllegalArgumentException e) {
                CamLog.e("Failed createTempFile() parameter error : " + externalStoragePath);
                successFlag = false;
            } catch (IOException e) {
                CamLog.e("Failed createTempFile() : " + externalStoragePath);
                successFlag = false;
            } catch (SecurityException e) {
                CamLog.e("Failed createTempFile() not allowed : " + externalStoragePath);
                successFlag = false;
            } finally {
                // The probe file is removed whether or not creation failed; a failed delete is
                // only logged and does not change the result.
                try {
                    if (tempFile != null) {
                        if (!tempFile.delete()) {
                            CamLog.e("tempFile delete error");
                        }
                    }
                } catch (SecurityException e) {
                    CamLog.e("Failed delete() not allowed");
                }
            }
        } else {
            // A null path counts as not writable.
            successFlag = false;
        }
        return successFlag;
    }

    public static void preload() {
    }

    /**
     * call returns null when StatFs rejects the path with IllegalArgumentException, so whoever
     * runs the task must handle a null result.
     */
    public static class GetStatFsTask implements Callable<StatFs> {

        private final String mPath;

        public GetStatFsTask(String path) {
            // Rejecting null here means call never builds a StatFs from a null path.
            if (path == null) {
                throw new IllegalArgumentException("Target path is null.");
            }
            mPath = path;
        }

        @Override
        public StatFs call() {
            StatFs stat = null;
            try {
                stat = new StatFs(mPath);
            } catch (IllegalArgumentException e) {
                CamLog.e("Create StatFs failed.", e);
            }
            return stat;
        }
    }

    /**
     * INTERNAL maps straight to the primary MediaStore volume. Other types look up the matching
     * volume's UUID, lowercase it and compare it with MediaStore's external volume names; since
     * the names form a set, at most one can equal it. The result is null when nothing matches or
     * the UUID is null.
     */
    public static String getVolume(Storage.StorageType storageType, Context context) {
        String volume = null;
        if (storageType == Storage.StorageType.INTERNAL) {
            volume = MediaStore.VOLUME_EXTERNAL_PRIMARY;
        } else {
            Set<String> volumeNames = MediaStore.getExternalVolumeNames(context);
            for (String next : volumeNames) {
                if (Objects.equals(normalizeUuid(getVolumeUuid(storageType, context)),
                        next)) {
                    volume = next;
                }
            }
        }
        return volume;
    }

    /**
     * Takes the UUID of the first app directory on a volume of the given type; it is null when no
     * volume matches or the volume has no UUID.
     */
    public static String getVolumeUuid(Storage.StorageType storageType, Context context) {
        String uuid = null;
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir != null) {
                StorageVolume volume = getStorageManager(context).getStorageVolume(dir);
                Storage.StorageType type = getVolumeType(volume);
                if (type == storageType) {
                    uuid = volume.getUuid();
                    break;
                }
            }
        }
        if (CamLog.VERBOSE) {
            CamLog.d("getVolumeUuid : " + uuid);
        }
        return uuid;
    }
}
