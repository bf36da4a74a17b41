/*
 * Collects the settings for a new YouTube live event: title, description, scheduled date and time,
 * privacy, audience and latency. It passes them to GoogleApiHelper.addYouTubeLiveEvent when the
 * save button is tapped or when an authorization request returns RESULT_OK. Radio group changes,
 * date and time picks and text edits update fields that startAddProcess reads at submit time. The
 * one mCalendar instance is both changed by the pickers and handed to the add process. Pausing the
 * activity stops any threads that GoogleApiHelper has started.
 */
package com.velnenor.extmonitorapp.streaming.youtube;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.brightness.BrightnessController;
import com.velnenor.extmonitorapp.util.ColorUtil;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.Calendar;

/**
 * YoutubeLiveEventのイベント登録画面
 * <p>
 * 当画面ではGoogle APIにより、YoutubeLiveEvent登録リクエストを表示内容から生成して送信する。
 */
public class CreateYoutubeLiveEventActivity extends FragmentActivity {

    private static final String TAG = CreateYoutubeLiveEventActivity.class.getSimpleName();

    /**
     * Display-only formats. The time uses a 24-hour clock even though the time picker opens in
     * 12-hour mode.
     */
    private static final String DATE_FORMAT = "yyyy/MM/dd";
    private static final String TIME_FORMAT = "HH:mm";

    private Activity mActivity;
    private TextView mDate;
    private TextView mTime;

    private EditTextViewValues mTitle;
    private EditTextViewValues mDescription;

    private Calendar mCalendar;
    @NonNull
    private final GoogleApiHelper mGoogleApiHelper = new GoogleApiHelper();

    private GoogleApiHelper.PrivacyValue mPrivacyValue;
    /**
     * Stays null until an audience button is chosen. AddLiveEventThread turns a null audience into
     * the "audience unselected" error dialog.
     */
    private GoogleApiHelper.AudienceValue mAudienceValue = null;
    private GoogleApiHelper.LatencyValue mLatencyValue;

