package com.velnenor.extmonitorapp.streaming;

import com.velnenor.extmonitorapp.preferences.Preferences;

/**
 * The data class to define the streaming dialog content.
 */
public class StreamingDialogAdapter {

    /**
     * Index 0 is the positive button, 1 the negative and 2 the neutral. Only lengths 1 to 3
     * produce buttons. The array is kept and returned by reference.
     */
    private final int[] mButtonStrRes;
    private final boolean mIsCancelable;
    private final boolean mIsCanceledOnTouchOutside;
    /**
     * -1 in either id means the dialog shows no title or message from this adapter.
     */
    private final int mTitleStringId;
    private final int mMessageStringId;
    /**
     * When null, pressing the positive button stores nothing.
     */
    private final Preferences.KeyBoolean mPreferenceKey;

    private final ViewBinder mViewBinder;

    /**
     * Constructor.
     *
     * @param buttonStrRes Individual button strings array of the dialog.
     *                     The actual number of buttons depend on the array length.
     * @param isCancelable True if the dialog is cancelable.
     * @param isCanceledOnTouchOutside True if the dialog is canceled on touched the outside.
     * @param preferenceKey The key set to true when the positive button is pressed.
     * @param titleStringId The title resource ID.
     * @param messageStringId The message resource ID.
     */
    public StreamingDialogAdapter(int[] buttonStrRes, boolean isCancelable,
            boolean isCanceledOnTouchOutside,
            Preferences.KeyBoolean preferenceKey, int titleStringId, int messageStringId) {
        // Creates a dialog with no custom view. Only the title, message and buttons are shown.
        this(buttonStrRes, isCancelable, isCanceledOnTouchOutside, preferenceKey, titleStringId,
                messageStringId, null);
    }

    /**
     * StreamingDialogAdapter.
     *
     * @param buttonStrRes Individual button strings array of the dialog.
     * The actual number of buttons depend on the array length.
     * @param isCancelable True if the dialog is cancelable.
     * @param isCanceledOnTouchOutside True if the dialog is canceled on touched the outside.
     * @param preferenceKey The key set to true when the positive button is pressed.
     * @param titleStringId The title resource id.
     * @param messageStringId The message resource id.
     * @param viewBinder The view content binding.
     */
    public StreamingDialogAdapter(int[] buttonStrRes, boolean isCancelable,
            boolean isCanceledOnTouchOutside,
            Preferences.KeyBoolean preferenceKey, int titleStringId, int messageStringId,
            ViewBinder viewBinder) {
        mButtonStrRes = buttonStrRes;
        mIsCancelable = isCancelable;
        mIsCanceledOnTouchOutside = isCanceledOnTouchOutside;
        mPreferenceKey = preferenceKey;
        mTitleStringId = titleStringId;
        mMessageStringId = messageStringId;
        mViewBinder = viewBinder;
    }

    public int[] getButtonStrRes() {
        return mButtonStrRes;
    }

    public boolean isCancelable() {
        return mIsCancelable;
    }

    public boolean isCanceledOnTouchOutside() {
        return mIsCanceledOnTouchOutside;
    }

    public int getTitleStringId() {
        return mTitleStringId;
    }

    public int getMessageStringId() {
        return mMessageStringId;
    }

    Preferences.KeyBoolean getPreferenceKey() {
        return mPreferenceKey;
    }

    public ViewBinder getViewBinder() {
        return mViewBinder;
    }
}
