/*
 * Binds false-color bands to rows whose controls depend on an edit mode. In Sort, rows have a drag
 * handle, live range editing and a palette picker, and a trailing add row follows them. In Delete,
 * checkboxes collect positions. In Add, clicking a row appends its band and closes the activity.
 * Edits are written through FalseColorPreferences, after which mColorInfoList is reloaded and the
 * ColorChangedListener is called without a null check. Row identity is the ColorInfo position
 * mirrored in each ViewHolder, so preference updates and delete selections both key on it.
 */
package com.velnenor.extmonitorapp.imagereader.falsecolor.settings;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.colorpalette.ColorPaletteView;
import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.rangeseekbar.RangeSeekBar;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.ColorUtil;
import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.util.RapidClickPreventer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ColorInfo List Adapter.
 */
public class ColorInfoListAdapter extends RecyclerView.Adapter<ColorInfoListAdapter.ViewHolder> {

    private static final String TAG = "ColorInfoListAdapter";

    /**
     * Cap on the band count; once the list holds this many, the add row is shown disabled.
     */
    private static final int COLORS_MAX_NUM = 20;

    private Activity mActivity;

    private List<ColorInfo> mColorInfoList;

    private EditMode mEditMode;

    private ItemTouchHelper mItemTouchHelper;

    private ColorPaletteView mColorPaletteView;

    private Drawable mColorDrawable;

    /**
     * Positions of rows checked in Delete mode, taken from ViewHolder.position; this one instance
     * is handed out and refilled, never replaced.
     */
    private ArrayList<Integer> mDeletePackageList = new ArrayList<>();

    private FalseColorPreferences mFalseColorPreferences;

    private ColorChangedListener mColorChangedListener;

    public ColorInfoListAdapter(Activity activity, ItemTouchHelper helper, List<ColorInfo> items,
                                Preferences.KeyEnum.FalseColorMode mode) {
        mActivity = activity;
        mFalseColorPreferences = new FalseColorPreferences(mActivity, mode);

        mItemTouchHelper = helper;

        mColorInfoList = items;

        mColorPaletteView = new ColorPaletteView(activity);
        mColorDrawable = (GradientDrawable) mActivity.getDrawable(R.drawable.settings_false_color_color_rect);

        // Sort is the starting mode only when a drag helper is supplied; otherwise the adapter
        // starts in Add.
        if (helper != null) {
            mEditMode = EditMode.Sort;
        } else {
            mEditMode = EditMode.Add;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_false_color_list_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {

        // Uses the holder's current adapter position for data lookup; the pos argument is only
        // used for the displayed number.
        final int position = holder.getAdapterPosition();

        LogUtil.d(TAG, ".onBindViewHolder pos=" + position + " mEditMode=" + mEditMode);

        int size = mColorInfoList.size();
        // An index equal to the list size is the trailing add row, which exists only in Sort mode
        // because getItemCount adds one there; e.g. 3 bands give band rows 0 to 2 plus add row 3.
        if (position == size) {

            LogUtil.d(TAG, ".onBindViewHolder setAddColorItem pos=" + position);
            setAddColorItem(holder, size);
        } else {

            final ColorInfo colorInfo = mColorInfoList.get(position);

            LogUtil.d(TAG, ".onBindViewHolder colorInfo=" + colorInfo
                        + " colorInfo.percent=" + colorInfo.getPercent()
                        + " colorInfo.from=" + colorInfo.from
                        + " colorInfo.to=" + colorInfo.to
                        + " rangeSeekBar=" + holder.rangeSeekBar);

            changeItemViewHeight(holder.itemView,
                                    R.dimen.settings_false_color_list_item_height);

            // Drawables from one resource share constant state, so mutating a fresh copy lets
            // setColor tint this row without recoloring the others.
            GradientDrawable drawable =
                            (GradientDrawable) mColorDrawable.getConstantState().newDrawable().mutate();
            drawable.setColor(colorInfo.color);

            holder.position = position;

            // Holders are recycled across modes and the add row, so every control is reset to its
            // enabled, visible defaults before the mode-specific branch overrides them.
            holder.rangeSeekBar.setEnabled(true);
            holder.rangeSeekBar.setKnobDisable(false);
            holder.rangeSeekBar.setVisibility(View.VISIBLE);

            // Bounds and selected values are reapplied from this band on every bind, so a recycled
            // bar shows this row's from and to.
            holder.rangeSeekBar.resetSelectedValues();
            holder.rangeSeekBar.setRangeValues(-7, 109);
            holder.rangeSeekBar.setColor(colorInfo.color);
            holder.rangeSeekBar.setSelectedMinValue(colorInfo.from);
            holder.rangeSeekBar.setSelectedMaxValue(colorInfo.to);

            holder.imageView.setEnabled(true);
            holder.imageView.setImageDrawable(drawable);

            holder.addColorText.setVisibility(View.GONE);

            holder.itemView.setEnabled(true);
            holder.itemView.setAlpha(1f);
            holder.itemView.setBackgroundResource(resolveThemeResourceId(
                    android.R.attr.selectableItemBackground));
            holder.isDragEnabled = false;

            if (mEditMode == EditMode.Sort) {

                holder.numberView.setVisibility(View.VISIBLE);
                holder.checkBoxLayout.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);

                holder.imageView.setVisibility(View.VISIBLE);
                holder.handleView.setVisibility(View.VISIBLE);

                holder.itemView.setBackgroundResource(
                        resolveThemeResourceId(android.R.attr.colorBackground));
                holder.isDragEnabled = false;

                holder.numberView.setText(String.format(Locale.getDefault(), "%d", pos + 1));

                // Touching the handle starts a drag through the ItemTouchHelper at once; returning
                // false leaves the touch event unconsumed.
                holder.handleView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getActionMasked()) {

                            case MotionEvent.ACTION_DOWN:
                                holder.isDragEnabled = true;
                                mItemTouchHelper.startDrag(holder);
                                break;

                            default:
                                break;
                        }

                        LogUtil.d(TAG, ".onTouch isDragEnabled=" + holder.isDragEnabled
                                + " event.getActionMasked()=" + event.getActionMasked());
                        return false;
                    }
                });

