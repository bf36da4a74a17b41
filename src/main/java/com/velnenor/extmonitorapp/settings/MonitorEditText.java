/*
 * A text input field that reports cut, copy and paste done through the text context menu to one
 * optional listener. The default handling runs first, so the listener is notified after the text
 * or clipboard has already changed, and the value returned is the one from super.
 */
package com.velnenor.extmonitorapp.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class MonitorEditText extends TextInputEditText {
    OnContextMenuListener mListener;

    public MonitorEditText(Context context) {
        super(context);
    }

    public MonitorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Runs before the switch so each callback sees the finished operation; the listener is
        // called even when super reports the item as unhandled.
        boolean isHandled = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
            // Plain-text paste is reported through the same onPaste callback as a normal paste.
            case android.R.id.pasteAsPlainText:
                if (mListener != null) {
                    mListener.onPaste();
                }
                break;
            case android.R.id.copy:
                if (mListener != null) {
                    mListener.onCopy();
                }
                break;
            case android.R.id.cut:
                if (mListener != null) {
                    mListener.onCut();
                }
                break;
        }
        return isHandled;
    }

    /**
     * @hide
     */
    public interface OnContextMenuListener {
        /**
         * When cut on textbox
         */
        public void onCut();
        /**
         * When copy on textbox
         */
        public void onCopy();
        /**
         * When paste on textbox
         */
        public void onPaste();
    }

    /**
     * set listener for cut, copy and paste on textbox
     */
    public void setOnContextMenuListener(OnContextMenuListener l) {
        // Replaces any earlier listener; pass null to stop notifications.
        mListener = l;
    }
}
