/*
 * Checks the reverse and mirror buttons of the monitor screen, which turn or mirror the picture by
 * reopening the camera. A proxy placed over the camera's MonitorAppApi records every
 * OutputConfiguration it builds. A test can then see which method built each one and what mirror
 * mode it got. A third test pauses right after reverse and expects the camera to stay closed.
 */
package com.velnenor.extmonitorapp.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.view.SurfaceView;

import com.pedro.encoder.input.video.MonitorAppApi;
import com.pedro.rtplibrary.base.Camera2Base;
import com.velnenor.extmonitorapp.MonitorProFragmentBase;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class MonitorReverseMirrorTest extends MonitorScreenTest {
    /** The output configurations the app builds for the camera's next sessions, by the rotation asked for. */
    private final List<String> mRotations = new ArrayList<>();
    /**
     * Filled in step with mRotations: each entry there is the name of the api method that built
     * the configuration at the same position here.
     */
    private final List<OutputConfiguration> mOutputs = new ArrayList<>();

    private Camera2Base camera() {
        return field(fragment(), MonitorProFragmentBase.class, "mCamera");
    }

    /**
     * Must run after start, as the camera comes from the fragment, and before the tap, so only the
     * sessions the tap opens are recorded.
     */
    private void watchOutputs() throws Exception {
        Field api = Camera2Base.class.getDeclaredField("monitorAppApi");
        api.setAccessible(true);
        MonitorAppApi app = (MonitorAppApi) api.get(camera());
        api.set(camera(), Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MonitorAppApi.class},
                (proxy, method, args) -> {
                    // Every call is forwarded to the real api and its result returned unchanged;
                    // only results that are output configurations are recorded, so other calls
                    // leave both lists alone.
                    Object result = method.invoke(app, args);
                    if (result instanceof OutputConfiguration) {
                        mRotations.add(method.getName());
                        mOutputs.add((OutputConfiguration) result);
                    }
                    return result;
                }));
    }

    @Test
    public void reverseTurnsTheScreenAndReopensTheCameraRotated() throws Exception {
        start();
        watchOutputs();
        CaptureRequest before = camera().getBuilderInputSurface().build();
        tap(600, 300);
        tap(R.id.reverse_button);
        // Both buttons are disabled while the camera reopens, and they are checked again after
        // 2500 ms to be enabled.
        assertFalse(view(R.id.reverse_button).isEnabled());
        assertFalse(view(R.id.screen_mirroring).isEnabled());
        assertTrue(pref().getBoolean(Preferences.KeyBoolean.ORIENTATION_REVERSE));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, mActivity.getRequestedOrientation());
        // 2500 ms of looper time lets the camera close and reopen; both configurations, one per
        // output, must come from the 180 degree method.
        idleFor(2500);
        assertNotSame(before, camera().getBuilderInputSurface().build());
        assertEquals(List.of("getOutputConfigurationRotation180", "getOutputConfigurationRotation180"), mRotations);
        assertTrue(view(R.id.reverse_button).isEnabled());
        assertTrue(view(R.id.screen_mirroring).isEnabled());
    }

    @Test
    public void mirroringReopensTheCameraWithAMirroredPreview() throws Exception {
        start();
        watchOutputs();
        tap(600, 300);
        tap(R.id.screen_mirroring);
        assertTrue(pref().getBoolean(Preferences.KeyBoolean.ENABLE_MIRRORING));
        assertEquals(mActivity.getString(R.string.monitor_strings_accessibility_mirror_mode_button_txt,
                mActivity.getString(R.string.monitor_strings_accessibility_on_txt)),
                view(R.id.screen_mirroring).getContentDescription());
        idleFor(2500);
        SurfaceView preview = view(R.id.surface);
        // Of the two outputs, the preview's surface must be mirrored horizontally and the other
        // kept at the automatic mode.
        assertEquals(2, mOutputs.size());
        for (OutputConfiguration output : mOutputs) {
            boolean isPreview = output.getSurface() == preview.getHolder().getSurface();
            assertEquals(isPreview ? OutputConfiguration.MIRROR_MODE_H : OutputConfiguration.MIRROR_MODE_AUTO,
                    output.getMirrorMode());
        }
    }

    @Test
    public void aPauseRightAfterReverseKeepsTheCameraClosed() throws Exception {
        start();
        tap(600, 300);
        // performClick is used instead of tap, which would idle 500 ms before the pause.
        view(R.id.reverse_button).performClick(); // and the screen is left at once
        mController.pause();
        idleFor(1000);
        // After a second of looper time, the fragment's flag must still say the camera is closed.
        assertFalse(field(fragment(), MonitorProFragmentBase.class, "mIsCameraOpened"));
    }
}
