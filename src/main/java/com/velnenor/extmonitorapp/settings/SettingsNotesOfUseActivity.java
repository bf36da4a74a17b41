/*
 * Shows a read-only notes-of-use page: onCreate inflates the layout, enables the up arrow if an
 * action bar is present, applies the stored brightness, then fills the page's two text views from
 * string resources in setText. The up arrow works as a back press.
 */
package com.velnenor.extmonitorapp.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.brightness.BrightnessController;
import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * The Class SettingsNotesOfUseActivity.
 */
public class SettingsNotesOfUseActivity extends FragmentActivity {

    private static final String TAG = SettingsNotesOfUseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_notes_of_use_activity);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        BrightnessController brightnessController = new BrightnessController(this);
        brightnessController.applyStoredBrightnessValue();

        // Must run after setContentView, since findViewById looks up views in the inflated layout
        // and would otherwise return null for both lookups.
        setText();
    }

    private void setText() {
        TextView textView1 = (TextView) findViewById(R.id.text1);
        textView1.setText(R.string.monitor_strings_note_on_use_streaming_service_description_txt);
        TextView textView2 = (TextView) findViewById(R.id.text2);
        textView2.setText(R.string.monitor_strings_note_on_use_description_txt);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        LogUtil.d(TAG, ".onMenuItemSelected");

        // Only home (up) is handled; other items return false so they are not consumed here.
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
