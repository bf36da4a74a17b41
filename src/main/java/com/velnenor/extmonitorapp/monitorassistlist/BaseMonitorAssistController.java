/*
 * Base for controllers that each drive one monitor-assist feature; subclasses supply the feature,
 * read the current mode and apply a new one. Modes are saved per feature key only while the
 * display mode is DISP1 or DISP2. toggle() either cycles toggle values or switches between off and
 * a stored on value. Saving an on mode notifies the other controllers in the list view; each
 * rechecks availability and may switch itself off according to its ModeOffWhen flags.
 */
package com.velnenor.extmonitorapp.monitorassistlist;

import android.content.Context;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.DispMode;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyEnum.ToggleMode;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.List;

public abstract class BaseMonitorAssistController {
    private static final String TAG = BaseMonitorAssistController.class.getSimpleName();
    protected AvailabilityListener mAvailabilityListener;
    protected ModeDisableWhen mModeDisableWhen = new ModeDisableWhen();
    protected ModeOffWhen mModeOffWhen = new ModeOffWhen();
    protected boolean mIsEncoding;
    private MonitorAssistListView mMonitorAssistListView;
    private final Preferences mPref;

    public BaseMonitorAssistController(Context context) {
        mPref = Preferences.getInstance(context);
        mAvailabilityListener = new AvailabilityListener();
        // These hooks run inside the base constructor, before any subclass field initializers, so
        // subclass fields are still unset there. The hooks receive the default-false flag objects
        // to fill in.
        setModeDisableWhen(mModeDisableWhen);
        setModeOffWhen(mModeOffWhen);
    }

    public abstract MonitorAssist getMonitorAssist();

    public abstract void setMode(Enum<?> mode);

    void setMonitorAssistListView(MonitorAssistListView listview) {
        mMonitorAssistListView = listview;
    }

    public boolean isFeatureSupported() {
        return true;
    }

    protected String getTag() {
        return getClass().getSimpleName();
    }

    protected abstract Enum<?> getMode();

    public boolean isModeOn() {
        // Compares with the feature's off value by identity, so any other constant counts as on.
        return getMode() != getOffMode();
    }

    public void setCurrentMode() {
        setMode(getPreferencesMode());
    }

    public KeyEnum getKeyEnum() {
        return getMonitorAssist().getPrefKey();
    }

    protected KeyEnum getKeyEnumSettings() {
        return getMonitorAssist().getSettingsKey();
    }

    protected Enum<?> getOffMode() {
        return getMonitorAssist().offValue;
    }

    public DispMode getDispMode() {
        return (DispMode) mPref.getEnum(KeyEnum.DISP_MODE);

    }

    public void onDispModeChanged(DispMode dispMode) {
    }

    /**
     * onEncodingChanged fires only on a real change, while setAvailable runs on every call.
     */
    public void setEncoding(boolean isEncoding) {
        if (mIsEncoding != isEncoding) {
            mIsEncoding = isEncoding;
            onEncodingChanged(isEncoding);
        }
        setAvailable();
    }

    protected void onEncodingChanged(boolean isEncoding) {
    }

    protected void setAvailable() {
    }

    /**
     * DISP1 and DISP2 read the feature's saved mode, and OFF yields the off value. Any other
     * display mode yields null, which setCurrentMode then passes to setMode.
     */
    public Enum<?> getPreferencesMode() {
        Enum<?> mode = null;
        switch (getDispMode()) {
            case DISP1:
            case DISP2:
                KeyEnum key = getKeyEnum();
                mode = mPref.getEnum(key);
                break;
            case OFF:
                mode = getOffMode();
                break;
            default:
                break;
        }
        return mode;
    }

    protected void setPreferencesMode(Enum<?> mode) {
        switch (getDispMode()) {
            case DISP1:
            case DISP2:
                KeyEnum key = getKeyEnum();
                mPref.putEnum(key, mode);
                // isModeOn reads getMode(), the controller's current mode, not the value just
                // stored.
                if (isModeOn()) {
                    notifyModeChangeToOtherController();
                }
                break;
            default:
                break;
        }
    }

    /**
     * With no settings key, the mode enum itself must have two constants. A ToggleMode setting
     * cycles its toggle values, and any other setting is the value switched to from off.
     */
    public void toggle() {
        if (getKeyEnumSettings() == null) {
            changeOnOff();
        } else {
            Enum<?> setting = mPref.getEnum(getKeyEnumSettings());
            if (ToggleMode.isToggleMode(setting)) {
                changeToggle(setting);
            } else {
                changeOnOff(setting);
            }
        }
    }

