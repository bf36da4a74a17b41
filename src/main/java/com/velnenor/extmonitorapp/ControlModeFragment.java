/*
 * Runs the control-mode screen for an external camera. User taps and lifecycle events become
 * messages to a ControlStateMachine. The machine calls back through the IAction implementation to
 * enable or disable buttons, show error dialogs, swap the record icon and fill the
 * shooting-condition overlay from CameraStatusData. External camera connect and disconnect events
 * open or close the preview, and a disconnect that is not followed by a reconnect within the
 * timeout falls back to the no-camera view. The machine is created in onStart and the overlay
 * views in createOverlayButton, so both must exist before any IAction call or status update
 * reaches them.
 */
package com.velnenor.extmonitorapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import com.pedro.rtmp.utils.ConnectCheckerRtmp;
import com.pedro.rtplibrary.base.Camera2Base;
import com.pedro.rtplibrary.rtmp.RtmpCamera2;
import com.draratro.crsdk.CrError;
import com.velnenor.extmonitorapp.control.ControlStateMachine;
import com.velnenor.extmonitorapp.control.IAction;
import com.velnenor.extmonitorapp.crsdk.CameraDevice;
import com.velnenor.extmonitorapp.crsdk.CameraStatusData;
import com.velnenor.extmonitorapp.encodingview.EncodingViewController;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.settings.SettingsTopActivity;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.zoom.ZoomIndicatorView;

import java.util.HashMap;

/**
 * ControlMode.
 */
public class ControlModeFragment extends MonitorProFragmentBase {

    /**
     * Create new ControlModeFragment instance.
     *
     * @return Fragment instance.
     */
    public static ControlModeFragment newInstance() {
        return new ControlModeFragment();
    }

    private static final String TAG = "ControlModeFragment";

    /**
     * Bound to the main looper, so the reconnect timeout task runs on the UI thread and can touch
     * views directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Index into each int[] pair in mWhiteBalanceMap: slot 0 holds a drawable ID and slot 1 an
     * accessibility string ID.
     */
    private static final int WB_STATUS_ICON_POS = 0;

    private static final int WB_STATUS_TEXT_POS = 1;

    /**
     * Indexes into mShootingConditions; doUpdateCameraStatus and wbConditionSetText rely on these
     * exact positions.
     */
    private static final int SHOOTING_CONDITION_SHUTTER_SPEED_POS = 0;
    private static final int SHOOTING_CONDITION_F_NUMBER_POS = 1;
    private static final int SHOOTING_CONDITION_EXPOSURE_POS = 2;
    private static final int SHOOTING_CONDITION_ISO_POS = 3;
    private static final int SHOOTING_CONDITION_WB_POS = 4;
    /**
     * Colour temperature, AB tuning and GM tuning must stay consecutive, because
     * wbConditionSetText walks positions 5, 6 and 7 by offset from this one.
     */
    private static final int SHOOTING_CONDITION_COLOR_TEMP_POS = 5;
    private static final int SHOOTING_CONDITION_TUNING_AB_POS = 6;
    private static final int SHOOTING_CONDITION_TUNING_GM_POS = 7;
    /**
     * Equals the number of slots, 0 through 7, that createOverlayButton fills.
     */
    private final static int SHOOTING_CONDITION_LENGTH = 8;

