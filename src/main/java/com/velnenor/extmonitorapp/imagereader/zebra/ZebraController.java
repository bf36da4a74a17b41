/*
 * Drives the zebra overlay: it keeps a minimum and maximum percent in preferences for the current
 * display mode and converts each to a level through LevelUtil, which the zebra view reads while
 * drawing. A range seek bar edits the pair, and every change updates both the cached levels and
 * the stored percents under the same keys, so the two stay paired. The seek bar can be shown or
 * hidden, and registered listeners are told only when its visibility actually flips.
 * initializeSeekBar reloads the bar and levels on resume and on every display-mode change other
 * than OFF, because DISP1 and DISP2 keep separate keys.
 */
package com.velnenor.extmonitorapp.imagereader.zebra;

import android.content.Context;
import android.view.View;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.BaseController;
import com.velnenor.extmonitorapp.imagereader.BaseView;
import com.velnenor.extmonitorapp.imagereader.ImageReaderController;
import com.velnenor.extmonitorapp.imagereader.LevelUtil;
import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.rangeseekbar.RangeSeekBar;
import com.velnenor.extmonitorapp.monitorassistlist.BaseMonitorAssistController;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.ColorUtil;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.zoom.ZoomController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZebraController extends BaseController {
    private static final String TAG = ZebraController.class.getSimpleName();

    /**
     * Listeners are called in the order they were added; nothing here removes them.
     */
    private final List<Listener> mListenerList = new ArrayList<>();

    public interface Listener {
        void onZebraSeekBarVisibilityChanged(boolean visible);
    }

    private final Context mContext;

    private final Preferences mPref;

    private final BaseView mBaseView;

    private final View mRootLayout;

    /**
     * Cached levels read by the zebra view on every draw; they match the stored percents only
     * after initializeSeekBar or a seek bar change has run.
     */
    private int mMinLevel;

    private int mMaxLevel;

    private final RangeSeekBar<Integer> mSeekBar;

    public ZebraController(Context context, ImageReaderController imageReaderController,
            View view, ZoomController zoomController) {
        super(context, imageReaderController, view, zoomController);
        mContext = context;
        mPref = Preferences.getInstance(mContext);
        mRootLayout = view.findViewById(R.id.zebra_root);
        mBaseView = (BaseView) view.findViewById(R.id.zebra);
        mSeekBar = (RangeSeekBar<Integer>) view.findViewById(R.id.zebra_seek_bar);
        mSeekBar.setOnRangeSeekBarChangeListener(mSeekBarChangeListener);
        // Replaces the inherited availability listener so that the zebra seek bar follows
        // availability as well.
        mAvailabilityListener = new ZebraAvailabilityListener();

        setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads after resume so that the bar and levels reflect whatever the preferences hold
        // now.
        initializeSeekBar();
    }

    @Override
    protected View getRootLayout() {
        return mRootLayout;
    }

    @Override
    protected BaseView getBaseView() {
        return mBaseView;
    }

    @Override
    public MonitorAssist getMonitorAssist() {
        return MonitorAssist.ZEBRA;
    }

    @Override
    protected void setModeDisableWhen(BaseMonitorAssistController.ModeDisableWhen modeDisableWhen) {
        // Flags the zebra assist as disabled while encoding or zoom customization applies.
        modeDisableWhen.encoding = true;
        modeDisableWhen.zoomCustomization = true;
    }

    @Override
    protected void setModeOffWhen(BaseMonitorAssistController.ModeOffWhen modeOffWhen) {
        // Flags the zebra assist to be switched off when false color is in use.
        modeOffWhen.falseColor = true;
    }

    @Override
    protected Fps getFps() {
        return Fps.UP_TO_15FPS;
    }

    @Override
    public void onDispModeChanged(Preferences.KeyEnum.DispMode disp) {
        // OFF is skipped; any other display mode may point at a different key pair, so the values
        // are read again.
        if (disp != Preferences.KeyEnum.DispMode.OFF) {
            initializeSeekBar();
        }
    }

    public void initializeSeekBar() {
        // The keys depend on getDispMode: DISP2 uses the second key pair, and every other mode
        // falls back to the DISP1 keys.
        int minValue = mPref.getInt(getKeyIntMin());
        int maxValue = mPref.getInt(getKeyIntMax());

        // The levels are computed before the bar is touched, so they are ready even before any
        // drag event arrives.
        mMinLevel = percentToLevel(minValue);
        mMaxLevel = percentToLevel(maxValue);

        mSeekBar.setColor(ColorUtil.getAccentColor(mContext));
        // The selectable range is fixed at -7 to 109 whatever the stored percents are.
        mSeekBar.setRangeValues(-7, 109); // TODO: fix hard coding
        mSeekBar.setSelectedMinValue(minValue);
        mSeekBar.setSelectedMaxValue(maxValue);
    }

    public boolean isZebraSeekBarVisible() {
        return mSeekBar.getVisibility() == View.VISIBLE;
    }

    public void showZebraSeekBar() {
        // Only a GONE to VISIBLE change counts; an INVISIBLE bar is left alone and no listener is
        // called.
        if (mSeekBar.getVisibility() == View.GONE) {
            mSeekBar.setVisibility(View.VISIBLE);
            onZebraSeekBarVisibilityChanged(true);
        }
    }

    public void hideZebraSeekBar() {
        // Repeated hide calls send a single notification, because a bar that is already GONE fails
        // this check.
        if (mSeekBar.getVisibility() == View.VISIBLE) {
            mSeekBar.setVisibility(View.GONE);
            onZebraSeekBarVisibilityChanged(false);
        }
    }

    public void addListener(Listener listener) {
        mListenerList.add(listener);
    }

    private void onZebraSeekBarVisibilityChanged(boolean visible) {
        LogUtil.d(TAG, new String[]{"onZebraSeekBarVisibilityChanged() isVisible=" + visible});
        Iterator<Listener> iterator = mListenerList.iterator();
        while (iterator.hasNext()) {
            Listener listener = iterator.next();
            listener.onZebraSeekBarVisibilityChanged(visible);
        }
    }

    public int getMinLevel() {
        return mMinLevel;
    }

    public int getMaxLevel() {
        return mMaxLevel;
    }

    /**
     * Updates the cached level and persists the percent under the key for the current display
     * mode, so DISP1 and DISP2 edits stay separate.
     */
    private void setMinPercent(int percent) {
        mMinLevel = percentToLevel(percent);
        mPref.putInt(getKeyIntMin(), percent);
    }

    private void setMaxPercent(int percent) {
        mMaxLevel = percentToLevel(percent);
        mPref.putInt(getKeyIntMax(), percent);
    }

    private Preferences.KeyInt getKeyIntMin() {
        Preferences.KeyInt keyInt;
        switch (getDispMode()) {
        case DISP1:
        default:
            keyInt = Preferences.KeyInt.ZEBRA_SCALE_MIN;
            break;
        case DISP2:
            keyInt = Preferences.KeyInt.ZEBRA_SCALE_MIN2;
            break;
        }

        return keyInt;
    }

    private Preferences.KeyInt getKeyIntMax() {
        Preferences.KeyInt keyInt;
        switch (getDispMode()) {
        case DISP1:
        default:
            keyInt = Preferences.KeyInt.ZEBRA_SCALE_MAX;
            break;
        case DISP2:
            keyInt = Preferences.KeyInt.ZEBRA_SCALE_MAX2;
            break;
        }

        return keyInt;
    }

    /**
     * Both ends are rewritten on every change, even when only one thumb moved.
     */
    RangeSeekBar.OnRangeSeekBarChangeListener<Integer> mSeekBarChangeListener =
            new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
                Integer maxValue) {
             LogUtil.d(TAG, new String[]{
                     ".onRangeSeekBarValuesChanged() minValue=" + minValue
                     + " maxValue=" + maxValue});
            setMinPercent(minValue);
            setMaxPercent(maxValue);
        }
    };

    private int percentToLevel(int percent) {
        // Always passes true as the second argument to LevelUtil, so every percent is converted
        // the same way.
        return LevelUtil.percentToLevel(percent, true); // TODO: fix hard coding
     }

    private class ZebraAvailabilityListener extends BaseMonitorAssistController.AvailabilityListener {
        @Override
        public void onAvailable() {
            super.onAvailable();
            // When the assist becomes available with zebra mode OFF in preferences, the bar is
            // hidden; otherwise its visibility is left unchanged.
            if (getPreferencesMode() == Preferences.KeyEnum.ZebraMode.OFF) {
                hideZebraSeekBar();
            }
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            // Losing availability always hides the bar and notifies listeners if it was visible.
            hideZebraSeekBar();
        }
    }
}