    /**
     * One listener serves all three radio groups and dispatches on the group's ID.
     */
    private final RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = (group, checkedId) -> {
        switch (group.getId()) {
            case R.id.privacy: {
                updatePrivacyValue(checkedId);
                break;
            }
            case R.id.audience: {
                // Any other ID, such as the -1 reported when the selection is cleared, is ignored,
                // so the last audience value is kept.
                if (checkedId == R.id.audience_kids ||
                        checkedId == R.id.audience_adults) {
                    updateAudienceValue(checkedId);
                }
                break;
            }
            case R.id.latency: {
                updateLatencyValue(checkedId);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_youtube_live_event);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        BrightnessController brightnessController = new BrightnessController(this);
        brightnessController.applyStoredBrightnessValue();

        mTitle = new EditTextViewValues(this, EditTextViewValues.EDIT_TEXT_VIEW_TYPE_TITLE);
        mTitle.initEditText();
        mDescription = new EditTextViewValues(this, EditTextViewValues.EDIT_TEXT_VIEW_TYPE_DESCRIPTION);
        mDescription.initEditText();

        initRadioGroup();
        initDateTime();

        // mActivity is only used later, by the click and focus listeners and startAddProcess, so
        // setting it after the views are initialized is enough.
        mActivity = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_youtube_event_menu, menu);
        // The save button lives in the menu item's custom action view, which handles its own
        // clicks, so the listener goes directly on the button.
        TextView saveButton = (TextView)menu.findItem(R.id.menu_save).getActionView().findViewById(R.id.save_button);
        saveButton.setOnClickListener(v->{startAddProcess(); });
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops GoogleApiHelper's background threads whenever the screen leaves the foreground.
        mGoogleApiHelper.stopInternalThreads();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Retry after the authorization request has been accepted.
        if (requestCode == GoogleApiHelper.REQUEST_YOUTUBE_AUTH &&
                resultCode == Activity.RESULT_OK) {
            startAddProcess();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, @NonNull MenuItem item) {
        LogUtil.d(TAG, new String[]{".onMenuItemSelected"});
        // Up navigation behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    private void initRadioGroup() {
        View audience = findViewById(R.id.content_audience);
        View privacy = findViewById(R.id.content_privacy);
        View latency = findViewById(R.id.content_latency);
        RadioGroup audienceGroup = audience.findViewById(R.id.audience);
        RadioGroup privacyGroup = privacy.findViewById(R.id.privacy);
        RadioGroup latencyGroup = latency.findViewById(R.id.latency);
        audienceGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        privacyGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        latencyGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // Seeds the fields from the layout's pre-checked buttons. A group with nothing checked
        // returns -1, which leaves its field unchanged (null at start).
        updateAudienceValue(audienceGroup.getCheckedRadioButtonId());
        updatePrivacyValue(privacyGroup.getCheckedRadioButtonId());
        updateLatencyValue(latencyGroup.getCheckedRadioButtonId());
    }

    /**
     * An unknown ID leaves mAudienceValue as it was. The privacy and latency updaters below follow
     * the same rule.
     */
    private void updateAudienceValue(int checkedId) {
        if (checkedId == R.id.audience_kids) {
            mAudienceValue = GoogleApiHelper.AudienceValue.FOR_KIDS;
        } else if (checkedId == R.id.audience_adults) {
            mAudienceValue = GoogleApiHelper.AudienceValue.NOT_FOR_KIDS;
        }
    }

    private void updatePrivacyValue(int checkedId) {
        if (checkedId == R.id.privacy_private) {
            mPrivacyValue = GoogleApiHelper.PrivacyValue.PRIVATE;
        } else if (checkedId == R.id.privacy_unlisted) {
            mPrivacyValue = GoogleApiHelper.PrivacyValue.UNLISTED;
        } else if (checkedId == R.id.privacy_public) {
            mPrivacyValue = GoogleApiHelper.PrivacyValue.PUBLIC;
        }
    }

    private void updateLatencyValue(int checkedId) {
        if (checkedId == R.id.latency_normal) {
            mLatencyValue = GoogleApiHelper.LatencyValue.NORMAL;
        } else if (checkedId == R.id.latency_low) {
            mLatencyValue = GoogleApiHelper.LatencyValue.LOW;
        }
    }

    private void initDateTime() {
        mCalendar = Calendar.getInstance();
        // Seconds and milliseconds are zeroed so the scheduled start falls on a whole minute; for
        // example, 10:15:42.311 becomes 10:15:00.000.
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        mDate = findViewById(R.id.date);
        updateDate();
        mDate.setOnClickListener(mOnClickListener);

        mTime = findViewById(R.id.time);
        updateTime();
        mTime.setOnClickListener(mOnClickListener);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.date: {
                    int year = mCalendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, like the date picker's month, so the values
                    // pass through without adjustment.
                    int month = mCalendar.get(Calendar.MONTH);
                    int day = mCalendar.get(Calendar.DAY_OF_MONTH);
                    new DatePickerDialog(mActivity, mOnDateSetListener, year, month, day).show();
                    break;
                }
                case R.id.time: {
                    int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                    int min = mCalendar.get(Calendar.MINUTE);
                    // The false argument shows a 12-hour picker, but the listener receives a 0 to
                    // 23 hour.
                    new TimePickerDialog(mActivity, mOnTimeSetListener, hour, min, false).show();
                    break;
                }
            }
        }
    };

    private final DatePickerDialog.OnDateSetListener mOnDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, month);
                    mCalendar.set(Calendar.DAY_OF_MONTH, day);
                    updateDate();
                }
            };

    private final TimePickerDialog.OnTimeSetListener mOnTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    // HOUR_OF_DAY stores the 24-hour value; for example, choosing 3:05 PM stores
                    // hour 15 and displays "15:05".
                    mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                    mCalendar.set(Calendar.MINUTE, minute);
                    updateTime();
                }
            };

    private void updateDate() {
        mDate.setText(DateFormat.format(DATE_FORMAT, mCalendar));
    }

    private void updateTime() {
        mTime.setText(DateFormat.format(TIME_FORMAT, mCalendar));
    }

    /**
     * YoutubeLiveEvent登録処理を開始する.
     */
    private void startAddProcess() {
        // Reads the text at submit time, so the retry from onActivityResult sends whatever is in
        // the fields then.
        String title = mTitle.editText.getText().toString();
        String description = mDescription.editText.getText().toString();
        mGoogleApiHelper.addYouTubeLiveEvent(mActivity, title, description, mCalendar, mPrivacyValue, mAudienceValue, mLatencyValue);
    }

    /**
     * Groups an edit field with its counter, underline and length limit. The type picks a row of
     * the table below: 0 for title, 1 for description.
     */
    private class EditTextViewValues {
        static final int EDIT_TEXT_VIEW_TYPE_TITLE = 0;
        static final int EDIT_TEXT_VIEW_TYPE_DESCRIPTION = 1;

        final EditText editText;
        final TextView counter;
        final View underLine;
        final int maxLength;

        /**
         * A type other than 0 or 1 throws ArrayIndexOutOfBoundsException when the table is
         * indexed.
         */
        EditTextViewValues(Activity activity, int type) {
            // Per type: edit text, counter, under line and maximum length.
            final int[][] viewIdArray = {
                    {
                            R.id.title,
                            R.id.title_counter,
                            R.id.title_under_line,
                            100
                    },
                    {
                            R.id.description,
                            R.id.description_counter,
                            R.id.description_under_line,
                            5000
                    }
            };

            editText = activity.findViewById(viewIdArray[type][0]);
            counter = activity.findViewById(viewIdArray[type][1]);
            underLine = activity.findViewById(viewIdArray[type][2]);
            // The fourth entry of each row is the length limit (100 for the title, 5000 for the
            // description), not a view ID.
            maxLength = viewIdArray[type][3];
        }

        public void initEditText() {
            InputFilter[] filters = new InputFilter[1];
            // setFilters replaces any filters the EditText already had with just this length
            // limit.
            filters[0] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(filters);

            // Fills the counter once before the watcher is attached, so it is correct for text
            // already in the field.
            textLengthCount();
            editText.addTextChangedListener(mTextWatcher);
            editText.setOnFocusChangeListener(mOnFocusChangeListener);
        }

        private void textLengthCount() {
            // Newlines are removed before counting, while the LengthFilter counts them. So
            // "ab\ncd" shows 4/100 but takes up 5 of the 100 characters.
            String textWithoutNewlines = editText.getText().toString().replace("\n", "");
            counter.setText(textWithoutNewlines.length() + "/" + maxLength);
        }

        private final TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recounts after every edit, including pasted or filtered input.
                textLengthCount();
            }
        };

        private final View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Shows the accent color under the focused field and the passive color when focus
                // leaves.
                if (hasFocus) {
                    underLine.setBackgroundColor(ColorUtil.getAccentColor(mActivity));
                } else {
                    underLine.setBackgroundResource(R.color.add_live_event_content_focus_passive_color);
                }
            }
        };
    }
}
