/*
 * Reads two accessors and six player-state constants of the platform's AudioPlaybackConfiguration
 * through the shared reflection helpers and returns them as plain ints. Each getter looks up its
 * method by name on every call, invokes it on the given configuration and unboxes the result.
 * Lookup or invocation failures arrive as IllegalArgumentException, are logged with the method
 * name and rethrown. The PLAYER_STATE constants are read once, when the class initializes, so a
 * getPlayerState result can be compared against them.
 */
package com.velnenor.extmonitorapp.reflection;

import android.media.AudioPlaybackConfiguration;

import com.velnenor.extmonitorapp.util.LogUtil;

import java.lang.reflect.Method;

public class AudioPlaybackConfigurationR extends ReflectionUtil {

    private static final String TAG = AudioPlaybackConfigurationR.class.getSimpleName();

    private static final String METHOD_GET_CLIENT_UID = "getClientUid";
    private static final String METHOD_GET_PLAYER_STATE = "getPlayerState";

    public static int getClientUid(AudioPlaybackConfiguration audioPlaybackConfiguration) {
        try {
            // Only a method declared on AudioPlaybackConfiguration itself is found, and the null
            // parameter array matches a method that takes no parameters.
            Method methodGetClientUid = getMethod(AudioPlaybackConfiguration.class, METHOD_GET_CLIENT_UID, null);
            Object objClientUid = invokeMethod(methodGetClientUid, audioPlaybackConfiguration);
            return (int)objClientUid;
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e, "Error accessing method: " + METHOD_GET_CLIENT_UID);
            throw e;
        }
    }

    /**
     * Same pattern as getClientUid, but this reads the player state.
     */
    public static int getPlayerState(AudioPlaybackConfiguration audioPlaybackConfiguration) {
        try {
            Method methodGetPlayerState = getMethod(AudioPlaybackConfiguration.class, METHOD_GET_PLAYER_STATE, null);
            Object objPlayerState = invokeMethod(methodGetPlayerState, audioPlaybackConfiguration);
            return (int)objPlayerState;
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e, "Error accessing method: " + METHOD_GET_PLAYER_STATE);
            throw e;
        }
    }

    /**
     * Each constant is read from the framework class during static initialization; if any lookup
     * fails, the exception escapes the initializer and the whole class fails to load.
     */
    public static final int PLAYER_STATE_UNKNOWN = getField(AudioPlaybackConfiguration.class.getName(),
            "PLAYER_STATE_UNKNOWN");
    public static final int PLAYER_STATE_RELEASED = getField(AudioPlaybackConfiguration.class.getName(),
            "PLAYER_STATE_RELEASED");
    public static final int PLAYER_STATE_IDLE = getField(AudioPlaybackConfiguration.class.getName(),
            "PLAYER_STATE_IDLE");
    public static final int PLAYER_STATE_STARTED = getField(AudioPlaybackConfiguration.class.getName(),
            "PLAYER_STATE_STARTED");
    public static final int PLAYER_STATE_PAUSED = getField(AudioPlaybackConfiguration.class.getName(),
            "PLAYER_STATE_PAUSED");
    public static final int PLAYER_STATE_STOPPED = getField(AudioPlaybackConfiguration.class.getName(),
            "PLAYER_STATE_STOPPED");


}
