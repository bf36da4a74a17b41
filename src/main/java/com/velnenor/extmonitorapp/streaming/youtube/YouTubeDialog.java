package com.velnenor.extmonitorapp.streaming.youtube;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.streaming.StreamingDialogAdapter;
import com.velnenor.extmonitorapp.streaming.ViewBinder;

import java.util.HashMap;

/**
 * YouTubeDialog
 */
public final class YouTubeDialog {
    private static final String TAG = YouTubeDialog.class.getSimpleName();
    /** Dialog Type */
    enum DialogType {
        /** Contacting to YouTube LiveEvent */
        ADD_LIVE_EVENT_PROGRESS,
        /** Succeeded to create YouTube LiveEvent */
        ADD_YOUTUBE_EVENT_RESULT_OK,
        /** Get YouTube LiveEvent Detail.. */
        GET_YOUTUBE_EVENT_DETAIL_PROGRESS,
        /** Get YouTube LiveEvent all. */
        GET_YOUTUBE_EVENT_ALL_PROGRESS,

        /** Failed to create YouTube LiveEvent */
        ERROR_ADD_YOUTUBE_EVENT_RESULT_NG,
        /** Failed to create YouTube LiveEvent(Audience) */
        ERROR_ADD_YOUTUBE_EVENT_AUDIENCE_UNSELECTED,
        /** Failed to create YouTube LiveEvent(title is empty) */
        ERROR_ADD_YOUTUBE_EVENT_EMPTY_TITLE,
        /** Failed to get YouTube LiveEvent(Not support) */
        ERROR_GET_LIVE_EVENT_NOT_SUPPORT,
        /** Failed to get YouTube LiveEvent(Other) */
        ERROR_GET_LIVE_EVENT_OTHER,
        /** Default browser version error */
        ERROR_GOOGLE_CHROME_DISABLE,
        /** Authentication error (get token process) */
        ERROR_AUTH_TOKEN_NG,
        /**
         * YouTube LiveEvent access is denied by the user.
         */
        ERROR_ACCESS_DENIED,
    }

