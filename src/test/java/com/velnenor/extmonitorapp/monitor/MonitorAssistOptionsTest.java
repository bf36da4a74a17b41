/*
 * Tests of each monitor assist's own options. They cover the waveform modes, the false-colour
 * editor started for the current mode, dragging a thumb on the zebra range bar, and peaking colour
 * and level written into the camera's capture request. openOptions taps the assist's row, which
 * turns it on, before opening its options dialog, so every later check runs with the assist
 * active. Preferences and the request builder are read back after each choice.
 */
package com.velnenor.extmonitorapp.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.view.View;
import android.widget.ListView;

import com.pedro.rtplibrary.base.Camera2Base;
import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.MonitorProFragmentBase;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.device.SomcCameraCharacteristicsKeys;
import com.velnenor.extmonitorapp.device.SomcCameraMetadataEnums;
import com.velnenor.extmonitorapp.device.SomcCaptureRequestKeys;
import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.SettingsFalseColorActivity;
import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.rangeseekbar.RangeSeekBar;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyInt;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class MonitorAssistOptionsTest extends MonitorScreenTest {
    private ListView openOptions(MonitorAssist assist) {
        // The tap turns the assist on before its options open.
        tap(row(assist));
        return optionsOf(assist);
    }

    @Test
    public void waveformKindAndSizeFromItsOptions() {
        start();
        openAssistList();
        ListView options = openOptions(MonitorAssist.WAVE_FORM);
        assertEquals(Arrays.asList("Y, large", "Y, small", "RGB parade, large", "RGB parade, small",
                "RGB overlay, large", "RGB overlay, small"), labels(options));
        // Position 3 is "RGB parade, small".
        options.performItemClick(options.getChildAt(3), 3, 3);
        idle();
        assertEquals(KeyEnum.WaveFormMode.RGB_PARADE_SMALL, pref().getEnum(KeyEnum.WAVE_FORM_MODE));
        assertEquals(View.VISIBLE, view(R.id.wave_form_root).getVisibility());
    }

    @Test
    public void falseColourOptionsOpenTheEditorForTheMode() {
        start();
        openAssistList();
        ListView options = openOptions(MonitorAssist.FALSE_COLOR);
        assertEquals(View.VISIBLE, view(R.id.false_color_root).getVisibility());
        // The settings button on the first option row starts SettingsFalseColorActivity. The
        // current mode's name goes in the "FalseColorMode" extra; getNextStartedActivity returns
        // null if nothing was started.
        options.getChildAt(0).findViewById(R.id.settings).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SettingsFalseColorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(KeyEnum.FalseColorMode.ON.name(), intent.getStringExtra("FalseColorMode"));
    }

    @Test
    public void zebraRangeBarStoresItsLevels() {
        start();
        openAssistList();
        tap(row(MonitorAssist.ZEBRA));
        assertEquals(KeyEnum.ZebraMode.ON, pref().getEnum(KeyEnum.ZEBRA_MODE));
        // Lets 500 ms pass after zebra turns on before its settings button is tapped.
        idleFor(500);
        tap(row(MonitorAssist.ZEBRA).findViewById(R.id.settings));
        RangeSeekBar<?> bar = view(R.id.zebra_seek_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.overlay).getVisibility()); // the bar shows alone
        // the minimum's thumb, at 100 of -7..109, dragged to the bar's middle
        float radius = field(bar, RangeSeekBar.class, "mThumbTouchRadius");
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The usable track starts after the left padding plus one thumb radius and loses both
        // paddings and two radii in width. The range -7..109 spans 116 units, so value v lies at
        // left + width·(v+7)/116.
        float left = at[0] + bar.getPaddingLeft() + radius;
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * radius;
        float y = at[1] + bar.getHeight() - bar.getPaddingBottom() - radius;
        // Starts 4 px left of the thumb at 100 (107/116) and ends at 50 (57/116) over 300 ms.
        drag(left + width * 107 / 116 - 4, y, left + width * 57 / 116, y, 300);
        // Allows an error of 1 for pixel rounding; the maximum stays at 109.
        assertEquals(50, pref().getInt(KeyInt.ZEBRA_SCALE_MIN), 1);
        assertEquals(109, pref().getInt(KeyInt.ZEBRA_SCALE_MAX));
        // A tap away from the bar hides it and brings the overlay back.
        tap(900, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.overlay).getVisibility());
    }

    @Test
    public void peakingColourAndLevelGoToTheCamera() throws Exception {
        device();
        // An empty manual data space and peaking modes {1} let peaking appear; the list test
        // counts five assists without these keys.
        shadowOf(app().getSystemService(CameraManager.class).getCameraCharacteristics(HostDevice.CAMERA_ID))
                .set(SomcCameraCharacteristicsKeys.SONYMOBILE_EXTERNAL_AVAILABLE_MANUAL_DATA_SPACE, new int[0]);
        shadowOf(app().getSystemService(CameraManager.class).getCameraCharacteristics(HostDevice.CAMERA_ID))
                .set(SomcCameraCharacteristicsKeys.SONYMOBILE_STATISTICS_INFO_AVAILABLE_PEAKING_MODES, new int[] {1});
        start();
        openAssistList();
        ListView categories = openOptions(MonitorAssist.PEAKING);
        // mCamera is read from MonitorProFragmentBase, and its input-surface request builder is
        // checked after each choice.
        Camera2Base camera = field(fragment(), MonitorProFragmentBase.class, "mCamera");
        CaptureRequest.Builder request = camera.getBuilderInputSurface();
        assertEquals(KeyEnum.PeakingMode.ON, pref().getEnum(KeyEnum.PEAKING_MODE));
        // Opening the options turns peaking on, and white is the colour it starts with in the
        // request.
        assertEquals(Integer.valueOf(SomcCameraMetadataEnums.SONYMOBILE_STATISTICS_PEAKING_MODE_ON_WHITE),
                request.get(SomcCaptureRequestKeys.SONYMOBILE_STATISTICS_PEAKING_MODE));

        // Category 0 is colour, and position 1 in the next dialog is red, which replaces white in
        // the request.
        categories.performItemClick(categories.getChildAt(0), 0, 0); // colour
        idle();
        ListView colours = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        colours.performItemClick(colours.getChildAt(1), 1, 1);
        idle();
        assertEquals(KeyEnum.PeakingMode.Color.RED, pref().getEnum(KeyEnum.PEAKING_COLOR));
        assertEquals(Integer.valueOf(SomcCameraMetadataEnums.SONYMOBILE_STATISTICS_PEAKING_MODE_ON_RED),
                request.get(SomcCaptureRequestKeys.SONYMOBILE_STATISTICS_PEAKING_MODE));

        // Reopened through the row's settings button. Category 1 is level, and position 2 there is
        // LOW, which is written to the request's level key.
        tap(row(MonitorAssist.PEAKING).findViewById(R.id.settings));
        categories = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        categories.performItemClick(categories.getChildAt(1), 1, 1); // level
        idle();
        ListView levels = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        levels.performItemClick(levels.getChildAt(2), 2, 2);
        idle();
        assertEquals(KeyEnum.PeakingMode.Level.LOW, pref().getEnum(KeyEnum.PEAKING_LEVEL));
        assertEquals(Integer.valueOf(SomcCameraMetadataEnums.SONYMOBILE_STATISTICS_PEAKING_LEVEL_LOW),
                request.get(SomcCaptureRequestKeys.SONYMOBILE_STATISTICS_PEAKING_LEVEL));
        assertTrue(view(R.id.ignore_touch).getVisibility() == View.GONE);
    }
}
