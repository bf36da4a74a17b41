/*
 * Builds a debug settings screen of item rows grouped under display, zoom, connectivity,
 * recording, streaming and other category headers. Most rows are bound to a Preferences key whose
 * stored value they show and edit. onCreate closes the screen on "user" builds unless it was
 * launched under the service-mode name. It then creates every row and registers it in the base
 * class list, hides rows not marked for service mode when in that mode, and finally initializes
 * switch and seek bar states before marking setup done. Clicking an enum-backed row opens a
 * single-choice dialog that writes the chosen constant back and refreshes the row's summary, while
 * the two zoom integer rows open a bounded numeric entry dialog. The setup-done flag shared with
 * the base class keeps onCheckedChanged from acting on states applied during setup.
 */
package com.velnenor.extmonitorapp.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.SettingsSystem;
import com.velnenor.extmonitorapp.recording.RecordingParams;
import com.velnenor.extmonitorapp.util.DeviceProperty;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity to control debug functions.
 */
public class SettingsDebugActivity extends BaseSettingsActivity {

    /**
     * Log tag passed to LogUtil.d for this class's debug messages.
     */
    private static final String TAG = "SettingsDebugActivity";
    /**
     * Suffix appended to the package name to form the component class name that turns service mode
     * on in onCreate; starting the activity under any other component name leaves service mode
     * off.
     */
    public static final String ALIAS_SERVICE_MODE = ".SettingsServiceModeActivity";

    /**
     * Sentinel bound for openChangeIntValueDialog: a min or max equal to Integer.MIN_VALUE skips
     * that side of the range check, so the one-argument overload accepts any value that parses.
     */
    private static final int CHANGE_INT_VALUE_NO_LIMIT = Integer.MIN_VALUE;

    /**
     * Rows for individual settings. Most get a preferencesKey in onCreate that ties the row to one
     * stored Preferences value, while the UVC and HDMI capability, run-test and version rows carry
     * none and only show text or react to clicks.
     */
    private ItemView mEnableBackCameraItemView;
    private ItemView mPreviewSizeItemView;
    private ItemView mRecordingSizeItemView;
    private ItemView mUvcCapabilityDebugItemView;
    private ItemView mHdmiCapabilityDebugItemView;
    private ItemView mVersionItemView;
    private ItemView mUvcCapabilityItemView;
    private ItemView mHdmiCapabilityItemView;
    private ItemView mVideoFpsItemView;
    private ItemView mEnableShowDebugToastItemView;

    private ItemView mRunTestItemView;
    private ItemView mEnableMonitorAssistToggleItemView;
    private ItemView mEnableDummyControlModeView;

    private ItemView mEnableFpsLogItemView;
    private ItemView mPreviewFpsItemView;
    private ItemView mStreamingSizeItemView;
    private ItemView mDisableLowPowerModeItemView;
    private ItemView mForceCtaEnableItemView;

    private ItemView mEnableVirtualRemainSizeView;
    private ItemView mVirtualRemainSizeView;
    private ItemView mConnectionPriorityItemView;
    private ItemView mEnableTestModeItemView;

    private ItemView mEnableUsbPermissionDialogItemView;

    private ItemView mAspectItemView;
    private ItemView mDisableGridLinesWhileZoomItemView;
    private ItemView mDisableOptionalSurfaceItemView;
    private ItemView mZoomPreviewMinSizeItemView;
    private ItemView mEnableCenterMarkerWhileZoomItemView;
    private ItemView mEnableFrameLineWhileZoomItemView;
    private ItemView mEnableColorSpaceAndHdrModeSettingItemView;
    private ItemView mPreviewSingleColorItemView;
    private ItemView mEnablePreviewSingleColorItemView;
    private ItemView mMaxVideoFileSizeView;
    private ItemView mMaxVideoRecordingDurationView;
    private ItemView mZoomScaleMaxItemView;
    private ItemView mZoomIndicatorScaleMaxItemView;
    private ItemView mEnableZoomDebugViewItemView;
    private ItemView mEnableUsb3UacItemView;
    private ItemView mPeakingUiItemView;

    // Category Display Items
    private ItemView mCategoryDisplayItemView;

    // Category Recording Items
    private ItemView mCategoryRecordingItemView;

    // Category Streaming Items
    private ItemView mCategoryStreamingItemView;

    // Category Connectivity Items
    private ItemView mCategoryConnectivityItemView;

    // Category Other Items
    private ItemView mCategoryOtherItemView;

    // Category Zoom Items
    private ItemView mCategoryZoomItemView;

