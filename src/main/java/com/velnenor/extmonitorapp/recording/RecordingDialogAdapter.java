/*
 * Fixed bundle of settings for one dialog, which RecordingDialog reads when it builds and shows
 * that dialog. The shorter constructors chain to the full one, filling in -1 for the embedded
 * message string and null for the view binder. A -1 in any string id field means that text is left
 * out.
 */
package com.velnenor.extmonitorapp.recording;

import com.velnenor.extmonitorapp.preferences.Preferences.KeyBoolean;

class RecordingDialogAdapter {

    /**
     * Stored and returned as passed. Index 0 is the positive button, 1 the negative and 2 the
     * neutral button. Lengths 1 to 3 give that many buttons.
     */
    private final int[] mButtonStrRes;
    private final boolean mIsCancelable;
    private final boolean mIsCanceledOnTouchOutside;
    /**
     * When not null, pressing the positive button stores true under this key.
     */
    private final KeyBoolean mPreferenceKey;
    private final int mTitleStringId;
    private final int mMessageStringId;
    /**
     * Id of a string formatted into the message as its argument; it is ignored when the message id
     * is -1.
     */
    private final int mMessageEmbeddedStringId;
    /**
     * Optional custom view. When set, its layout is inflated and bound, and it decides whether the
     * positive button starts enabled.
     */
    private final ViewBinder mViewBinder;

    RecordingDialogAdapter(int[] buttonStrRes,
                           boolean isCancelable,
                           boolean isCanceledOnTouchOutside,
                           KeyBoolean preferenceKey,
                           int titleStringId,
                           int messageStringId) {
        this(buttonStrRes, isCancelable, isCanceledOnTouchOutside, preferenceKey,
                titleStringId, messageStringId, -1, null);
    }

    RecordingDialogAdapter(int[] buttonStrRes,
                           boolean isCancelable,
                           boolean isCanceledOnTouchOutside,
                           KeyBoolean preferenceKey,
                           int titleStringId,
                           int messageStringId,
                           int messageEmbeddedStringId) {
        this(buttonStrRes, isCancelable, isCanceledOnTouchOutside, preferenceKey,
                titleStringId, messageStringId, messageEmbeddedStringId, null);
    }

    RecordingDialogAdapter(int[] buttonStrRes,
                           boolean isCancelable,
                           boolean isCanceledOnTouchOutside,
                           KeyBoolean preferenceKey,
                           int titleStringId,
                           int messageStringId,
                           int messageEmbeddedStringId,
                           ViewBinder viewBinder) {
        mButtonStrRes = buttonStrRes;
        mIsCancelable = isCancelable;
        mIsCanceledOnTouchOutside = isCanceledOnTouchOutside;
        mPreferenceKey = preferenceKey;
        mTitleStringId = titleStringId;
        mMessageStringId = messageStringId;
        mMessageEmbeddedStringId = messageEmbeddedStringId;
        mViewBinder = viewBinder;
    }

    int[] getButtonStrRes() {
        return mButtonStrRes;
    }

    boolean isCancelable() {
        return mIsCancelable;
    }

    boolean isCanceledOnTouchOutside() {
        return mIsCanceledOnTouchOutside;
    }

    int getTitleStringId() {
        return mTitleStringId;
    }

    int getMessageStringId() {
        return mMessageStringId;
    }

    int getMessageEmbeddedStringId() {
        return mMessageEmbeddedStringId;
    }

    KeyBoolean getPreferenceKey() {
        return mPreferenceKey;
    }

    ViewBinder getViewBinder() {
        return mViewBinder;
    }
}
