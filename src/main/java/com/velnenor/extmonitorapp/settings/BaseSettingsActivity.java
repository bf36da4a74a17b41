package com.velnenor.extmonitorapp.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.SettingsSystem;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseSettingsActivity extends FragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "BaseSettingsActivity";

    private List<ItemView> mItemViewList = new ArrayList<>();
    private Preferences mPreferences;
    private SettingsSystem mSettingsSystem;
    /**
     * Only stored and returned here. Subclasses decide when it becomes true.
     */
    private boolean mIsInitializeSettingsDone;

    InputMethodManager mInputMethodManager;

    /** if need to show up navigation on navigation bar */
    public static final String EXTRA_SHOW_UP_NAV = "showupnav";

    /** {@link ActionBar} */
    private ActionBar mActionBar;

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in onSaveInstanceState(Bundle).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferences = Preferences.getInstance(this);
        mSettingsSystem = SettingsSystem.getInstance(this);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mActionBar = getActionBar();
        setDisplayHomeAsUpEnabled(mActionBar);
    }

    /**
     * Returns initialize result of settings.
     */
    protected boolean isInitializeSettingsDone() {
        return mIsInitializeSettingsDone;
    }

    /**
     * Sets initialize result of settings.
     *
     * @param isInitializeSettingsDone returns true when initialize is done.
     */
    protected void setInitializeSettingsDone(boolean isInitializeSettingsDone) {
        mIsInitializeSettingsDone = isInitializeSettingsDone;
    }

    /**
     * Returns {@link SettingsSystem}
     *
     * @return mSettingsSystem
     */
    protected SettingsSystem getSettingsSystem() {
        return mSettingsSystem;
    }

    /**
     * Returns {@link Preferences}.
     *
     * @return mPreferences
     */
    protected Preferences getPreferences() {
        return mPreferences;
    }

    /**
     * Gets list of view items.
     *
     * @return mItemViewList
     */
    protected List<ItemView> getItemViewList() {
        return mItemViewList;
    }

    /**
     * Initializes switch status.
     */
    protected void initializeSwitchStatus() {
        LogUtil.d(TAG, ".initializeSwitchStatus()");

        // Rows without a switch are skipped. For the others, the settings system value is used
        // before the preferences value.
        for (ItemView item : getItemViewList()) {
            if (item.switchButton == null) {
                continue;
            }

            if (item.settingsSystemKey != null) {
                resetSwitchStatusForSettingSystem(item);
            } else if (item.preferencesKey != null) {
                resetSwitchStatusForPreferenceKey(item);
            }
        }
    }

    /**
     * Initializes progress bar.
     */
    protected void initializeProgressBar() {
        LogUtil.d(TAG, ".initializeProgressBar()");

        // Rows without a seek bar are skipped.
        for (ItemView item : getItemViewList()) {
            if (item.seekBar == null) {
                continue;
            }

            initializeProgressBar(item);
        }
    }

    private void initializeProgressBar(ItemView item) {

        // Stays 0 when the item has neither key.
        int progress = 0;
        if (item.settingsSystemKey != null) {
            progress = mSettingsSystem.getInt((SettingsSystem.KeyInt) item.settingsSystemKey);
        } else if (item.preferencesKey != null) {
            progress = mPreferences.getInt((Preferences.KeyInt) item.preferencesKey);
        }
        // The value read must be a KeyInt. Any other key type fails the cast.
        item.seekBar.setProgress(progress);

        setProgressToTitle(progress, item);
    }

    /**
     * Sets all item views enabled.
     *
     * @param isEnabled true if enabled.
     * @param exceptionIds ids of views to be ignored.
     */
    protected void setAllItemViewsEnabled(boolean isEnabled, Integer ... exceptionIds) {
        LogUtil.d(TAG, ".setAllItemViewsEnabled() isEnabled=" + isEnabled);

        for (ItemView itemView : mItemViewList) {
            // exceptionIds holds viewIds and is compared with the boxed tag. With no ids passed,
            // every item is changed.
            if (Arrays.asList(exceptionIds).contains(itemView.tag)) {
                continue;
            }
            itemView.setEnabled(isEnabled);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        LogUtil.d(TAG, ".onMenuItemSelected");

        switch (item.getItemId()) {
        // The up affordance behaves the same as the back key.
        case android.R.id.home:
            onBackPressed();

            return true;

        default:
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtil.d(TAG, ".onCheckedChanged isChecked=" + isChecked);

        // Both save methods run for every checked change. Each one only acts on items holding its
        // own kind of control (switch or radio button) with the matching tag.
        saveSwitchStatusToPreference(buttonView, isChecked);
        saveRadioButtonStatusToPreference(buttonView, isChecked);
    }

    /**
     * Saves status of switch to Preference.
     *
     * @param buttonView is a SwitchButton on ViewHolder.
     * @param isChecked is true if Switch is ON.
     */
    private void saveSwitchStatusToPreference(CompoundButton buttonView, boolean isChecked) {

        // The tag must be the Integer viewId set by the initialize methods. It is unboxed here and
        // matched against ItemView.tag.
        int switchTag = (int) buttonView.getTag();
        for (ItemView item : getItemViewList()) {
            if (item.switchButton == null || switchTag != item.tag) {
                continue;
            }

            if (item.settingsSystemKey != null) {
                // Without write-settings permission the value is not stored, and the switch is set
                // back to the stored value so it does not show an unsaved state. The check also
                // shows the permission dialog.
                if (!hasWriteSettingPermission(this)) {
                    resetSwitchStatusForSettingSystem(item);
                    return;
                }

                if (item.settingsSystemKey instanceof SettingsSystem.KeyBoolean) {
                    mSettingsSystem.putBoolean((SettingsSystem.KeyBoolean) item.settingsSystemKey, isChecked);
                } else if (item.settingsSystemKey instanceof SettingsSystem.KeyInt) {
                    // Int-backed switches store 1 for on and 0 for off. When read back, only 1
                    // counts as on.
                    mSettingsSystem.putInt((SettingsSystem.KeyInt) item.settingsSystemKey, isChecked ? 1 : 0);
                }
            } else if (item.preferencesKey != null) {
                mPreferences.putBoolean((Preferences.KeyBoolean) item.preferencesKey, isChecked);
            } else {
                // settingsSystemKey and preferencesKey should not be null at the same time.
                continue;
            }
            break;
        }
    }

    /**
     * Saves status of {@link RadioButton} to Preference.
     *
     * @param buttonView is a {@link RadioButton}
     * @param isChecked is true if Switch is ON.
     */
    private void saveRadioButtonStatusToPreference(CompoundButton buttonView, boolean isChecked) {

        int switchTag = (int) buttonView.getTag();
        for (ItemView item : getItemViewList()) {
            if (item.radioButton == null || switchTag != item.tag) {
                continue;
            }

            if (item.settingsSystemKey != null) {
                if (!hasWriteSettingPermission(this)) {
                    resetRadioButtonStatusForSettingSystem(item);
                    return;
                }

                // Radio buttons backed by the settings system must use a KeyBoolean.
                mSettingsSystem.putBoolean((SettingsSystem.KeyBoolean) item.settingsSystemKey, isChecked);
            } else if (item.preferencesKey != null) {
                mPreferences.putBoolean((Preferences.KeyBoolean) item.preferencesKey, isChecked);
            } else {
                // settingsSystemKey and preferencesKey should not be null at the same time.
                continue;
            }
            break;
        }
    }

    /**
     * Resets switch status to same status as SettingsSystem.
     *
     * @param item is ItemView with a {@link SettingsSystem} key.
     */
    private void resetSwitchStatusForSettingSystem(ItemView item) {

        // A null item is ignored.
        if (item == null) {
            return;
        }

        boolean isChecked = false;
        if (item.settingsSystemKey instanceof SettingsSystem.KeyBoolean) {
            isChecked = mSettingsSystem.getBoolean((SettingsSystem.KeyBoolean) item.settingsSystemKey);
        } else if (item.settingsSystemKey instanceof SettingsSystem.KeyInt) {
            // Any stored value other than 1, including 0 and negatives, shows the switch as off.
            isChecked = mSettingsSystem.getInt((SettingsSystem.KeyInt) item.settingsSystemKey) == 1;
        }
        item.switchButton.setChecked(isChecked);
    }

    /**
     * Resets switch status to same status as Preference.
     *
     * @param item is ItemView with {@link Preferences.KeyBoolean}.
     */
    private void resetSwitchStatusForPreferenceKey(ItemView item) {

        if (item == null) {
            return;
        }

        // The preferences key must be a KeyBoolean.
        boolean isChecked = mPreferences.getBoolean((Preferences.KeyBoolean) item.preferencesKey);
        item.switchButton.setChecked(isChecked);
    }

    /**
     * Resets {@link RadioButton} status to same status as {@link SettingsSystem}.
     *
     * @param item is ItemView with a {@link SettingsSystem} key.
     */
    private void resetRadioButtonStatusForSettingSystem(ItemView item) {

        if (item == null) {
            return;
        }

        boolean isChecked = mSettingsSystem.getBoolean((SettingsSystem.KeyBoolean) item.settingsSystemKey);
        item.radioButton.setChecked(isChecked);
    }

    /**
     * Checks if app has write setting permission.
     *
     * @param context is current context.
     * @return true if app has write setting permission.
     */
    protected boolean hasWriteSettingPermission(Context context) {

        boolean hasPermission = SettingsSystem.hasWriteSettingPermission(context);
        if (hasPermission) { // has write settings permission.
            return true;
        } else {
            // The dialog is shown as a side effect every time this returns false.
            SettingsSystem.showNoWriteSettingPermissionDialog(context);
            return false;
        }
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, ".onClick()");

        changeSwitchStatus(v);
    }

    /**
     * Changes switch status if listening view was clicked.
     *
     * @param v is clicked view.
     */
    private void changeSwitchStatus(View v) {

        int tag = (int) v.getTag();
        for (ItemView item : getItemViewList()) {
            if (item.switchButton == null  || tag != item.tag) {
                continue;
            }

            // Setting the switch fires onCheckedChanged, which is what saves the new state.
            if (item.switchButton.isChecked()) {
                item.switchButton.setChecked(false);
            } else {
                item.switchButton.setChecked(true);
            }
            break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /** {@inheritDoc} */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** {@inheritDoc} */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so progress set from code is stored the same way as a user
        // drag. The settingsSystemKey takes precedence over the preferencesKey.
        int tag = (int) seekBar.getTag();
        LogUtil.d(TAG, ".onProgressChanged() tag=" + tag + " progress=" + progress);

        for (ItemView item : getItemViewList()) {
            if (item.seekBar == null  || tag != item.tag) {
                continue;
            }

            if (item.settingsSystemKey != null) {
                mSettingsSystem.putInt((SettingsSystem.KeyInt) item.settingsSystemKey, progress);
            } else if (item.preferencesKey != null) {
                mPreferences.putInt((Preferences.KeyInt) item.preferencesKey, progress);
            }
            item.seekBar.setProgress(progress);

            setProgressToTitle(progress, item);
            break;
        }
    }

    /**
     * Sets the status of seek bar to the title if needed.
     *
     * @param progress is progress
     * @param item is ItemView
     */
    private void setProgressToTitle(int progress, ItemView item) {

        // add progress % to title.
        if (item.containsProgressInTitle) {
            // The unit string resource gets the progress and then the unit as format arguments.
            // Its result is added after the title and ": ".
            String titleString = getTitleWithProgress(item.titleLabel, progress, item.unit,
                    R.string.settings_debug_progress_unit);
            item.title.setText(titleString);
        }
    }

    private String getTitleWithProgress(int title, int progress, String unit, int resourceForUnit) {
        StringBuilder sb = new StringBuilder(getText(title));
        sb.append(": ").append(getResources().getString(resourceForUnit, progress, unit));
        return sb.toString();
    }

    /**
     * Initializes switch.
     *
     * @param viewId is id of view
     * @param titleId is resource id of title
     * @param descriptionId is resource id of description
     * @return initialized {@link ItemView}
     */
    protected ItemView initializeSwitch(int viewId, int titleId, int descriptionId) {
        return initializeSwitch(viewId, titleId, null, descriptionId);
    }

    /**
     * Initializes switch.
     *
     * @param viewId is id of view
     * @param titleId is resource id of title
     * @param titleString is title String. this param has priority over titleId.
     * @param descriptionId is resource id of description
     * @return initialized {@link ItemView}
     */
    protected ItemView initializeSwitch(int viewId, int titleId, String titleString, int descriptionId) {
        LogUtil.d(TAG, ".initializeSwitch()");

        LinearLayout layout = (LinearLayout) findViewById(viewId);

        LinearLayout fieldLayout = (LinearLayout) layout.findViewById(R.id.switch_field);
        TextView title = (TextView) layout.findViewById(R.id.switch_title);
        title.setText(titleId);
        // A non-empty titleString replaces the text set from titleId. titleId is still kept as
        // titleLabel.
        if (!TextUtils.isEmpty(titleString)) {
            title.setText(titleString);
        }

        TextView description = (TextView) layout.findViewById(R.id.switch_description);
        // -1 means no description, and the description view is removed from the layout.
        if (descriptionId != -1) {
            description.setText(descriptionId);
        } else {
            description.setVisibility(View.GONE);
        }

        Switch switchButton = (Switch) layout.findViewById(R.id.switch_view);
        switchButton.setOnCheckedChangeListener(this);
        switchButton.setTag(viewId);

        LinearLayout twoTargetDivider = (LinearLayout) layout.findViewById(R.id.two_target_divider);
        // Two-pane row: the switch keeps its own clicks and the field area gets a separate
        // listener.
        if (twoTargetDivider != null) { // two pane
            fieldLayout.setOnClickListener(this);
            fieldLayout.setTag(titleId);
            twoTargetDivider.setVisibility(View.VISIBLE);
        } else {
            // One-pane row: the switch ignores direct touches, so clicks on the whole row, tagged
            // with viewId, are the only way it is toggled.
            switchButton.setClickable(false);
            switchButton.setBackground(null);
            layout.setOnClickListener(this);
            layout.setTag(viewId);
        }

        ItemView item = new ItemView();
        item.layout = layout;
        item.title = title;
        item.desc = description;
        item.switchButton = switchButton;
        item.tag = viewId;
        item.titleLabel = titleId;

        return item;
    }

    /**
     * Initializes TextView.
     *
     * @param viewId is id of view.
     * @param titleId is resource id of title.
     * @param descriptionId is resource id of description.
     * @return initialized {@link ItemView}.
     */
    protected ItemView initializeTextView(int viewId, int titleId, int descriptionId) {
        LogUtil.d(TAG, ".initializeTextView()");

        LinearLayout layout = (LinearLayout) findViewById(viewId);
        layout.setTag(viewId);
        layout.setOnClickListener(this);
        TextView title = (TextView) layout.findViewById(R.id.text_title);
        if (title == null) {
            // Layouts that have no text_title are expected to have text_link_title instead.
            title = (TextView) layout.findViewById(R.id.text_link_title);
        }
        title.setText(titleId);

        TextView description = (TextView) layout.findViewById(R.id.text_description);
        // The description view is optional in this layout.
        if (description != null) {
            if (descriptionId != -1) {
                description.setText(descriptionId);
            } else {
                description.setVisibility(View.GONE);
            }
        }

        ItemView item = new ItemView();
        item.layout = layout;
        item.title = title;
        item.desc = description;
        item.tag = viewId;
        item.titleLabel = titleId;

        return item;
    }

    /**
     * Initializes TextView.
     *
     * @param viewId is id of view.
     * @param titleId is resource id of title.
     * @param descriptionString is the description String.
     * @return initialized {@link ItemView}.
     */
    protected ItemView initializeTextView(int viewId, int titleId, String descriptionString) {
        LogUtil.d(TAG, ".initializeTextView()");

        LinearLayout layout = (LinearLayout) findViewById(viewId);
        layout.setTag(viewId);
        layout.setOnClickListener(this);
        TextView title = (TextView) layout.findViewById(R.id.text_title);
        title.setText(titleId);

        TextView description = (TextView) layout.findViewById(R.id.text_description);
        if (descriptionString != null) {
            description.setText(descriptionString);
        } else {
            description.setVisibility(View.GONE);
        }

        ItemView item = new ItemView();
        item.layout = layout;
        item.title = title;
        item.desc = description;
        item.tag = viewId;
        item.titleLabel = titleId;

        return item;
    }

    /**
     * Initializes TextView.
     *
     * @param viewId is id of view.
     * @param titleId is resource id of title
     * @param titleString is title String. this param has priority over titleId.
     * @param descriptionId is resource id of description
     * @return initialized {@link ItemView}.
     */
    protected ItemView initializeTextView(int viewId, int titleId, String titleString, int descriptionId) {
        LogUtil.d(TAG, ".initializeTextView()");

        LinearLayout layout = (LinearLayout) findViewById(viewId);
        layout.setTag(viewId);
        layout.setOnClickListener(this);
        TextView title = (TextView) layout.findViewById(R.id.text_title);
        // The title text comes only from titleString. titleId is still stored as titleLabel for
        // later progress titles.
        title.setText(titleString);

        TextView description = (TextView) layout.findViewById(R.id.text_description);
        if (descriptionId != -1) {
            description.setText(descriptionId);
        } else {
            description.setVisibility(View.GONE);
        }

        ItemView item = new ItemView();
        item.layout = layout;
        item.title = title;
        item.desc = description;
        item.tag = viewId;
        item.titleLabel = titleId;

        return item;
    }

    /**
     * Initializes TextView.
     *
     * @param viewId is id of view.
     * @param titleId is resource id of title
     * @param titleString is title String. this param has priority over titleId.
     * @param descriptionString is description String.
     * @return initialized {@link ItemView}.
     */
    protected ItemView initializeTextView(int viewId, int titleId, String titleString, String descriptionString) {
        LogUtil.d(TAG, ".initializeTextView()");

        LinearLayout layout = (LinearLayout) findViewById(viewId);
        layout.setTag(viewId);
        layout.setOnClickListener(this);
        TextView title = (TextView) layout.findViewById(R.id.text_title);
        title.setText(titleString);

        TextView description = (TextView) layout.findViewById(R.id.text_description);
        if (descriptionString != null) {
            description.setText(descriptionString);
        } else {
            description.setVisibility(View.GONE);
        }

        ItemView item = new ItemView();
        item.layout = layout;
        item.title = title;
        item.desc = description;
        item.tag = viewId;
        item.titleLabel = titleId;

        return item;
    }

    /**
     * Initializes EditTextView.
     *
     * @param viewId is resource id of this view.
     * @param titleId is resource id of String for title.
     * @param text is the original text to show.
     * @param inputType just as {@link InputType}.
     * @param hint is hint text to show when text is empty.
     * @param filters is input filters to set. nullable
     * @param editTextViewListener decides whether the edited text may be saved. nullable
     * @return initialized {@link ItemView}
     */
    protected ItemView initializeEditTextView(int viewId, int titleId, String text, int inputType, String hint,
            InputFilter[] filters, EditTextViewListener editTextViewListener) {
        LogUtil.d(TAG, ".initializeEditTextView()");

        LinearLayout layout = (LinearLayout) findViewById(viewId);
        layout.setTag(viewId);

        TextView titleTextView = (TextView) layout.findViewById(R.id.text_title);
        titleTextView.setText(titleId);

        TextInputLayout editLayout = (TextInputLayout) layout.findViewById(R.id.edit_layout);
        MonitorEditText editText = (MonitorEditText) layout.findViewById(R.id.edit_text);

         ItemView item = new ItemView();
         item.layout = layout;
         item.title = titleTextView;
         item.editText = editText;
         item.tag = viewId;
         item.titleLabel = titleId;
         item.editTextViewListener = editTextViewListener;

        // Sets the visibility/invisibility of the password.
        if ((inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            editLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        }

        editText.setText(text);
        editText.setInputType(inputType);

        if (hint != null) {
            editText.setHint(hint);
        }

        if (filters != null) {
            editText.setFilters(filters);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current text so the cursor can be placed at its end.
                CharSequence currentText = editText.getText();
                // Puts the cursor after the existing text before focusing and asking for the
                // keyboard.
                editText.setSelection(currentText.length());
                editText.requestFocus();
                mInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        editText.setOnContextMenuListener(new MonitorEditText.OnContextMenuListener() {
            @Override
            public void onCopy() {
                //do nothing
            }

            @Override
            public void onCut() {
                //do nothing
            }

            @Override
            public void onPaste() {
                LogUtil.d(TAG, ".onPaste()");
                // A paste is saved at once, without waiting for the field to lose focus.
                putString(item, editText);
                // If the field held focus, clearing it also fires onFocusChange, which saves the
                // same text again.
                editText.clearFocus();
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field is one of the three save points, along with paste and the IME
                // done action.
                if (!hasFocus) {
                    LogUtil.d(TAG, ".onFocusChange() hasFocus is false");
                    putString(item, editText);
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LogUtil.d(TAG, "onEditorAction()");
                    putString(item, editText);
                    editText.clearFocus();
                }

                // Returning false leaves the action unconsumed, so the default IME handling still
                // runs after the save.
                return false;
            }
        });

        return item;
    }

    /**
     * Saves the edited text under the item's key. Empty text is replaced by the key's default
     * value, which is shown and stored. If the listener refuses the save, the stored value is put
     * back into the field and nothing is written.
     */
    private void putString(ItemView item, EditText editText) {
        String str = editText.getText().toString();
        // An empty field is never stored as empty text.
        if (TextUtils.isEmpty(str)) {
            LogUtil.d(TAG, ".putString() str is empty. Set default value.");
            str = getDefaultString(item);
            item.editText.setText(str);
        } else if (item.editTextViewListener != null && !item.editTextViewListener.canEditTextSaved()) {
            LogUtil.d(TAG, ".putString() not saved");
            str = getString(item);
            item.editText.setText(str);
            return;
        }
        putString(item, str);
    }

    private String getDefaultString(ItemView item) {
        // The settingsSystemKey takes precedence over the preferencesKey. Returns null when the
        // item has neither, and the later putString with null then writes nothing.
        if (item.settingsSystemKey != null) {
            return ((SettingsSystem.KeyString) item.settingsSystemKey).getDefaultValue();
        } else if (item.preferencesKey != null) {
            return ((Preferences.KeyString) item.preferencesKey).getDefaultValue();
        }

        return null;
    }

    private String getString(ItemView item) {
        if (item.settingsSystemKey != null) {
            return getSettingsSystem().getString((SettingsSystem.KeyString) item.settingsSystemKey);
        } else if (item.preferencesKey != null) {
            return getPreferences().getString((Preferences.KeyString) item.preferencesKey);
        }

        return null;
    }
    /**
     * The key must be a KeyString. Does nothing when the item has no key.
     */
    private void putString(ItemView item, String value) {
        if (item.settingsSystemKey != null) {
            getSettingsSystem().putString((SettingsSystem.KeyString) item.settingsSystemKey, value);
        } else if (item.preferencesKey != null) {
            getPreferences().putString((Preferences.KeyString) item.preferencesKey, value);
        }
    }

    /**
     * Initializes {@link SeekBar}.
     *
     * @param viewId is id of view
     * @param titleId is id of title String
     * @param descriptionId is id of description String
     * @param unitString is unit String to show. nullable
     * @return initilized {@link ItemView}
     */
    protected ItemView initializeSeekBar(int viewId, int titleId, int descriptionId, String unitString) {
        LogUtil.d(TAG, ".initializeSeekBar()");

        LinearLayout layout = (LinearLayout) findViewById(viewId);
        TextView title = (TextView) layout.findViewById(R.id.seekbar_title);
        title.setText(titleId);

        TextView description = (TextView) layout.findViewById(R.id.seekbar_description);
        if (descriptionId != -1) {
            description.setText(descriptionId);
        } else {
            description.setVisibility(View.GONE);
        }

        SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seek_bar);
        seekBar.setTag(viewId);
        seekBar.setOnSeekBarChangeListener(this);

        ItemView item = new ItemView();
        item.layout = layout;
        item.title = title;
        item.desc = description;
        item.seekBar = seekBar;
        item.tag = viewId;
        item.titleLabel = titleId;
        item.unit = unitString;

        return item;
    }

    /**
     * Initializes {@link SeekBar}.
     *
     * @param viewId is id of view
     * @param titleId is id of title String
     * @param descriptionId is id of description String
     * @param labels is array of labels for seek bar ticks.
     * @return ItemView for {@link SeekBar}.
     */
    protected ItemView initializeSeekBar(int viewId, int titleId, int descriptionId, int[] labels) {
        LogUtil.d(TAG, ".initializeSeekBar()");

        // Label-based seek bars always use "%" as the unit.
        ItemView seekBarItem = initializeSeekBar(viewId, titleId, descriptionId, "%");
        LinearLayout layout = (LinearLayout) findViewById(viewId);
        LinearLayout seekBarLabelsLayout = (LinearLayout) layout.findViewById(R.id.seek_bar_labels);
        seekBarLabelsLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lastLabelParams = getLayoutParams(0.0f);
        LinearLayout.LayoutParams labelParams = getLayoutParams(1.0f);
        for (int i = 0; i < labels.length; i++) {
            TextView seekBarLabel = new TextView(this);
            seekBarLabel.setText(labels[i]);
            seekBarLabel.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            seekBarLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            // The last label gets weight 0 and every other label weight 1. With three labels, the
            // first two share the spare width and the last one wraps its text at the end.
            seekBarLabel.setLayoutParams(i == labels.length - 1 ? lastLabelParams : labelParams);
            seekBarLabelsLayout.addView(seekBarLabel);
            seekBarItem.seekBarLabels.add(seekBarLabel);
        }

        return seekBarItem;
    }

    /**
     * Initializes RadioButton.
     *
     * @param viewId is id of view
     * @param titleId is id of title String
     * @param descriptionId is id of description String
     * @return initilized {@link ItemView}
     */
    protected ItemView initializeRadioButton(int viewId, int titleId, int descriptionId) {
        LogUtil.d(TAG, ".initializeSwitch()");

        LinearLayout layout = (LinearLayout) findViewById(viewId);

        TextView title = (TextView) layout.findViewById(R.id.radio_button_title);
        title.setText(titleId);

        TextView description = (TextView) layout.findViewById(R.id.radio_button_description);
        if (descriptionId != -1) {
            description.setText(descriptionId);
        } else {
            description.setVisibility(View.GONE);
        }

        RadioButton button = (RadioButton) layout.findViewById(R.id.radio_button);
        button.setOnCheckedChangeListener(this);
        button.setTag(viewId);

        // performClick on the button plays its own click sound. Silencing the row avoids a second
        // sound for one tap.
        layout.setSoundEffectsEnabled(false);
        // A tap anywhere on the row acts as a tap on the radio button.
        layout.setOnClickListener(view -> button.performClick());

        ItemView item = new ItemView();
        item.layout = layout;
        item.desc = description;
        item.title = title;
        item.radioButton = button;
        item.tag = viewId;
        item.titleLabel = titleId;

        return item;
    }

    /**
     * Initializes related to the RadioButtons.
     *
     * @param itemViews items for RadioButtons
     */
    protected void initializeRadioGroup(ItemView... itemViews) {
        // Keys must be assigned to the items before this call, or the buttons start unchecked.
        for (ItemView itemView : itemViews) {
            if (itemView.radioButton != null) {
                boolean isChecked = false;
                if (itemView.settingsSystemKey != null) {
                    // The key must be a KeyBoolean; a KeyInt here fails the cast.
                    isChecked = mSettingsSystem.getBoolean((SettingsSystem.KeyBoolean) itemView.settingsSystemKey);
                    itemView.radioButton.setChecked(isChecked);
                } else if (itemView.preferencesKey != null) {
                    isChecked = mPreferences.getBoolean((Preferences.KeyBoolean) itemView.preferencesKey);
                    itemView.radioButton.setChecked(isChecked);
                }

                // Makes the given buttons exclusive. On a click, only the clicked button stays
                // checked. Each unchecked button fires onCheckedChanged, which stores false for
                // its key.
                itemView.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (ItemView item : itemViews) {
                            if (item.radioButton != null) {
                                item.radioButton.setChecked(item.radioButton == view);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets LinearLayout.LayoutParams
     *
     * @param weight is weight of layout.
     * @return LinearLayout.LayoutParams.
     */
    private LinearLayout.LayoutParams getLayoutParams(float weight) {
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                weight);
        return layout;
    }

    /**
     * Initialize Category
     *
     * @param viewId is id of view.
     * @param titleId is id of title
     * @return initialized {@link ItemView}.
     */
    protected ItemView initializeCategory(int viewId, int titleId) {

        LinearLayout layout = (LinearLayout) findViewById(viewId);
        TextView title = (TextView) layout.findViewById(R.id.category_name);
        title.setText(titleId);

        ItemView item = new ItemView();
        item.layout = layout;
        item.title = title;
        item.tag = viewId;
        item.titleLabel = titleId;

        return item;
    }

    /**
     * Sets Visibility to GONE of a view.
     *
     * @param viewId is id of view.
     */
    protected void setVisibilityToGone(int viewId) {
        // The view must be a LinearLayout, or the cast fails.
        LinearLayout view = (LinearLayout) findViewById(viewId);
        view.setVisibility(View.GONE);
    }

    /**
     * Opens base settings dialog.
     *
     * @param itemView is ItemView
     * @param strings is options for dialog
     * @param integerList maps option indices to values. nullable
     * @param checkedItem is the selected value, or its index if integerList is null.
     * @param baseSettingsDialogListener is notified of the selected value. nullable
     */
    protected void openBaseSettingsDialog(ItemView itemView, String[] strings, List<Integer> integerList,
            int checkedItem, BaseSettingsDialogListener baseSettingsDialogListener) {

        // Does nothing when there is no item or no options to show.
        if (itemView == null || strings == null) {
            return;
        }

        // When integerList is given, checkedItem is a value and is turned into its position. For
        // example, with [10, 20, 30] and checkedItem 20 the preselected index is 1. A value that
        // is not in the list falls back to index 0.
        int index = checkedItem;
        if (integerList != null) {
            index = 0;
            for (int i = 0; i < integerList.size(); i++) {
                if (checkedItem == integerList.get(i)) {
                    index = i;
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(itemView.title.getText());
        builder.setSingleChoiceItems(strings, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (integerList != null) {
                    // Turns the chosen position back into its value, so picking index 2 of [10,
                    // 20, 30] reports 30 to the listener.
                    which = integerList.get(which);
                }

                if (baseSettingsDialogListener != null) {
                    baseSettingsDialogListener.onClick(dialog, which);
                }

                // The dialog closes after a single choice.
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Sets whether home should be displayed as a 'up' affordance.
     *
     * @param actionBar is {@link ActionBar}
     */
    private void setDisplayHomeAsUpEnabled(ActionBar actionBar) {

        if (actionBar != null) {
            Intent intent = getIntent();
            if (intent != null) {
                // Up navigation defaults to shown when the extra is missing.
                boolean showUpNav = intent.getBooleanExtra(EXTRA_SHOW_UP_NAV, true);
                actionBar.setDisplayHomeAsUpEnabled(showUpNav);
                LogUtil.d(TAG, "EXTRA_SHOW_UP_NAV : "+ showUpNav);
            } else {
                // With no intent, up navigation is shown.
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Holds the views and storage key of one settings row. Only the fields for that row's control
     * are set. The key type must suit the control: KeyBoolean for switches and radio buttons
     * (KeyInt is also allowed for settings-system switches), KeyInt for seek bars, and KeyString
     * for edit texts.
     */
    public static class ItemView {
        public LinearLayout layout;
        public TextView title;
        public TextView desc;
        public Switch switchButton;
        public SeekBar seekBar;
        /**
         * -1 until an initialize method sets it to the row's viewId.
         */
        public int tag = -1;
        public List<TextView> seekBarLabels = new ArrayList<>();
        public RadioButton radioButton;
        public EditText editText;
        /**
         * At most one key is expected per item. When both are set, this one is used.
         */
        public Enum<?> settingsSystemKey;
        public Enum<?> preferencesKey;
        public int titleLabel;
        public String unit; // unit of seek bar
        public boolean isServiceModeEnabled;
        public boolean containsProgressInTitle = true;
        public int subTitleStringId = -1;
        public EditTextViewListener editTextViewListener;

        /**
         * Sets enabled or nor.
         *
         * @param isEnabled is true if enabled.
         */
        public void setEnabled(boolean isEnabled) {

            if (layout != null) {
                layout.setEnabled(isEnabled);
            }
            if (title != null) {
                title.setEnabled(isEnabled);
            }
            if (desc != null) {
                desc.setEnabled(isEnabled);
            }
            if (switchButton != null) {
                switchButton.setEnabled(isEnabled);
            }
            if (seekBar != null) {
                seekBar.setEnabled(isEnabled);
            }
            if (radioButton != null) {
                radioButton.setEnabled(isEnabled);
            }
            if (editText != null) {
                editText.setEnabled(isEnabled);
            }

            for (TextView textView : seekBarLabels) {
                if (textView != null) {
                    textView.setEnabled(isEnabled);
                }
            }
        }

    }

    /**
     * Lets a screen refuse saving of edited text. When refused, the stored value is shown again.
     */
    interface EditTextViewListener {
        public boolean canEditTextSaved();
    }

    public interface BaseSettingsDialogListener {
        /**
         * This method will be invoked when one of the buttons is pressed.
         *
         * @param dialog is {@link DialogInterface}
         * @param which the button that was clicked.
         */
        void onClick(DialogInterface dialog, int which);
    }
}
