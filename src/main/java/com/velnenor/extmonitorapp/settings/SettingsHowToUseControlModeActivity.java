/*
 * Displays a static how-to page for the control mode: onCreate inflates the layout, turns on the
 * up arrow when an action bar exists and applies the stored brightness, and the up arrow is
 * handled as a back press.
 */
package com.velnenor.extmonitorapp.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.brightness.BrightnessController;
import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * The Class SettingsHowToUseControlModeActivity.
 */
public class SettingsHowToUseControlModeActivity extends FragmentActivity {

    private static final String TAG = SettingsHowToUseControlModeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_how_to_use_control_mode);

        ActionBar actionBar = getActionBar();
        // Themes without an action bar return null here, so the up arrow is set only when one
        // exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        BrightnessController brightnessController = new BrightnessController(this);
        brightnessController.applyStoredBrightnessValue();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        LogUtil.d(TAG, ".onMenuItemSelected");

        // Only the home (up) item is consumed; anything else returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return false;
    }
}