    /**
     * Maps each white balance state to {icon drawable, accessibility text}. Two states carry
     * sentinel pairs instead of resources: -1 for WB_COLOR_TEMP and -2 for UNKNOWN. A state
     * missing from the map gets null from getWhiteBalanceIconID.
     */
    private static final HashMap<CameraDevice.CAMERA_WB_STATE, int[]> mWhiteBalanceMap = new HashMap<CameraDevice.CAMERA_WB_STATE, int[]>() {
        {
            put(CameraDevice.CAMERA_WB_STATE.WB_AWB, new int[] {
                    R.drawable.somc_monitor_control_wb_status_auto_icn,
                    R.string.monitor_strings_accessibility_wb_status_auto_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_UNDERWATER_AUTO, new int[] {
                    R.drawable.somc_monitor_control_wb_status_underwater_auto_icn,
                    R.string.monitor_strings_accessibility_wb_status_underwater_auto_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_DAYLIGHT, new int[] {
                    R.drawable.somc_monitor_control_wb_status_daylight_icn,
                    R.string.monitor_strings_accessibility_wb_status_daylight_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_SHADE, new int[] {
                    R.drawable.somc_monitor_control_wb_status_shade_icn,
                    R.string.monitor_strings_accessibility_wb_status_shade_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_CLOUDY, new int[] {
                    R.drawable.somc_monitor_control_wb_status_cloudy_icn,
                    R.string.monitor_strings_accessibility_wb_status_cloudy_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_TUNGSTEN, new int[] {
                    R.drawable.somc_monitor_control_wb_status_tungsten_icn,
                    R.string.monitor_strings_accessibility_wb_status_tungsten_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_FLUORESCENT, new int[] {
                    R.drawable.somc_monitor_control_wb_status_fluorescent_icn,
                    R.string.monitor_strings_accessibility_wb_status_fluorescent_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_FLUORESCENT_WARM_WHITE, new int[] {
                    R.drawable.somc_monitor_control_wb_status_fluor_warm_white_icn,
                    R.string.monitor_strings_accessibility_wb_status_fluor_warm_white_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_FLUORESCENT_COOL_WHITE, new int[] {
                    R.drawable.somc_monitor_control_wb_status_fluor_cool_white_icn,
                    R.string.monitor_strings_accessibility_wb_status_fluor_cool_white_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_FLUORESCENT_DAY_WHITE, new int[] {
                    R.drawable.somc_monitor_control_wb_status_fluor_day_white_icn,
                    R.string.monitor_strings_accessibility_wb_status_fluor_day_white_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_FLUORESCENT_DAY_LIGHT, new int[] {
                    R.drawable.somc_monitor_control_wb_status_fluor_daylight_white_icn,
                    R.string.monitor_strings_accessibility_wb_status_fluor_daylight_white_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_FLASH, new int[] {
                    R.drawable.somc_monitor_control_wb_status_flash_icn,
                    R.string.monitor_strings_accessibility_wb_status_flash_txt
            });
            // With -1, getWhiteBalanceIconID makes the white balance icon INVISIBLE and
            // doUpdateCameraStatus skips setting an image; the colour temperature group carries
            // the value instead.
            put(CameraDevice.CAMERA_WB_STATE.WB_COLOR_TEMP, new int[] {
                    -1, // to indicate the fact that this is a special case
                    -1
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_CUSTOM_1, new int[] {
                    R.drawable.somc_monitor_control_wb_status_custom1_icn,
                    R.string.monitor_strings_accessibility_wb_status_custom1_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_CUSTOM_2, new int[] {
                    R.drawable.somc_monitor_control_wb_status_custom2_icn,
                    R.string.monitor_strings_accessibility_wb_status_custom2_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_CUSTOM_3, new int[] {
                    R.drawable.somc_monitor_control_wb_status_custom3_icn,
                    R.string.monitor_strings_accessibility_wb_status_custom3_txt
            });
            put(CameraDevice.CAMERA_WB_STATE.WB_CUSTOM, new int[] {
                    R.drawable.somc_monitor_control_wb_status_custom_icn,
                    R.string.monitor_strings_accessibility_wb_status_custom_txt
            });
            // With -2, the icon keeps its visibility set to VISIBLE, but doUpdateCameraStatus
            // leaves its previous image and description unchanged.
            put(CameraDevice.CAMERA_WB_STATE.UNKNOWN, new int[] {
                    -2, // to indicate the fact that this white balance is unknown / invalid
                    -2
            });
        }
    };

    /**
     * Get white balance ICON ID.
     *
     * @param state The 'CAMERA_WB_STATE'
     * @return white balance ICON ID.
     */
    public int[] getWhiteBalanceIconID(CameraDevice.CAMERA_WB_STATE state) {
        // Besides returning the pair, this sets the white balance slot's visibility, so
        // mShootingConditions must already be filled. States absent from the map leave visibility
        // unchanged and return null.
        if (mWhiteBalanceMap.containsKey(state)) {
            int[] wbIds = mWhiteBalanceMap.get(state);
            // Example: WB_COLOR_TEMP gives {-1,-1}, so the icon becomes INVISIBLE. UNKNOWN gives
            // {-2,-2} and WB_DAYLIGHT gives real IDs, so both become VISIBLE.
            int visibility = (wbIds != null && wbIds[0] == -1) ? View.INVISIBLE : View.VISIBLE;
            mShootingConditions[SHOOTING_CONDITION_WB_POS].getViewCondition()
                    .setVisibility(visibility);
        }
        return mWhiteBalanceMap.get(state);
    }

    /**
     * Milliseconds that startWaitCameraReconnect waits before mCameraReconnectTimeoutTask gives up
     * on the camera.
     */
    private static final long CAMERA_RECONNECT_TIMEOUT_TIME = 3000L;

    private ControlStateMachine mSm;
    private ImageView mDisconnectButton;
    private ImageView mRecButton;
    private View mConnectView;
    private View mNoCameraView;
    private ProgressBar mProgressBar;
    private OnBackPressedCallback mOnBackPressedCallback;
    private View mShootingConditionLayout;

    /**
     * Last store destination seen in a status update. Null means none has been seen yet, so the
     * first update always counts as a change; doInitStillImageStoreDestinationStatus resets it to
     * null.
     */
    private CameraDevice.CAMERA_STILL_IMAGE_STORE_DESTINATION mStillImageStoreDestinationStatus = null;

    /**
     * Kept so that repeated status updates do not stack a second save-location dialog over one
     * that is still showing.
     */
    private AlertDialog mSaveLocationSettingDialog = null;
    /**
     * Non-null while the how-to-use dialog is open; showConnectView checks it to keep the connect
     * view hidden until OK is pressed.
     */
    private AlertDialog mHowToUseDialog = null;
    private ZoomIndicatorView mZoomIndicatorView;
    private View mShootingConditionColorTuningGroup;

    /**
     * Wraps one overlay item: its container view plus an optional text prefix, an optional image
     * prefix and an optional value TextView. A part passed as -1 or null stays null and is skipped
     * by setValue and setEnable. The white balance, colour temperature and tuning slots use only
     * the container, which is itself the ImageView or TextView.
     */
    private class ShootingCondition {
        private final View mViewCondition;
        private final TextView mTextPrefix;
        private final ImageView mImagePrefix;
        private final TextView mTextValue;

        private ShootingCondition(View viewCondition, int prefixId, int valueId) {
            this(viewCondition, prefixId, null, valueId);
        }

        private ShootingCondition(View viewCondition, ImageView imagePrefix, int valueId) {
            this(viewCondition, -1, imagePrefix, valueId);
        }

        /**
         * prefixId and valueId are looked up inside viewCondition rather than in the whole layout,
         * while the image prefix arrives already found by the caller.
         */
        private ShootingCondition(View viewCondition, int prefixId,
                ImageView imagePrefix, int valueId) {
            mViewCondition = viewCondition;
            if (prefixId != -1) {
                mTextPrefix = mViewCondition.findViewById(prefixId);
            } else {
                mTextPrefix = null;
            }
            mImagePrefix = imagePrefix;
            if (valueId != -1) {
                mTextValue = mViewCondition.findViewById(valueId);
            } else {
                mTextValue = null;
            }
        }

        /**
         * Delegates to the (view, prefixId, valueId) constructor with no prefix, so only a value
         * TextView is looked up.
         */
        private ShootingCondition(View viewCondition, int valueId) {
            this(viewCondition, -1, valueId);
        }

        /**
         * Container only: both IDs are -1, so setValue and setEnable touch nothing but the
         * container's visibility.
         */
        private ShootingCondition(View viewCondition) {
            this(viewCondition, -1, -1);
        }

        private View getViewCondition() {
            return mViewCondition;
        }

        private void setVisibility(int visibility) {
            mViewCondition.setVisibility(visibility);
        }

        /**
         * val must not be null, since indexOf and isEmpty are called on the derived strings. When
         * a prefix view exists, the text is split after the first "/": "1/250" gives prefix "1/"
         * and value "250". Text without a slash, such as "F4.0", leaves the prefix empty and hides
         * the prefix view with GONE. Without a prefix view, the whole string is the value.
         */
        private void setValue(String val) {
            // Do not display if no data.
            int visibility = View.VISIBLE;
            String prefix = "";
            String value = val;
            if (mTextPrefix != null) {
                int pos = val.indexOf("/");
                if (pos >= 0) {
                    prefix = val.substring(0, pos + 1);
                    value = val.substring(pos + 1);
                }
                if (!TextUtils.isEmpty(prefix)) {
                    mTextPrefix.setText(prefix);
                    mTextPrefix.setContentDescription(prefix);
                    mTextPrefix.setVisibility(View.VISIBLE);
                } else {
                    mTextPrefix.setVisibility(View.GONE);
                }
            }
            if (mTextValue != null) {
                mTextValue.setText(value);
                mTextValue.setContentDescription(value);
            }

            // An empty value makes the item INVISIBLE rather than GONE, so it keeps its space and
            // neighbouring items do not shift.
            if (value.isEmpty()) {
                visibility = View.INVISIBLE;
            }
            mViewCondition.setVisibility(visibility);
        }

        /**
         * Passes the flag to setImageViewAlpha for each part that exists; the container itself is
         * not changed.
         */
        private void setEnable(boolean enabled) {
            if (mTextPrefix != null) {
                setImageViewAlpha(mTextPrefix, enabled);
            }
            if (mImagePrefix != null) {
                setImageViewAlpha(mImagePrefix, enabled);
            }
            if (mTextValue != null) {
                setImageViewAlpha(mTextValue, enabled);
            }
        }
    }

    /**
     * Entries stay null until createOverlayButton fills them; the IAction loops and status updates
     * dereference every slot.
     */
    private final ShootingCondition[] mShootingConditions = new ShootingCondition[SHOOTING_CONDITION_LENGTH];

    /**
     * Every callback is empty, so RTMP connection events have no effect on this screen. The object
     * exists to satisfy the RtmpCamera2 constructor in createCamera.
     */
    private final ConnectCheckerRtmp mConnectCheckerRtmp = new ConnectCheckerRtmp() {
        @Override
        public void onConnectionStartedRtmp(String rtmpUrl) {
        }

        @Override
        public void onConnectionSuccessRtmp() {
        }

        @Override
        public void onConnectionFailedRtmp(final String reason) {
        }

        @Override
        public void onNewBitrateRtmp(final long bitrate) {
        }

        @Override
        public void onDisconnectRtmp() {
        }

        @Override
        public void onAuthErrorRtmp() {
        }

        @Override
        public void onAuthSuccessRtmp() {
        }
    };

    /**
     * The state machine's only route to the UI. Each request is bracketed by a Start/End/Error
     * group: Start disables the button that triggered it, End re-enables it, and Error re-enables
     * it and shows a dialog.
     */
    private final IAction mAction = new IAction() {
        @Override
        public void enableBack(boolean enabled) {
            // enableBack(true) disables this callback so back presses fall through to the default
            // handling. false makes back send CMD_BACK_KEY to the state machine.
            mOnBackPressedCallback.setEnabled(!enabled);
        }

        @Override
        public void doControlConnectRequestStart() {
            setConnectButtonEnabled(false);
        }

        @Override
        public void doControlConnectRequestEnd() {
            setConnectButtonEnabled(true);
        }

        // During a reconnect, both the disconnect and record buttons are blocked. Both the End and
        // the Reconnected callbacks re-enable them.
        @Override
        public void doControlReconnectingRequestStart() {
            setDisconnectButtonEnabled(false);
            setRecButtonEnabled(false);
        }

        @Override
        public void doControlReconnectingRequestEnd() {
            setDisconnectButtonEnabled(true);
            setRecButtonEnabled(true);
        }

        @Override
        public void doControlReconnectedRequestStart() {
            setDisconnectButtonEnabled(true);
            setRecButtonEnabled(true);
        }

        // Connect, disconnect and recording failures share this connection-fail message; only the
        // USB error uses its own text.
        @Override
        public void doControlConnectRequestError() {
            setConnectButtonEnabled(true);
            showErrorDialog(R.string.monitor_strings_error_dialog_title_error_txt,
                    R.string.monitor_strings_remote_error_camera_connection_fail_message_txt);
        }

        @Override
        public void doControlConnectUSBError() {
            setConnectButtonEnabled(true);
            showErrorDialog(R.string.monitor_strings_error_dialog_title_error_txt,
                    R.string.monitor_strings_remote_error_usb_connection_fail_message_txt);
        }

        @Override
        public void doControlDisconnectRequestStart() {
            setConnectButtonEnabled(false);
        }

        @Override
        public void doControlDisconnectRequestEnd() {
            setConnectButtonEnabled(true);
        }

        @Override
        public void doControlDisconnectRequestError() {
            setConnectButtonEnabled(true);
            showErrorDialog(R.string.monitor_strings_error_dialog_title_error_txt,
                    R.string.monitor_strings_remote_error_camera_connection_fail_message_txt);
        }

        @Override
        public void doControlRecordingStartRequestStart() {
            setRecButtonEnabled(false);
        }

        @Override
        public void doControlRecordingStartRequestEnd() {
            setRecButtonEnabled(true);
        }

        @Override
        public void doControlRecordingStartRequestError() {
            setRecButtonEnabled(true);
            showErrorDialog(R.string.monitor_strings_error_dialog_title_error_txt,
                    R.string.monitor_strings_remote_error_camera_connection_fail_message_txt);
        }

        @Override
        public void doControlRecordingStopRequestStart() {
            setRecButtonEnabled(false);
        }

        @Override
        public void doControlRecordingStopRequestEnd() {
            setRecButtonEnabled(true);
        }

        @Override
        public void doControlRecordingStopRequestError() {
            setRecButtonEnabled(true);
            showErrorDialog(R.string.monitor_strings_error_dialog_title_error_txt,
                    R.string.monitor_strings_remote_error_camera_connection_fail_message_txt);
        }

        @Override
        public void doControlCameraDeviceError(CrError error) {
            LogUtil.e(TAG, "mCameraDeviceCallback.onError() error==" + error);
            // Unlike the other error dialogs, pressing OK here sends CMD_ERROR_DIALOG_CLOSE to the
            // state machine.
            showErrorDialog(R.string.monitor_strings_error_dialog_title_error_txt,
                    R.string.monitor_strings_remote_error_camera_connection_fail_message_txt,
                    (dialog, which) -> sendMessageToSm(ControlStateMachine.CMD_ERROR_DIALOG_CLOSE));
        }

        // Swaps the record button to its stop icon and description, and switches the encoding
        // overlay into recording mode. hideRecording reverses both.
        @Override
        public void showRecording() {
            mRecButton.setImageResource(R.drawable.somc_monitor_control_record_stop);
            Context context = getContext();
            if (context != null) {
                mRecButton.setContentDescription(
                        context.getString(R.string.monitor_strings_accessibility_control_rec_stop_button_txt));
            }
            mEncodingViewController.setViewMode(EncodingViewController.EncodingViewMode.RECORDING_CONTROL);
        }

        @Override
        public void hideRecording() {
            mRecButton.setImageResource(R.drawable.somc_monitor_control_record_start);
            Context context = getContext();
            if (context != null) {
                mRecButton.setContentDescription(
                        context.getString(R.string.monitor_strings_accessibility_control_rec_start_button_txt));
            }
            mEncodingViewController.setViewMode(EncodingViewController.EncodingViewMode.OFF);
        }

        // Both loops cover all eight slots, so they require createOverlayButton to have filled the
        // array.
        @Override
        public void showShootingCondition() {
            for (ShootingCondition shootingCondition : mShootingConditions) {
                shootingCondition.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void hideShootingCondition() {
            for (ShootingCondition shootingCondition : mShootingConditions) {
                shootingCondition.setVisibility(View.GONE);
            }
        }

        // Runs in this order: the four prefix/value items through setValue, then the white balance
        // icon, the colour tuning group, a check for a change of store destination, and finally
        // dimming of the exposure item.
        @Override
        public void doUpdateCameraStatus(CameraStatusData cameraStatusData) {
            mShootingConditions[SHOOTING_CONDITION_SHUTTER_SPEED_POS]
                    .setValue(cameraStatusData.getShutterSpeed());

            mShootingConditions[SHOOTING_CONDITION_F_NUMBER_POS]
                    .setValue(cameraStatusData.getFNumber());

            mShootingConditions[SHOOTING_CONDITION_EXPOSURE_POS]
                    .setValue(cameraStatusData.getExposureBiasCompensation());

            mShootingConditions[SHOOTING_CONDITION_ISO_POS]
                    .setValue(cameraStatusData.getIsoSensitivity());

            // This call has already set the icon's visibility from the sentinel before the check
            // below runs.
            int[] wb_id = getWhiteBalanceIconID(cameraStatusData.getWhiteBalance());
            // If white balance value is invalid, item is not updated.
            if (wb_id[WB_STATUS_ICON_POS] != -1 && wb_id[WB_STATUS_ICON_POS] != -2) {
                // The white balance slot was built with the container-only constructor, so its
                // container is the ImageView. The description fills the main white balance format
                // string with the mode's accessibility text.
                ImageView view = getShootingConditionImageView(SHOOTING_CONDITION_WB_POS);
                view.setImageResource(wb_id[WB_STATUS_ICON_POS]);
                Context context = getContext();
                if (context != null) {
                    view.setContentDescription(
                            String.format(context.getString(R.string.monitor_strings_accessibility_wb_status_main_txt),
                                    context.getString(wb_id[WB_STATUS_TEXT_POS])));
                }
            }

            wbConditionSetText(cameraStatusData.getColorTemp(),
                    cameraStatusData.getColorTuningAB(),
                    cameraStatusData.getColorTuningGM());

            // Enum identity comparison, so the dialog can appear only on a transition. For
            // example, null to HOST_PC shows it, HOST_PC to HOST_PC does not, and HOST_PC to
            // another value and back to HOST_PC shows it again.
            if (mStillImageStoreDestinationStatus != cameraStatusData.getStillImageStoreDestination()) { // Store destination has changed.
                mStillImageStoreDestinationStatus = cameraStatusData.getStillImageStoreDestination();

                switch (mStillImageStoreDestinationStatus) {
                    case HOST_PC:
                    case HOST_PC_AND_MEMORY_CARD:
                        Context context = getContext();
                        if (context != null) {
                            Preferences prefs = Preferences.getInstance(context);
                            // Skipped once the user has ticked the dialog's checkbox, which stores
                            // this preference as true.
                            if (!prefs.getBoolean(Preferences.KeyBoolean.DISABLE_STILL_IMAGE_STORE_DESTINATION)) {
                                showSaveLocationSettingDialog();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // Dim the exposure item when it is display only.
            boolean enableExposure = cameraStatusData.getExposureEnable() != CameraDevice.PROPERTY_ENABLE_FLAG.DISPLAY_ONLY;
            mShootingConditions[SHOOTING_CONDITION_EXPOSURE_POS].setEnable(enableExposure);
        }

        // Clearing the last seen destination makes the next status update treat any host PC
        // destination as a change and offer the dialog again.
        @Override
        public void doInitStillImageStoreDestinationStatus() {
            mStillImageStoreDestinationStatus = null;
        }

        @Override
        public void showConnectView() {
            // While the how-to-use dialog is open the connect view stays hidden. The dialog's OK
            // clears mHowToUseDialog and sends CMD_SWITCH_DISPLAY_OF_CONNECT_VIEW.
            if (mHowToUseDialog == null) {
                mConnectView.setVisibility(View.VISIBLE);
            }
            // While the connect view is offered, disconnect and record are disabled;
            // hideConnectView re-enables both.
            setDisconnectButtonEnabled(false);
            setRecButtonEnabled(false);
        }

        @Override
        public void hideConnectView() {
            mConnectView.setVisibility(View.GONE);
            setDisconnectButtonEnabled(true);
            setRecButtonEnabled(true);
        }
    };

    /**
     * If all three strings are empty, the whole colour tuning group becomes INVISIBLE. Otherwise
     * each string goes to the slot at its offset: i=5 takes colorTemp, i=6 takes AB and i=7 takes
     * GM. An individual empty string is still written, and the group is made VISIBLE.
     */
    private void wbConditionSetText(String colorTemp, String colorTuningAB, String colorTuningGM) {
        if (TextUtils.isEmpty(colorTemp) &&
                TextUtils.isEmpty(colorTuningAB) &&
                TextUtils.isEmpty(colorTuningGM)) {
            mShootingConditionColorTuningGroup.setVisibility(View.INVISIBLE);
        } else {
            String[] conditionString = { colorTemp, colorTuningAB, colorTuningGM };
            for (int i = SHOOTING_CONDITION_COLOR_TEMP_POS;
                 i < SHOOTING_CONDITION_COLOR_TEMP_POS + conditionString.length; i++) {
                TextView textView = getShootingConditionTextView(i);
                textView.setText(conditionString[i - SHOOTING_CONDITION_COLOR_TEMP_POS]);
                Context context = getContext();
                if (context != null) {
                    // Reuses the white balance format string as the description, with the raw
                    // condition text as its argument.
                    textView.setContentDescription(String.format(
                            context.getString(R.string.monitor_strings_accessibility_wb_status_main_txt),
                            conditionString[i - SHOOTING_CONDITION_COLOR_TEMP_POS]));
                }
            }
            mShootingConditionColorTuningGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fires once the reconnect wait ends without onExtCameraConnected cancelling it. It closes a
     * camera that is still open, hides the progress bar and shows the no-camera view.
     */
    private final Runnable mCameraReconnectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (mIsCameraOpened) {
                closeCamera();
            }
            dismissProgressDialog();
            showNoCameraView();
        }
    };

    /**
     * The cast holds only for slots built with the container-only constructor, whose container is
     * the ImageView itself; the white balance slot is the one used here.
     */
    private ImageView getShootingConditionImageView(int pos) {
        return (ImageView) mShootingConditions[pos].getViewCondition();
    }

    /**
     * Used for the colour temperature and tuning slots, whose container is the TextView itself.
     */
    private TextView getShootingConditionTextView(int pos) {
        return (TextView) mShootingConditions[pos].getViewCondition();
    }

    @Override
    Camera2Base createCamera(SurfaceInfo info) {
        return new RtmpCamera2(info.surfaceView, mConnectCheckerRtmp);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only the no-camera and zoom views are captured here; the control views are looked up in
        // createOverlayButton.
        View contentView = inflater.inflate(R.layout.fragment_monitor_pro, container, false);

        mNoCameraView = contentView.findViewById(R.id.no_camera);
        mZoomIndicatorView = contentView.findViewById(R.id.zoom_indicator);
        return contentView;
    }

    @Override
    protected void createOverlayButton(View contentView) {
        // The disconnect button starts disabled and the record button enabled. Both join the
        // overlay button list after the base class has set up its own buttons.
        super.createOverlayButton(contentView);

        mConnectView = contentView.findViewById(R.id.connect_view);
        // The connect button is not stored; setConnectButtonEnabled looks it up inside
        // mConnectView on each call.
        mConnectView.findViewById(R.id.connect_button).setOnClickListener(this);

        mDisconnectButton = contentView.findViewById(R.id.camera_disconnect_button);
        mDisconnectButton.setOnClickListener(this);
        mDisconnectButton.setVisibility(View.VISIBLE);
        setDisconnectButtonEnabled(false);
        getOverlayButtonList().add(mDisconnectButton);

        contentView.findViewById(R.id.ctrl_rec_button_group).setVisibility(View.VISIBLE);
        mRecButton = contentView.findViewById(R.id.ctrl_rec_button);
        mRecButton.setOnClickListener(this);
        setRecButtonEnabled(true);
        mProgressBar = contentView.findViewById(R.id.progress_bar);
        getOverlayButtonList().add(mRecButton);

        mShootingConditionLayout = contentView.findViewById(R.id.shooting_condition);
        mShootingConditionColorTuningGroup = contentView.findViewById(R.id.color_tuning_group);
        mShootingConditions[SHOOTING_CONDITION_SHUTTER_SPEED_POS] = new ShootingCondition(
                contentView.findViewById(R.id.shutter_speed_item),
                R.id.shutter_speed_prefix, R.id.shutter_speed_value);
        mShootingConditions[SHOOTING_CONDITION_F_NUMBER_POS] = new ShootingCondition(
                contentView.findViewById(R.id.f_number_item), R.id.f_number_value);
        mShootingConditions[SHOOTING_CONDITION_EXPOSURE_POS] = new ShootingCondition(
                contentView.findViewById(R.id.exposure_bias_compensation_item),
                (ImageView)contentView.findViewById(R.id.exposure_bias_compensation_prefix),
                R.id.exposure_bias_compensation_value);
        mShootingConditions[SHOOTING_CONDITION_ISO_POS] = new ShootingCondition(
                contentView.findViewById(R.id.iso_item), R.id.iso_value);
        mShootingConditions[SHOOTING_CONDITION_WB_POS] = new ShootingCondition(
                contentView.findViewById(R.id.wb_value));
        mShootingConditions[SHOOTING_CONDITION_COLOR_TEMP_POS] = new ShootingCondition(
                contentView.findViewById(R.id.color_temp_value));
        mShootingConditions[SHOOTING_CONDITION_TUNING_AB_POS] = new ShootingCondition(
                contentView.findViewById(R.id.color_tuning_ab_value));
        mShootingConditions[SHOOTING_CONDITION_TUNING_GM_POS] = new ShootingCondition(
                contentView.findViewById(R.id.color_tuning_gm_value));
        // The items start GONE until the state machine calls showShootingCondition.
        mAction.hideShootingCondition();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Created enabled, so back presses go to the state machine as CMD_BACK_KEY until
        // enableBack(true) disables the callback.
        mOnBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                mSm.sendMessage(ControlStateMachine.CMD_BACK_KEY);
            }
        };
        // Registering with the fragment as lifecycle owner makes the dispatcher consult the
        // callback only while the fragment is started, and remove it when the fragment is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, mOnBackPressedCallback);
    }

    @Override
    public void onStart() {
        super.onStart();

        LogUtil.d(TAG, ".onStart");

        // The machine is built once per fragment instance and reused across stop/start cycles, and
        // each start sends CMD_START again.
        if (mSm == null) {
            mSm = ControlStateMachine.makeControlStateMachine(getActivity(), mAction);
        }
        mSm.sendMessage(ControlStateMachine.CMD_START);
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.d(TAG, ".onResume");

        // Check permission
        if (!hasVideoPermissionsGranted()) {
            requestVideoPermissions();
        }

        // Confirmation of whether to display the Dialog.
        if (!Preferences.getInstance(getContext()).getBoolean(Preferences.KeyBoolean.DISABLE_HOW_TO_USE_CONTROL_MODE)) {
            showHowToUseDialog();
        } else {
            sendMessageToSm(ControlStateMachine.CMD_SWITCH_DISPLAY_OF_CONNECT_VIEW);
        }
        mShootingConditionLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        LogUtil.d(TAG, ".onStop");
        super.onStop();

        // Mirrors the VISIBLE set in onResume, so the overlay is hidden while the fragment is not
        // visible.
        mShootingConditionLayout.setVisibility(View.GONE);
        mSm.sendMessage(ControlStateMachine.CMD_STOP);

        // On a plain stop the machine just gets CMD_STOP and keeps running for the next onStart.
        if (getActivity().isFinishing()) {
            mSm.stop();
        }
    }

    @Override
    protected void onExtCameraConnected() {
        LogUtil.d(TAG, ".onExtCameraConnected");
        // Cancelling first removes any pending timeout and closes a camera left open, so
        // openCamera always starts from a closed camera.
        cancelWaitCameraReconnect();
        openCamera();
        hideNoCameraView();
        // Lets the machine decide whether the connect view should be shown now that a camera is
        // present.
        sendMessageToSm(ControlStateMachine.CMD_SWITCH_DISPLAY_OF_CONNECT_VIEW);
    }

    @Override
    protected void onExtCameraDisconnected() {
        LogUtil.d(TAG, ".onExtCameraDisconnected");
        // The progress bar shows while the camera has the timeout period to come back; the connect
        // view is hidden meanwhile.
        startWaitCameraReconnect();
        mConnectView.setVisibility(View.GONE);
    }

    private void startWaitCameraReconnect() {
        showProgressDialog();
        // Removing before posting keeps at most one pending timeout, so a repeated disconnect
        // restarts the 3000 ms window instead of queuing a second task.
        if (mHandler.hasCallbacks(mCameraReconnectTimeoutTask)) {
            mHandler.removeCallbacks(mCameraReconnectTimeoutTask);
        }
        mHandler.postDelayed(mCameraReconnectTimeoutTask, CAMERA_RECONNECT_TIMEOUT_TIME);
    }

    /**
     * Undoes startWaitCameraReconnect: it drops the pending timeout, closes an open camera and
     * hides the progress bar.
     */
    private void cancelWaitCameraReconnect() {
        if (mHandler.hasCallbacks(mCameraReconnectTimeoutTask)) {
            mHandler.removeCallbacks(mCameraReconnectTimeoutTask);
        }
        if (mIsCameraOpened) {
            closeCamera();
        }
        dismissProgressDialog();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Connect and disconnect send the same command; the state machine picks the action from
        // its current state.
        switch (view.getId()) {
            case R.id.connect_button:
            case R.id.camera_disconnect_button:
                // notify ControlStatemachine
                sendMessageToSm(ControlStateMachine.CMD_MENU_CONNECT_DISCONNECT_CONTROL);
                break;

            case R.id.ctrl_rec_button:
                // notify ControlStatemachine
                sendMessageToSm(ControlStateMachine.CMD_MENU_START_STOP_RECORDING);
                break;

            case R.id.settings:
                Activity activity = getActivity();
                if (activity != null) {
                    activity.startActivity(new Intent(activity, SettingsTopActivity.class));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Messages sent before onStart has created the machine are logged and dropped, not queued.
     */
    private void sendMessageToSm(int msg) {
        if (mSm == null) {
            LogUtil.e(TAG, "StateMachine is null, " + msg + " is not sent");
        } else {
            mSm.sendMessage(msg);
        }
    }

    private void showErrorDialog(int titleId, int messageId) {
        showErrorDialog(titleId, messageId, null);
    }

    /**
     * An ID of -1 leaves out the title or message. A null listener is replaced by a no-op, so OK
     * only dismisses the dialog. The dialog is not kept in a field, so the fragment never
     * dismisses it itself.
     */
    private void showErrorDialog(int titleId, int messageId, DialogInterface.OnClickListener listener) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (titleId != -1) {
            builder.setTitle(titleId);
        }
        if (messageId != -1) {
            builder.setMessage(messageId);
        }

        if (listener == null) {
            listener = (dialog, which) -> {
            }; // Dismiss
        }

        builder.setPositiveButton(android.R.string.ok, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * setButtonState comes from the base class; these wrappers only choose which button it
     * receives.
     */
    private void setRecButtonEnabled(boolean enabled) {
        setButtonState(mRecButton, enabled);
    }

    private void setDisconnectButtonEnabled(boolean enabled) {
        setButtonState(mDisconnectButton, enabled);
    }

    private void setConnectButtonEnabled(boolean enabled) {
        setButtonState(mConnectView.findViewById(R.id.connect_button), enabled);
    }

    /**
     * The message text is set to the connection-fail string, and both the preview and the zoom
     * indicator are blacked out until hideNoCameraView reverses it.
     */
    private void showNoCameraView() {
        ((TextView) mNoCameraView.findViewById(R.id.connect_external_camera_message_txt)).setText(
                R.string.monitor_strings_remote_error_camera_connection_fail_message_txt);
        mNoCameraView.setVisibility(View.VISIBLE);

        // If there is no external camera, hide the preview
        mSurfaceInfo.surfaceView.setBlackPreview(true);
        mZoomIndicatorView.setBlackPreview(true);
    }

    private void hideNoCameraView() {
        mNoCameraView.setVisibility(View.GONE);

        // Show preview again when camera is connected properly
        mSurfaceInfo.surfaceView.setBlackPreview(false);
        mZoomIndicatorView.setBlackPreview(false);
    }

    private void showProgressDialog() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void dismissProgressDialog() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early when detached or when the dialog is already showing, so onResume never stacks
     * a second copy.
     */
    private void showHowToUseDialog() {
        Context context = getContext();
        if (context == null || (mHowToUseDialog != null && mHowToUseDialog.isShowing())) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(getActivity(), R.layout.control_dialog_how_to_use_control_mode, null);
        builder.setView(view);

        builder.setTitle(getString(R.string.monitor_strings_settings_remote_control_guide_title_txt));

        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // A ticked checkbox stores the preference that makes onResume skip this dialog from
            // then on.
            if (((CheckBox)view.findViewById(R.id.checkbox)).isChecked()) {
                Preferences.getInstance(context)
                        .putBoolean(Preferences.KeyBoolean.DISABLE_HOW_TO_USE_CONTROL_MODE, true);
            }
            sendMessageToSm(ControlStateMachine.CMD_SWITCH_DISPLAY_OF_CONNECT_VIEW);
            mHowToUseDialog = null;
        });

        // Not cancellable, so OK is the only way out. That keeps CMD_SWITCH_DISPLAY_OF_CONNECT_VIEW
        // sent and mHowToUseDialog cleared on every path.
        builder.setCancelable(false);
        // getWindow is called only after show(), which creates the window.
        mHowToUseDialog = builder.show();

        // Hide the system bars and set their touch behavior for the dialog window
        Window window = mHowToUseDialog.getWindow();
        window.getInsetsController().hide(WindowInsets.Type.statusBars());
        window.getInsetsController().hide(WindowInsets.Type.navigationBars());
        window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Shows a non-cancellable note about the save location unless one is already showing.
     */
    private void showSaveLocationSettingDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (mSaveLocationSettingDialog == null || !mSaveLocationSettingDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = View.inflate(getActivity(), R.layout.control_dialog_save_location, null);
            view.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
            builder.setView(view);

            builder.setTitle(getString(R.string.monitor_strings_error_dialog_note_title_txt));

            // The field is cleared only when the checkbox is ticked. Otherwise it keeps the
            // dismissed dialog, whose isShowing check still lets a later change of destination
            // open a new one.
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                if (((CheckBox) view.findViewById(R.id.checkbox)).isChecked()) {
                    Preferences.getInstance(context).putBoolean(
                            Preferences.KeyBoolean.DISABLE_STILL_IMAGE_STORE_DESTINATION, true);
                    mSaveLocationSettingDialog = null;
                }
            });

            // Not cancellable, so the dialog closes only through OK, and its checkbox is always
            // read.
            builder.setCancelable(false);
            mSaveLocationSettingDialog = builder.show();

            // Hide the system bars and set their touch behavior for the dialog window
            Window window = mSaveLocationSettingDialog.getWindow();
            window.getInsetsController().hide(WindowInsets.Type.statusBars());
            window.getInsetsController().hide(WindowInsets.Type.navigationBars());
            window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }
}
