/*
 * Shows a screen on how to attach an external camera and leaves it for MonitorProActivity as soon
 * as a camera is present. onResume checks for a camera at once. If there is none, it starts
 * ConnectionController and listens, and the connect callback opens the monitor and finishes this
 * activity. onPause stops the controller and removes the listener, so events arrive only while
 * this screen is in the foreground.
 */
package com.velnenor.extmonitorapp.connection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.brightness.BrightnessController;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.tutorial.TutorialActivity;
import com.velnenor.extmonitorapp.util.DeviceProperty;
import com.velnenor.extmonitorapp.util.LayoutUtil;
import com.velnenor.extmonitorapp.util.LogUtil;

public class NoConnectionActivity extends Activity {

    private static final String TAG = NoConnectionActivity.class.getSimpleName();
    private ConnectionController mConnectionController;
    private Preferences mPref;
    /**
     * Only a connect leaves this screen, so a disconnect needs no action here.
     */
    private ConnectionController.CameraConnectionListener mCameraConnectionListener =
            new ConnectionController.CameraConnectionListener() {

        @Override
        public void onCameraConnected() {
            startMonitorProActivity();
            finish();
        }

        @Override
        public void onCameraDisconnected() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        mConnectionController = ConnectionController.getInstance(this);
        mPref = Preferences.getInstance(this);
        BrightnessController brightnessController = new BrightnessController(this);
        // The saved brightness is applied as soon as the screen is created.
        brightnessController.applyStoredBrightnessValue();

        TextView howToConnectExternalCameraText =
                (TextView)findViewById(R.id.how_to_connect_external_camera_txt);
        setNoConnectionDescription(howToConnectExternalCameraText);

        Button gotoTutorialButton = (Button) findViewById(R.id.tutorial_button);
        gotoTutorialButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoConnectionActivity.this, TutorialActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.d(TAG, ".onWindowFocusChanged hasFocus=" + hasFocus);
        if (hasFocus) {
            LayoutUtil.setFullscreen(this, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A camera may already be attached when the screen resumes, so the check comes before any
        // waiting. In that case the controller is not started and no listener is added.
        String cameraId = mConnectionController.findFirstExternalCameraId();
        LogUtil.d(TAG, ".onResume firstExternalCameraId=" + cameraId);
        if (cameraId != null) {
            startMonitorProActivity();
            finish();
        } else {
            mConnectionController.start();
            // Adding the listener after start() still catches the first connect, because both the
            // availability callback and the connect are handler posts that run on the main thread
            // after onResume returns.
            mConnectionController.addCameraConnectionListener(mCameraConnectionListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, ".onPause");
        // Both calls do nothing if onResume took the early exit: stop() checks mIsRegistered, and
        // removing a listener that is absent leaves the list unchanged.
        mConnectionController.stop();
        mConnectionController.removeCameraConnectionListener(mCameraConnectionListener);
    }

    private void startMonitorProActivity() {
        Intent intent = new Intent(this, MonitorProActivity.class);
        // CLEAR_TOP closes any activities above an existing MonitorProActivity in its task, so the
        // monitor comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void setNoConnectionDescription(TextView textView) {
        // Both UVC and HDMI give the combined text, HDMI alone gives the HDMI text, and every
        // other case gives the UVC text.
        int resId = isUvcAndHdmiAvailable() ? R.string.monitor_strings_no_connect_description_uvc_hdmi_txt
                : isHdmiAvailable() ? R.string.monitor_strings_tutorial_contents_how_to_connect_hdmi_only_txt
                        : R.string.monitor_strings_tutorial_contents_how_to_connect_uvc_only_txt;
        textView.setText(resId);
    }

    private boolean isHdmiAvailable() {
        return DeviceProperty.isHdmiAvailable(mPref);
    }

    private boolean isUvcAndHdmiAvailable() {
        return DeviceProperty.isUvcAndHdmiAvailable(mPref);
    }
}
