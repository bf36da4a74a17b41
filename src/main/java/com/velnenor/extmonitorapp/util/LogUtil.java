package com.velnenor.extmonitorapp.util;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Utility class for logging.
 *
 */
public final class LogUtil {
    /**
     * All output goes under this one tag. The tag passed to the *d methods is only a prefix in the
     * message text.
     */
    private static final String LOG_TAG = "MonitorApp";

    /**
     * Levels are read once at class load, so changing the tag's log level at runtime has no effect
     * until the process restarts.
     */
    private static final boolean IS_LOGGABLE_VERBOSE = Log.isLoggable(LOG_TAG, Log.VERBOSE);
    private static final boolean IS_LOGGABLE_DEBUG = Log.isLoggable(LOG_TAG, Log.DEBUG);
    private static final boolean IS_LOGGABLE_INFO = Log.isLoggable(LOG_TAG, Log.INFO);
    private static final boolean IS_LOGGABLE_WARN = Log.isLoggable(LOG_TAG, Log.WARN);
    private static final boolean IS_LOGGABLE_ERROR = Log.isLoggable(LOG_TAG, Log.ERROR);

    private static final boolean DEBUG = false;
    /**
     * In sd, this chooses between logging one caller frame and logging every frame above sd.
     */
    private static final boolean FULL_STACK = false;

    private static final String ME_TAG = "ME";

    private static final String RETURN = "\n";
    private static final String COLON_SPACE = ": ";
    private static final String COLON = ":";
    /**
     * Frame index of the caller of id, dd, vd, wd or ed in Thread.getStackTrace(). Above it sit
     * five frames of this class: the public method, three makeLogString overloads and
     * getCurrentStackElementAt. The lowest frames belong to getStackTrace itself. Adding or
     * removing a method in that chain shifts which frame is reported.
     */
    private static final int STACK_INDEX = 7;

    /**
     * Check if {@code IS_LOGGABLE_VERBOSE} is true.
     *
     * @return true if {@code IS_LOGGABLE_VERBOSE} is true.
     */
    public static boolean isDebug() {
        // Reports the VERBOSE level, not DEBUG, so this is false when only DEBUG is enabled for
        // the tag.
        return IS_LOGGABLE_VERBOSE;
    }

    /**
     * Log output for verbose.
     * Call {@code concatenate()} after calling the argument.
     *
     * @param message
     *            message string.
     * @param messages
     *            The string of concatenated.
     * @return Result of log output.
     */
    public static int v(String message, String... messages) {
        // Always enabled; the overload takes a per-call switch.
        return v(message, true, messages);
    }

    /**
     * Log output for verbose.
     * Call {@code concatenate()} after calling the argument.
     *
     * @param message
     *            message string.
     * @param enabled
     *            flag.
     * @param messages
     *            The string of concatenated.
     * @return Result of log output.
     */
    public static int v(String message, boolean enabled, String... messages) {
        // The per-call switch is checked before the level, so false skips logging even when
        // VERBOSE is on.
        if (!enabled) {
            return 0;
        }
        // The pieces are joined only after the level check, so disabled calls never build the
        // string. Returns Log.v's result, or 0 when skipped.
        return IS_LOGGABLE_VERBOSE ? Log.v(LOG_TAG, concatenate(message, messages)) : 0;
    }

    /**
     * Log output for debug.
     * Call {@code concatenate()} after calling the argument.
     *
     * @param message
     *            message string.
     * @param messages
     *            The string of concatenated.
     * @return Result of log output.
     */
    public static int d(String message, String... messages) {
        return d(message, true, messages);
    }

    /**
     * Log output for debug.
     * Call {@code concatenate()} after calling the argument.
     *
     * @param message
     *            message string.
     * @param enabled
     *            flag.
     * @param messages
     *            The string of concatenated.
     * @return Result of log output.
     */
    public static int d(String message, boolean enabled, String... messages) {
        // As in v, the switch wins over the level.
        if (!enabled) {
            return 0;
        }
        return IS_LOGGABLE_DEBUG ? Log.d(LOG_TAG, concatenate(message, messages)) : 0;
    }

