/*
 * Builds and shows one modal streaming-related AlertDialog at a time, chosen from a fixed table
 * that maps each DialogType to a StreamingDialogAdapter holding button labels, cancel rules,
 * title, message, an optional preference flag and an optional ViewBinder. open() looks up the
 * adapter, closes any dialog still tracked in mDialog, and builds a new one. It then inflates and
 * binds the binder's layout, wires the buttons to the caller's DialogListener, shows the dialog
 * with system bars hidden, and finally applies the binder's initial enabled state to the positive
 * button. The inner binder classes fill in custom layouts from Preferences and can later toggle
 * the positive button through the shared mDialog field.
 */
package com.velnenor.extmonitorapp.streaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.CtaUtils;
import com.velnenor.extmonitorapp.util.DeviceProperty;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * Controls the streaming dialog show/close and its settings.
 */
public final class StreamingDialog {

    /**
     * Log tag used only when dismissing the dialog fails in close().
     */
    private static final String TAG = StreamingDialog.class.getSimpleName();

    /**
     * The dialog currently tracked by this singleton, or null when none has been shown or after
     * close(); setPositiveButtonEnable acts on it, so it is only meaningful after show() has
     * assigned it.
     */
    private AlertDialog mDialog;

    /**
     * Lazily created singleton; the Context passed on the first getInstance call is the only one
     * used to obtain mPrefs.
     */
    private static StreamingDialog sInstance;

    /**
     * Written when a positive button with a preference key is pressed, and read for encode
     * resolution, frame rate and HDMI state in the account dialogs.
     */
    private final Preferences mPrefs;

    /**
     * Private so instances come only from getInstance.
     */
    private StreamingDialog(Context context) {
        mPrefs = Preferences.getInstance(context);
    }

    /**
     * @return StreamingDialog instance
     */
    public static StreamingDialog getInstance(Context context) {
        // No synchronization here, so the single-instance rule holds only when getInstance is
        // called from one thread, such as the UI thread.
        if (sInstance == null) {
            sInstance = new StreamingDialog(context);
        }
        return sInstance;
    }

    /**
     * Every constant has exactly one entry in mStreamingDialogCategoryMap, which open() relies on
     * to find its adapter.
     */
    enum DialogType {
        CTA,
        NOTE_ON_USE,
        PRIVACY_POLICY,
        STOP_STREAMING,
        STOP_STREAMING_AND_FINISH,
        CUSTOM_RTMP,
        YOUTUBE,
        ERROR_RTMP_SETTING_NOT_COMPLETED,
        ERROR_YOUTUBE_ACCOUNT_NOT_EXIST,
        ERROR_YOUTUBE_LIVE_EVENT_NOT_EXIST,
        ERROR_RTMP_SERVER_CONNECTION_FAILED,
        ERROR_WIFI_NOT_AVAILABLE,
        ERROR_NETWORK_NOT_AVAILABLE,
        ERROR_BT709_SDR_NOT_AVAILABLE,
        ERROR_LIVE_EVENT_STREAMING_ID,
        ERROR_TOKEN_FAILED,
        ERROR_UNKNOWN,
    }

    /**
     * Built with an anonymous HashMap subclass so the inner binder classes, which need this
     * enclosing instance, can be created in the initializer; the binders are therefore created
     * once and reused on every open of their type. Adapter arguments are, in order: button labels
     * (positive, negative, neutral), cancelable, canceled on touch outside, preference key, title,
     * message (-1 for none) and an optional binder.
     */
    private final HashMap<DialogType, StreamingDialogAdapter> mStreamingDialogCategoryMap =
            new HashMap<>() {{
                // Consent dialog with allow/deny buttons; pressing allow stores
                // CTA_NETWORK_CONFIRMED as true, and outside touches do not dismiss it.
                put(DialogType.CTA, new StreamingDialogAdapter(
                        new int[] {
                                R.string.monitor_strings_cta_permission_dialog_allow_txt,
                                R.string.monitor_strings_cta_permission_dialog_deny_txt,
                        },
                        true,
                        false,
                        Preferences.KeyBoolean.CTA_NETWORK_CONFIRMED,
                        R.string.monitor_strings_cta_permission_dialog_title_txt,
                        -1,
                        new CtaViewBinder(R.layout.streaming_dialog_cta)
                        ));

                // Positive button starts disabled through NotesOnUseViewBinder until its checkbox
                // is ticked; accepting stores NOTES_ON_USE_VER2_CONFIRMED.
                put(DialogType.NOTE_ON_USE, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                                android.R.string.cancel,
                        },
                        true,
                        false,
                        Preferences.KeyBoolean.NOTES_ON_USE_VER2_CONFIRMED,
                        R.string.monitor_strings_settings_notes_on_use_streaming_txt,
                        -1,
                        new NotesOnUseViewBinder(R.layout.streaming_dialog_notes_on_use)
                        ));

