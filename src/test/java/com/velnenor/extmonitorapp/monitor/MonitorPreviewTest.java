/*
 * Checks the preview the monitor screen asks of the external camera by building a capture request
 * from the camera object the fragment holds. It also checks the size, frame rate and colour-space
 * labels the screen shows. The second test makes the camera report a manual data space before
 * start and expects both the label and the request to carry it.
 */
package com.velnenor.extmonitorapp.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.pedro.rtplibrary.base.Camera2Base;
import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.MonitorProFragmentBase;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.device.SomcCameraCharacteristicsKeys;
import com.velnenor.extmonitorapp.device.SomcCaptureRequestKeys;
import com.velnenor.extmonitorapp.preferences.Preferences;

import org.junit.Test;

public class MonitorPreviewTest extends MonitorScreenTest {
    private CaptureRequest request() {
        // The fragment's camera is private, so it is read through the reflective field helper.
        // Building its current request builder shows the targets and keys the screen has set.
        Camera2Base camera = field(fragment(), MonitorProFragmentBase.class, "mCamera");
        return camera.getBuilderInputSurface().build();
    }

    @Test
    public void previewOfTheExternalCameraWithItsSizeAndFrameRate() {
        start();
        SurfaceView surface = view(R.id.surface);
        CaptureRequest request = request();
        assertTrue(request.containsTarget(surface.getHolder().getSurface()));
        assertEquals(2, request.getTargets().size()); // and the image reader's, for the assists
        // A fixed range of 30 to 30 matches the 30fps label.
        assertEquals(new Range<>(30, 30), request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
        assertEquals("3840x2160", ((TextView) view(R.id.preview_size)).getText().toString());
        assertEquals("30fps", ((TextView) view(R.id.frame_rate)).getText().toString());
        // Without the colour space setting enabled, its label is gone.
        assertEquals(View.GONE, view(R.id.color_space_and_hdr_mode_text).getVisibility());
    }

    @Test
    public void manualColourSpaceOfAUvcCameraIsShownAndRequested() throws Exception {
        pref().putBoolean(Preferences.KeyBoolean.ENABLE_COLOR_SPACE_AND_HDR_MODE_SETTING, true);
        pref().putEnum(Preferences.KeyEnum.COLOR_SPACE_AND_HDR_MODE, Preferences.KeyEnum.ColorSpaceAndHdrMode.BT709_HLG);
        // The mode's platform data space is what the camera must list as available and what the
        // request must carry.
        int hlg = Preferences.KeyEnum.ColorSpaceAndHdrMode.BT709_HLG.getPlatformDataSpace();
        device();
        // Set after device() has attached the camera and before start, so the screen finds the
        // data space when it opens the camera.
        shadowOf(app().getSystemService(CameraManager.class).getCameraCharacteristics(HostDevice.CAMERA_ID))
                .set(SomcCameraCharacteristicsKeys.SONYMOBILE_EXTERNAL_AVAILABLE_MANUAL_DATA_SPACE, new int[] {hlg});
        start();
        TextView text = view(R.id.color_space_and_hdr_mode_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("BT.709 HLG", text.getText().toString());
        assertEquals(Integer.valueOf(hlg), request().get(SomcCaptureRequestKeys.SONYMOBILE_EXTERNAL_MANUAL_DATA_SPACE));
    }
}
