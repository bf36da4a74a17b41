/*
 * Binds one RecyclerView row per MonitorAssist, each with a mode switch, a title and a settings
 * button. Binding asks the list view for the stored mode and the display-enabled flag, then sets
 * the switch state, the content descriptions, alpha and enabled state. Tapping the row toggles the
 * switch. The switch listener reports a non-settings click through the internal listener and
 * schedules a delayed full rebind. Tapping settings reports a settings click together with the
 * tapped view. All three callbacks fill and pass the same ClickInfo object, so its contents are
 * only meaningful during the onClick call.
 */
package com.velnenor.extmonitorapp.monitorassistlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.util.LogUtil;

public class MonitorAssistListAdapter extends RecyclerView.Adapter<MonitorAssistListAdapter.ViewHolder> {
    private static final String TAG = MonitorAssistListAdapter.class.getSimpleName();
    /**
     * Delay in milliseconds before the rebind posted by notifyDataSetChangedWithDelay runs.
     */
    private static final int NOTIFY_DATA_SET_CHANGED_DELAY = 300;

    private final Context mContext;
    private final int mResourceId;
    private final MonitorAssistListView mMonitorAssistListView;
    private final MonitorAssistListView.MonitorAssistListListener mInternalMonitorAssistListListener;
    private final MonitorAssist[] mValues;
    private final LayoutInflater mInflater;
    /**
     * One instance is reused for every click; the switch path sets only monitorAssist and
     * isSettings, so view keeps whatever value a settings click last assigned.
     */
    private final MonitorAssistListView.ClickInfo mClickInfo = new MonitorAssistListView.ClickInfo();
    /**
     * Bound to the main looper, so the posted rebind runs on the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Runnable mNotifyDataSetChangedRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "run() notifyDataSetChanged");
            notifyDataSetChanged();
        }
    };

    /**
     * Fields are looked up once in onCreateViewHolder and reused on every rebind of the recycled
     * view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        Switch modeSwitch;
        TextView title;
        LinearLayout settings;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public MonitorAssistListAdapter(Context context,
                                    MonitorAssistListView monitorAssistListView,
                                    int resource,
                                    MonitorAssist[] values,
                                    MonitorAssistListView.MonitorAssistListListener internalMonitorAssistListListener) {
        mContext = context;
        mMonitorAssistListView = monitorAssistListView;
        mResourceId = resource;
        mValues = values;
        mInternalMonitorAssistListListener = internalMonitorAssistListListener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mValues == null || mValues.length == 0) {
            return null;
        }

        // view
        View view = mInflater.inflate(mResourceId, parent, false);

        // view holder
        final ViewHolder holder = new ViewHolder(view);
        // These ids must exist in the layout mResourceId; a missing id leaves the field null and
        // onBindViewHolder then throws a NullPointerException.
        holder.layout = (LinearLayout) view.findViewById(R.id.monitor_assist_list_view_item);
        holder.modeSwitch = (Switch) view.findViewById(R.id.mode_switch);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.settings = (LinearLayout) view.findViewById(R.id.settings);

        // Lets code that holds only the row view get its holder back.
        view.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final MonitorAssist monitorAssist = mValues[position];

        LogUtil.d(TAG, "onBindViewHolder position=" + position + " monitorAssist=" + monitorAssist.name());

        // modeOn comes from the stored mode versus offValue; enable needs both the assist's
        // availability and the list view's display flag.
        boolean modeOn = isModeOn(monitorAssist);
        boolean enable = isEnable(monitorAssist);
        setEnable(holder, enable, modeOn);

        holder.title.setText(monitorAssist.toString());

        // The description tracks the bound state: the On string while the mode is on, the Off
        // string otherwise.
        if (modeOn) {
            holder.layout.setContentDescription(mContext.getString(monitorAssist.stringAccessibilityOnId));

        } else {
            holder.layout.setContentDescription(mContext.getString(monitorAssist.stringAccessibilityOffId));
        }

        holder.settings.setContentDescription(mContext.getString(monitorAssist.stringAccessibilitySettingsId));

        // Listeners are replaced on each bind, so a recycled view always acts on the assist at its
        // current position.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d(TAG, "onClick layout monitorAssist=" + monitorAssist.name());

                // Toggling the switch triggers its OnCheckedChangeListener,
                // which notifies mInternalMonitorAssistListListener
                if (holder.modeSwitch.isChecked()) {
                    holder.modeSwitch.setChecked(false);
                } else {
                    holder.modeSwitch.setChecked(true);
                }
            }
        });

        // The listener is removed before restoring the bound state, so setChecked here does not
        // fire onCheckedChanged and report a click the user never made; it is attached again
        // afterwards.
        holder.modeSwitch.setOnCheckedChangeListener(null);
        holder.modeSwitch.setChecked(modeOn);
        holder.modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.d(TAG, "onCheckedChanged layout monitorAssist=" + monitorAssist.name());
                mClickInfo.monitorAssist = monitorAssist;
                mClickInfo.isSettings = false;
                mInternalMonitorAssistListListener
                        .onClick(mClickInfo);

                // The rebind re-reads the preferences, so alpha, enabled state and descriptions
                // follow whatever the listener changed.
                notifyDataSetChangedWithDelay();
            }
        });

        holder.settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d(TAG, "onClick setting monitorAssist=" + monitorAssist.name());
                mClickInfo.view = view;
                mClickInfo.monitorAssist = monitorAssist;
                mClickInfo.isSettings = true;
                mInternalMonitorAssistListListener
                        .onClick(mClickInfo);
            }
        });
    }

    void notifyDataSetChangedWithDelay() {
        // A pending refresh is cancelled before posting, so several toggles within 300 ms give
        // just one notifyDataSetChanged, 300 ms after the last toggle.
        mMainHandler.removeCallbacks(mNotifyDataSetChangedRunnable);
        mMainHandler.postDelayed(mNotifyDataSetChangedRunnable, NOTIFY_DATA_SET_CHANGED_DELAY);
    }

    private boolean isModeOn(MonitorAssist monitorAssist) {
        // The returned value must not be null, because the log line calls name() on it.
        Enum value = mMonitorAssistListView.getPreferencesMode(monitorAssist);
        LogUtil.d(TAG, "isModeOn"
                + " value=" + value.name()
                + " monitorAssist.offValue=" + monitorAssist.offValue.name());
        // For example, a stored GridLinesMode.OFF for GRID_LINES gives false; any other grid mode
        // gives true.
        boolean modeOn = value != monitorAssist.offValue;
        return modeOn;
    }

    private boolean isEnable(MonitorAssist monitorAssist) {
        // A null result from enableMode() would throw a NullPointerException when unboxed in the
        // && below.
        Boolean dispEnabled = mMonitorAssistListView.enableMode();
        boolean enable = monitorAssist.isAvailable && dispEnabled;
        LogUtil.d(TAG, "setEnable"
                + " monitorAssist=" + monitorAssist.name()
                + " enable=" + enable
                + " monitorAssist.isAvailable=" + monitorAssist.isAvailable
                + " dispEnabled=" + dispEnabled
        );
        return enable;
    }

    private void setEnable(ViewHolder holder, boolean enable, boolean modeOn) {
        // Enabled and on: row and settings at full opacity, settings clickable. Enabled and off:
        // settings dimmed to 0.3 and disabled.
        if (enable) {
            holder.layout.setAlpha(1.0f);
            if (modeOn) {
                holder.settings.setAlpha(1.0f);
            } else {
                holder.settings.setAlpha(0.3f);
            }
            holder.settings.setEnabled(modeOn);

        } else {
            // Disabled: the whole row is dimmed and settings is disabled; settings alpha is reset
            // to 1.0 so it does not keep the 0.3 from an earlier bind.
            holder.settings.setAlpha(1.0f);
            holder.layout.setAlpha(0.3f);
            holder.settings.setEnabled(false);
        }
        // The switch and the row are enabled together, so a disabled row can't be toggled by
        // tapping either one.
        holder.modeSwitch.setEnabled(enable);
        holder.layout.setEnabled(enable);
    }
}
