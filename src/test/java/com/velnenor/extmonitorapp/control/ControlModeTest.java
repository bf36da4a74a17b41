/*
 * Robolectric tests that drive the control screen of MonitorProActivity and check its views,
 * dialogs and stored preferences after each tap. Each test seeds preferences and then calls start.
 * start prepares the host device with the camera attached, picks the launch mode and whether dummy
 * control mode is on, launches the activity and lets the main looper run for a second. A test that
 * changes how the camera answers must call camera after start and before tapping Connect, because
 * camera swaps the SDK object held by the screen's bridge for a proxy that forwards to the old
 * one. Answers that arrive late are waited for with await.
 */
package com.velnenor.extmonitorapp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratro.crsdk.CrDeviceProperty;
import com.draratro.crsdk.CrDevicePropertyCode;
import com.draratro.crsdk.CrError;
import com.draratro.crsdk.CrStillImageStoreDestination;
import com.draratro.crsdk.ICrSdk;
import com.velnenor.extmonitorapp.AppTest;
import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;

import kotlin.Triple;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Control mode as the launcher starts it (launch mode Control, then MonitorProActivity) on a device with the
 * external camera plugged in: with the camera SDK's native libraries (no camera behind them) and in the debug
 * "dummy control mode" (the app's CrSdkMock).
 */
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class ControlModeTest extends AppTest {
    /**
     * Assigned by start; every view helper reads through it, so they work only after start.
     */
    private MonitorProActivity mActivity;

    private void start(boolean dummy) {
        // Permissions, battery, camera attachment and the first-boot flag are set before launch so
        // the activity sees them as it starts.
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        HostDevice.setBattery(app(), 80);
        HostDevice.attachCamera(app());
        HostDevice.finishFirstBoot(app());
        Preferences.getInstance(app()).setLaunchMode(KeyEnum.LaunchMode.Control);
        // Preferences a test stored before calling start stay as they are, unless they are these
        // two keys.
        Preferences.getInstance(app()).putBoolean(KeyBoolean.ENABLE_DUMMY_CONTROL_MODE, dummy);
        mActivity = launch(MonitorProActivity.class);
        // Lets main-looper work that startup posts with delays of up to one second run before the
        // test reads any view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static AlertDialog dialog() {
        // Returns the most recently shown dialog. Calling it twice gives the same object unless a
        // new dialog opened in between, and the cast fails if that dialog is not an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        // The idle after the click lets the button's handler, and anything it posts to the main
        // looper, finish before the test asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return mActivity.findViewById(id).getVisibility();
    }

    /** The mock answers from its own threads about 100 ms later; the main looper runs what they post meanwhile. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each pass, so a condition that is already true returns
        // at once. Otherwise the loop runs at most 100 passes of 20 ms real sleep (which lets the
        // mock's own threads progress) plus 20 ms of looper time, about 2 s in all.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Reports a timeout as an assertion failure instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Looks only in the runtime class itself, not in its superclasses; an inherited field
        // throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A camera that answers otherwise than the dummy one: set in the control screen's camera bridge before connecting. */
    private void camera(Function<ICrSdk, InvocationHandler> answers) throws Exception {
        // The path runs from the fragment in R.id.container through its mSm field to
        // mCtrlCameraBridge and then to mSDK. A rename of any of these fields breaks the tests
        // that use camera.
        Object fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
        Object bridge = field(field(fragment, "mSm"), "mCtrlCameraBridge");
        Field sdk = bridge.getClass().getDeclaredField("mSDK");
        sdk.setAccessible(true);
        // The handler receives the current SDK so it can pass calls on to it.
        InvocationHandler handler = answers.apply((ICrSdk) sdk.get(bridge));
        // The proxy implements only ICrSdk, and every call made on it goes to the handler.
        sdk.set(bridge, Proxy.newProxyInstance(ICrSdk.class.getClassLoader(), new Class<?>[] {ICrSdk.class}, handler));
    }

    @Test
    public void realSdkSearchesAndFindsNoCamera() {
        // connected in the last session: the control screen searches for the camera as it starts
        Preferences.getInstance(app()).putEnum(KeyEnum.LATEST_CONTROL_STATE, KeyEnum.LatestControlState.CONNECT);
        start(false);
        ok(dialog());
        // After the failed search the stored state drops back to NOT_CONNECT, the connect view
        // shows, the ISO item is gone and Disconnect is disabled.
        assertEquals(KeyEnum.LatestControlState.NOT_CONNECT,
                Preferences.getInstance(app()).getEnum(KeyEnum.LATEST_CONTROL_STATE));
        assertEquals(View.VISIBLE, visibility(R.id.connect_view));
        assertEquals(View.GONE, visibility(R.id.iso_item));
        assertFalse(mActivity.findViewById(R.id.camera_disconnect_button).isEnabled());
        // a tap on connect, with the external camera's video-class USB device plugged in, is refused the same way
        click(R.id.connect_button);
        assertEquals(app().getString(R.string.monitor_strings_remote_error_camera_connection_fail_message_txt),
                shadowOf(dialog()).getMessage().toString());
        // The failure only shows a dialog; the activity is not closed.
        assertFalse(mActivity.isFinishing());
    }

    /** The camera's video comes over HDMI and its USB is not yet allowed: Connect asks, and can be tapped again. */
    @Test
    public void connectAsksForUsbAccessAndStaysEnabled() {
        // Skips the how-to dialog that otherwise opens at start, as the dummy test shows.
        Preferences.getInstance(app()).putBoolean(KeyBoolean.DISABLE_HOW_TO_USE_CONTROL_MODE, true);
        start(false);
        UsbManager usb = app().getSystemService(UsbManager.class);
        // Removes the first device in UsbManager's list before attaching the still-image-class
        // device.
        shadowOf(usb).removeUsbDevice(usb.getDeviceList().values().iterator().next());
        HostDevice.attachUsbDevice(app(), UsbConstants.USB_CLASS_PER_INTERFACE, UsbConstants.USB_CLASS_STILL_IMAGE,
                false);
        click(R.id.connect_button);
        // Connect stays enabled after asking for access, so it can be tapped again.
        assertTrue(mActivity.findViewById(R.id.connect_button).isEnabled());
    }

    @Test
    public void dummyModeConnectsRecordsAndDisconnects() throws Exception {
        start(true);
        // With the guide not disabled, its dialog is the first one shown, and the connect view
        // stays hidden until it is dismissed.
        AlertDialog howTo = dialog();
        assertEquals(app().getString(R.string.monitor_strings_settings_remote_control_guide_title_txt),
                shadowOf(howTo).getTitle().toString());
        assertEquals(View.GONE, visibility(R.id.connect_view));
        ((CheckBox) howTo.findViewById(R.id.checkbox)).setChecked(true);
        ok(howTo);
        assertTrue(Preferences.getInstance(app()).getBoolean(KeyBoolean.DISABLE_HOW_TO_USE_CONTROL_MODE));
        assertEquals(View.VISIBLE, visibility(R.id.connect_view));

        // the camera saves still images to the host
        camera(dummy -> (proxy, method, args) -> {
            // Every call is forwarded to the dummy. Only getDeviceProperties is changed: its list
            // gains a still-image store destination set to the host, and a fresh Triple is
            // returned.
            Object answer = method.invoke(dummy, args);
            if (method.getName().equals("getDeviceProperties")) {
                ArrayList<CrDeviceProperty> properties = ((Triple<?, ArrayList<CrDeviceProperty>, ?>) answer).getSecond();
                properties.add(CrDeviceProperty.Companion.createCrDevicePropertyDummy(
                        CrDevicePropertyCode.CrDeviceProperty_StillImageStoreDestination.getValue(),
                        CrStillImageStoreDestination.CrStillImageStoreDestination_HostPC.getValue()));
                // The count is taken again because the list has grown; the error becomes
                // CrError_None whatever the dummy returned.
                return new Triple<>(CrError.CrError_None, properties, properties.size());
            }
            return answer;
        });
        click(R.id.connect_button);
        // Waits for the dummy's values to arrive. With the prefix "1/", the shutter reads 1/8.
        await(() -> "8".equals(text(R.id.shutter_speed_value)));
        assertEquals(View.GONE, visibility(R.id.connect_view));
        assertEquals("1/", text(R.id.shutter_speed_prefix));
        assertEquals("1.8", text(R.id.f_number_value));
        assertEquals("40", text(R.id.iso_value));
        // Colour tuning is invisible before recording starts and visible while recording.
        assertEquals(View.INVISIBLE, visibility(R.id.color_tuning_group));
        assertEquals(KeyEnum.LatestControlState.CONNECT,
                Preferences.getInstance(app()).getEnum(KeyEnum.LATEST_CONTROL_STATE));
        // The store-destination property added above brings up this note. Ticking its box stores
        // DISABLE_STILL_IMAGE_STORE_DESTINATION.
        AlertDialog note = dialog();
        assertEquals(app().getString(R.string.monitor_strings_error_dialog_note_title_txt),
                shadowOf(note).getTitle().toString());
        ((CheckBox) note.findViewById(R.id.checkbox)).setChecked(true);
        ok(note);
        assertTrue(Preferences.getInstance(app()).getBoolean(KeyBoolean.DISABLE_STILL_IMAGE_STORE_DESTINATION));

        // Once recording starts the dummy reports f 22 and ISO 409600, and the button's
        // description changes to the stop text.
        click(R.id.ctrl_rec_button);
        await(() -> "22".equals(text(R.id.f_number_value)));
        assertEquals(app().getString(R.string.monitor_strings_accessibility_control_rec_stop_button_txt),
                mActivity.findViewById(R.id.ctrl_rec_button).getContentDescription());
        assertEquals("409600", text(R.id.iso_value));
        assertEquals(View.VISIBLE, visibility(R.id.color_tuning_group));
        // Stopping the recording is awaited by the f-number going back to 1.8, and the description
        // returns to the start text.
        click(R.id.ctrl_rec_button);
        await(() -> "1.8".equals(text(R.id.f_number_value)));
        assertEquals(app().getString(R.string.monitor_strings_accessibility_control_rec_start_button_txt),
                mActivity.findViewById(R.id.ctrl_rec_button).getContentDescription());

        click(R.id.camera_disconnect_button);
        // Disconnecting is complete when the connect view is back; the ISO item is then gone and
        // NOT_CONNECT is stored.
        await(() -> visibility(R.id.connect_view) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.iso_item));
        assertEquals(KeyEnum.LatestControlState.NOT_CONNECT,
                Preferences.getInstance(app()).getEnum(KeyEnum.LATEST_CONTROL_STATE));
    }

    @Test
    public void failedDisconnectShowsErrorMessage() throws Exception {
        Preferences.getInstance(app()).putBoolean(KeyBoolean.DISABLE_HOW_TO_USE_CONTROL_MODE, true);
        start(true);
        // Only disconnect fails, with CrError_Generic; connecting goes through the dummy
        // unchanged.
        camera(dummy -> (proxy, method, args) ->
                method.getName().equals("disconnect") ? CrError.CrError_Generic : method.invoke(dummy, args));
        click(R.id.connect_button);
        await(() -> visibility(R.id.connect_view) == View.GONE);
        click(R.id.camera_disconnect_button);
        // Checked right after the click's idle with no await, so the error dialog is already
        // showing by then.
        assertEquals(app().getString(R.string.monitor_strings_error_dialog_title_error_txt),
                shadowOf(dialog()).getTitle().toString());
        assertEquals(app().getString(R.string.monitor_strings_remote_error_camera_connection_fail_message_txt),
                shadowOf(dialog()).getMessage().toString());
    }
}