    /** HashMap to store streaming dialog adapter for YouTube LiveEvent */
    private final HashMap<DialogType, StreamingDialogAdapter> mYouTubeDialogCategoryMap = new HashMap<DialogType, StreamingDialogAdapter>() {
        {
            // Every DialogType has an entry here. A type without one makes createDialogBuilder and
            // getViewBinder return null. The view binder instances are created once per
            // YouTubeDialog and reused by every dialog built from it. A -1 title or message means
            // it is not set.
            put(DialogType.ADD_LIVE_EVENT_PROGRESS, new StreamingDialogAdapter(
                    null,
                    false,
                    false,
                    null, R.string.monitor_strings_youtube_live_event_dialog_creating_txt,
                    /** No message */-1,
                    new AddLiveEventViewBinder(R.layout.settings_getting_live_event_dialog_progress_bar))
            );

            put(DialogType.ADD_YOUTUBE_EVENT_RESULT_OK, new StreamingDialogAdapter(
                    new int[]{android.R.string.ok},
                    true,
                    true,
                    null, R.string.monitor_strings_youtube_live_event_dialog_created_txt,
                    /** No message */-1
            ));

            put(DialogType.GET_YOUTUBE_EVENT_DETAIL_PROGRESS,
                    new StreamingDialogAdapter(
                            null,
                            true,
                            true,
                            null, R.string.monitor_strings_settings_getting_live_event_progress_title_txt,
                            /** No message */-1,
                            new GetLiveEventDetailBinder(R.layout.settings_getting_live_event_dialog_progress_bar))
            );

            // OK is at index 0 and becomes the positive button, which calls onOk. Cancel is at
            // index 1 and becomes the negative button, which calls onCancel.
            put(DialogType.GET_YOUTUBE_EVENT_ALL_PROGRESS, new StreamingDialogAdapter(
                    new int[]{android.R.string.ok, android.R.string.cancel},
                    true,
                    true,
                    null, R.string.monitor_strings_settings_choose_live_event_dialog_title_txt,
                    /** No message */-1,
                    new GetLiveEventAllBinder(R.layout.youtube_live_event_select_dialog_list))
            );

            put(DialogType.ERROR_ADD_YOUTUBE_EVENT_RESULT_NG,
                    new StreamingDialogAdapter(
                            new int[]{android.R.string.ok},
                            true,
                            true,
                            null, R.string.monitor_strings_error_dialog_title_error_txt,
                            R.string.monitor_strings_youtube_live_event_error_check_channel_settings_txt)
            );

            put(DialogType.ERROR_ADD_YOUTUBE_EVENT_AUDIENCE_UNSELECTED,
                    new StreamingDialogAdapter(
                            new int[]{android.R.string.ok},
                            true,
                            true,
                            null, R.string.monitor_strings_error_dialog_title_error_txt,
                            R.string.monitor_strings_youtube_live_event_error_audience_not_set_txt)
            );

            put(DialogType.ERROR_ADD_YOUTUBE_EVENT_EMPTY_TITLE,
                    new StreamingDialogAdapter(
                            new int[]{android.R.string.ok},
                            true,
                            true,
                            null, R.string.monitor_strings_error_dialog_title_error_txt,
                            R.string.monitor_strings_youtube_live_event_error_title_empty_txt)
            );

            put(DialogType.ERROR_GET_LIVE_EVENT_NOT_SUPPORT, new StreamingDialogAdapter(
                    new int[]{android.R.string.ok},
                    true,
                    true,
                    null, R.string.monitor_strings_error_dialog_title_error_txt,
                    /** No message */-1
            ));

            put(DialogType.ERROR_GET_LIVE_EVENT_OTHER, new StreamingDialogAdapter(
                    new int[]{android.R.string.ok},
                    true,
                    true,
                    null, R.string.monitor_strings_settings_error_live_event_fail_txt,
                    /** No message */-1
            ));

            // With two entries, the settings text lands on the positive button and calls onOk.
            // onSettings is only wired when a third entry exists.
            put(DialogType.ERROR_GOOGLE_CHROME_DISABLE, new StreamingDialogAdapter(
                    new int[]{R.string.monitor_strings_dialog_streaming_settings_button_txt, android.R.string.cancel},
                    true,
                    true,
                    null, R.string.monitor_strings_settings_error_google_chrome_disable_title_txt,
                    R.string.monitor_strings_settings_error_google_chrome_disable_message_txt)
            );

            put(DialogType.ERROR_AUTH_TOKEN_NG, new StreamingDialogAdapter(
                    new int[]{android.R.string.ok},
                    true,
                    true,
                    null, R.string.monitor_strings_error_dialog_title_error_txt,
                    R.string.monitor_strings_settings_error_youtube_account_auth_txt)
            );
            put(DialogType.ERROR_ACCESS_DENIED, new StreamingDialogAdapter(
                    new int[]{android.R.string.ok},
                    true,
                    true,
                    null,
                    R.string.monitor_strings_settings_error_youtube_account_auth_canceled_txt,
                    /** No message */-1)
            );
        }
    };

    /** Dialog interface definition for a callback to be invoked.*/
    public interface DialogListener {
        /** Called when the dialog is ok button clicked. */
        void onOk();

        /** Called when the dialog is select item. */
        void onSelect(int item);

        /** Called when the dialog is canceled. */
        void onCancel();

        /** Called when the dialog is settings button clicked. */
        void onSettings();

        /** Called when the dialog is dismissed. */
        void onDismiss();
    }

    /**
     * Open the dialog.
     *
     * @param context the context
     * @param type    the type of dialog
     */
    public void openDialog(Activity context, DialogType type) {
        AlertDialog.Builder builder = createDialogBuilder(context, type);
        if (builder != null) {
            builder.create().show();
        }
    }

