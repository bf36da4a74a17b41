/*
 * Hosts the tutorial screen: onCreate inflates the layout, wraps its root view in a
 * TutorialController and opens the tutorial types chosen by TutorialSet, narrowed to unfinished
 * ones when the first-boot extra is true. When the controller reports a close, setupCompleted
 * marks every type in the set as done and starts MonitorProActivity if the set was not complete
 * before, then finishes. Back moves to the previous page while the controller allows it and
 * otherwise finishes. The activity also finishes whenever it stops, and it consumes camera key
 * presses.
 */
package com.velnenor.extmonitorapp.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import com.velnenor.extmonitorapp.MonitorProActivity;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LayoutUtil;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.util.NavigationUtil;

import java.util.List;

public class TutorialActivity extends FragmentActivity {

    /** EXTRA_IS_FIRST_BOOT.
     * Passing boolean extra data with this key.
     * If true, only tutorials not yet done are opened.
     * When the Tutorial was launched at first boot, this should be true.
     */
    public static final String EXTRA_IS_FIRST_BOOT = "com.velnenor.extmonitorapp.tutorial.extra.IS_FIRST_BOOT";

    private static final String TAG = "TutorialActivity";

    private ViewGroup mRootView = null;
    private TutorialController mTutorial = null;

    private Preferences mPref;
    private TutorialSet mTutorialSet;

    /**
     * The viewedTutorials argument is not read, so closing records every tutorial in the set as
     * done, not only the ones shown.
     */
    private final TutorialController.OnClickButtonListener mOnClickTutorialButtonListener
            = new TutorialController.OnClickButtonListener() {

        @Override
        public void onClose(List<TutorialType> viewedTutorials) {
            mTutorial.close();
            setupCompleted();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_pro_first_boot);

        mRootView = (ViewGroup) findViewById(R.id.setup_wizard_root_view);
        applyNaviBarLandscapePadding(mRootView);
        // The controller and its listener are set up before openTutorial runs, because
        // openTutorial does nothing while mTutorial is null.
        mTutorial = new TutorialController(mRootView);
        mTutorial.setOnClickTutorialButtonListener(mOnClickTutorialButtonListener);

        mPref = Preferences.getInstance(this);
        // mTutorialSet must be assigned before openTutorial, which reads it to build the page
        // list.
        mTutorialSet = TutorialSet.getInstance(this);

        // A missing extra defaults to false, so every tutorial in the set is shown.
        final boolean isFirstBoot = getIntent().getBooleanExtra(EXTRA_IS_FIRST_BOOT, false);
        openTutorial(isFirstBoot);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A true result means the controller moved back a page itself; on false the screen
                // closes without marking anything done.
                if (mTutorial.backToPreviousPage()) {
                    return;
                }
                finish();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen therefore discards it instead of resuming it later, and this path
        // does not mark the tutorial as completed.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        LogUtil.d(TAG, "." + "onWindowFocusChanged hasFocus=" + hasFocus);

        if (hasFocus) {
            // Fullscreen mode is applied again each time the window regains focus.
            LayoutUtil.setFullscreenWithNavibar(this, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true on both key down and key up marks the camera key as handled, so it is not
        // passed on.
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void setupCompleted() {
        // When first tutorial called at first boot, start activity as entry.
        boolean shouldStartEntry = !mTutorialSet.isCompleted();
        mTutorialSet.setCompleted();

        if (shouldStartEntry) {
            Intent intent = new Intent(this, MonitorProActivity.class);
            startActivity(intent);
        }

        // This guard stops finish from being called a second time if the activity is already
        // finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    private void openTutorial(boolean isFirstBoot) {
        if (mTutorial != null) {
            List<TutorialType> tutorialList = mTutorialSet.getTutorialList(isFirstBoot);
            TutorialController.OpenType type = new TutorialController.OpenType(tutorialList, true);
            mTutorial.open(type, null);
        }
    }

    private void applyNaviBarLandscapePadding(final View view) {
        if (view == null) {
            return;
        }

        // In gesture navigation mode, remove the side margins.
        if (NavigationUtil.isGestureNavigation(this)) {
            LogUtil.d(TAG, "applyNaviBarLandscapePadding: GestureNavigation mode.");
            // The cast requires the root view's layout params to be MarginLayoutParams; any other
            // type throws ClassCastException.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            view.setLayoutParams(lp);
        }
    }
}
