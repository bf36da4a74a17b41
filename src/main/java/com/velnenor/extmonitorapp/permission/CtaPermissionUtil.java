package com.velnenor.extmonitorapp.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The class to show a Post CTA dialog.<br/>
 */
public final class CtaPermissionUtil {
    private static final String TAG = CtaPermissionUtil.class.getSimpleName();
    /** The static instance of {@link CtaPermissionUtil}. */
    private static CtaPermissionUtil sInstance;
    /** The permissions. */
    private static final PermissionGroup[] CTA_PERMISSIONS = {
            PermissionGroup.CAMERA,
            PermissionGroup.MIC,
            PermissionGroup.STORAGE,
    };
    /** The {@link Preferences}. */
    private final Preferences mPrefs;
    /** The instance of {@link AlertDialog}. */
    private AlertDialog mDialog;

    /**
     * The listener for the dialog.
     */
    public interface DialogListener {
        /**
         * Called when Quitting APP.
         */
        public void onQuit();

        /**
         * Called when Continuing APP.
         */
        public void onContinue();
    }

    /**
     * Private inner class.
     */
    private final class DialogListenerWrapper {
        private DialogListener mDialogListener = null;

        protected DialogInterface.OnClickListener mContinueListener = (dialog, which) -> {
           if (mDialogListener != null) {
               mDialogListener.onContinue();
           }
        };

        protected DialogInterface.OnClickListener mQuitListener = (dialog, which) -> {
            if (mDialogListener != null) {
                mDialogListener.onQuit();
            }
        };

        /**
         * Constructor.
         * @param listener The {@link DialogListener}
         */
        public DialogListenerWrapper(DialogListener listener) {
            mDialogListener = listener;
        }
    }

    /**
     * Gets the instance of {@link CtaPermissionUtil}.
     * @param context The {@link Context}.
     * @return An instance of the {@link CtaPermissionUtil}.
     */
    public static CtaPermissionUtil getInstance(Context context) {
        // The first caller's context builds the single instance. Later contexts only take effect
        // through showDialog's parameter.
        if (sInstance == null) {
            sInstance = new CtaPermissionUtil(context);
        }

        return sInstance;
    }

    /**
     * Constructor.<br/>
     * Private constructor for singleton pattern.
     * @param context The Context.
     */
    private CtaPermissionUtil(Context context) {
        // Only Preferences is kept from the construction context. Views and dialogs use the
        // context passed to showDialog.
        mPrefs = Preferences.getInstance(context);
    }

    /**
     * Show a Post CTA dialog.
     * @param context The {@link Context}.
     * @param listener The {@link DialogListener}.
     */
    public void showDialog(Context context, DialogListener listener) {
        // Any dialog already shown is dismissed first, so at most one dialog is tracked and shown.
        close();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.monitor_strings_cta_permission_dialog_title_txt);
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup contents = (ViewGroup) inflater.inflate(
                R.layout.permission_post_cta_dialog, null);

        TextView dialogHeader = contents.findViewById(R.id.alert_dialog_header_txt);
        dialogHeader.setText(R.string.monitor_strings_runtime_permission_dialog_message1_txt);

        ListView listView = contents.findViewById(R.id.permission_list);
        ListAdapter adapter = getCtaListAdapter(context);
        listView.setAdapter(adapter);

        // A null listener is allowed. The buttons then only dismiss the dialog.
        DialogListenerWrapper lw = new DialogListenerWrapper(listener);

        builder.setPositiveButton(R.string.monitor_strings_cta_permission_dialog_continue_txt, lw.mContinueListener);
        builder.setNegativeButton(R.string.monitor_strings_cta_permission_dialog_quit_txt, lw.mQuitListener);
        builder.setView(contents);

        mDialog= builder.create();
        Window window = mDialog.getWindow();
        if (window != null) {
            // With FLAG_NOT_FOCUSABLE the dialog window does not take input focus.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        mDialog.show();
    }

    /**
     * Close the Post CTA dialog.<br/>
     */
    public void close() {
        if (mDialog != null && mDialog.isShowing()) {
            // dismiss can throw IllegalArgumentException when the window is no longer attached.
            // The error is logged instead of propagated.
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, e, ".close error");
            }
        }

        // The reference is dropped even when the dialog was not showing or dismiss failed.
        mDialog = null;
    }

    /**
     * The list of permissions for a Post CTA dialog.
     * @param context The {@link Context}.
     * @return A {@link ListAdapter}.
     */
    private ListAdapter getCtaListAdapter(Context context) {
        List<PermissionGroup> groupList = new ArrayList<>();
        // A fresh list is built for each dialog, in the order CAMERA, MIC, STORAGE.
        for (PermissionGroup group : CTA_PERMISSIONS) {
            groupList.add(group);
        }

        return new PermissionAdapter(context, groupList);
    }

}
