package com.velnenor.extmonitorapp.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.extmonitorapp.AppTest;
import com.velnenor.extmonitorapp.HostDevice;
import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.MonitorProFragmentBase;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.preferences.Preferences;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.time.Duration;

/**
 * The monitor screen as the app starts it on a device with an external USB camera: camera and microphone granted,
 * a battery, the first boot done, MonitorProActivity launched, touches given as MotionEvents.
 */
@Config(qualifiers = "w780dp-h360dp-land-xhdpi", shadows = MonitorHost.Texture.class)
public abstract class MonitorScreenTest extends AppTest {
    protected MonitorProActivity mActivity;
    protected ActivityController<MonitorProActivity> mController;

    private boolean mDevice;

    /** After a test: the screen leaves, and the assists' availability, kept in their enum, is as a new process has it. */
    @Rule
    public final TestRule mNewProcess = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            try {
                base.evaluate();
            } finally {
                if (mController != null && !mActivity.isFinishing()) {
                    mController.pause(); // ends the screen's audio thread
                }
                for (MonitorAssist assist : MonitorAssist.values()) {
                    assist.isAvailable = true;
                }
            }
        }
    };

    /** The device before the app starts; a test may change it after this. */
    protected void device() {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HostDevice.setBattery(app, 80);
        HostDevice.attachCamera(app);
        HostDevice.finishFirstBoot(app);
        sound(0, 0);
        mDevice = true;
    }

    /** The camera's sound as the microphone input gives it: 16-bit stereo at constant left and right levels. */
    protected static void sound(int left, int right) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                ShortBuffer samples = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                for (int i = 0; i < size / 2; i++) {
                    samples.put(i, (short) (i % 2 == 0 ? left : right));
                }
                try {
                    Thread.sleep(5); // a buffer's time, really
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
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

    /** A tap on a view's centre. */
    protected void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        tap(at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** Two taps in quick succession. */
    protected void doubleTap(float x, float y) {
        for (int i = 0; i < 2; i++) {
            long now = SystemClock.uptimeMillis();
            mActivity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            mActivity.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y, 0));
            idleFor(100);
        }
        idleFor(1000);
    }

    /** Two fingers put down across (x, y), spread from one distance apart to another, and lifted. */
    protected void pinch(float x, float y, float fromSpan, float toSpan) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        int pointer2 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | pointer2, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | pointer2, MotionEvent.ACTION_UP};
        for (int step = 0; step < 14; step++) {
            int action = actions[step == 0 ? 0 : step == 1 ? 1 : step < 12 ? 2 : step - 9];
            float span = fromSpan + (toSpan - fromSpan) * Math.max(0, Math.min(10, step - 1)) / 10;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x - span / 2;
            at[1].x = x + span / 2;
            at[0].y = y;
            at[1].y = y;
            mActivity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2, fingers, at,
                    0, 0, 1, 1, 0, 0, 0, 0));
            idleFor(20);
        }
        idleFor(500);
    }

    /** What a view draws, in its own coordinates. */
    protected static Bitmap picture(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether a view draws anything within 2 pixels of a point given in window coordinates. */
    protected static boolean drawsAt(View v, float x, float y) {
        Bitmap bitmap = picture(v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                int px = (int) x - at[0] + dx;
                int py = (int) y - at[1] + dy;
                if (px >= 0 && py >= 0 && px < bitmap.getWidth() && py < bitmap.getHeight()
                        && Color.alpha(bitmap.getPixel(px, py)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The preview's place in the window. */
    protected RectF previewRect() {
        View surface = view(R.id.surface);
        int[] at = new int[2];
        surface.getLocationInWindow(at);
        return new RectF(at[0], at[1], at[0] + surface.getWidth(), at[1] + surface.getHeight());
    }

    /** The row of an assist in the open assist list. */
    protected View row(MonitorAssist assist) {
        ViewGroup list = (ViewGroup) ((ViewGroup) view(R.id.monitor_assist_list_view)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (assist.toString().equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The options dialog an assist's gear opens, once the row's last tap has settled. */
    protected ListView optionsOf(MonitorAssist assist) {
        idleFor(500);
        tap(row(assist).findViewById(R.id.settings));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Opens the assist list from a hidden overlay. */
    protected void openAssistList() {
        tap(600, 300);
        tap(R.id.monitor_assist_button);
    }

    /** A tap on a view's centre, as the finger reaches it through the window. */
    protected void tap(int id) {
        tap(view(id));
    }
}
