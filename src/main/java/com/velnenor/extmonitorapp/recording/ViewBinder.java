package com.velnenor.extmonitorapp.recording;

import android.view.View;

/**
 * Binds the views of a layout and tells whether the positive button is enabled.
 */
abstract class ViewBinder {
    private final int mLayoutId;
    private final boolean mIsPositiveButtonEnable;

    /**
     * Binders built with only a layout id keep the positive button enabled.
     */
    ViewBinder(int layoutId) {
        this(layoutId, true);
    }

    ViewBinder(int layoutId, boolean isPositiveButtonEnable) {
        mLayoutId = layoutId;
        mIsPositiveButtonEnable = isPositiveButtonEnable;
    }

    boolean getPositiveButtonEnable() {
        return mIsPositiveButtonEnable;
    }

    int getLayoutId() {
        return mLayoutId;
    }

    abstract void bind(View v);
}