    /**
     * Open the dialog.
     *
     * @param context  the context
     * @param type     the type of dialog
     * @param listener the listener of dialog
     */
    public void openDialog(Activity context, DialogType type, DialogListener listener) {
        AlertDialog.Builder builder = createDialogBuilder(context, type, listener);
        if (builder != null) {
            builder.create().show();
        }
    }

    /**
     * Create the dialog builder.
     *
     * @param context the context
     * @param type    the type of dialog
     *
     * @return the created dialog builder
     */
    public AlertDialog.Builder createDialogBuilder(Activity context, DialogType type) {
        return createDialogBuilder(context, type, null);
    }

    /**
     * Creates a builder for the dialog of the specified type.
     *
     * @param context  the context
     * @param type     the type of dialog
     * @param listener the listener of dialog
     *
     * @return the created dialog builder, or null if the type is unknown
     */
    public AlertDialog.Builder createDialogBuilder(Activity context, DialogType type,
                                                   DialogListener listener) {
        // Returns null for a type with no map entry, so callers must check for null before using
        // the builder.
        StreamingDialogAdapter adapter = mYouTubeDialogCategoryMap.getOrDefault(type, null);
        if (adapter == null) {
            return null;
        }
        AlertDialog.Builder builder = commonDialogSetting(context, adapter);

        ViewBinder viewBinder = adapter.getViewBinder();
        // bind runs on every build, so a shared binder drops the views and state of any earlier
        // dialog of the same type.
        if (viewBinder != null) {
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View view = View.inflate(context, viewBinder.getLayoutId(), null);
            // Bind view
            viewBinder.bind(view);
            // Set view
            builder.setView(view);
        }
        // Listeners are attached last; the title, message and view are already set on the builder.
        setDialogListener(builder, adapter, listener);
        return builder;
    }

    /**
     * Common dialog setting, it is set to each dialog type and only dialog listener is set individually
     *
     * @param context the context
     * @param adapter the adapter of dialog
     *
     * @return the common dialog builder
     */
    private AlertDialog.Builder commonDialogSetting(Activity context, StreamingDialogAdapter adapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        int messageStringId = adapter.getMessageStringId();
        int titleStringId = adapter.getTitleStringId();
        // -1 marks a missing title, as in the "No message" entries above.
        if (titleStringId != -1) {
            // Set title
            builder.setTitle(titleStringId);
        }

        if (messageStringId != -1) {
            // Set message
            builder.setMessage(messageStringId);
        }

        return builder;
    }

