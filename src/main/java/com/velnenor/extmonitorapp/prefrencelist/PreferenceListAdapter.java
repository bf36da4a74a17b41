/*
 * Feeds a RecyclerView with one row per enum value and highlights the row whose value equals the
 * one currently stored for the adapter's preference key. A row click first checks whether the
 * choice differs from the stored value, then saves the value as the launch mode. It then fills a
 * single reused ClickInfo and passes it to the listener supplied by PreferenceListView. Finally it
 * rebinds all rows so the highlight moves to the new choice.
 */
package com.velnenor.extmonitorapp.prefrencelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

public class PreferenceListAdapter extends RecyclerView.Adapter <PreferenceListAdapter.ViewHolder> {
    private static final String TAG          = "PreferenceListAdapter";

    private Context                                            mContext;
    private Preferences                                        mPref;
    private int                                                mResourceId;
    private Enum<?>                                            mPreferenceKey;
    private Enum<?>[]                                          mValues;
    private PreferenceListView.PreferenceListListener          mInternalPreferenceListListener;
    /**
     * One object is reused for every click, so a listener that keeps a reference sees its fields
     * overwritten by the next click.
     */
    private PreferenceListView.ClickInfo                       mClickInfo = new PreferenceListView.ClickInfo();
    private LayoutInflater                                     mInflater;

    public PreferenceListAdapter(Context context, int resourceId, Enum<?> preferenceKey, Enum<?>[] values,
                                 PreferenceListView.PreferenceListListener internalPreferenceListListener) {
        LogUtil.d(TAG, "PreferenceListAdapter preferenceKey.name()"+preferenceKey.name());

        mContext                        = context;
        mPref                           = Preferences.getInstance(mContext);
        mResourceId                     = resourceId;
        mPreferenceKey                  = preferenceKey;
        mValues                         = values;
        mInternalPreferenceListListener = internalPreferenceListListener;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // mValues must be non-null here; its length is the row count.
        return mValues.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = null;

        if(mValues == null || mValues.length == 0) {
            return vh;
        }

        // The item layout must contain views with the ids preference_list_view_item, mode_check
        // and title; otherwise the holder fields stay null and binding fails.
        View view = mInflater.inflate(mResourceId, parent, false);
        vh = new ViewHolder(view);
        vh.layout    = view.findViewById(R.id.preference_list_view_item);
        vh.modeCheck = view.findViewById(R.id.mode_check);
        vh.title     = view.findViewById(R.id.title);
        view.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener built below captures this row's own value, not a
        // position that may later shift.
        final Enum<?> value = mValues[position];
        LogUtil.d(TAG, "onBindViewHolder position="+position+" value="+value.name());
        setColor(holder, value);
        holder.title.setText(value.toString());

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Must run before setLaunchMode. Once the value is saved, this comparison would
                // always report no change.
                boolean isChanged = isValueChanged( value );
                // The cast requires every value in mValues to be a LaunchMode constant, whatever
                // preference key was given.
                mPref.setLaunchMode( (Preferences.KeyEnum.LaunchMode)value );

                mClickInfo.preferenceKey = mPreferenceKey;
                mClickInfo.view = view;
                mClickInfo.value = value;
                mClickInfo.isValueChanged = isChanged;
                mInternalPreferenceListListener.onClick(mClickInfo);

                // Rebinding every row reruns setColor, so the check mark and the on background
                // move to the value just saved.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Compares by reference, which for enum constants is equality. The key must be a
     * Preferences.KeyEnum, or the cast throws.
     */
    public boolean isValueChanged( Enum value ) {
        return mPref.getEnum((Preferences.KeyEnum)mPreferenceKey) != value;
    }

    /**
     * Example: if the stored value is the second constant, only row 1 gets the check mark and the
     * on background. Every other row gets a hidden check and the off background.
     */
    private void setColor(ViewHolder holder, Enum value) {
        if(value == mPref.getEnum((Preferences.KeyEnum)mPreferenceKey) ) {
            setColor(holder, true);
        } else {
            setColor(holder, false);
        }
    }

    private void setColor(ViewHolder holder, boolean isOn) {
        if(isOn) {
            holder.modeCheck.setVisibility(View.VISIBLE);
            holder.layout.setBackgroundResource(R.drawable.preference_list_on_background);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space in the row layout.
            holder.modeCheck.setVisibility(View.INVISIBLE);
            holder.layout.setBackgroundResource(R.drawable.preference_list_off_background);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout    layout;
        ImageView       modeCheck;
        TextView        title;
        public ViewHolder(View view) {
            super(view);
        }
    }
}
