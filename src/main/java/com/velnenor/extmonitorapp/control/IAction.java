/*
 * Declares the callbacks that a view or controller implements to react to UI and camera-connection
 * events, and holds no state or logic itself. The first group shows or hides parts of the screen
 * and toggles the back control. The second reports the phases of connect, reconnect, disconnect
 * and recording start/stop requests, mostly as Start, End and Error variants, plus device errors
 * and status updates.
 */
package com.velnenor.extmonitorapp.control;

import com.draratro.crsdk.CrError;
import com.velnenor.extmonitorapp.crsdk.CameraStatusData;

/**
 * Callbacks for view updates and camera control requests.
 */
public interface IAction {

    // View
    public void showConnectView();
    public void hideConnectView();
    public void showShootingCondition();
    public void hideShootingCondition();
    public void showRecording();
    public void hideRecording();
    public void enableBack(boolean enabled);

    // Crsdk
    public void doControlConnectRequestStart();
    public void doControlConnectRequestEnd();
    public void doControlConnectRequestError();
    public void doControlConnectUSBError();
    public void doControlReconnectingRequestStart();
    public void doControlReconnectingRequestEnd();
    public void doControlReconnectedRequestStart();
    public void doControlDisconnectRequestStart();
    public void doControlDisconnectRequestEnd();
    public void doControlDisconnectRequestError();
    /**
     * Carries the error value reported by the camera SDK, not just a bare signal.
     */
    public void doControlCameraDeviceError(CrError status);
    public void doControlRecordingStartRequestStart();
    public void doControlRecordingStartRequestEnd();
    public void doControlRecordingStartRequestError();
    public void doControlRecordingStopRequestStart();
    public void doControlRecordingStopRequestEnd();
    public void doControlRecordingStopRequestError();
    public void doUpdateCameraStatus(CameraStatusData data);
    public void doInitStillImageStoreDestinationStatus();
}
