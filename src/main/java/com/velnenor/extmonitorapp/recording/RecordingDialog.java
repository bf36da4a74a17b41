/*
 * Shows recording-related alert dialogs through one shared instance. open looks up the fixed
 * RecordingDialogAdapter for a DialogType and builds an AlertDialog from its title, message,
 * buttons and optional custom view. It then wires the buttons and cancel events to a
 * DialogListener. Only one dialog is tracked at a time, in mDialog, so open first closes any
 * dialog still held before showing the new one. Shown dialogs hide the status and navigation bars,
 * which come back briefly on a swipe.
 */
package com.velnenor.extmonitorapp.recording;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.TextView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.HashMap;

public final class RecordingDialog {
    private static final String TAG = RecordingDialog.class.getSimpleName();

    /**
     * Every value has an entry in the map below, and open does nothing for a type with no entry.
     */
    public enum DialogType {
        STOP_RECORDING,
        STOP_RECORDING_AND_FINISH,
        ERROR_STORAGE_FULL,
        ERROR_MAX_FILE_SIZE_REACHED,
        ERROR_MAX_DURATION_REACHED,
        ERROR_UNSUPPORTED_FRAME_RATE,
        ERROR_UNSUPPORTED_RESOLUTION,
        ERROR_UNKNOWN
    }

    /**
     * onOk serves the positive button, and onCancel serves the negative button and cancelling by
     * back or outside touch. onSettings serves a third, neutral button. Every call is skipped when
     * the listener given to open is null.
     */
    public interface DialogListener {
        void onOk();

        void onCancel();

        void onSelect(int index);

        void onSettings();
    }

    /**
     * Created on the first getInstance call and returned on every later call, so a context passed
     * later is not used.
     */
    private static RecordingDialog sInstance;

    /**
     * The dialog last shown, or null after close; close and setPositiveButtonEnable act only on
     * this one.
     */
    private AlertDialog mDialog;
    private final Preferences mPrefs;

    /**
     * Fixed settings per dialog type. Button arrays hold string ids in positive, negative, neutral
     * order. All entries are cancelable, can be cancelled by an outside touch and store no
     * preference.
     */
    private final HashMap<DialogType, RecordingDialogAdapter>
            mRecordingDialogCategoryMap = new HashMap<>() {
        {
            // For both stop-recording types the string sits in the title slot and the message is
            // -1, so the dialog shows only a title.
            put(DialogType.STOP_RECORDING, new RecordingDialogAdapter(
                    new int[] {
                            android.R.string.ok,
                            android.R.string.cancel
                    },
                    true,
                    true,
                    null,
                    R.string.monitor_strings_dialog_end_recording_message_txt,
                    -1
            ));
            put(DialogType.STOP_RECORDING_AND_FINISH, new RecordingDialogAdapter(
                    new int[] {
                            android.R.string.ok,
                            android.R.string.cancel
                    },
                    true,
                    true,
                    null,
                    R.string.monitor_strings_dialog_end_recording_message_txt,
                    -1
            ));
            put(DialogType.ERROR_STORAGE_FULL, new RecordingDialogAdapter(
                    new int[] {
                            android.R.string.ok
                    },
                    true,
                    true,
                    null,
                    R.string.monitor_strings_error_dialog_title_error_txt,
                    R.string.monitor_strings_recording_error_internal_memory_full_txt
            ));
            put(DialogType.ERROR_MAX_FILE_SIZE_REACHED, new RecordingDialogAdapter(
                    new int[] {
                            android.R.string.ok
                    },
                    true,
                    true,
                    null,
                    R.string.monitor_strings_error_dialog_title_error_txt,
                    R.string.monitor_strings_recording_error_max_file_size_save_failed_txt
            ));
            put(DialogType.ERROR_MAX_DURATION_REACHED, new RecordingDialogAdapter(
                    new int[] {
                            android.R.string.ok
                    },
                    true,
                    true,
                    null,
                    R.string.monitor_strings_error_dialog_title_error_txt,
                    R.string.monitor_strings_recording_error_max_recording_time_save_failed_txt
            ));
            // Uses the constructor with an embedded string: the frame-rate text id becomes the
            // format argument of the message.
            put(DialogType.ERROR_UNSUPPORTED_FRAME_RATE, new RecordingDialogAdapter(
                    new int[] {
                            android.R.string.ok
                    },
                    true,
                    true,
                    null,
                    R.string.monitor_strings_error_dialog_note_title_txt,
                    R.string.monitor_strings_recording_error_unsupported_frame_rate_txt,
                    R.string.monitor_strings_frame_rate_24fps_txt
            ));
            // Same pattern as the frame-rate entry, with the resolution text formatted into the
            // message.
            put(DialogType.ERROR_UNSUPPORTED_RESOLUTION, new RecordingDialogAdapter(
                    new int[] {
                            android.R.string.ok
                    },
                    true,
                    true,
                    null,
                    R.string.monitor_strings_error_dialog_note_title_txt,
                    R.string.monitor_strings_recording_error_unsupported_resolution_txt,
                    R.string.monitor_strings_resolution_1080p_txt
            ));
            put(DialogType.ERROR_UNKNOWN, new RecordingDialogAdapter(
                    new int[] {
                            android.R.string.ok
                    },
                    true,
                    true,
                    null,
                    R.string.monitor_strings_error_dialog_title_error_txt,
                    R.string.monitor_strings_recording_error_unknown_message_txt
            ));
        }
    };


