package com.velnenor.extmonitorapp.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.extmonitorapp.AppTest;
import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.MonitorProFragmentBase;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The monitor screen as the app starts it on a device with an external USB camera: camera and microphone granted,
 * a battery, the first boot done, MonitorProActivity launched, touches given as MotionEvents.
 */
@Config(qualifiers = "w780dp-h360dp-land-xhdpi", shadows = {MonitorHost.Surface.class, MonitorHost.Texture.class})
public abstract class MonitorScreenTest extends AppTest {
    protected MonitorProActivity mActivity;
    protected ActivityController<MonitorProActivity> mController;

    private boolean mDevice;

    /**
     * AppTest clears every static sXxx after a test, also the ones a new process gets from the class's own
     * initialiser; these are given back as that initialiser makes them, before the test and after AppTest's clearing.
     */
    @Rule
    public final TestRule mStaticConstants = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            restoreStaticConstants();
            try {
                base.evaluate();
            } finally {
                restoreStaticConstants();
            }
        }
    };

    private static void restoreStaticConstants() throws Exception {
        Object[][] constants = {
                {"com.velnenor.extmonitorapp.imagereader.falsecolor.settings.FalseColorPreferences",
                        "sDataPositionComparator"},
                {"com.velnenor.extmonitorapp.util.DisplayUtil", "sStatusBarRegion"},
                {"com.velnenor.extmonitorapp.util.DisplayUtil", "sNavigationBarRegion"},
                {"com.velnenor.extmonitorapp.util.DisplayUtil", "sNotBackGestureRegion"},
                {"com.velnenor.extmonitorapp.util.ResUtil", "sResInfo"},
                {"com.velnenor.extmonitorapp.imagereader.falsecolor.settings.colorpalette.ColorPalette", "sRgb"}};
        for (Object[] constant : constants) {
            Field field = Class.forName((String) constant[0]).getDeclaredField((String) constant[1]);
            field.setAccessible(true);
            if (field.get(null) == null) {
                Class<?> type = field.getType();
                if (type.isArray()) {
                    field.set(null, new float[3]);
                } else {
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    field.set(null, constructor.newInstance());
                }
            }
        }
    }

    /** The device before the app starts; a test may change it after this. */
    protected void device() {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HostDevice.setBattery(app, 80);
        HostDevice.attachCamera(app);
        HostDevice.finishFirstBoot(app);
        mDevice = true;
    }

    protected MonitorProActivity start() {
        if (!mDevice) {
            device();
        }
        mController = Robolectric.buildActivity(MonitorProActivity.class).setup();
        mActivity = mController.get();
        idleFor(3000);
        return mActivity;
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected Preferences pref() {
        return Preferences.getInstance(app());
    }

    protected MonitorProFragmentBase fragment() {
        return (MonitorProFragmentBase) mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A field of the app's object the screen holds (no accessor offers it). */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends View> T view(int id) {
        return mActivity.findViewById(id);
    }

    /** A finger's tap, then the time in which a second tap would have made it a double tap. */
    protected void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        mActivity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mActivity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(500);
    }

    /** A finger put down, moved in steps and lifted: a drag, or a long press when it does not move. */
    protected void drag(float x0, float y0, float x1, float y1, long ms) {
        long down = SystemClock.uptimeMillis();
        mActivity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            idleFor(ms / 10);
            mActivity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        mActivity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        idleFor(500);
    }

    /** Where a view's centre is in the window. */
    protected float[] centre(int id) {
        View v = view(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /** A tap on a view's centre, as the finger reaches it through the window. */
    protected void tap(int id) {
        float[] at = centre(id);
        tap(at[0], at[1]);
    }
}
