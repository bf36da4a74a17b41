/*
 * Top-level activity that waits for the CTA_CAMERA_MIC_CONFIRMED consent before starting, then
 * sends the user to the tutorial or to the fragment for the saved launch mode. onCreate calls
 * wakeupApp directly when consent is stored or the CTA package is absent. Otherwise it shows a
 * dialog whose continue action stores consent and calls wakeupApp, and whose quit action closes
 * the activity. Each touch goes to the fragment in the container before normal dispatch, and
 * fullscreen is applied again whenever window focus returns.
 */
package com.velnenor.extmonitorapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.velnenor.extmonitorapp.permission.CtaPermissionUtil;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.storage.Storage;
import com.velnenor.extmonitorapp.tutorial.TutorialActivity;
import com.velnenor.extmonitorapp.tutorial.TutorialSet;
import com.velnenor.extmonitorapp.util.CtaUtils;
import com.velnenor.extmonitorapp.util.LayoutUtil;
import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * MonitorPro's top level Activity.
 *
 * {@link MotionEvent}s are forwarded to the current fragment before being
 * handled by {@link FragmentActivity#dispatchTouchEvent(MotionEvent)}.
 */
public class MonitorProActivity extends FragmentActivity {

    private static final String TAG = MonitorProActivity.class.getSimpleName();

    private Storage mStorage;
    private Preferences mPref;

    private final CtaPermissionUtil.DialogListener mDialogListener = new CtaPermissionUtil.DialogListener() {
        @Override
        public void onContinue() {
            if (mPref != null) {
                // Storing the flag makes later onCreate calls skip the dialog.
                mPref.putBoolean(Preferences.KeyBoolean.CTA_CAMERA_MIC_CONFIRMED, true);
            }
            wakeupApp();
        }

        @Override
        public void onQuit() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, ".onCreate");

        setContentView(R.layout.activity_camera);
        mPref = Preferences.getInstance(this);
        boolean accepted = mPref.getBoolean(Preferences.KeyBoolean.CTA_CAMERA_MIC_CONFIRMED);
        if (accepted || !CtaUtils.isCtaPackageInstalled(this)) {
            wakeupApp();
        } else {
            CtaPermissionUtil.getInstance(this).showDialog(this, mDialogListener);
        }
    }

    private void wakeupApp() {
        // If tutorial is not completed yet, launch tutorial.
        TutorialSet tutorialSet = TutorialSet.getInstance(this);
        // An unfinished tutorial takes over: the tutorial starts with the first-boot extra and
        // this activity finishes, so neither storage nor a fragment is set up.
        if (!tutorialSet.isCompleted()) {
            Intent intent = new Intent(this, TutorialActivity.class);
            intent.putExtra(TutorialActivity.EXTRA_IS_FIRST_BOOT, true);
            startActivity(intent);
            finish();
            return;
        }

        // The application's getStorage blocks until background storage creation has finished.
        mStorage = ((MonitorProApplication) getApplication()).getStorage();

        Preferences.KeyEnum.LaunchMode mode =
                (Preferences.KeyEnum.LaunchMode) mPref.getEnum(Preferences.KeyEnum.LAUNCH_MODE);
        showFragment(mode);
    }

    public void showFragment(Preferences.KeyEnum.LaunchMode mode) {
        MonitorProFragmentBase fragment;
        // Streaming and Control have their own fragments, and any other mode falls back to
        // MonitorProFragment. replace drops whatever fragment the container held.
        switch (mode) {
            case Streaming:
                fragment = RtmpFragment.newInstance();
                break;
            case Control:
                fragment = ControlModeFragment.newInstance();
                break;
            default:
                fragment = MonitorProFragment.newInstance();
                break;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * Null until wakeupApp has passed the tutorial check.
     */
    public Storage getStorage() {
        return mStorage;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The cast expects every fragment in the container to extend MonitorProFragmentBase. The
        // fragment's return value is ignored, and the result comes from normal dispatch only.
        MonitorProFragmentBase fragment
                = (MonitorProFragmentBase) getSupportFragmentManager().findFragmentById(R.id.container);
        if (null != fragment) {
            fragment.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, ".onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, ".onPause");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.d(TAG, ".onWindowFocusChanged hasFocus=" + hasFocus);

        // Applied on every focus gain, not only the first.
        if (hasFocus) {
            LayoutUtil.setFullscreen(this, true);
        }
    }
}