    private void changeToggle(Enum<?> setting) {
        Enum<?> mode = getMode();
        ToggleMode toggle = (ToggleMode) setting;
        setMode(toggle.getNextMode(mode, toggle.getToggleValues()));
    }

    private void changeOnOff(Enum<?> setting) {
        Enum<?> offMode = getOffMode();
        if (offMode == getMode()) {
            setMode(setting);
        } else {
            setMode(offMode);
        }
    }

    private void changeOnOff() {
        // The mode's enum must have exactly two constants, and the one at index 1 is used as on.
        // Example: with constants OFF and ON, an off mode becomes ON and an on mode becomes OFF.
        Enum<?>[] list = getMode().getDeclaringClass().getEnumConstants();
        // verify
        if (list.length != 2) {
            LogUtil.w(getTag(), "changeOnOff(): length is not 2. length=" + list.length);
            return;
        }
        Enum<?> offMode = getOffMode();
        if (offMode == getMode()) {
            setMode(list[1]);
        } else {
            setMode(offMode);
        }
    }

    public void notifyModeChangeToOtherController() {
        if (mMonitorAssistListView == null) {
            return;
        }
        List<BaseMonitorAssistController> controllers = mMonitorAssistListView.getControllerList();
        for (BaseMonitorAssistController controller : controllers) {
            // Controllers sharing this key, including this one, are skipped.
            if (controller.getKeyEnum() == getKeyEnum()) {
                continue;
            } else {
                controller.onOtherControllerModeChanged();
            }
        }
    }

    private void onOtherControllerModeChanged() {
        setAvailable();
        setModeOffWhenOtherModeChanged();
    }

    protected void setModeDisableWhen(ModeDisableWhen modeDisableWhen) {
    }

    protected void setModeOffWhen(ModeOffWhen modeOffWhen) {

    }

    /**
     * Only an active feature is switched off, and only when a feature it flags in ModeOffWhen is
     * on. Example: with the zebra flag set, turning zebra on turns this feature off.
     */
    protected void setModeOffWhenOtherModeChanged() {
        if (!isModeOn()) {
            return;
        }
        if (mModeOffWhen.falseColor && isModeOn(MonitorAssist.FALSE_COLOR)) {
            setMode(getOffMode());
        } else if (mModeOffWhen.zebra && isModeOn(MonitorAssist.ZEBRA)) {
            setMode(getOffMode());
        } else if (mModeOffWhen.peaking && isModeOn(MonitorAssist.PEAKING)) {
            setMode(getOffMode());
        }
    }

    private boolean isModeOn(MonitorAssist monitorAssist) {
        BaseMonitorAssistController controller = getController(monitorAssist);
        if (controller == null) {
            return false;
        } else {
            return controller.isModeOn();
        }
    }

    protected BaseMonitorAssistController getController(MonitorAssist monitorAssist) {
        return mMonitorAssistListView.getController(monitorAssist);
    }

    /**
     * The base check uses only the encoding flag; the other ModeDisableWhen flags are not read
     * here.
     */
    public boolean isAvailable() {
        boolean result = true;
        if (mIsEncoding && mModeDisableWhen.encoding) {
            result = false;
        }
        return result;
    }

    /**
     * Reports this controller's feature as available or not to the list view, and does nothing
     * until a list view is set.
     */
    public class AvailabilityListener {
        public void onAvailable() {
            if (mMonitorAssistListView != null) {
                mMonitorAssistListView.setAvailable(getMonitorAssist(), true);
            }
        }

        public void onUnavailable() {
            if (mMonitorAssistListView != null) {
                mMonitorAssistListView.setAvailable(getMonitorAssist(), false);
            }
        }
    }

    /**
     * Conditions under which a feature is disabled, filled in by setModeDisableWhen; all default
     * to false.
     */
    public class ModeDisableWhen {
        public boolean notZoom = false;
        public boolean zoom = false;
        public boolean encoding = false;
        public boolean zoomCustomization = false;
    }

    /**
     * Other features whose being on forces this one off, filled in by setModeOffWhen.
     */
    public class ModeOffWhen {
        public boolean falseColor = false;
        public boolean zebra = false;
        public boolean peaking = false;
    }
}
