package com.velnenor.extmonitorapp.imagereader.falsecolor.settings.colorpalette;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Adapter of the palette grid. Each cell is the item layout, whose root is an ImageView showing
 * the color swatch; the grid's checked cell is shown by the root's activated state. Tapping a cell
 * reports its color to the listener.
 */
public class ColorPaletteViewAdapter extends ArrayAdapter<ColorPaletteViewAdapter.GridItem> {

    public static class GridItem {
        Drawable drawable;
        int color;
    }

    public interface ColorGridViewListener {
        void onItemSelected(int color);
    }

    private final Activity mActivity;
    private final int mLayoutResId;
    private ColorGridViewListener mColorGridViewListener;

    public ColorPaletteViewAdapter(Activity activity, int layoutResId, List<GridItem> items) {
        super(activity, layoutResId, items);
        mActivity = activity;
        mLayoutResId = layoutResId;
    }

    public void setColorGridViewListener(ColorGridViewListener listener) {
        mColorGridViewListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = (ImageView) mActivity.getLayoutInflater().inflate(mLayoutResId, parent, false);
        }
        final GridItem item = getItem(position);
        view.setImageDrawable(item.drawable);
        // The grid has no item click listener, so each cell reports its own taps.
        view.setOnClickListener(v -> {
            if (mColorGridViewListener != null) {
                mColorGridViewListener.onItemSelected(item.color);
            }
        });
        return view;
    }
}