                // Same confirm-by-checkbox flow as the notes dialog, storing
                // PRIVACY_POLICY_VER2_CONFIRMED on accept.
                put(DialogType.PRIVACY_POLICY, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                                android.R.string.cancel,
                        },
                        true,
                        false,
                        Preferences.KeyBoolean.PRIVACY_POLICY_VER2_CONFIRMED,
                        R.string.monitor_strings_streaming_privacy_policy_title_txt,
                        -1,
                        new PrivacyPolicyViewBinder(R.layout.streaming_dialog_privacy_policy)
                        ));

                // Plain title-only confirmation with no custom layout and no stored flag; touching
                // outside cancels it.
                put(DialogType.STOP_STREAMING, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                                android.R.string.cancel,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_dialog_end_streaming_message_txt,
                        -1
                        ));

                // Shown exactly like STOP_STREAMING; callers distinguish the two only by the type
                // they pass.
                put(DialogType.STOP_STREAMING_AND_FINISH, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                                android.R.string.cancel,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_dialog_end_streaming_message_txt,
                        -1
                        ));

                // Three labels, so setDialogListener adds a neutral button whose press calls
                // onSettings.
                put(DialogType.CUSTOM_RTMP, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                                android.R.string.cancel,
                                R.string.monitor_strings_dialog_streaming_settings_button_txt,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_dialog_start_streaming_message_txt,
                        -1,
                        new CustomRtmpViewBinder(R.layout.streaming_dialog_custom_rtmp)
                        ));

                // Same buttons as the custom RTMP dialog, but the body shows the stored YouTube
                // account and live event instead of URL and key.
                put(DialogType.YOUTUBE, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                                android.R.string.cancel,
                                R.string.monitor_strings_dialog_streaming_settings_button_txt,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_dialog_start_streaming_message_txt,
                        -1,
                        new YouTubeViewBinder(R.layout.streaming_dialog_youtube)
                        ));

                // Error dialogs share the generic error title, a type-specific message and a
                // single OK button wired as the positive button.
                put(DialogType.ERROR_RTMP_SETTING_NOT_COMPLETED, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_error_dialog_title_error_txt,
                        R.string.monitor_strings_streaming_error_no_rtmp_stream_key_message_txt
                        ));

                put(DialogType.ERROR_YOUTUBE_ACCOUNT_NOT_EXIST, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_error_dialog_title_error_txt,
                        R.string.monitor_strings_streaming_error_no_youtube_account_message_txt
                        ));

                put(DialogType.ERROR_YOUTUBE_LIVE_EVENT_NOT_EXIST, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_error_dialog_title_error_txt,
                        R.string.monitor_strings_streaming_error_no_youtube_live_event_message_txt
                        ));

                put(DialogType.ERROR_RTMP_SERVER_CONNECTION_FAILED, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_error_dialog_title_error_txt,
                        R.string.monitor_strings_streaming_error_rtmp_connection_message_txt
                        ));

                put(DialogType.ERROR_WIFI_NOT_AVAILABLE, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_error_dialog_title_error_txt,
                        R.string.monitor_strings_streaming_error_no_wifi_connection_message_txt
                        ));

                put(DialogType.ERROR_NETWORK_NOT_AVAILABLE, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_error_dialog_title_error_txt,
                        R.string.monitor_strings_streaming_error_no_network_connection_message_txt
                        ));

                put(DialogType.ERROR_BT709_SDR_NOT_AVAILABLE, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_error_dialog_title_error_txt,
                        R.string.monitor_strings_streaming_error_not_bt709_sdr_message_txt
                        ));

                // The single label is the settings text, but with one entry it is wired as the
                // positive button, so a press calls onOk rather than onSettings.
                put(DialogType.ERROR_LIVE_EVENT_STREAMING_ID, new StreamingDialogAdapter(
                        new int[] {
                                R.string.monitor_strings_dialog_streaming_settings_button_txt,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_error_dialog_title_error_txt,
                        R.string.monitor_strings_streaming_error_completed_live_event_message_txt
                        ));

                // Like the live-event error, its only button calls onOk, even though it is labeled
                // with the settings text.
                put(DialogType.ERROR_TOKEN_FAILED, new StreamingDialogAdapter(
                        new int[] {
                                R.string.monitor_strings_dialog_streaming_settings_button_txt,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_error_dialog_title_error_txt,
                        R.string.monitor_strings_settings_error_youtube_account_auth_txt
                        ));

                put(DialogType.ERROR_UNKNOWN, new StreamingDialogAdapter(
                        new int[] {
                                android.R.string.ok,
                        },
                        true,
                        true,
                        null,
                        R.string.monitor_strings_error_dialog_title_error_txt,
                        R.string.monitor_strings_streaming_error_unknown_message_txt
                        ));

            }};

    /**
     * Listener to the streaming dialog.
     */
    public interface DialogListener {
        /**
         * This will be called if the first button was pressed.
         */
        void onOk();

        /**
         * This will be called if the second button was pressed or the dialog was cancelled.
         */
        void onCancel();

        /**
         * This will be called if an item was selected.
         *
         * @param index The index of the selected item.
         */
        void onSelect(int index);

        /**
         * This will be called if the third button was pressed.
         */
        void onSettings();
    }

    /**
     * Opens the streaming dialog.
     *
     * @param activity The activity to show the dialog on.
     * @param type     The type of the streaming dialog.
     * @param listener The DialogListener to the streaming dialog.
     */
    public void open(Activity activity, DialogType type, DialogListener listener) {
        // A type with no entry, including null, returns here before close(), so any dialog already
        // showing stays open.
        StreamingDialogAdapter adapter = mStreamingDialogCategoryMap.getOrDefault(type, null);
        if (adapter == null) {
            return;
        }

        // Dismisses the previous dialog first so mDialog refers to at most one showing dialog.
        close();
        AlertDialog.Builder builder = commonDialogSetting(activity, adapter);
        ViewBinder binder = adapter.getViewBinder();
        if (binder != null) {
            // The layout is inflated fresh on every open, while the binder object is reused, so
            // bind() must reset any state it controls, such as checkbox values.
            View view = View.inflate(activity, binder.getLayoutId(), null);
            binder.bind(view);
            builder.setView(view);
        }
        setDialogListener(builder, adapter, listener);
        // show() must run before the button state is set because AlertDialog creates its buttons
        // only when the dialog is created or shown; before that getButton returns null.
        show(builder, adapter);
        if (binder != null) {
            // Binders built with positiveButtonEnable false start with OK disabled; their checkbox
            // listeners later re-enable it.
            setPositiveButtonEnable(binder.getPositiveButtonEnable());
        }
    }

    /**
     * Uses the static CTA layout unchanged, so bind() has nothing to fill in and OK stays enabled.
     */
    private final class CtaViewBinder extends ViewBinder {
        public CtaViewBinder(int layoutId) {
            super(layoutId, true);
        }

        @Override
        public void bind(View view) {
        }
    }

    /**
     * Applies only title and message; -1 marks an absent value, and all current entries supply a
     * title.
     */
    private AlertDialog.Builder commonDialogSetting(Activity activity,
            StreamingDialogAdapter adapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Set default title and message
        int title = adapter.getTitleStringId();
        // For example, the CTA entry has message -1, so only the title and the inflated layout
        // appear, while error entries set both.
        int message = adapter.getMessageStringId();
        if (title != -1) {
            builder.setTitle(title);
        }
        if (message != -1) {
            builder.setMessage(message);
        }

        return builder;
    }

    /**
     * Button count is taken from the label array length: 3 adds neutral, negative and positive, 2
     * adds negative and positive, 1 adds only positive, and any other length adds no buttons.
     */
    private void setDialogListener(AlertDialog.Builder builder, StreamingDialogAdapter adapter,
            final DialogListener listener) {
        // Read before the switch so the same value feeds setCancelable below.
        boolean isCancelable = adapter.isCancelable();
        // Captured for the positive-button lambda; null means pressing OK stores nothing.
        Preferences.KeyBoolean preferenceKey = adapter.getPreferenceKey();
        // Each case falls through so that all lower-indexed buttons are added too.
        switch (adapter.getButtonStrRes().length) {
            // The label at index 2 becomes the neutral button and routes to onSettings.
            case 3:
                builder.setNeutralButton(adapter.getButtonStrRes()[2],
                        (dialog, which) -> {
                            if (listener != null) {
                                listener.onSettings();
                            }
                        });
            // Index 1 becomes the negative button and routes to onCancel.
            case 2:
                builder.setNegativeButton(adapter.getButtonStrRes()[1],
                        (dialog, which) -> {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        });
            // Index 0 is always the positive button; the preference write runs before onOk, so the
            // listener already sees the flag set to true.
            case 1:
                builder.setPositiveButton(adapter.getButtonStrRes()[0],
                        (dialog, which) -> {
                            if (preferenceKey != null) {
                                mPrefs.putBoolean(preferenceKey, true);
                            }
                            if (listener != null) {
                                listener.onOk();
                            }
                            // Clears mDialog after the listener returns, so a later
                            // setPositiveButtonEnable call does nothing.
                            close();
                        });
        }

        // When false, back presses and outside touches cannot cancel, so the cancel listener below
        // fires only through explicit cancellation.
        builder.setCancelable(isCancelable);
        // Cancellation, such as a back press or an outside touch where allowed, also reports
        // onCancel, which gives callers one path for declining.
        builder.setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancel();
            }
        }).create();
    }

    /**
     * Builds the final dialog from the builder and stores it in mDialog so close() and
     * setPositiveButtonEnable can reach it.
     */
    private void show(AlertDialog.Builder builder, StreamingDialogAdapter adapter) {
        mDialog = builder.create();
        // Must be set on the dialog itself, since the builder only carries cancelable, not
        // touch-outside behavior.
        mDialog.setCanceledOnTouchOutside(adapter.isCanceledOnTouchOutside());
        mDialog.show();

        // The window exists once show() has run, so the insets calls come after it.
        Window window = mDialog.getWindow();
        // Hides the status and navigation bars in the dialog window so it keeps the app's
        // full-screen look; WindowInsetsController requires API level 30 or later.
        window.getInsetsController().hide(WindowInsets.Type.statusBars());
        window.getInsetsController().hide(WindowInsets.Type.navigationBars());
        // Hidden bars reappear temporarily on a swipe from the edge and then hide again.
        window.getInsetsController().setSystemBarsBehavior(
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Called both right after show() and from checkbox listeners; returns quietly when no dialog
     * is tracked, for example during bind(), when mDialog has just been cleared.
     */
    private void setPositiveButtonEnable(boolean enable) {
        if (mDialog == null) {
            return;
        }
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enable);
    }

    /**
     * Closes the streaming dialog.
     */
    public void close() {
        // Only a showing dialog is dismissed; a dialog already gone is simply forgotten.
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from dismiss, which can occur when the window is no
                // longer attached, is logged instead of thrown, and mDialog is cleared either way.
                LogUtil.e(TAG, e, ".close error");
            }
        }
        mDialog = null;
    }

    /**
     * Fills the RTMP confirmation layout with the shared settings rows plus the stored server URL
     * and stream key; OK is enabled from the start.
     */
    private final class CustomRtmpViewBinder extends ViewBinder {
        public CustomRtmpViewBinder(int layoutId) {
            super(layoutId);
        }

        @Override
        public void bind(View view) {
            // Reads the RTMP values through the view's context, while the shared rows read from
            // mPrefs.
            final Preferences prefs = Preferences.getInstance(view.getContext());
            accountDialogCommonSetting(view, R.string.monitor_strings_settings_connect_to_rtmp_txt);

            setContent(
                    view.findViewById(R.id.stream_url_content),
                    R.string.monitor_strings_dialog_start_streaming_stream_url_txt,
                    prefs.getString(Preferences.KeyString.RTMP_URL));
            setContent(
                    view.findViewById(R.id.stream_key_content),
                    R.string.monitor_strings_dialog_start_streaming_stream_key_txt,
                    prefs.getString(Preferences.KeyString.RTMP_STREAM_KEY));

            // Reset to unchecked on each bind so every newly opened dialog starts with the key
            // hidden.
            CheckBox showStreamKeyCheckBox = view.findViewById(R.id.show_stream_key);
            showStreamKeyCheckBox.setChecked(false);
            // Looks up the content text inside the stream-key row specifically, because each row
            // has its own content_txt child.
            TextView contentTextView =
                    view.findViewById(R.id.stream_key_content).findViewById(R.id.content_txt);
            // Masks the key by default; the checkbox listener swaps between masked and plain
            // display.
            contentTextView.setTransformationMethod(new PasswordTransformationMethod());
            showStreamKeyCheckBox.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> {
                        if (isChecked) {
                            // A null transformation shows the raw stored key.
                            contentTextView.setTransformationMethod(null);
                        } else {
                            contentTextView.setTransformationMethod(
                                    new PasswordTransformationMethod());
                        }
                    });
        }
    }

    /**
     * Fills the YouTube confirmation layout with the shared settings rows plus the stored account
     * and live event names.
     */
    private final class YouTubeViewBinder extends ViewBinder {
        public YouTubeViewBinder(int layoutId) {
            super(layoutId);
        }

        @Override
        public void bind(View view) {
            final Preferences prefs = Preferences.getInstance(view.getContext());
            accountDialogCommonSetting(view,
                    R.string.monitor_strings_settings_connect_to_youtube_txt);

            setContent(
                    view.findViewById(R.id.youtube_account),
                    R.string.monitor_strings_dialog_start_streaming_account_txt,
                    prefs.getString(Preferences.KeyString.YOUTUBE_ACCOUNT));
            setContent(
                    view.findViewById(R.id.youtube_live_event),
                    R.string.monitor_strings_dialog_start_streaming_live_event_txt,
                    prefs.getString(Preferences.KeyString.YOUTUBE_LIVE_EVENT));
        }
    }

    /**
     * Fills the rows shared by both account layouts: destination, resolution, frame rate, an
     * optional SDR note and the privacy-policy line.
     */
    private void accountDialogCommonSetting(View view, int connectToMsg) {
        View confirmView = view.findViewById(R.id.confirm_dialog_common);
        final Context context = view.getContext();
        // When the CTA package check passes, the destination row is hidden; otherwise it shows the
        // given destination string.
        if (!CtaUtils.isCtaPackageInstalled(context)) {
            setContent(
                    view.findViewById(R.id.connect_to_content),
                    R.string.monitor_strings_dialog_start_streaming_connect_to_txt,
                    connectToMsg);
        } else {
            view.findViewById(R.id.connect_to_content).setVisibility(View.GONE);
        }
        // Resolution shows stored width and height joined by " x ", for example 1920 and 1080 give
        // "1920 x 1080".
        setContent(
                confirmView.findViewById(R.id.resolution_content),
                R.string.monitor_strings_dialog_start_streaming_resolution_txt,
                mPrefs.getInt(Preferences.KeyInt.VIDEO_ENCODE_RESOLUTION_WIDTH) + " x "
                        + mPrefs.getInt(Preferences.KeyInt.VIDEO_ENCODE_RESOLUTION_HEIGHT));
        // Locale.US keeps the frame-rate number in ASCII digits regardless of device locale; for
        // example, a stored 30 is substituted into the frame-rate format string.
        setContent(
                confirmView.findViewById(R.id.frame_rate_content),
                R.string.monitor_strings_dialog_start_streaming_frame_rate_txt,
                String.format(Locale.US, context.getString(
                                R.string.monitor_strings_frame_rate_txt),
                        mPrefs.getInt(Preferences.KeyInt.STREAMING_FPS)));
        // The SDR note is only made visible here and never hidden, so otherwise its visibility
        // comes from the layout.
        if (DeviceProperty.isHdmiAvailable(mPrefs)) {
            confirmView.findViewById(R.id.sdr_text).setVisibility(View.VISIBLE);
        }
        ((TextView) confirmView.findViewById(R.id.privacy_policy_text)).setText(
                context.getString(
                        R.string.monitor_strings_dialog_start_streaming_privacy_policy_message_txt,
                        context.getString(R.string.monitor_strings_settings_streaming_title_txt)));
    }

    /**
     * Resolves a string resource through the row's context and delegates to the String overload.
     */
    private void setContent(View resultView, int titleResId, int contentResId) {
        setContent(resultView, titleResId, resultView.getContext().getString(contentResId));
    }

    /**
     * Each row view must contain both a title_txt and a content_txt child.
     */
    private void setContent(View resultView, int titleResId, String contentMsg) {
        ((TextView) resultView.findViewById(R.id.title_txt)).setText(titleResId);
        ((TextView) resultView.findViewById(R.id.content_txt)).setText(contentMsg);
    }

    /**
     * Positive button starts disabled and follows the confirmation checkbox; link paragraphs are
     * hidden when the CTA package check passes.
     */
    private final class PrivacyPolicyViewBinder extends ViewBinder {
        /**
         * Shared listener that enables OK exactly when the box is checked.
         */
        private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener =
                (buttonView, isChecked) -> setPositiveButtonEnable(isChecked);

        public PrivacyPolicyViewBinder(int layoutId) {
            super(layoutId, false);
        }

        @Override
        public void bind(View view) {
            ((TextView) view.findViewById(R.id.dialog_msg_text))
                    .setText(R.string.monitor_strings_privacy_policy_rtimp_description_txt);
            // These two views hold the terms/policy links and the security-settings link
            // respectively.
            TextView brandPpLink = view.findViewById(R.id.dialog_msg_link_text);
            TextView accessRightsText = view.findViewById(R.id.dialog_msg_link_text2);

            // Both link texts are hidden in the CTA case, so only the description and the checkbox
            // remain.
            if (CtaUtils.isCtaPackageInstalled(view.getContext())) {
                brandPpLink.setVisibility(View.GONE);
                accessRightsText.setVisibility(View.GONE);
            } else {
                final String brandTos = view.getContext()
                        .getString(R.string.monitor_strings_terms_of_service_title_txt);
                final String brandPp = view.getContext()
                        .getString(R.string.monitor_strings_streaming_privacy_policy_title_txt);
                // Fills the description's placeholders in order with links to Google terms, Google
                // privacy policy and YouTube terms; newlines become <br> because HTML parsing
                // collapses raw line breaks.
                CharSequence html = Html.fromHtml(String.format(
                        view.getContext().getString(
                                R.string.monitor_strings_privacy_policy_youtube_description_ver2_txt),
                        makeLinkMsg(view.getContext().getString(
                                R.string.monitor_strings_url_google_tos_txt), brandTos),
                        makeLinkMsg(view.getContext().getString(
                                R.string.monitor_strings_url_google_pp_txt), brandPp),
                        makeLinkMsg(view.getContext().getString(
                                R.string.monitor_strings_url_youtube_tos_txt), brandTos))
                        .replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY);
                brandPpLink.setText(html);
                // A movement method is needed for the anchor spans in the text to react to taps.
                brandPpLink.setMovementMethod(new CustomLinkMovementMethod());

                final String securitySetting = view.getContext().getString(
                        R.string.monitor_strings_privacy_policy_google_security_settings_txt);
                // Same HTML conversion for the access-rights paragraph, with one link to the
                // security settings page.
                html = Html.fromHtml(String.format(
                        view.getContext().getString(
                                R.string.monitor_strings_privacy_policy_youtube_access_rights_description_txt),
                        makeLinkMsg(view.getContext().getString(
                                R.string.monitor_strings_url_google_security_settings_txt),
                                securitySetting))
                        .replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY);
                accessRightsText.setText(html);
                accessRightsText.setMovementMethod(new CustomLinkMovementMethod());
            }
            // Unchecked on every bind, and the listener is attached afterwards, so the reset
            // triggers no button change; OK stays disabled as open() set it.
            CheckBox confirmCheck = (CheckBox) view.findViewById(R.id.checkbox);
            confirmCheck.setChecked(false);
            confirmCheck.setText(
                    R.string.monitor_strings_privacy_policy_checkbox_txt);
            confirmCheck.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }

        /**
         * Builds an HTML anchor whose href is the first argument and whose visible text is the
         * second.
         */
        private String makeLinkMsg(String linkTxt, String contentTxt) {
            return "<a href=\"" + linkTxt + "\">" + contentTxt + "</a>";
        }
    }

    /**
     * Same checkbox-gated OK pattern as the privacy dialog, showing two fixed description texts
     * instead of links.
     */
    private final class NotesOnUseViewBinder extends ViewBinder {
        private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener =
                (buttonView, isChecked) -> setPositiveButtonEnable(isChecked);

        public NotesOnUseViewBinder(int layoutId) {
            super(layoutId, false);
        }

        @Override
        public void bind(View view) {
            ((TextView) view.findViewById(R.id.dialog_msg_text1))
                    .setText(R.string.monitor_strings_note_on_use_streaming_service_description_txt);
            ((TextView) view.findViewById(R.id.dialog_msg_text2))
                    .setText(R.string.monitor_strings_note_on_use_description_txt);
            // Reset to unchecked before the listener is attached, so each newly opened notes
            // dialog requires a fresh tick to enable OK.
            CheckBox confirmCheck = (CheckBox) view.findViewById(R.id.checkbox);
            confirmCheck.setChecked(false);
            confirmCheck.setText(
                    R.string.monitor_strings_note_on_use_checkbox_txt);
            confirmCheck.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
    }

}