    /**
     * Set dialog listener
     *
     * @param builder  the builder of dialog
     * @param adapter  the adapter of dialog
     * @param listener the listener of dialog
     */
    private void setDialogListener(AlertDialog.Builder builder, StreamingDialogAdapter adapter,
                                   DialogListener listener) {
        // Set button
        if (adapter.getButtonStrRes() != null) {
            // The cases fall through on purpose. Three entries set the neutral, negative and
            // positive buttons, and two set negative and positive. Index 0 is always the positive
            // button. A null array, an empty array or one with more than three entries gets no
            // buttons.
            switch (adapter.getButtonStrRes().length) {
                case 3:
                    builder.setNeutralButton(adapter.getButtonStrRes()[2],
                            (dialog, which) -> {
                                // A null listener is allowed; every callback is guarded and then
                                // does nothing.
                                if (listener != null) {
                                    listener.onSettings();
                                }
                            }
                    );
                case 2:
                    builder.setNegativeButton(adapter.getButtonStrRes()[1],
                            (dialog, which) -> {
                                if (listener != null) {
                                    listener.onCancel();
                                }
                            }
                    );
                case 1:
                    builder.setPositiveButton(adapter.getButtonStrRes()[0],
                            (dialog, which) -> {
                                if (listener != null) {
                                    listener.onOk();
                                }
                            }
                    );
                    break;
                default:
                    break;
            }
        }
        // onCancel runs both for the negative button and for a back or outside cancel. Every close
        // path, OK included, then ends in onDismiss.
        builder.setCancelable(adapter.isCancelable());
        // Set OnCancelListener
        builder.setOnCancelListener(dialog -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
        );
        // Set OnDismissListener
        builder.setOnDismissListener(dialog -> {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
        );
    }

    /**
     * Get view binder
     *
     * @param type the type of dialog
     *
     * @return ViewBinder
     */
    ViewBinder getViewBinder(DialogType type) {
        StreamingDialogAdapter adapter = mYouTubeDialogCategoryMap.getOrDefault(type, null);
        if (adapter == null) {
            return null;
        }
        return adapter.getViewBinder();
    }

    /**
     * Keeps the list selection for the event picker. mSelectedIndex starts at 0 until the user
     * picks an item.
     */
    final class GetLiveEventAllBinder extends ViewBinder {
        RequestLiveEventsAdapter mRequestLiveEventsAdapter;
        AlertDialog mDialog;
        /** Selected index of YouTube LiveEvent all list */
        int mSelectedIndex;
        /**
         * Interface definition for a callback to be invoked when youtube create event radio button changes.
         */
        private final RequestLiveEventsAdapter.OnCheckedChangeListener mOnCheckedChangeListener =
                index -> {
                    // Radio buttons and row clicks both go through this listener, so the adapter
                    // and mSelectedIndex always agree.
                    mRequestLiveEventsAdapter.setSelectedIndex(index);
                    mSelectedIndex = index;
                    // OK is only enabled for an item with a non-empty title; a null title counts
                    // as empty. Nothing here disables OK again.
                    if (!TextUtils.isEmpty(mRequestLiveEventsAdapter.getItem(index).getTitle())) {
                        if (mDialog != null) {
                            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                };

        public GetLiveEventAllBinder(int id) {
            super(id);
        }

        @Override
        public void bind(View view) {

            ListView listView = view.findViewById(R.id.list_view);
            // Single choice mode ensures only one row can be checked at a time.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A new adapter is made on each bind, so earlier items and the checked row are
            // discarded.
            mRequestLiveEventsAdapter = new RequestLiveEventsAdapter(view.getContext(), mOnCheckedChangeListener);
            listView.setOnItemClickListener((parent, view1, position, id) -> mOnCheckedChangeListener.OnCheckedChangeListener(position));
            listView.setAdapter(mRequestLiveEventsAdapter);
        }

        /**
         * Set AlertDialog
         *
         * @param dialog the youtube event dialog.
         */
        public void setDialog(AlertDialog dialog) {
            // Must be called after the dialog is shown; until then a selection cannot enable OK.
            mDialog = dialog;
        }

        /**
         * Get selected index
         */
        public int getSelectedIndex() {
            return mSelectedIndex;
        }

        /**
         * Get selected youtube event data.
         *
         * @return youtube event data.
         */
        public YouTubeEventData getSelectItem() {
            // Reads from the adapter, so it only reflects data added through updateDialog.
            return mRequestLiveEventsAdapter.getItem(mSelectedIndex);
        }

        /**
         * Update the youtube event dialog.
         */
        public void updateDialog() {
            // Must run on the main thread. The adapter is notified after the new data is added so
            // the list redraws with it.
            mRequestLiveEventsAdapter.addYouTubeEventData();
            mRequestLiveEventsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * YouTubeDialog getting live event detail view binder
     */
    private final class GetLiveEventDetailBinder extends ViewBinder {

        public GetLiveEventDetailBinder(int id) {
            super(id);
        }

        @Override
        public void bind(View view) {

        }
    }

    /**
     * YouTubeDialog adding live event view binder
     */
    private final class AddLiveEventViewBinder extends ViewBinder {

        public AddLiveEventViewBinder(int id) {
            super(id);
        }

        @Override
        public void bind(View view) {

        }
    }
}
