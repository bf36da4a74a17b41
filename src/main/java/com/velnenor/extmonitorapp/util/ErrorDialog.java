package com.velnenor.extmonitorapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * Error dialog.
 */
public final class ErrorDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Create an error dialog object.
     *
     * @param message a message displayed in a dialog
     * @return a new dialog object
     */
    public static ErrorDialog newInstance(String message) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Create an error dialog object.
     *
     * @param title - a title displayed in a dialog
     * @param message - a message displayed in a dialog
     * @return a new dialog object
     */
    public static ErrorDialog newInstance(String title, String message) {
        // The title goes into the same arguments bundle that the single-argument factory created.
        ErrorDialog dialog = newInstance(message);
        Bundle args = dialog.getArguments();
        if (args != null) {
            args.putString(ARG_TITLE, title);
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments, the dialog is built with no title and no message.
        String title = null;
        String message = null;
        if (args != null) {
            title = args.getString(ARG_TITLE);
            message = args.getString(ARG_MESSAGE);
        }

        // The OK button only dismisses the dialog. Closing the activity happens in onDismiss.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        dismiss();
                    }
                })
                .create();
        Window win = dialog.getWindow();
        if (win != null) {
            // Keep the dialog window from taking input focus
            win.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal, whether through OK, back or cancel, also finishes the hosting activity.
        // Host this dialog only in an activity that should close on error.
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