    /**
     * The order inside onCreate matters: the service-mode check runs before any layout work so a
     * rejected launch finishes without building views, every row is added to the list before the
     * hiding loop walks it, and initializeSettings comes last so the rows it sets up already
     * exist.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Service mode is on only when the launching intent's component class name equals the
        // package name followed by ALIAS_SERVICE_MODE; the normal class name gives false.
        boolean isServiceModeEnabled = getIntent().getComponent().getClassName().equals(
                getPackageName() + ALIAS_SERVICE_MODE);

        // On a build whose type is "user", compared case-insensitively, the screen closes at once
        // unless service mode is on; the return stops the rest of onCreate from building views for
        // a finishing activity.
        if (!isServiceModeEnabled && Build.TYPE.toLowerCase(Locale.ENGLISH).equals("user")) {
            finish();
            return;
        }

        LogUtil.d(TAG, new String[] {".onCreate()"});

        // The layout is set before the initialize helpers below, which are handed view ids from
        // this layout.
        setContentView(R.layout.settings_debug_activity);

        // initialize category of display
        mCategoryDisplayItemView = initializeCategory(R.id.category_display,
                R.string.settings_debug_category_display_txt);
        // Each row is appended to the base class list in screen order; the service-mode loop near
        // the end walks this list, so a row left out of it would never be hidden.
        getItemViewList().add(mCategoryDisplayItemView);

        // initialize settings of display
        mEnableBackCameraItemView = initializeSwitch(R.id.enable_back_camera,
                R.string.settings_debug_enable_back_camera_title_txt,
                -1);
        // Switch rows pass -1 where no summary string resource is wanted; only the
        // colour-space/HDR and test-mode switches pass a real summary id.
        mEnableBackCameraItemView.preferencesKey = Preferences.KeyBoolean.ENABLE_BACK_CAMERA;
        getItemViewList().add(mEnableBackCameraItemView);

        mPreviewSizeItemView = initializeTextView(R.id.preview_size,
                R.string.settings_debug_preview_resolution_title_txt,
                getSummaryText(Preferences.KeyEnum.PREVIEW_SIZE));
        // Enum-backed rows show the stored constant's toString() and keep a Preferences.KeyEnum
        // here, which getSummaryText and openSelectEnumValueDialog later cast to that type.
        mPreviewSizeItemView.preferencesKey = Preferences.KeyEnum.PREVIEW_SIZE;
        getItemViewList().add(mPreviewSizeItemView);

        mAspectItemView = initializeTextView(R.id.aspect,
                R.string.settings_debug_aspect_title_txt,
                getSummaryText(Preferences.KeyEnum.ASPECT_RATIO));
        mAspectItemView.preferencesKey = Preferences.KeyEnum.ASPECT_RATIO;
        getItemViewList().add(mAspectItemView);

        mPreviewFpsItemView = initializeTextView(R.id.preview_fps,
                R.string.settings_debug_preview_fps_title_txt,
                getSummaryText(Preferences.KeyEnum.PREVIEW_FPS));
        mPreviewFpsItemView.preferencesKey = Preferences.KeyEnum.PREVIEW_FPS;
        getItemViewList().add(mPreviewFpsItemView);

        mEnableColorSpaceAndHdrModeSettingItemView = initializeSwitch(R.id.enable_color_space_and_hdr_mode_setting,
                R.string.settings_debug_enable_color_space_and_hdr_mode_setting_title_txt,
                R.string.settings_debug_enable_color_space_and_hdr_mode_setting_summary_txt);
        mEnableColorSpaceAndHdrModeSettingItemView.preferencesKey = Preferences.KeyBoolean.ENABLE_COLOR_SPACE_AND_HDR_MODE_SETTING;
        getItemViewList().add(mEnableColorSpaceAndHdrModeSettingItemView);

        mDisableGridLinesWhileZoomItemView = initializeSwitch(R.id.disable_grid_lines_while_zoom,
                R.string.settings_debug_disable_grid_while_zoom_title_txt,
                -1);
        mDisableGridLinesWhileZoomItemView.preferencesKey = Preferences.KeyBoolean.DISABLE_GRID_LINES_WHILE_ZOOM;
        getItemViewList().add(mDisableGridLinesWhileZoomItemView);

        mEnableFrameLineWhileZoomItemView = initializeSwitch(R.id.enable_frame_line_while_zoom,
                R.string.settings_debug_enable_frame_while_zoom_title_txt,
                -1);
        mEnableFrameLineWhileZoomItemView.preferencesKey = Preferences.KeyBoolean.ENABLE_FRAME_LINE_WHILE_ZOOM;
        getItemViewList().add(mEnableFrameLineWhileZoomItemView);

        mEnableCenterMarkerWhileZoomItemView = initializeSwitch(R.id.enable_center_marker_while_zoom,
                R.string.settings_debug_enable_center_marker_while_zoom_title_txt,
                -1);
        mEnableCenterMarkerWhileZoomItemView.preferencesKey = Preferences.KeyBoolean.ENABLE_CENTER_MARKER_WHILE_ZOOM;
        getItemViewList().add(mEnableCenterMarkerWhileZoomItemView);

        mEnablePreviewSingleColorItemView = initializeSwitch(R.id.enable_preview_single_color,
                R.string.settings_debug_enable_preview_single_color_title_txt,
                -1);
        mEnablePreviewSingleColorItemView.preferencesKey = Preferences.KeyBoolean.ENABLE_PREVIEW_SINGLE_COLOR;
        getItemViewList().add(mEnablePreviewSingleColorItemView);

        mPreviewSingleColorItemView = initializeSeekBar(R.id.preview_single_color,
                R.string.settings_debug_preview_single_color_title_txt,
                R.string.settings_debug_preview_single_color_description_txt,
                ""+'%');
        // The unit label is the single character %, built by string concatenation; unlike the
        // remain-size, file-size and duration bars, no setMax call follows for this bar.
        mPreviewSingleColorItemView.preferencesKey = Preferences.KeyInt.PREVIEW_SINGLE_COLOR;
        getItemViewList().add(mPreviewSingleColorItemView);

        mPeakingUiItemView = initializeSwitch(R.id.enable_peaking_ui,
                R.string.settings_debug_enable_peaking_ui_title_txt,
                -1);
        mPeakingUiItemView.preferencesKey = Preferences.KeyBoolean.ENABLE_PEAKING_UI;
        getItemViewList().add(mPeakingUiItemView);

        // initialize category of zoom
        mCategoryZoomItemView = initializeCategory(R.id.category_zoom,
                R.string.settings_debug_category_zoom_txt);
        getItemViewList().add(mCategoryZoomItemView);

        mZoomScaleMaxItemView = initializeTextView(R.id.zoom_scale_max,
                R.string.settings_debug_zoom_scale_max_title_txt,
                getPreferenceText(Preferences.KeyInt.ZOOM_SCALE_MAX));
        // Integer rows use getPreferenceText rather than getSummaryText because their keys are
        // Preferences.KeyInt; clicking one opens openChangeIntValueDialog with the bounds set in
        // onClick.
        mZoomScaleMaxItemView.preferencesKey = Preferences.KeyInt.ZOOM_SCALE_MAX;
        getItemViewList().add(mZoomScaleMaxItemView);

        mZoomIndicatorScaleMaxItemView = initializeTextView(R.id.zoom_indicator_scale_max,
                R.string.settings_debug_zoom_indicator_scale_max_title_txt,
                getPreferenceText(Preferences.KeyInt.ZOOM_INDICATOR_SCALE_MAX_PERCENT));
        mZoomIndicatorScaleMaxItemView.preferencesKey = Preferences.KeyInt.ZOOM_INDICATOR_SCALE_MAX_PERCENT;
        getItemViewList().add(mZoomIndicatorScaleMaxItemView);

        mZoomPreviewMinSizeItemView = initializeTextView(R.id.zoom_preview_min_size,
                R.string.settings_debug_zoom_preview_min_size_title_txt,
                getSummaryText(Preferences.KeyEnum.ZOOM_PREVIEW_MIN_SIZE));
        mZoomPreviewMinSizeItemView.preferencesKey = Preferences.KeyEnum.ZOOM_PREVIEW_MIN_SIZE;
        getItemViewList().add(mZoomPreviewMinSizeItemView);

        mEnableZoomDebugViewItemView = initializeSwitch(R.id.enable_zoom_debug_view,
                R.string.settings_debug_enable_zoom_debug_view_title_txt,
                -1);
        mEnableZoomDebugViewItemView.preferencesKey = Preferences.KeyBoolean.ENABLE_ZOOM_DEBUG_VIEW;
        getItemViewList().add(mEnableZoomDebugViewItemView);

        // initialize category of connectivity
        mCategoryConnectivityItemView = initializeCategory(R.id.category_connectivity,
                R.string.settings_debug_category_connectivity_txt);
        getItemViewList().add(mCategoryConnectivityItemView);

        // initialize settings of connectivity
        mUvcCapabilityDebugItemView = initializeTextView(R.id.uvc_capability_debug,
                R.string.settings_debug_uvc_capability_debug_title_txt,
                getSummaryText(Preferences.KeyEnum.UVC_CAPABILITY_DEBUG));
        mUvcCapabilityDebugItemView.preferencesKey = Preferences.KeyEnum.UVC_CAPABILITY_DEBUG;
        getItemViewList().add(mUvcCapabilityDebugItemView);

        mHdmiCapabilityDebugItemView = initializeTextView(R.id.hdmi_capability_debug,
                R.string.settings_debug_hdmi_capability_debug_title_txt,
                getSummaryText(Preferences.KeyEnum.HDMI_CAPABILITY_DEBUG));
        mHdmiCapabilityDebugItemView.preferencesKey = Preferences.KeyEnum.HDMI_CAPABILITY_DEBUG;
        getItemViewList().add(mHdmiCapabilityDebugItemView);

        mConnectionPriorityItemView = initializeTextView(R.id.connection_priority,
                R.string.settings_debug_connection_priority_title_txt,
                getSummaryText(Preferences.KeyEnum.CONNECTION_PRIORITY));
        mConnectionPriorityItemView.preferencesKey = Preferences.KeyEnum.CONNECTION_PRIORITY;
        getItemViewList().add(mConnectionPriorityItemView);

        mUvcCapabilityItemView = initializeTextView(R.id.uvc_capability,
                R.string.settings_debug_uvc_capability_title_txt,
                getUvcCapabilityText());
        // Capability rows have no preferencesKey: their text is worked out once here from
        // DeviceProperty, and nothing in this class recomputes it while the activity lives.
        getItemViewList().add(mUvcCapabilityItemView);

        mHdmiCapabilityItemView = initializeTextView(R.id.hdmi_capability,
                R.string.settings_debug_hdmi_capability_title_txt,
                getHdmiCapabilityText());
        getItemViewList().add(mHdmiCapabilityItemView);

        mEnableUsbPermissionDialogItemView = initializeSwitch(R.id.usb_permission_dialog,
                R.string.settings_debug_usb_permission_dialog_title_txt,
                -1);
        mEnableUsbPermissionDialogItemView.preferencesKey = Preferences.KeyBoolean.ENABLE_USB_PEMISSION_DIALOG;
        getItemViewList().add(mEnableUsbPermissionDialogItemView);

        // initialize category of recording
        mCategoryRecordingItemView = initializeCategory(R.id.category_recording,
                R.string.settings_debug_category_recording_txt);
        getItemViewList().add(mCategoryRecordingItemView);

        // initialize settings of recording
        mRecordingSizeItemView = initializeTextView(R.id.recording_video_resolution,
                R.string.settings_debug_recording_resolution_title_txt,
                getSummaryText(Preferences.KeyEnum.RECORDING_VIDEO_RESOLUTION));
        mRecordingSizeItemView.preferencesKey = Preferences.KeyEnum.RECORDING_VIDEO_RESOLUTION;
        getItemViewList().add(mRecordingSizeItemView);

        mVideoFpsItemView = initializeTextView(R.id.video_fps,
                R.string.settings_debug_recording_fps_title_txt,
                getSummaryText(Preferences.KeyEnum.RECORDING_VIDEO_FPS));
        mVideoFpsItemView.preferencesKey = Preferences.KeyEnum.RECORDING_VIDEO_FPS;
        getItemViewList().add(mVideoFpsItemView);

        mEnableVirtualRemainSizeView = initializeSwitch(R.id.enable_virtual_remain_size,
                R.string.settings_debug_enable_virtual_remain_size_title_txt,
                -1);
        mEnableVirtualRemainSizeView.preferencesKey = Preferences.KeyBoolean.ENABLE_VIRTUAL_REMAIN_SIZE;
        getItemViewList().add(mEnableVirtualRemainSizeView);

        mVirtualRemainSizeView = initializeSeekBar(R.id.virtual_remain_size,
                R.string.settings_debug_virtual_remain_size_title_txt,
                -1, "MB");
        // The bar runs from 0 to 1000, read as megabytes per the unit label.
        mVirtualRemainSizeView.seekBar.setMax(1000);
        mVirtualRemainSizeView.preferencesKey = Preferences.KeyInt.VIRTUAL_REMAIN_SIZE;
        // The bar starts enabled only when ENABLE_VIRTUAL_REMAIN_SIZE is stored as true;
        // onCheckedChanged keeps it in step when that switch is flipped later.
        boolean isVirtualRemainSizeEnabled = Preferences.getInstance(this)
                .getBoolean(Preferences.KeyBoolean.ENABLE_VIRTUAL_REMAIN_SIZE);
        mVirtualRemainSizeView.setEnabled(isVirtualRemainSizeEnabled);
        getItemViewList().add(mVirtualRemainSizeView);

        mMaxVideoFileSizeView = initializeSeekBar(R.id.max_video_file_size,
                R.string.settings_debug_max_video_file_size_title_txt,
                -1, "GB");
        // The maximum is the key's own default, so the default sits at the right end of the bar
        // and can only be lowered; a default of N gives a range of 0 to N gigabytes.
        mMaxVideoFileSizeView.seekBar.setMax(Preferences.KeyInt.MAX_VIDEO_FILE_SIZE_IN_GB.getDefaultValue());
        mMaxVideoFileSizeView.preferencesKey = Preferences.KeyInt.MAX_VIDEO_FILE_SIZE_IN_GB;
        getItemViewList().add(mMaxVideoFileSizeView);

        mMaxVideoRecordingDurationView = initializeSeekBar(R.id.max_video_recording_duration,
                R.string.settings_debug_max_video_recording_duration_title_txt,
                -1, "min");
        // Same pattern as the file size bar: the default duration in minutes is the largest value
        // the bar can reach.
        mMaxVideoRecordingDurationView.seekBar.setMax(
                Preferences.KeyInt.MAX_VIDEO_RECORDING_DURATION_IN_MIN.getDefaultValue());
        mMaxVideoRecordingDurationView.preferencesKey = Preferences.KeyInt.MAX_VIDEO_RECORDING_DURATION_IN_MIN;
        getItemViewList().add(mMaxVideoRecordingDurationView);

        // initialize category of streaming
        mCategoryStreamingItemView = initializeCategory(R.id.category_streaming,
                R.string.settings_debug_category_streaming_txt);
        getItemViewList().add(mCategoryStreamingItemView);

        // initialize settings of streaming
        mStreamingSizeItemView = initializeTextView(R.id.streaming_video_resolution,
                R.string.settings_debug_streaming_resolution_title_txt,
                getSummaryText(Preferences.KeyEnum.STREAMING_VIDEO_RESOLUTION));
        mStreamingSizeItemView.preferencesKey = Preferences.KeyEnum.STREAMING_VIDEO_RESOLUTION;
        getItemViewList().add(mStreamingSizeItemView);

        // initialize category of other
        mCategoryOtherItemView = initializeCategory(R.id.category_other,
                R.string.settings_debug_category_other_txt);
        getItemViewList().add(mCategoryOtherItemView);

        // initialize settings of other
        mDisableLowPowerModeItemView = initializeSwitch(R.id.disable_low_power_mode,
                R.string.settings_debug_disable_low_power_mode_title_txt,
                -1);
        mDisableLowPowerModeItemView.preferencesKey = Preferences.KeyBoolean.DISABLE_LOW_POWER_MODE;
        getItemViewList().add(mDisableLowPowerModeItemView);

        mEnableShowDebugToastItemView = initializeSwitch(R.id.show_debug_toast,
                R.string.settings_debug_show_debug_toast_title_txt,
                -1);
        mEnableShowDebugToastItemView.preferencesKey = Preferences.KeyBoolean.SHOW_DEBUG_TOAST;
        getItemViewList().add(mEnableShowDebugToastItemView);

        mEnableTestModeItemView = initializeSwitch(R.id.show_test_mode,
                R.string.settings_debug_test_mode_title_txt,
                R.string.settings_debug_test_mode_description_txt);
        mEnableTestModeItemView.preferencesKey = Preferences.KeyBoolean.ENABLE_TEST_MODE;
        getItemViewList().add(mEnableTestModeItemView);

        mForceCtaEnableItemView = initializeSwitch(R.id.force_cta_enable,
                R.string.settings_debug_force_cta_enable_title_txt,
                -1);
        mForceCtaEnableItemView.preferencesKey = Preferences.KeyBoolean.FORCE_CTA_ENABLE;
        getItemViewList().add(mForceCtaEnableItemView);

        mEnableFpsLogItemView = initializeSwitch(R.id.enable_fps_log,
                R.string.settings_debug_enable_fps_log_title_txt,
                -1);
        mEnableFpsLogItemView.preferencesKey = Preferences.KeyBoolean.ENABLE_FPS_LOG;
        getItemViewList().add(mEnableFpsLogItemView);

        mDisableOptionalSurfaceItemView = initializeSwitch(R.id.disable_optional_surface,
                R.string.settings_debug_disable_optional_surface_title_txt,
                -1);
        mDisableOptionalSurfaceItemView.preferencesKey = Preferences.KeyBoolean.DISABLE_OPTIONAL_SURFACE;
        getItemViewList().add(mDisableOptionalSurfaceItemView);

        mEnableMonitorAssistToggleItemView = initializeSwitch(R.id.enable_monitor_assist_toogle,
                R.string.settings_debug_enable_monitor_assist_toggle_title_txt,
                -1);
        mEnableMonitorAssistToggleItemView.preferencesKey = Preferences.KeyBoolean.ENABLE_MONITOR_ASSIST_TOGGLE;
        getItemViewList().add(mEnableMonitorAssistToggleItemView);

        mRunTestItemView = initializeTextView(R.id.run_test,
                R.string.settings_debug_run_test_title_txt,
                -1);
        // The run-test row has no key and no summary (-1); its only effect is the
        // RecordingParams.runTest call in onClick.
        getItemViewList().add(mRunTestItemView);

        mEnableDummyControlModeView = initializeSwitch(R.id.enable_dummy_control_mode,
                R.string.settings_debug_enable_dummy_control_mode_title_txt,
                -1);
        mEnableDummyControlModeView.preferencesKey = Preferences.KeyBoolean.ENABLE_DUMMY_CONTROL_MODE;
        getItemViewList().add(mEnableDummyControlModeView);

        mEnableUsb3UacItemView = initializeSwitch(R.id.enable_usb3_uac_mode,
                R.string.settings_debug_enable_usb3_uac_title_txt,
                -1);
        mEnableUsb3UacItemView.preferencesKey = Preferences.KeyBoolean.ENABLE_USB3_UAC;
        getItemViewList().add(mEnableUsb3UacItemView);

        mVersionItemView = initializeTextView(R.id.version,
                R.string.settings_debug_version_title_txt,
                getVersionText());
        // The version row shows getVersionText and has no key, so nothing writes back from it.
        getItemViewList().add(mVersionItemView);

        // In service mode, every row whose isServiceModeEnabled is false is hidden through its
        // tag, category headers included, so only rows marked for service mode stay on screen.
        if (isServiceModeEnabled) {
            for (ItemView view : getItemViewList()) {
                if (!view.isServiceModeEnabled) {
                    setVisibilityToGone(view.tag);
                }
            }
        }

        // Runs only after every row is registered and, in service mode, hidden as needed.
        initializeSettings();
    }

    /**
     * Formats the stored int of a Preferences.KeyInt as decimal text; a stored 4 becomes "4".
     */
    private String getPreferenceText(Preferences.KeyInt key) {
        return String.valueOf(getPreferences().getInt(key));
    }

