package com.velnenor.extmonitorapp.streaming;

import android.view.View;

/**
 * Binds content to the streaming dialog view.
 */
public abstract class ViewBinder {
    /**
     * The positive-button state is applied once, right after the dialog is shown. Binders may
     * change it afterwards.
     */
    private final int mLayoutId;
    private final boolean mIsPositiveButtonEnable;

    /**
     * ViewBinder constructor.
     *
     * @param layoutId The layout id of streaming dialog.
     */
    public ViewBinder(int layoutId) {
        // Defaults to an enabled positive button.
        this(layoutId, true);
    }

    /**
     * Constructor.
     *
     * @param layoutId The layout id of streaming dialog.
     * @param positiveButtonEnable true if the positive button is enable.
     */
    public ViewBinder(int layoutId, boolean positiveButtonEnable) {
        mLayoutId = layoutId;
        mIsPositiveButtonEnable = positiveButtonEnable;
    }

    /**
     * @return true if positive button enabled.
     */
    public boolean getPositiveButtonEnable() {
        // Read only after show(), because the dialog's buttons do not exist before then.
        return mIsPositiveButtonEnable;
    }

    /**
     * bind view.
     * @param view the view to bind.
     */
    public abstract void bind(View view);

    /**
     * @return layout id.
     */
    public int getLayoutId() {
        return mLayoutId;
    }
}
