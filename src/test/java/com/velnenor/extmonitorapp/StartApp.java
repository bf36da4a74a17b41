package com.velnenor.extmonitorapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.extmonitorapp.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: the host starts the app as Android would (the manifest's application, then the
 * LAUNCHER activity) on a device with an external USB camera, a battery, shared storage and a Wi-Fi network.
 * Options (system properties): start.firstBoot=true shows the first-boot path, start.mode=Monitor|Streaming|Control
 * picks the launch mode, start.camera=false starts with no camera, start.overlay=true taps the screen once to show
 * the overlay. It prints the resumed activity and its texts and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        HostDevice.setBattery(app, 80);
        // 64 GB of shared storage, 16 GB of it free, in 4096-byte blocks
        HostDevice.mountStorage(app, 15625000, 3906250);
        HostDevice.connectWifi(app);
        if (!"false".equals(System.getProperty("start.camera"))) {
            HostDevice.attachCamera(app);
        }
        if (!Boolean.getBoolean("start.firstBoot")) {
            HostDevice.finishFirstBoot(app);
        }
        String mode = System.getProperty("start.mode", "");
        if (!mode.isEmpty()) {
            Preferences.getInstance(app).setLaunchMode(Preferences.KeyEnum.LaunchMode.valueOf(mode));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        for (int i = 0; i < 5; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || !activity.isFinishing()) {
                break;
            }
            activity = launch(next);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (Boolean.getBoolean("start.overlay")) {
            tap(activity, 300, 300);
        }
        System.out.println("Resumed activity: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        int width = root.getWidth() > 0 ? root.getWidth() : 1280;
        int height = root.getHeight() > 0 ? root.getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** A finger's tap on the screen, then the time in which a second tap would have made it a double tap. */
    public static void tap(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