    /**
     * Log output for info.
     * Call {@code concatenate()} after calling the argument.
     *
     * @param message
     *            message string.
     * @param messages
     *            The string of concatenated.
     * @return Result of log output.
     */
    public static int i(String message, String... messages) {
        return IS_LOGGABLE_INFO ? Log.i(LOG_TAG, concatenate(message, messages)) : 0;
    }

    /**
     * Log output for warn.
     * Call {@code concatenate()} after calling the argument.
     *
     * @param message
     *            message string.
     * @param messages
     *            The string of concatenated.
     * @return Result of log output.
     */
    public static int w(String message, String... messages) {
        return IS_LOGGABLE_WARN ? Log.w(LOG_TAG, concatenate(message, messages)) : 0;
    }

    /**
     * Log output for error.
     * Call {@code concatenate()} after calling the argument.
     *
     * @param message
     *            message string.
     * @param messages
     *            The string of concatenated.
     * @return Result of log output.
     */
    public static int e(String message, String... messages) {
        return IS_LOGGABLE_ERROR ? Log.e(LOG_TAG, concatenate(message, messages)) : 0;
    }

    /**
     * Log output for error.
     * Call {@code concatenate()} after calling the argument.
     *
     * @param message
     *            message string.
     * @param tr
     *            error
     * @param messages
     *            The string of concatenated.
     * @return Result of log output.
     */
    public static int e(String message, Throwable tr, String... messages) {
        return IS_LOGGABLE_ERROR ? Log.e(LOG_TAG, concatenate(message, messages), tr) : 0;
    }

    /**
     * Gives message, ": ", then all pieces with no separator. For example, ("open", "id=", "3")
     * gives "open: id=3". A null message or piece is appended as "null". A null or empty array
     * leaves "open: ".
     */
    private static String concatenate(String message, String[] messages) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(message);
        stringBuffer.append(": ");

