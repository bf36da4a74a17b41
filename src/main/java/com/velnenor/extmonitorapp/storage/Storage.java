package com.velnenor.extmonitorapp.storage;

/**
 * Remaining space of the storage that recordings go to. Sizes are in kB (1000 bytes).
 */
public interface Storage {

    enum StorageType {
        /** The primary volume. */
        INTERNAL,
        /** Any other volume, such as an SD card. */
        EXTERNAL_CARD,
        UNKNOWN,
    }

    enum StorageState {
        MOUNTED,
        UNMOUNTED,
    }

    enum StorageReadyState {
        READY,
        NOT_READY,
    }

    /**
     * Listeners may be called off the UI thread.
     */
    interface StorageStateListener {
        void onStorageStateChanged(StorageType storageType, StorageState storageState,
                StorageReadyState storageReadyState);

        void onStorageSizeChanged(StorageType storageType, long storageSize);
    }

    /**
     * @return remaining size in kB, 0 when the storage is not available.
     */
    long getRemainStorage(StorageType storageType);

    void addStorageStateListener(StorageStateListener listener);

    void removeStorageStateListener(StorageStateListener listener);
}
