/*
 * Shows an on/off switch for the endurance-mode preference and keeps it in step with the stored
 * boolean. Turning the switch off writes false at once. Turning it on writes nothing and instead
 * shows AttentionDialog, whose agree button is the only place that stores true. However that
 * dialog closes, its onDismiss calls back into updateSwitchStatus, which reloads the preference
 * into the label and the switch, so a declined or cancelled dialog flips the switch back off. The
 * mIsInitializeSettingsDone flag keeps the first sync in onCreate from being taken as a user
 * change.
 */
package com.velnenor.extmonitorapp.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.brightness.BrightnessController;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * The Class SettingsEnduranceModeActivity.
 */
public class SettingsEnduranceModeActivity extends FragmentActivity implements
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = SettingsEnduranceModeActivity.class.getSimpleName();
    private TextView mSwitchText;
    private Switch mSwitch;
    private Preferences mPref;
    /**
     * False until onCreate has pushed the stored value into the switch; onCheckedChanged returns
     * early while it is false.
     */
    private boolean mIsInitializeSettingsDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, ".onCreate()");

        setContentView(R.layout.settings_endurance_mode_activity);
        mPref = Preferences.getInstance(this);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Applies the stored brightness value on entry, as the other settings screens here do.
        BrightnessController brightnessController = new BrightnessController(this);
        brightnessController.applyStoredBrightnessValue();

        mSwitchText = (TextView) findViewById(R.id.switch_txt);
        mSwitch = (Switch) findViewById(R.id.switch_button);
        // The listener is attached before the first updateSwitchStatus, so that call's setChecked
        // can already reach onCheckedChanged, which is why the guard flag is needed.
        mSwitch.setOnCheckedChangeListener(this);
        // The switch always follows the stored value, so its own saved state is not restored.
        mSwitch.setSaveEnabled(false);

        updateSwitchStatus();

        // Set only after the first updateSwitchStatus, so a stored true applied by setChecked
        // there cannot open the dialog.
        mIsInitializeSettingsDone = true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!mIsInitializeSettingsDone) {
            return;
        }

        // The preference is left unchanged here: the switch shows on while the dialog is up, and
        // the dialog's dismissal reloads the real stored value.
        if (isChecked) {
            DialogFragment attentionDialogFragment = new AttentionDialog();
            attentionDialogFragment.show(getSupportFragmentManager(),
                    AttentionDialog.ATTENTION_DIALOG_TAG);
        } else {
            mPref.putBoolean(Preferences.KeyBoolean.ENDURANCE_MODE, false);
            // Refreshes the label; setChecked(false) on a switch that is already off fires no
            // further callback.
            updateSwitchStatus();
        }
    }

    /**
     * Update switch status.
     */
    private void updateSwitchStatus() {
        boolean isSwitchOn = mPref.getBoolean(Preferences.KeyBoolean.ENDURANCE_MODE);

        if (isSwitchOn) {
            mSwitchText.setText(getString(R.string.monitor_strings_settings_on_txt));
        } else {
            mSwitchText.setText(getString(R.string.monitor_strings_settings_off_txt));
        }

        // The label is set before setChecked because setChecked fires onCheckedChanged when the
        // state really changes; for example, reverting after a declined dialog calls back with
        // false, which stores false again and resyncs.
        mSwitch.setChecked(isSwitchOn);
    }

    /**
     * The home (up) item acts as a back press; any other item returns false so it is not consumed
     * here.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        LogUtil.d(TAG, ".onMenuItemSelected");
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * The Class AttentionDialog.
     */
    public static class AttentionDialog extends DialogFragment {
        /**
         * The Constant ATTENTION_DIALOG_TAG.
         */
        public static final String ATTENTION_DIALOG_TAG = "AttentionDialogTag";

        /**
         * Builds a fresh dialog each time the fragment manager creates or recreates this fragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return createEnableDialog();
        }

        private Dialog createEnableDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.ic_iec_high_temperature_yb);
            builder.setTitle(getString(
                    R.string.monitor_strings_endurance_mode_dialog_title_attention_txt));
            builder.setMessage(
                    getString(R.string.monitor_strings_endurance_mode_dialog_main_message_txt));
            builder.setPositiveButton(
                    R.string.monitor_strings_endurance_mode_dialog_button_agree_and_turn_on_txt,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only this button stores true; the activity's switch is then updated
                            // through onDismiss, which also runs after this dismiss.
                            Preferences.getInstance(getContext()).putBoolean(
                                    Preferences.KeyBoolean.ENDURANCE_MODE, true);
                            dialog.dismiss();
                        }
                    }
            );
            builder.setNegativeButton(
                    R.string.monitor_strings_endurance_mode_dialog_button_decline_txt,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Declining stores nothing; onDismiss then resyncs the switch to the
                            // stored value, turning it back off.
                            dialog.dismiss();
                        }
                    }
            );
            return builder.create();
        }

        /**
         * Runs however the dialog closes, including the back key, so a cancelled dialog also
         * reverts the switch.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            updateSwitchStatus();
        }

        private void updateSwitchStatus() {
            // getActivity() can be null once the fragment is detached; instanceof is false for
            // null, so the resync is then skipped.
            if (getActivity() instanceof SettingsEnduranceModeActivity) {
                ((SettingsEnduranceModeActivity) getActivity()).updateSwitchStatus();
            }
        }
    }
}