        if (messages != null) {
            for (String msg : messages) {
                stringBuffer.append(msg);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Writes "tag: File.java:line:method: msg" for the calling frame, e.g. "Main:
     * Main.java:42:onCreate: started".
     */
    public static void id(String tag, String msg) {
        if (IS_LOGGABLE_INFO) {
            Log.i(LOG_TAG, makeLogString(tag, msg));
        }
    }

    public static void dd(String tag, String msg) {
        if (IS_LOGGABLE_DEBUG) {
            Log.d(LOG_TAG, makeLogString(tag, msg));
        }
    }

    public static void vd(String tag, String msg) {
        if (IS_LOGGABLE_VERBOSE) {
            Log.v(LOG_TAG, makeLogString(tag, msg));
        }
    }

    public static void wd(String tag, String msg) {
        if (IS_LOGGABLE_WARN) {
            Log.w(LOG_TAG, makeLogString(tag, msg));
        }
    }

    /**
     * Log.w appends the throwable's stack trace after the message.
     */
    public static void wd(String tag, String msg, Throwable e) {
        if (IS_LOGGABLE_WARN) {
            Log.w(LOG_TAG, makeLogString(tag, msg), e);
        }
    }

    public static void ed(String tag, String msg) {
        if (IS_LOGGABLE_ERROR) {
            Log.e(LOG_TAG, makeLogString(tag, msg));
        }
    }

    public static void ed(String tag, String msg, Throwable e) {
        if (IS_LOGGABLE_ERROR) {
            Log.e(LOG_TAG, makeLogString(tag, msg), e);
        }
    }

    /**
     * Gated by the DEBUG level but written at INFO level. With FULL_STACK true, every frame above
     * sd follows the message instead of one.
     */
    public static void sd(String tag, String msg) {
        if (IS_LOGGABLE_DEBUG) {
            Log.i(LOG_TAG, FULL_STACK ? makeLogString(tag, msg, true) : makeLogString(tag, msg));
        }
    }

    /**
     * Log the start of performance measurement.
     * Measure the elapsed time by combining performance elapsed {@code begin()} and {@code end()}.
     * {@code begin()} and {@code end()} are called with the same
     * argument {@code name}.
     *
     * @param name
     *            Name of the method or instance or other to be measured.
     * @param enable
     *            Flag to enable measurement.
     */
    public static void begin(String name, boolean enable) {
        // Written at ERROR level and gated only by enable, not by the tag's log level, so it
        // appears whenever enable is true.
        if (enable) {
            // getMethodName resolves here to the method that called begin. The thread id lets
            // begin and end lines from different threads be paired.
            Log.e(LOG_TAG, name + COLON_SPACE + getMethodName() + " begin [" +
                    SystemClock.elapsedRealtime() + "][Thread: " + Thread.currentThread().getId() + "]");
        }
    }

    /**
     * Log the end of the performance measurement.
     * Measure the elapsed time by combining performance elapsed {@code begin()} and {@code end()}.
     * {@code begin()} and {@code end()} are called with the same
     * argument {@code name}.
     *
     * @param name
     *            Name of the method or instance or other to be measured.
     * @param enable
     *            Flag to enable measurement.
     *
     *            elapsedTime = end timestamp - begin timestamp.
     */
    public static void end(String name, boolean enable) {
        if (enable) {
            // Timestamps are SystemClock.elapsedRealtime() milliseconds. Begin [1000] and end
            // [1250] mean 250 ms elapsed. Unlike begin, the thread id is not logged.
            long current = SystemClock.elapsedRealtime();
            Log.e(LOG_TAG, name + COLON_SPACE + getMethodName() + " end   [" + current + "]");
        }
    }

    private static StackTraceElement getCurrentStackElementAt(int depth) {
        // Throws ArrayIndexOutOfBoundsException if the stack is shallower than depth.
        return Thread.currentThread().getStackTrace()[depth];
    }

    private static String makeLogString(String tag, String msg) {
        return makeLogString(tag, msg, false);
    }

    private static String makeLogString(String tag, String msg, boolean full) {
        StringBuilder sb = new StringBuilder();
        sb.append(tag).append(COLON_SPACE);

        if (full) {
            sb.append(makeFullStackTraceLogString(msg));
        } else {
            sb.append(makeLogString(msg));
        }

        return sb.toString();
    }

    private static String makeLogString(String msg) {
        // Relies on the fixed call chain described at STACK_INDEX.
        StackTraceElement st = getCurrentStackElementAt(STACK_INDEX);
        return st.getFileName() + COLON + st.getLineNumber() + COLON + st.getMethodName() + COLON_SPACE + msg;
    }

    private static String makeFullStackTraceLogString(String msg) {
        StackTraceElement[] st = null;
        st = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append(msg).append(RETURN);
        // Starting at 5 skips the runtime frames and this class's frames on the sd path, so the
        // first entry is the caller of sd. All frames are joined on one line after msg, each as
        // "File:line:method: ".
        for (int i = 5; i < st.length; i++) {
            sb.append(st[i].getFileName()).append(COLON);
            sb.append(st[i].getLineNumber()).append(COLON);
            sb.append(st[i].getMethodName()).append(COLON_SPACE);
        }

        return sb.toString();
    }

    /**
     * Get method name.
     *
     * @return String of method name.
     */
    private static String getMethodName() {
        // Index 0 is getMethodName, 1 is begin or end, 2 is their caller. A shorter trace yields
        // "".
        final StackTraceElement[] stackTraceElements = (new Exception()).getStackTrace();
        return stackTraceElements != null && stackTraceElements.length > 2 ?
                stackTraceElements[2].getMethodName() : "";
    }

    /**
     * Check user debug mode.
     *
     * @return true if Build.TYPE is userdebug, false otherwise.
     */
    public static boolean isUserDebug() {
        return "userdebug".equals(Build.TYPE);
    }

    /**
     * Dump MotionEvent data.
     *
     * @param event
     *            instance of MotionEvent to dump
     */
    public static void dumpMotionEvent(MotionEvent event) {
        // Logged under ME_TAG at DEBUG level without checking any isLoggable flag. Pointer values
        // are read by index 0..pointerCount-1. Pointer ids are logged separately and can differ
        // from the index.
        final int pc = event.getPointerCount();
        dumpAction(event);
        Log.d(ME_TAG, "E pointerCount=" + pc);
        Log.d(ME_TAG, "E source=" + event.getSource());
        Log.d(ME_TAG, "E xPrecision=" + event.getXPrecision());
        Log.d(ME_TAG, "E yPrecision=" + event.getYPrecision());
        Log.d(ME_TAG, "E rawX=" + event.getRawX());
        Log.d(ME_TAG, "E rawY=" + event.getRawY());
        Log.d(ME_TAG, "E yPrecision=" + event.getYPrecision());
        Log.d(ME_TAG, "E buttonState=" + event.getButtonState());
        Log.d(ME_TAG, "E deviceId=" + event.getDeviceId());
        Log.d(ME_TAG, "E downTime=" + event.getDownTime());
        Log.d(ME_TAG, "E edgeFlags=" + event.getEdgeFlags());
        Log.d(ME_TAG, "E eventTime=" + event.getEventTime());
        Log.d(ME_TAG, "E flags=" + event.getFlags());
        Log.d(ME_TAG, "E metaState=" + event.getMetaState());
        for (int i = 0; i < pc; i++) {
            Log.d(ME_TAG, " E P" + i + " pointerId=" + event.getPointerId(i));
            Log.d(ME_TAG, " E P" + i + " orientation=" + event.getOrientation(i));
            Log.d(ME_TAG, " E P" + i + " toolMajor=" + event.getToolMajor(i));
            Log.d(ME_TAG, " E P" + i + " toolMinor=" + event.getToolMinor(i));
            Log.d(ME_TAG, " E P" + i + " toolType=" + event.getToolType(i));
            Log.d(ME_TAG, " E P" + i + " touchMajor=" + event.getTouchMajor(i));
            Log.d(ME_TAG, " E P" + i + " touchMinor=" + event.getTouchMinor(i));
            Log.d(ME_TAG, " E P" + i + " x=" + event.getX(i));
            Log.d(ME_TAG, " E P" + i + " y=" + event.getY(i));
            Log.d(ME_TAG, " E P" + i + " pressure=" + event.getPressure(i));
            Log.d(ME_TAG, " E P" + i + " size=" + event.getSize(i));
            dumpAxis(event, i);
        }
    }

    private static void dumpAxis(MotionEvent event, int i) {
        // Each axis is read for pointer index i. An axis the event does not report reads as 0.
        Log.d(ME_TAG, " X P" + i + " AXIS_BRAKE=" + event.getAxisValue(MotionEvent.AXIS_BRAKE, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_DISTANCE=" + event.getAxisValue(MotionEvent.AXIS_DISTANCE, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GAS=" + event.getAxisValue(MotionEvent.AXIS_GAS, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_1=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_1, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_2=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_2, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_3=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_3, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_4=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_4, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_5=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_5, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_6=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_6, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_7=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_7, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_8=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_8, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_9=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_9, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_10=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_10, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_11=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_11, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_12=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_12, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_13=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_13, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_14=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_14, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_15=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_15, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_GENERIC_16=" + event.getAxisValue(MotionEvent.AXIS_GENERIC_16, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_HAT_X=" + event.getAxisValue(MotionEvent.AXIS_HAT_X, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_HAT_Y=" + event.getAxisValue(MotionEvent.AXIS_HAT_Y, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_HSCROLL=" + event.getAxisValue(MotionEvent.AXIS_HSCROLL, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_LTRIGGER=" + event.getAxisValue(MotionEvent.AXIS_LTRIGGER, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_ORIENTATION=" + event.getAxisValue(MotionEvent.AXIS_ORIENTATION, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_PRESSURE=" + event.getAxisValue(MotionEvent.AXIS_PRESSURE, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_RTRIGGER=" + event.getAxisValue(MotionEvent.AXIS_RTRIGGER, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_RUDDER=" + event.getAxisValue(MotionEvent.AXIS_RUDDER, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_RX=" + event.getAxisValue(MotionEvent.AXIS_RX, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_RY=" + event.getAxisValue(MotionEvent.AXIS_RY, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_RZ=" + event.getAxisValue(MotionEvent.AXIS_RZ, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_SIZE=" + event.getAxisValue(MotionEvent.AXIS_SIZE, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_THROTTLE=" + event.getAxisValue(MotionEvent.AXIS_THROTTLE, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_TILT=" + event.getAxisValue(MotionEvent.AXIS_TILT, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_TOOL_MAJOR=" + event.getAxisValue(MotionEvent.AXIS_TOOL_MAJOR, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_TOOL_MINOR=" + event.getAxisValue(MotionEvent.AXIS_TOOL_MINOR, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_TOUCH_MAJOR=" + event.getAxisValue(MotionEvent.AXIS_TOUCH_MAJOR, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_TOUCH_MINOR=" + event.getAxisValue(MotionEvent.AXIS_TOUCH_MINOR, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_VSCROLL=" + event.getAxisValue(MotionEvent.AXIS_VSCROLL, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_WHEEL=" + event.getAxisValue(MotionEvent.AXIS_WHEEL, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_X=" + event.getAxisValue(MotionEvent.AXIS_X, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_Y=" + event.getAxisValue(MotionEvent.AXIS_Y, i));
        Log.d(ME_TAG, " X P" + i + " AXIS_Z=" + event.getAxisValue(MotionEvent.AXIS_Z, i));
    }

    private static void dumpAction(MotionEvent event) {
        final int action = event.getAction();
        Log.d(ME_TAG, "A action=" + action);
        Log.d(ME_TAG, "A actionButton=" + event.getActionButton());
        Log.d(ME_TAG, "A actionIndex=" + event.getActionIndex());
        Log.d(ME_TAG, "A actionMasked=" + event.getActionMasked());
        // For example, action 0x0105 gives pointer index 1 and masked type ACTION_POINTER_DOWN.
        Log.d(ME_TAG, "A action-pointerIndex=" +
                ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        // Types not listed add no line beyond the numeric values above.
        final int actionType = action & MotionEvent.ACTION_MASK;
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                Log.d(ME_TAG, "A action-type=ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
                Log.d(ME_TAG, "A action-type=ACTION_UP");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(ME_TAG, "A action-type=ACTION_MOVE");
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.d(ME_TAG, "A action-type=ACTION_CANCEL");
                break;
            case MotionEvent.ACTION_OUTSIDE:
                Log.d(ME_TAG, "A action-type=ACTION_OUTSIDE");
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d(ME_TAG, "A action-type=ACTION_POINTER_DOWN");
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.d(ME_TAG, "A action-type=ACTION_POINTER_UP");
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                Log.d(ME_TAG, "A action-type=ACTION_HOVER_MOVE");
                break;
            case MotionEvent.ACTION_SCROLL:
                Log.d(ME_TAG, "A action-type=ACTION_SCROLL");
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                Log.d(ME_TAG, "A action-type=ACTION_HOVER_ENTER");
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                Log.d(ME_TAG, "A action-type=ACTION_HOVER_EXIT");
                break;
            case MotionEvent.ACTION_BUTTON_PRESS:
                Log.d(ME_TAG, "A action-type=ACTION_BUTTON_PRESS");
                break;
            case MotionEvent.ACTION_BUTTON_RELEASE:
                Log.d(ME_TAG, "A action-type= ACTION_BUTTON_RELEASE");
                break;
            default:
                break;
        }
    }

    /**
     * Log for method begin. Does nothing.
     *
     * @param activity
     *            string
     */
    public static void begin(String activity) {
    }

    /**
     * Log for method end. Does nothing.
     *
     * @param activity
     *            string
     */
    public static void end(String activity) {
    }

    /**
     * Log for method on. Does nothing.
     *
     * @param activity
     *            string
     */
    public static void method(String activity) {
    }
}