    private RecordingDialog(Context context) {
        mPrefs = Preferences.getInstance(context);
    }

    public static RecordingDialog getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecordingDialog(context);
        }
        return sInstance;
    }

    public void open(Activity activity, DialogType type, DialogListener listener) {
        // A null result means the type has no settings, and no dialog is opened.
        RecordingDialogAdapter adapter = mRecordingDialogCategoryMap.getOrDefault(type, null);
        if (adapter == null) {
            return;
        }

        // Dismisses any earlier dialog so that mDialog refers only to the one about to be shown.
        close();
        AlertDialog.Builder builder = commonDialogSetting(activity, adapter);

        ViewBinder binder = adapter.getViewBinder();
        if (binder != null) {
            // The binder supplies the layout and fills the inflated view before it is set on the
            // builder.
            View view = View.inflate(activity, binder.getLayoutId(), null);
            binder.bind(view);
            builder.setView(view);
        }
        setDialogListener(builder, adapter, listener);

        show(builder, adapter);
        // Done after show because AlertDialog hands out its buttons only once the dialog has been
        // shown.
        if (binder != null) {
            setPositiveButtonEnable(binder.getPositiveButtonEnable());
        }
    }

    private AlertDialog.Builder commonDialogSetting(Activity activity,
                                                    RecordingDialogAdapter adapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int titleStringId = adapter.getTitleStringId();
        int messageStringId = adapter.getMessageStringId();
        int messageEmbeddedStringId = adapter.getMessageEmbeddedStringId();

        // -1 marks an absent string, so that part is not set on the builder.
        if (titleStringId != -1) builder.setTitle(titleStringId);
        if (messageStringId != -1) {
            // The message resource is a format string; the embedded string is resolved first and
            // passed as its argument.
            if (messageEmbeddedStringId != -1) {
                String embeddedString = activity.getString(messageEmbeddedStringId);
                builder.setMessage(activity.getString(messageStringId, embeddedString));
            } else {
                builder.setMessage(messageStringId);
            }
        }

        return builder;
    }

    private void setDialogListener(AlertDialog.Builder builder,
                                   RecordingDialogAdapter adapter,
                                   DialogListener listener) {
        boolean isCancelable = adapter.isCancelable();
        Preferences.KeyBoolean preferenceKey = adapter.getPreferenceKey();

        // Cases fall through on purpose. Three ids add neutral, negative and positive buttons, two
        // add negative and positive, and one adds positive only. Any other length adds no buttons.
        switch (adapter.getButtonStrRes().length) {
            case 3:
                builder.setNeutralButton(adapter.getButtonStrRes()[2],
                        (dialog, which) -> {
                            if (listener != null) {
                                listener.onSettings();
                            }
                        });
                /*FALLTHROUGH*/
            case 2:
                builder.setNegativeButton(adapter.getButtonStrRes()[1],
                        (dialog, which) -> {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        });
                /*FALLTHROUGH*/
            case 1:
                builder.setPositiveButton(adapter.getButtonStrRes()[0],
                        (dialog, which) -> {
                            // Saves the preference before calling onOk, so the listener already
                            // sees the stored flag.
                            if (preferenceKey != null) {
                                mPrefs.putBoolean(preferenceKey, true);
                            }
                            if (listener != null) {
                                listener.onOk();
                            }
                            // close also clears mDialog, so later calls to close or
                            // setPositiveButtonEnable find nothing to act on.
                            close();
                        });
                break;
            default:
                break;
        }

        // The cancel listener fires on back press or an outside touch when these are allowed, and
        // reports it as onCancel.
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancel();
            }
        }).create();

    }

    private void show(AlertDialog.Builder builder, RecordingDialogAdapter adapter) {
        // Creating the dialog here, not in the builder calls above, is what makes mDialog refer to
        // the dialog actually shown.
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(adapter.isCanceledOnTouchOutside());
        mDialog.show();

        Window dialogWindow = mDialog.getWindow();
        // The insets controller is used after show, on the dialog's own window. Both bars are
        // hidden, and a swipe shows them only for a moment.
        dialogWindow.getInsetsController().hide(WindowInsets.Type.statusBars());
        dialogWindow.getInsetsController().hide(WindowInsets.Type.navigationBars());
        dialogWindow.getInsetsController().setSystemBarsBehavior(
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    private void setPositiveButtonEnable(boolean isEnable) {
        // No-op when no dialog is held.
        if (mDialog == null) return;
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isEnable);
    }

    public void close() {
        if (mDialog != null && mDialog.isShowing()) {
            // An IllegalArgumentException from dismiss is only logged, and mDialog is still
            // cleared below.
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, e, ".close error");
            }
        }
        mDialog = null;
    }

    private void setContent(View baseView, int titleStringId, String modeName) {
        TextView title = baseView.findViewById(R.id.title_txt);
        title.setText(titleStringId);
        TextView content = baseView.findViewById(R.id.content_txt);
        content.setText(modeName);
    }
}
