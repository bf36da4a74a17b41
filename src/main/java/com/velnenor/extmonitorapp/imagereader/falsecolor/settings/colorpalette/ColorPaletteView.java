/*
 * Drives a color picker popup, built into the layout, for one ColorInfo entry. The constructor
 * binds the palette views and buttons from the activity; callers then set the ColorInfo and
 * listener and call show(). show() titles the popup, fills the grid with one swatch per palette
 * color and checks the current color. Taps in the grid change only the pending mSelectColor. Apply
 * copies that color into the ColorInfo and notifies the listener, while Cancel or a tap on the
 * background hides the popup and drops the choice.
 */
package com.velnenor.extmonitorapp.imagereader.falsecolor.settings.colorpalette;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.imagereader.falsecolor.settings.ColorInfo;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ColorPaletteView {

    private static final String TAG = ColorPaletteView.class.getSimpleName();

    private TextView mPaletteTitle;
    private ImageView mPaletteBackground;

    private View mPaletteView;
    private GridView mGridView;
    private ColorPalette mColorPalette;
    private int mPaletteIconSize;
    private int mPaletteIconSpace;
    private Activity mActivity;
    /**
     * The entry being edited; it must be set before show() or Apply, which read and write it.
     */
    private ColorInfo mSelectColorInfo;
    private Drawable mColorDrawable;
    /**
     * The pending choice: reset from mSelectColorInfo.color on each show() and committed only by
     * Apply.
     */
    private int mSelectColor;
    private ColorSelectListener mColorSelectListener;

    private TextView mCancel;
    private TextView mApply;

    public ColorPaletteView(Activity activity) {
        mActivity = activity;

        mColorPalette = new ColorPalette();
        mPaletteView = mActivity.findViewById(R.id.palette_view);
        mPaletteTitle = mActivity.findViewById(R.id.palette_title);
        mGridView = mActivity.findViewById(R.id.gridview);
        mPaletteBackground = mActivity.findViewById(R.id.palette_background);
        mColorDrawable = mActivity.getDrawable(R.drawable.settings_false_color_color_rect);
        mPaletteIconSize = activity.getResources().getDimensionPixelSize(R.dimen.settings_false_color_palette_grid_size);
        mPaletteIconSpace = activity.getResources().getDimensionPixelSize(R.dimen.settings_false_color_palette_grid_space);

        // The plate's background must be a GradientDrawable; its fill is set to the theme's window
        // background color.
        GradientDrawable paletteBackground= (GradientDrawable) mActivity.findViewById(R.id.palette_plate).getBackground();
        paletteBackground.setColor(getActivityBackgroundColor());

        mCancel = (TextView) mActivity.findViewById(R.id.cancel);
        mCancel.setOnClickListener(v -> hideView());

        mApply = (TextView) mActivity.findViewById(R.id.apply);
        // Hides first, then writes the pending color into the ColorInfo and passes that same
        // object to the listener, so both setSelectColorInfo and setColorSelectListener must have
        // been called.
        mApply.setOnClickListener(v -> {
            hideView();
            mSelectColorInfo.color = mSelectColor;
            mColorSelectListener.onItemSelected(mSelectColorInfo);
        });
    }

    /**
     * Returns windowBackground only when the theme resolves it to a color; a drawable or any other
     * resource type gives Color.TRANSPARENT.
     */
    private int getActivityBackgroundColor() {
        TypedValue typedValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        return typedValue.isColorType() ? typedValue.data : Color.TRANSPARENT;
    }

    public void show() {
        showView();

        // position is zero-based, so it is shown 1-based: entry 0 is titled with 1.
        int position = mSelectColorInfo.position + 1;
        String title = String.format(Locale.getDefault(),
                mActivity.getString(R.string.monitor_strings_settings_false_color_palette_title_txt),
                position);
        mPaletteTitle.setText(title);

        List<ColorPaletteViewAdapter.GridItem> list = new ArrayList<>();
        for (int color : mColorPalette.getColorList()) {
            // Each swatch gets its own copy, and mutate() keeps setColor on one swatch from
            // changing the shared drawable state of the others.
            GradientDrawable gradientDrawable = (GradientDrawable) mColorDrawable.getConstantState().newDrawable().mutate();
            gradientDrawable.setColor(color);
            ColorPaletteViewAdapter.GridItem item = new ColorPaletteViewAdapter.GridItem();
            item.drawable = gradientDrawable;
            item.color = color;
            list.add(item);
        }

        ColorPaletteViewAdapter adapter = new ColorPaletteViewAdapter(
                mActivity, R.layout.settings_false_color_palette_view_item, list);
        mGridView.setNumColumns(ColorPalette.NUM_COLUMNS);
        ViewGroup.LayoutParams lp = mGridView.getLayoutParams();
        // With 10 columns the width is 10 icons plus 9 gaps; for example, 40px icons and 4px gaps
        // give 436px.
        lp.width = mPaletteIconSize * ColorPalette.NUM_COLUMNS
                + mPaletteIconSpace * (ColorPalette.NUM_COLUMNS - 1);
        mGridView.setLayoutParams(lp);
        mGridView.setAdapter(adapter);
        adapter.setColorGridViewListener(mColorGridViewListener);
        mGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        mSelectColor = mSelectColorInfo.color;
        // A color not found in the palette falls back to cell 0.
        int selectedPosition = getSelectedPosition(mSelectColor);
        mGridView.setSelection(selectedPosition);
        mGridView.setItemChecked(selectedPosition, true);
    }

    /**
     * Linear search that returns the first index whose int equals color, or 0 when none matches.
     */
    private int getSelectedPosition(int color) {
        List<Integer> colorList = mColorPalette.getColorList();
        for (int i = 0 ; i < colorList.size() ; i++) {
            int listColor = colorList.get(i);
            if (color == listColor) {
                return i;
            }
        }
        return 0;
    }

    private ColorPaletteViewAdapter.ColorGridViewListener mColorGridViewListener =
            new ColorPaletteViewAdapter.ColorGridViewListener() {
        @Override
        public void onItemSelected(int color) {
            // Only records the pending choice and moves the check mark; the ColorInfo stays
            // untouched until Apply.
            mSelectColor = color;
            mGridView.setItemChecked(getSelectedPosition(color), true);
            LogUtil.d(TAG, new StringBuilder().append(".onItemSelected() color=")
                    .append(Integer.toHexString(color)).toString());
        }
    };

    public void setSelectColorInfo(ColorInfo selectColorInfo) {
        mSelectColorInfo = selectColorInfo;
    }

    public void setColorSelectListener(
            ColorSelectListener selectListener) {
        mColorSelectListener = selectListener;
    }

    public interface ColorSelectListener {
        void onItemSelected(ColorInfo colorInfo);
    }

    private void showView() {
        mPaletteView.setVisibility(View.VISIBLE);
        // The background listener is attached on every show, and a tap outside the plate acts like
        // Cancel.
        mPaletteBackground.setOnClickListener(v -> hideView());
    }

    public void hideView() {
        mPaletteView.setVisibility(View.GONE);
    }
}