    /**
     * Same formatting as getPreferenceText, but reads the value from the SettingsSystem store.
     */
    private String getSettingsSystemText(SettingsSystem.KeyInt key) {
        return String.valueOf(getSettingsSystem().getInt(key));
    }

    /**
     * Picks the available or non-available label from DeviceProperty.isUvcAvailable, which is
     * given this screen's preferences instance.
     */
    private String getUvcCapabilityText() {
        return DeviceProperty.isUvcAvailable(getPreferences())
                ? getString(R.string.settings_debug_available_txt)
                        : getString(R.string.settings_debug_non_available_txt);
    }

    /**
     * HDMI counterpart of getUvcCapabilityText, using DeviceProperty.isHdmiAvailable with the same
     * two labels.
     */
    private String getHdmiCapabilityText() {
        return DeviceProperty.isHdmiAvailable(getPreferences())
                ? getString(R.string.settings_debug_available_txt)
                        : getString(R.string.settings_debug_non_available_txt);
    }

    /**
     * Switch and seek bar states are applied before setInitializeSettingsDone(true). Until that
     * flag flips, onCheckedChanged returns early, so states set during setup do not toggle the
     * remain-size bar a second time.
     */
    private void initializeSettings() {
        LogUtil.d(TAG, new String[] {".initializeSettings()"});
        initializeSwitchStatus();
        initializeProgressBar();
        setInitializeSettingsDone(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The base class handles the change first; the code below adds only this screen's side
        // effects.
        super.onCheckedChanged(button, isChecked);

        // Don't overwrite preferences value when initializing.
        if (!isInitializeSettingsDone()) {
            return;
        }

        // The tag holds the row's R.id, unboxed from Integer for the switch.
        int tag = (Integer) button.getTag();
        switch (tag) {
        // Only the virtual remain size switch needs extra work here: its seek bar is enabled or
        // disabled to match the new checked state.
        case R.id.enable_virtual_remain_size:
            mVirtualRemainSizeView.setEnabled(isChecked);
            break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        int tag = (Integer) seekBar.getTag();
    }

    @Override
    public void onClick(View view) {

        // Logged before the base class handles the click, so every click is traced.
        LogUtil.d(TAG, new String[] {".onClick() view.getTag()=" + view.getTag()});

        super.onClick(view);

        // Dispatches on the clicked row's R.id tag; tags not listed here get no further handling.
        final int tag = (Integer) view.getTag();
        switch (tag) {
        case R.id.aspect:
            openSelectEnumValueDialog(mAspectItemView,
                    Preferences.KeyEnum.Aspect.values());
            break;

        case R.id.preview_size:
            openSelectEnumValueDialog(mPreviewSizeItemView,
                    Preferences.KeyEnum.PreviewSize.values());
            break;

        case R.id.recording_video_resolution:
            openSelectEnumValueDialog(mRecordingSizeItemView,
                    Preferences.KeyEnum.RecordingVideoResolution.values());
            break;

        case R.id.video_fps:
            openSelectEnumValueDialog(mVideoFpsItemView,
                    Preferences.KeyEnum.RecordingVideoFps.values());
            break;

        case R.id.zoom_scale_max:
            // Zoom scale max accepts 1 through 10 inclusive; entering 12 fails because 10 < 12,
            // and the stored value stays unchanged.
            openChangeIntValueDialog(mZoomScaleMaxItemView, 1, 10);
            break;

        case R.id.zoom_indicator_scale_max:
            // The indicator scale is limited to 100 through 300 inclusive; entering 250 is stored
            // as 250 and shown on the row.
            openChangeIntValueDialog(mZoomIndicatorScaleMaxItemView, 100, 300);
            break;

        case R.id.zoom_preview_min_size:
            openSelectEnumValueDialog(mZoomPreviewMinSizeItemView,
                    Preferences.KeyEnum.ZoomPreviewMinSize.values());
            break;

        case R.id.connection_priority:
            openSelectEnumValueDialog(mConnectionPriorityItemView,
                    Preferences.KeyEnum.ConnectionPriority.values());
            break;

        case R.id.uvc_capability_debug:
            openSelectEnumValueDialog(mUvcCapabilityDebugItemView,
                    Preferences.KeyEnum.UvcCapabilityDebug.values());
            break;

        case R.id.hdmi_capability_debug:
            openSelectEnumValueDialog(mHdmiCapabilityDebugItemView,
                    Preferences.KeyEnum.HdmiCapabilityDebug.values());
            break;

        case R.id.streaming_video_resolution:
            openSelectEnumValueDialog(mStreamingSizeItemView,
                    Preferences.KeyEnum.StreamingVideoResolution.values());
            break;

        case R.id.run_test:
            // Runs RecordingParams.runTest with this activity; no preference is read or written
            // here.
            RecordingParams.runTest(SettingsDebugActivity.this);
            break;

        case R.id.preview_fps:
            openSelectEnumValueDialog(mPreviewFpsItemView,
                    Preferences.KeyEnum.PreviewFps.values());
            break;
        }
    }

    /**
     * Overload with no bounds: both limits are the sentinel, so any value that parses is stored.
     */
    private void openChangeIntValueDialog(final ItemView itemView) {
        openChangeIntValueDialog(itemView, CHANGE_INT_VALUE_NO_LIMIT, CHANGE_INT_VALUE_NO_LIMIT);
    }

    /**
     * Shows a numeric input dialog prefilled with the row's current int. On OK it stores the entry
     * if it lies within min..max inclusive, and otherwise shows an error toast. The dialog closes
     * after OK in both cases, so a rejected entry has to be typed again after reopening.
     */
    private void openChangeIntValueDialog(final ItemView itemView,
            final int min, final int max) {

        // The description view is captured now so the OK callback can update the row's text after
        // a successful save.
        final TextView textDesc = itemView.desc;

        Enum preferenceKey;
        int currentValue;
        // A row is backed by a Preferences.KeyInt, or by a SettingsSystem.KeyInt when
        // preferencesKey is null. The save step repeats the same test, so the read and the write
        // always hit the same store.
        if (itemView.preferencesKey != null) {
            preferenceKey = itemView.preferencesKey;
            currentValue = getPreferences().getInt((Preferences.KeyInt) preferenceKey);
        } else {
            preferenceKey = itemView.settingsSystemKey;
            currentValue = getSettingsSystem().getInt((SettingsSystem.KeyInt) preferenceKey);
        }

        final EditText editText = new EditText(this);
        editText.setText(String.valueOf(currentValue));
        editText.setSingleLine();
        // Number input with a six-character length filter, which keeps a typed digit string short
        // enough for Integer.parseInt to stay within int range.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(6)
        });
        // The cursor goes to the end of the prefilled value, so typing or deleting works from the
        // right.
        editText.setSelection(editText.getText().length());
        new AlertDialog.Builder(this)
        .setTitle(itemView.title.getText())
        .setView(editText)
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String numberString = editText.getText().toString();
                // An empty field is read as 0, so clearing the box and pressing OK means 0, which
                // then fails any min above 0, such as the 1 to 10 zoom range.
                if (TextUtils.isEmpty(numberString)) {
                    numberString = "0";
                }
                int number = Integer.parseInt(numberString);
                // Each side is checked only when it is not the sentinel, and the bounds are
                // inclusive: with min 100 and max 300, both 100 and 300 pass, while 99 and 301
                // fail.
                if ((min != CHANGE_INT_VALUE_NO_LIMIT && number < min)
                        || (max != CHANGE_INT_VALUE_NO_LIMIT && max < number)) {
                    // The error text is formatted with min and max as its two arguments and shown
                    // centered for the long duration.
                    Toast toast = Toast.makeText(
                            SettingsDebugActivity.this,
                            getString(R.string.settings_debug_dialog_error_toast_txt, min, max),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // Stores the value in the store it was read from, then mirrors the entered
                    // text into the row's description.
                    if (itemView.preferencesKey != null) {
                        getPreferences().putInt((Preferences.KeyInt) preferenceKey,
                                Integer.parseInt(numberString));
                    } else {
                        getSettingsSystem().putInt((SettingsSystem.KeyInt) preferenceKey,
                                Integer.parseInt(numberString));
                    }
                    textDesc.setText(numberString);
                }
                // Dismissed on both the success and the error path.
                dialog.dismiss();
            }
        })
        .show();
    }

    /**
     * Opens the base class single-choice dialog: items are labelled by toString(), and the stored
     * constant's ordinal is preselected. On selection it stores the constant at position which of
     * the key's getEnumArray() and refreshes the row summary. The values passed in and
     * getEnumArray() must hold the same constants in the same order, or the saved constant differs
     * from the one shown; picking the third entry stores getEnumArray()[2].
     */
    private void openSelectEnumValueDialog(final ItemView itemView, Enum[] values) {
        Enum preferenceKey = itemView.preferencesKey;
        // Ordinals of the choices in array order; for an enum's values() array they run 0, 1, 2
        // and so on, matching list positions.
        List<Integer> valueNumberList = getIndexList(values);
        openBaseSettingsDialog(
                itemView,
                getItemTextArray(values),
                valueNumberList,
                getPreferences().getEnum((Preferences.KeyEnum) preferenceKey).ordinal(),
                new BaseSettingsDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPreferences().putEnum(
                                (Preferences.KeyEnum) preferenceKey,
                                ((Preferences.KeyEnum) preferenceKey).getEnumArray()[which]);
                        updateSummaryTextDesc(itemView);
                    }
                });
    }

    /**
     * Requires a Preferences.KeyEnum, since the key is cast; the row shows the stored constant's
     * toString(), the same text getItemTextArray uses for dialog labels.
     */
    private String getSummaryText(Enum<?> key) {
        return getPreferences().getEnum((Preferences.KeyEnum) key).toString();
    }

    /**
     * Re-reads the stored constant after a dialog choice, so the description shows what was
     * actually saved rather than the clicked label.
     */
    private void updateSummaryTextDesc(ItemView itemView) {
        itemView.desc.setText(getSummaryText(itemView.preferencesKey));
    }

    /**
     * A three-constant values() array gives [0, 1, 2].
     */
    private List<Integer> getIndexList(Enum[] values) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < values.length; i++) {
            list.add(values[i].ordinal());
        }
        return list;
    }

    /**
     * Labels come from toString(), so the selected label matches what getSummaryText later shows
     * on the row.
     */
    private String[] getItemTextArray(Enum<?>[] values) {
        int size = values.length;
        String[] array = new String[size];
        for (int i = 0; i < size; i++) {
            array[i] = values[i].toString();
        }
        return array;
    }

    /**
     * Returns a fixed literal rather than anything read at run time; it is shown as the version
     * row's description.
     */
    private String getVersionText() {
        return "5.0.A.0.20";
    }
}
