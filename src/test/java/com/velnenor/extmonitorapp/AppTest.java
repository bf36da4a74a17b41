/*
 * Gives tests the running app, a way to run queued main-looper work, an activity launched to its
 * resumed state, private fields read by reflection and the entries of a ListView, and after each
 * test walks every compiled app class to reset static state. The list of class names is built once
 * by scanning the compiled output directory and kept in a static field for the whole JVM. The
 * reset runs through @After, so each test starts with those singletons unset.
 */
package com.velnenor.extmonitorapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.widget.ListView;

import com.velnenor.extmonitorapp.preferences.Preferences;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Base of the tests: the app as the host starts it, and after each test the app's process-wide singletons
 * (static fields named sXxx holding an instance of their class, a context, the preferences or a cached flag or
 * display size) are cleared, as a new process would have them, since all tests share one sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Binary names such as com.velnenor.a.B, including nested classes like Outer$Inner, since each
     * has its own .class file.
     */
    private static List<String> sAppClasses;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper without moving the clock on, so work
        // posted during a launch has been delivered before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /** A field of the app's object the screen holds (no accessor offers it). */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The cast is unchecked here, so a wrong T fails with ClassCastException at the
            // caller's assignment; a missing field becomes an AssertionError that fails the test.
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The entries an options dialog lists, as shown. */
    protected static List<String> labels(ListView options) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < options.getCount(); i++) {
            labels.add(options.getAdapter().getItem(i).toString());
        }
        return labels;
    }

    @After
    public void resetProcess() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        for (String name : appClasses()) {
            Class<?> type;
            try {
                // initialize=false loads the class without running its static initializers; a
                // class that cannot be loaded is skipped.
                type = Class.forName(name, false, loader);
            } catch (Throwable e) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (type.isEnum() && hasGetInstance(type) && !Modifier.isStatic(mod) && !Modifier.isFinal(mod)
                        && !field.getType().isPrimitive()) {
                    // an enum singleton's lazily set state (e.g. TutorialSet.getInstance)
                    field.setAccessible(true);
                    for (Object constant : type.getEnumConstants()) {
                        field.set(constant, null);
                    }
                    continue;
                }
                Class<?> t = field.getType();
                // A field is cleared only if it is also static, non-final and named s plus a
                // capital letter; a static int sCount or a static final sLock is kept.
                boolean perProcess = t == type || t == boolean.class || t == Boolean.class
                        || t == Point.class || Context.class.isAssignableFrom(t) || t == Preferences.class;
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getName().matches("s[A-Z].*")
                        && perProcess) {
                    field.setAccessible(true);
                    // A primitive boolean cannot take null, so it gets false; every other matching
                    // type gets null.
                    field.set(null, t == boolean.class ? (Object) false : null);
                }
            }
        }
    }

    private static boolean hasGetInstance(Class<?> type) {
        for (java.lang.reflect.Method method : type.getDeclaredMethods()) {
            // Only the name and static modifier are checked, not parameters or return type.
            if (method.getName().equals("getInstance") && Modifier.isStatic(method.getModifiers())) {
                return true;
            }
        }
        return false;
    }

    /**
     * synchronized, so concurrent first calls build the list once.
     */
    private static synchronized List<String> appClasses() throws Exception {
        if (sAppClasses == null) {
            // The path is relative to the working directory, so the tests must run where
            // target/classes exists; otherwise Files.walk throws NoSuchFileException.
            Path root = Paths.get("target/classes");
            try (Stream<Path> files = Files.walk(root.resolve("com/velnenor"))) {
                // com/velnenor/a/B.class is relativized, loses its six-character ".class" suffix
                // and becomes com.velnenor.a.B; directories drop out at the suffix filter.
                sAppClasses = files.map(p -> root.relativize(p).toString())
                        .filter(p -> p.endsWith(".class"))
                        .map(p -> p.substring(0, p.length() - 6).replace(File.separatorChar, '.'))
                        .collect(Collectors.toList());
            }
        }
        return sAppClasses;
    }
}
