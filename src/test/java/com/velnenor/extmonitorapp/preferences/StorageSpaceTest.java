/*
 * Registers a storage listener, brings the monitor activity to the resumed state, and expects the
 * mounted volume's free space to be reported in kilobytes. After a pause, no further report may
 * arrive. The listener only collects sizes into a blocking queue. The test polls that queue with
 * time limits, so a missing report fails the test instead of hanging it.
 */
package com.velnenor.extmonitorapp.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.velnenor.extmonitorapp.AppTest;
import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.MonitorProApplication;
import com.velnenor.extmonitorapp.storage.Storage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The remaining space of the app's storage, reported to the app's storage listeners while the monitor is in front. */
public class StorageSpaceTest extends AppTest {
    @Test
    public void remainingSpaceReachesListenersWhileMonitorIsResumed() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HostDevice.setBattery(app(), 80);
        HostDevice.attachCamera(app());
        HostDevice.finishFirstBoot(app());
        // The primary volume holding the app's files, with 250000 free blocks of 4096 bytes.
        HostDevice.mountStorage(app(), 500000, 250000);

        // A LinkedBlockingQueue is thread-safe, so sizes may be added from whichever thread
        // reports them.
        BlockingQueue<Long> sizes = new LinkedBlockingQueue<>();
        Storage storage = ((MonitorProApplication) app()).getStorage();
        // The listener is registered before the activity starts, so the first report is not
        // missed.
        storage.addStorageStateListener(new Storage.StorageStateListener() {
            @Override
            public void onStorageStateChanged(Storage.StorageType type, Storage.StorageState state,
                    Storage.StorageReadyState readyState) {
            }

            @Override
            public void onStorageSizeChanged(Storage.StorageType type, long size) {
                sizes.add(size);
            }
        });
        ActivityController<MonitorProActivity> monitor = Robolectric.buildActivity(MonitorProActivity.class).setup();
        // 250000 blocks × 4096 bytes = 1024000000 bytes, reported as 1024000 kB of 1000 bytes
        // each; the poll waits up to 5 s.
        assertEquals(Long.valueOf(250000L * 4096 / 1000), sizes.poll(5, TimeUnit.SECONDS));

        monitor.pause();
        // Reports queued before the pause are dropped, and the queue must then stay empty for 1.5
        // s.
        sizes.clear();
        assertNull(sizes.poll(1500, TimeUnit.MILLISECONDS));
    }
}