                // Sort rows have no row-click action, so any listener left by an earlier Delete or
                // Add binding is removed.
                if (holder.itemView.hasOnClickListeners()) {

                    holder.itemView.setOnClickListener(null);
                }

                holder.rangeSeekBar.setOnRangeSeekBarChangeListener(
                        new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar bar,
                                                            Integer minValue, Integer maxValue) {
                        LogUtil.d(TAG, ".onRangeSeekBarValuesChanged() holder.position="
                                                + holder.position
                                                + " minValue=" + minValue
                                                + " maxValue=" + maxValue);

                        // The bound ColorInfo is changed in place and persisted by matching its
                        // position, which is refreshed from the holder in case changeNumber
                        // renumbered the row after a drag.
                        colorInfo.position = holder.position;
                        colorInfo.from = minValue;
                        colorInfo.to = maxValue;
                        mFalseColorPreferences.updateColorInfo(colorInfo);
                        mColorChangedListener.onColorChanged();
                    }
                });

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    private ColorPaletteView.ColorSelectListener mColorSelectListener =
                            new ColorPaletteView.ColorSelectListener() {
                        // After a palette choice the stored list is reloaded and every row
                        // rebound, so the new color reaches both the swatch and the range bar.
                        @Override
                        public void onItemSelected(ColorInfo colorInfo) {
                            mFalseColorPreferences.updateColorInfo(colorInfo);
                            updateColorInfoList();
                            notifyDataSetChanged();
                            mColorChangedListener.onColorChanged();
                        }
                    };

                    @Override
                    public void onClick(View v) {
                        // The palette receives this band with its current position, so the chosen
                        // color is saved over the matching stored entry.
                        colorInfo.position = holder.position;
                        mColorPaletteView.setSelectColorInfo(colorInfo);
                        mColorPaletteView.setColorSelectListener(mColorSelectListener);
                        mColorPaletteView.show();
                    }
                });
            } else if (mEditMode == EditMode.Delete) {

                // Delete rows are read-only apart from the checkbox: the range bar, its knobs and
                // the swatch are disabled.
                holder.rangeSeekBar.setEnabled(false);
                holder.rangeSeekBar.setKnobDisable(true);

                holder.imageView.setEnabled(false);

                holder.numberView.setVisibility(View.VISIBLE);
                holder.checkBoxLayout.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);

                holder.imageView.setVisibility(View.VISIBLE);
                holder.handleView.setVisibility(View.GONE);

                holder.numberView.setText(String.format(Locale.getDefault(), "%d", pos + 1));

                // Checked state is restored from the selection on every bind, since a recycled
                // holder may still show another row's checkbox state.
                if (mDeletePackageList.contains(holder.position)) {
                    LogUtil.d(TAG, ".setChecked position=" + holder.position);
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }

                // The whole row acts as the toggle, flipping the checkbox and recording the
                // change.
                setOnClickListener(holder, holder.itemView);
            } else if (mEditMode == EditMode.Add) {

                holder.numberView.setVisibility(View.GONE);
                holder.handleView.setVisibility(View.GONE);

                // In Add mode a row click appends this band to the stored list and closes the
                // activity.
                setOnClickListener(holder, colorInfo);
            }
        }
    }

    /**
     * Sets up the trailing row as the add button; size is the current band count, checked against
     * COLORS_MAX_NUM.
     */
    private void setAddColorItem(final ViewHolder holder, int size) {

        // With 20 or more bands the row and text are disabled, and the text takes the disabled
        // color from its original color list.
        if (COLORS_MAX_NUM <= size) {

            holder.itemView.setEnabled(false);

            holder.addColorText.setEnabled(false);
            holder.addColorText.setTextColor(getDisableTextColor(holder));
        } else {

            holder.itemView.setEnabled(true);

            holder.addColorText.setEnabled(true);
            holder.addColorText.setTextColor(ColorUtil.getAccentColor(mActivity));
        }

        changeItemViewHeight(holder.itemView,
                                R.dimen.settings_false_color_list_item_add_item_height);

        holder.numberView.setVisibility(View.GONE);
        holder.checkBoxLayout.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);

        holder.rangeSeekBar.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);
        holder.handleView.setVisibility(View.GONE);
        // Clears any drag listener that a recycled Sort row left on the now hidden handle.
        holder.handleView.setOnTouchListener(null);
        holder.isDragEnabled = false;

        holder.addColorText.setVisibility(View.VISIBLE);
        holder.addColorText.setText(R.string.monitor_strings_settings_false_color_add_color_txt);
        holder.addColorText.setAllCaps(true);
        holder.addColorText.setBackgroundResource(
                resolveThemeResourceId(android.R.attr.selectableItemBackground));

        holder.addColorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RapidClickPreventer.preventRapidClick(v);

                // The new band gets the preset color and a 10 to 20 range; addColorInfo then sets
                // its position to the current count, so it lands at the end.
                ColorInfo colorInfo = new ColorInfo();
                colorInfo.preset();

                mFalseColorPreferences.addColorInfo(colorInfo);
                // The list is reloaded from preferences instead of being appended to locally, so
                // the rows show exactly what was stored.
                mColorInfoList = mFalseColorPreferences.getColorInfoList();
                mColorChangedListener.onColorChanged();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Flips the checkbox first unless the click target is the checkbox itself, which toggles on
     * its own, then adds or removes the holder's position in the selection.
     */
    private void setOnClickListener(final ViewHolder holder, final View target) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, ".setOnClickListener");

                if (!(target instanceof CheckBox)) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }

                changeDeletePackage(holder.checkBox.isChecked(), holder.position);
            }
        });
    }

    private void setOnClickListener(final ViewHolder holder, final ColorInfo colorInfo) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Activity activity = mActivity;

                // addColorInfo overwrites colorInfo.position with the stored count before saving,
                // so the band is appended after the existing ones.
                mFalseColorPreferences.addColorInfo(colorInfo);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Sort mode reserves one extra row for the add button; other modes show only the bands.
        if (mEditMode == EditMode.Sort) {

            count = mColorInfoList.size() + 1;
        } else {

            count = mColorInfoList.size();
        }

        LogUtil.d(TAG, ".getItemCount size=" + count
                + " mEditMode=" + mEditMode.name());
        return count;
    }

    /**
     * Reloads the bands from preferences and rebinds every row so all controls follow the new
     * mode.
     */
    public void setEditMode(EditMode mode) {

        LogUtil.d(TAG, ".setEditMode mode=" + mode.name());
        mEditMode = mode;

        mColorInfoList = mFalseColorPreferences.getColorInfoList();
        notifyDataSetChanged();
    }

    /**
     * Returns the live selection list, so changes made by the caller act on the adapter's state.
     */
    public ArrayList<Integer> getDeletePackageList() {
        return mDeletePackageList;
    }

    public void changeDeletePackage(boolean isChecked, Integer position) {

        LogUtil.d(TAG, ".changeDeletePackage isChecked=" + isChecked +
                " position=" + position);

        if (isChecked) {

            mDeletePackageList.add(position);
        } else {

            // position is an Integer, so remove(Object) is chosen and one matching value is
            // dropped rather than the element at that index; e.g. with [2, 5], unchecking 5 leaves
            // [2].
            mDeletePackageList.remove(position);
        }
    }

    /**
     * Refills the existing list instead of replacing it, keeping any reference obtained from
     * getDeletePackageList in step.
     */
    public void setDeletePackageList(List<Integer> deletePackageList) {

            LogUtil.d(TAG, ".setDeletePackageList deletePackageList.size=" +
                    deletePackageList.size());
            mDeletePackageList.clear();

            mDeletePackageList.addAll(deletePackageList);
    }

    /**
     * Deletes the selected positions, which renumbers the stored bands from 0, then clears the
     * selection and reloads the list; no notify call is made here, so rows are rebound only when
     * something else requests it.
     */
    public void deleteChecked() {

        mFalseColorPreferences.delete(mDeletePackageList);
        mDeletePackageList.clear();

        mColorInfoList = mFalseColorPreferences.getColorInfoList();

        mColorChangedListener.onColorChanged();
    }

    /**
     * Renumbers the holders still attached after a reorder and updates ViewHolder.position, which
     * later range and palette edits use as their storage key; off-screen holders come back null
     * and get numbers on their next bind.
     */
    public void changeNumber(RecyclerView recyclerView) {

        int count = recyclerView.getAdapter().getItemCount();

        for (int pos = 0; pos < count; pos++) {

            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos);
            if (holder != null) {

                ViewHolder vh = (ViewHolder) holder;
                vh.numberView.setText(String.valueOf(pos + 1));
                vh.position = pos;
            }
        }
    }

    public void updateColorInfoList() {

        mColorInfoList = mFalseColorPreferences.getColorInfoList();
    }

    /**
     * Resolves a theme attribute, following references, to the resource id it points at, for use
     * as a row background.
     */
    private int resolveThemeResourceId(int attr) {
        TypedValue outValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(attr, outValue, true);
        return outValue.resourceId;
    }

    /**
     * getDimension returns pixels as a float, truncated here; the layout params exist because rows
     * are inflated against their parent.
     */
    private void changeItemViewHeight(View view, int id) {
        float dimension = 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();

        dimension = mActivity.getResources().getDimension(id);
        params.height = (int) dimension;
        view.setLayoutParams(params);
    }

    /**
     * Looks up the disabled-state color in the add text's original color list, falling back to 0
     * if no state matches.
     */
    private int getDisableTextColor(ViewHolder holder) {

        int[] disabled_state_set = {-android.R.attr.state_enabled};
        int textColor = holder.textColorStateList.getColorForState(disabled_state_set, 0);

        return textColor;
    }

    /**
     * Called after an edit has been written to preferences.
     */
    interface ColorChangedListener {

        void onColorChanged();
    }

    public void setColorChangedListener(ColorChangedListener listener) {

        mColorChangedListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView numberView;

        public LinearLayout checkBoxLayout;

        public CheckBox checkBox;

        public RangeSeekBar<Integer> rangeSeekBar;

        public ImageView imageView;

        public TextView addColorText;

        /**
         * Captured at construction, before any setTextColor call replaces the text colors, so the
         * disabled color stays available.
         */
        public ColorStateList textColorStateList;

        public ImageView handleView;

        public boolean isDragEnabled;

        /**
         * Row index used as the key for preference updates and delete selection; set on bind and
         * by changeNumber.
         */
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);

            numberView = itemView.findViewById(R.id.edit_view_list_number);
            checkBoxLayout = itemView.findViewById(R.id.edit_view_list_checkbox_layout);
            checkBox = itemView.findViewById(R.id.edit_view_list_checkbox);
            rangeSeekBar = itemView.findViewById(R.id.range_seek_bar);
            imageView = itemView.findViewById(R.id.image);
            addColorText = itemView.findViewById(R.id.add_color);
            textColorStateList = addColorText.getTextColors();
            handleView = itemView.findViewById(R.id.handle);
            isDragEnabled = false;
        }
    }

    /**
     * Dismisses the color palette view that a swatch click may have opened.
     */
    public void onPrepareOptionsMenu() {
        mColorPaletteView.hideView();
    }
}
