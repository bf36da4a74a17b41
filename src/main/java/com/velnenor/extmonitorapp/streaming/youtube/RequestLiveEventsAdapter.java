/*
 * Fills the live-event choice list. Row 0 is always a "create new event" entry, then come the
 * events loaded in the streaming manager, and last comes an untitled placeholder when the manager
 * reports more pages. A row's type depends only on its title: an empty title means a progress row,
 * and anything else is a selectable radio row. Checking a radio reports its position to the
 * listener. The caller then passes the choice to setSelectedIndex, which ignores progress rows and
 * redraws the list so only the chosen radio stays checked.
 */
package com.velnenor.extmonitorapp.streaming.youtube;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velnenor.extmonitorapp.R;

class RequestLiveEventsAdapter extends ArrayAdapter<YouTubeEventData> {

    private static final String TAG = "RequestLiveEventsAdapter";

    @NonNull
    private final Context mContext;
    @NonNull
    private final LayoutInflater mInflater;
    @NonNull
    private final OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * -1 means no row is selected, so no radio is drawn as checked.
     */
    private int mSelectedIndex = -1;

    interface OnCheckedChangeListener {

        /**
         * Receives the adapter position of the radio whose checked state changed.
         */
        void OnCheckedChangeListener(int position);
    }

    public RequestLiveEventsAdapter(@NonNull Context context,
                                 @NonNull OnCheckedChangeListener onCheckedChangeListener) {
        super(context, R.layout.youtube_live_event_select_dialog_radio_button);

        // mContext is assigned before addYouTubeEventData runs, because that method reads strings
        // and the manager through it.
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        addYouTubeEventData();
        this.mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public void addYouTubeEventData() {
        // The list is rebuilt from scratch each time. For example, with three loaded events and
        // more pages available, the rows are create-new, the three events and one progress row,
        // five in all.
        clear();
        add(createYouTubeEventData());
        YouTubeStreamingDataManager instance =
                YouTubeStreamingDataManager.Companion.getInstance(mContext);
        for (YouTubeEventData data : instance.getEventList()) {
            add(data);
        }
        if (instance.isNext()) {
            // The empty title marks this row as the progress row in getType.
            add(createYouTubeEventData(""));
        }
    }

    private YouTubeEventData createYouTubeEventData() {
        String title = mContext.getString(R.string.monitor_strings_create_new_youtube_live_event_txt);
        return createYouTubeEventData(title);
    }

    private YouTubeEventData createYouTubeEventData(String title) {
        YouTubeEventData data = new YouTubeEventData();
        data.setTitle(title);
        return data;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        VALUE_TYPE type = getType(position);
        // convertView is reused only if its id equals the layout id of this row's type; otherwise
        // a new row of the right layout is inflated.
        if (convertView == null || type.layoutId != convertView.getId()) {
            view = mInflater.inflate(type.layoutId, parent, false);
        } else {
            view = convertView;
        }
        YouTubeEventData item = getItem(position);
        view.setClickable(type.clickable);
        // Only event rows get text and a radio; a progress row shows its layout unchanged.
        if (type == VALUE_TYPE.CREATED_EVENT) {
            ((TextView) view.findViewById(R.id.text)).setText(item.getTitle());
            ((RadioButton) view.findViewById(R.id.radio_button)).setChecked(position == mSelectedIndex);
            ((RadioButton) view.findViewById(R.id.radio_button)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Reports the position whether the radio was checked or unchecked; the listener
                // decides what to do.
                mOnCheckedChangeListener.OnCheckedChangeListener(position);
            });
        }
        return view;
    }

    private VALUE_TYPE getType(int i) {
        YouTubeEventData item = getItem(i);
        VALUE_TYPE type = VALUE_TYPE.CREATED_EVENT;
        // A null or empty title both count as a progress row.
        if (TextUtils.isEmpty(item.getTitle())) {
            type = VALUE_TYPE.PROGRESS;
        }
        return type;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Selecting a progress row changes nothing and skips the redraw.
        if (VALUE_TYPE.PROGRESS != getType(selectedIndex)) {
            this.mSelectedIndex = selectedIndex;
        } else {
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Each row type carries the layout to inflate and the clickable flag set on its view.
     */
    private enum VALUE_TYPE {
        CREATED_EVENT(R.layout.youtube_live_event_select_dialog_radio_button, false),
        PROGRESS(R.layout.youtube_live_event_select_dialog_progress_bar, true);

        final int layoutId;
        final boolean clickable;

        VALUE_TYPE(int layoutId, boolean clickable) {
            this.layoutId = layoutId;
            this.clickable = clickable;
        }
    }
}
