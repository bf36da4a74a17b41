/*
 * Runs the YouTube account and live-event settings screen: it checks the network, starts the
 * AppAuth sign-in, runs the worker threads that talk to the YouTube API, shows the dialogs and
 * writes the results to Preferences. Each running worker thread is kept in a field, so the
 * progress dialog's back key, its button listener or stopInternalThreads can ask it to stop and
 * then drop the reference. onActivityResult sends finished activity results to the next step by
 * request code: after sign-in it starts the token exchange, and after other results it retries a
 * request or refreshes the screen. Stored values are keyed by KeyString, and
 * updatePreferenceLayout writes a value and then redraws the description text of the matching
 * settings row.
 */
package com.velnenor.extmonitorapp.streaming.youtube;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.preferences.Preferences.KeyString;
import com.velnenor.extmonitorapp.streaming.youtube.YouTubeDialog.DialogType;
import com.velnenor.extmonitorapp.util.NetworkUtil;

import java.util.Calendar;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;

public class GoogleApiHelper {

    /**
     * The request codes are distinct values, so onActivityResult can tell which flow a result
     * belongs to.
     */
    public static final int REQUEST_YOUTUBE_CHANNEL_AUTH = 33;
    public static final int REQUEST_YOUTUBE_AUTH = 34;
    public static final int REQUEST_YOUTUBE_CHANNEL_AUTH_REPLACE = 35;
    public static final int REQUEST_ADD_YOUTUBE_EVENT = 36;
    public static final int REQUEST_DETAIL_YOUTUBE_AUTH = 37;

    /**
     * These are button-set codes for createAlertDialogBuilder, not counts: 2 adds the negative and
     * the positive button, 1 adds only the positive one. They are final fields with constant
     * values, so they can be used as case labels.
     */
    private final int MAX_BUTTON_NEGATIVE = 2;
    private final int MAX_BUTTON_POSITIVE = 1;
    /**
     * This array and REMOVE_DIALOG_TITLE_STRING_ID are parallel. The view at index i gets the
     * string at index i, followed by the colon format.
     */
    @NonNull
    private final int[] REMOVE_DIALOG_TITLE_VIEW_ID = {
            R.id.youtube_account_title_txt,
            R.id.youtube_live_event_title_txt
    };
    @NonNull
    private final int[] REMOVE_DIALOG_TITLE_STRING_ID = {
            R.string.monitor_strings_dialog_start_streaming_account_txt,
            R.string.monitor_strings_dialog_start_streaming_live_event_txt
    };
    private RequestLiveEventsThread mRequestLiveEventsThread;
    private RequestLiveEventDetailThread mRequestLiveEventDetailThread;
    private AddLiveEventThread mAddLiveEventThread;
    private YouTubeTokenExchangeThread mYouTubeTokenExchangeThread;
    private YouTubeEventData mYouTubeEventData;
    /**
     * On a back key it stops both request threads. It returns false, so the dialog still handles
     * back in its usual way. The check does not filter on key action, so it can run for both the
     * down and the up event; the second call does nothing because the stop methods have already
     * cleared the fields.
     */
    private final DialogInterface.OnKeyListener mProgressDialogBackKeyListener =
            (dialogInterface, keyCode, keyEvent) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    stopRequestLiveEventsThread();
                    stopRequestLiveEventDetailThread();
                }
                return false;
            };
    /**
     * Whenever it is invoked, it stops both the list request thread and the detail request thread.
     */
    private final DialogInterface.OnClickListener mProgressDialogListener =
            (dialogInterface, i) -> {
                stopRequestLiveEventsThread();
                stopRequestLiveEventDetailThread();
            };

    /**
     * Base listener whose buttons do nothing and are labelled OK and Cancel. The error dialog uses
     * it unchanged; subclasses override the actions and labels.
     */
    private static class DialogListener {
        void onPositiveButton() {
            // no operation
        }

        int getPositiveButtonStringId() {
            return android.R.string.ok;
        }

        void onNegativeButton() {
            // no operation
        }

        int getNegativeButtonStringId() {
            return android.R.string.cancel;
        }
    }

    /**
     * Each constant carries the privacy string it stands for.
     */
    enum PrivacyValue {
        PRIVATE("private"),
        UNLISTED("unlisted"),
        PUBLIC("public");

        @NonNull
        private final String value;

        PrivacyValue(@NonNull String code) {
            value = code;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each constant carries the boolean for whether the audience is kids.
     */
    enum AudienceValue {
        FOR_KIDS(true),
        NOT_FOR_KIDS(false);

        private final boolean value;

        AudienceValue(boolean code) {
            value = code;
        }

        public boolean getValue() {
            return value;
        }
    }

    /**
     * Each constant pairs a latency string with a flag: the flag is true only for LOW.
     */
    enum LatencyValue {
        NORMAL("normal", false),
        LOW("low", true);

        @NonNull
        private final String value;
        private final boolean enable;

        LatencyValue(@NonNull String code, boolean enable) {
            value = code;
            this.enable = enable;
        }

        public String getValue() {
            return value;
        }

        public boolean getEnable() {
            return enable;
        }
    }

    /**
     * The requestCode is passed on as the authorization request code. onActivityResult later tells
     * a fresh sign-in (REQUEST_YOUTUBE_CHANNEL_AUTH) from a replacement
     * (REQUEST_YOUTUBE_CHANNEL_AUTH_REPLACE) by it.
     */
    private void getYouTubeChannel(@NonNull Activity activity, int requestCode) {
        // With no network, it shows the error dialog and never starts authorization.
        if (!NetworkUtil.isNetworkAvailable(activity, true)) {
            openNetworkErrorDialog(activity);
            return;
        }
        YoutubeAuthManager youtubeAuthManager =
                YoutubeAuthManager.getInstance(activity);
        youtubeAuthManager.startYoutubeChannelAuthorization(
                activity, requestCode);
    }

    /**
     * Start the request of YouTube Live Event.
     *
     * @param activity The activity that request YouTube live events.
     */
    public void startYoutubeLiveEventRequest(@NonNull Activity activity) {
        if (!NetworkUtil.isNetworkAvailable(activity, true)) {
            openNetworkErrorDialog(activity);
            return;
        }
        startRequestLiveEventsThread(activity);
    }

    /**
     * A new thread replaces the one in the field, so a later stop reaches the newest request.
     */
    private void startRequestLiveEventsThread(@NonNull Activity activity) {
        mRequestLiveEventsThread = new RequestLiveEventsThread(activity, this,
                mProgressDialogBackKeyListener, mProgressDialogListener);
        mRequestLiveEventsThread.start();
    }

    /**
     * The null check and clearing the field make repeat calls do nothing, which the back-key
     * listener relies on.
     */
    private void stopRequestLiveEventsThread() {
        if (mRequestLiveEventsThread != null) {
            mRequestLiveEventsThread.requestStop();
            mRequestLiveEventsThread = null;
        }
    }

    /**
     * It writes first and then redraws, so updateLayout reads the new value. An empty value makes
     * the row show defaultText instead.
     */
    void updatePreferenceLayout(@NonNull Activity activity, KeyString keyString,
                                @NonNull String value, int resId, String defaultText) {
        setKeyStringValue(activity, keyString, value);
        updateLayout(activity, keyString, resId, defaultText);
    }

    /**
     * Overload that turns a string resource into the default text before delegating.
     */
    private void updatePreferenceLayout(@NonNull Activity activity, KeyString keyString,
                                @NonNull String value, int resId, int defaultStringId) {
        String defaultText = activity.getString(defaultStringId);
        updatePreferenceLayout(activity, keyString, value, resId, defaultText);
    }

    void setKeyStringValue(@NonNull Activity activity, KeyString keyString, @NonNull String value) {
        Preferences preferences = Preferences.getInstance(activity);
        preferences.putString(keyString, value);
    }

    /**
     * resId must name a row in the activity's layout that contains a text_description view.
     */
    private void updateLayout(@NonNull Activity activity, KeyString keyString, int resId,
                              String defaultText) {
        View preferenceView = activity.findViewById(resId);
        TextView descriptionView = preferenceView.findViewById(R.id.text_description);
        String descriptionValue = getKeyStringText(activity, keyString, defaultText);
        descriptionView.setText(descriptionValue);
    }

    private String getKeyStringText(@NonNull Activity activity, KeyString keyString, String defaultText) {
        Preferences preferences = Preferences.getInstance(activity);
        String descriptionText = preferences.getString(keyString);
        // A stored empty string counts as unset. For example, after the remove button stores "",
        // the caller's default text is returned.
        if (!descriptionText.isEmpty()) {
            return descriptionText;
        }
        return defaultText;
    }

    void setYoutubeLiveEventEnabled(@NonNull Activity activity, boolean enabled) {
        // The row and both of its text views are switched together, so the disabled look matches
        // the row state.
        View view = activity.findViewById(R.id.youtube_live_event);
        view.setEnabled(enabled);
        view.findViewById(R.id.text_title).setEnabled(enabled);
        view.findViewById(R.id.text_description).setEnabled(enabled);
    }

    /**
     * Open the Add YouTube account Dialog.
     *
     * @param activity        The activity to display the add youtube account dialog.
     */
    public void openLoginAccountDialog(@NonNull Activity activity) {
        View view = View.inflate(activity, R.layout.youtube_account_login_dialog, null);

        // Button type 0 adds no buttons; the only action in this dialog is the sign-in logo.
        AlertDialog.Builder builder = createAlertDialogBuilder(activity,
                R.string.monitor_strings_settings_youtube_account_title_txt, 0, null, view);
        AlertDialog dialog = builder.create();

        dialog.show();

        ImageButton signIn = view.findViewById(R.id.youtube_account_sign_in_logo);
        signIn.setOnClickListener(v -> {
            // The dialog is dismissed before authorization starts the external sign-in flow.
            dialog.dismiss();
            getYouTubeChannel(activity, REQUEST_YOUTUBE_CHANNEL_AUTH);
        });
    }

    /**
     * Listener of the remove YouTube account dialog buttons.
     */
    private class RemoveDialogListener extends DialogListener {

        /**
         * The activity is kept so button callbacks can update its rows and preferences after the
         * dialog closes.
         */
        @NonNull
        private final Activity mActivity;

        public RemoveDialogListener(@NonNull Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public void onNegativeButton() {
            updatePreferenceLayout(mActivity, KeyString.YOUTUBE_ACCOUNT, "", R.id.youtube_account,
                    R.string.monitor_strings_settings_values_empty_txt);
            updatePreferenceLayout(mActivity, KeyString.YOUTUBE_LIVE_EVENT, "",
                    R.id.youtube_live_event, R.string.monitor_strings_settings_values_empty_txt);
            setYoutubeLiveEventEnabled(mActivity, false);
            setKeyStringValue(mActivity, KeyString.YOUTUBE_LIVE_EVENT_URL, "");
            setKeyStringValue(mActivity, KeyString.YOUTUBE_LIVE_EVENT_KEY, "");
            setKeyStringValue(mActivity, KeyString.YOUTUBE_LIVE_EVENT_STREAM_ID, "");
        }

        @Override
        public void onPositiveButton() {
            getYouTubeChannel(mActivity, REQUEST_YOUTUBE_CHANNEL_AUTH_REPLACE);
        }

        @Override
        public int getNegativeButtonStringId() {
            return R.string.monitor_strings_settings_dialog_remove_button_txt;
        }

        @Override
        public int getPositiveButtonStringId() {
            return R.string.monitor_strings_settings_dialog_replace_button_txt;
        }
    }

    /**
     * Open the Remove YouTube account Dialog.
     *
     * @param activity        The activity to display the remove youtube account dialog.
     * @param accountTitle    The account title.
     * @param liveEventTitle  The selected live event title.
     */
    public void openRemoveAccountDialog(@NonNull Activity activity, String accountTitle,
                                        String liveEventTitle) {
        View view = View.inflate(activity, R.layout.settings_streaming_dialog_remove_account, null);
        setCustomViewText(view, REMOVE_DIALOG_TITLE_VIEW_ID, REMOVE_DIALOG_TITLE_STRING_ID);
        setCustomViewText(view, R.id.youtube_account_content_txt, accountTitle);
        // With no selected event, the whole event row is hidden instead of showing an empty value.
        if (!TextUtils.isEmpty(liveEventTitle)) {
            setCustomViewText(view, R.id.youtube_live_event_content_txt, liveEventTitle);

        } else {
            View event = view.findViewById(R.id.youtube_live_event);
            event.setVisibility(View.GONE);
        }

        // MAX_BUTTON_NEGATIVE falls through in createAlertDialogBuilder, so this dialog gets both
        // Remove and Replace.
        AlertDialog.Builder builder =
                createAlertDialogBuilder(activity, R.string.monitor_strings_settings_youtube_account_title_txt,
                        MAX_BUTTON_NEGATIVE, new RemoveDialogListener(activity), view);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * stringResource must be at least as long as id. Each label becomes the colon-formatted form
     * of its string.
     */
    private void setCustomViewText(@NonNull View view, int[] id, int[] stringResource) {
        Context context = view.getContext();
        for (int i = 0; i < id.length; i++) {
            String value = context.getString(stringResource[i]);
            String viewText = context.getString(R.string.monitor_strings_settings_add_colon_txt, value);
            setCustomViewText(view, id[i], viewText);
        }
    }

    private void setCustomViewText(@NonNull View view, int id, String viewText) {
        TextView textView = view.findViewById(id);
        textView.setText(viewText);
    }

    private void openErrorDialog(Context context, int stringResource) {
        // MAX_BUTTON_POSITIVE with the base listener gives a single OK button that only closes the
        // dialog.
        AlertDialog.Builder builder = createAlertDialogBuilder(context,
                R.string.monitor_strings_error_dialog_title_error_txt, MAX_BUTTON_POSITIVE,
                new DialogListener(), null);
        builder.setMessage(stringResource);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openNetworkErrorDialog(Context context) {
        openErrorDialog(context,
                R.string.monitor_strings_streaming_error_no_network_connection_message_txt);
    }

    private AlertDialog.Builder createAlertDialogBuilder(@NonNull Context context, int titleId,
                                                         int buttonType,
                                                         @Nullable DialogListener listener,
                                                         @Nullable View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A titleId of -1 leaves the dialog without a title.
        if (titleId != -1) {
            builder.setTitle(titleId);
        }
        if (view != null) {
            builder.setView(view);
        }
        //noinspection ConstantConditions
        switch (buttonType) {
            case MAX_BUTTON_NEGATIVE:
                builder.setNegativeButton(listener.getNegativeButtonStringId(),
                        (dialog, which) -> listener.onNegativeButton());
            case MAX_BUTTON_POSITIVE:
                builder.setPositiveButton(listener.getPositiveButtonStringId(),
                        (dialog, which) -> listener.onPositiveButton());
            default:
            case 0:
                break;
        }
        return builder;
    }

    /**
     * Create YouTube Live Event using YouTube API.
     *
     * @param activity  The activity that adds the live event.
     * @param title     The event title.
     * @param description The descriptive text of the event.
     * @param calendar  Event start time.
     * @param privacy   Event privacy.
     * @param audience  Whether the event is for the target audience.
     * @param latency   Event latency.
     */
    public void addYouTubeLiveEvent(@NonNull Activity activity, @NonNull String title,
                                    @NonNull String description,
                                    @NonNull Calendar calendar, PrivacyValue privacy,
                                    AudienceValue audience,
                                    LatencyValue latency) {
        // This flow uses its own disconnected message instead of the generic no-network dialog.
        if (!NetworkUtil.isNetworkAvailable(activity, true)) {
            openErrorDialog(activity,
                    R.string.monitor_strings_youtube_live_event_error_network_disconnected_txt);
            return;
        }
        // The thread is kept in a field so stopInternalThreads can stop it.
        mAddLiveEventThread = new AddLiveEventThread(activity, title, description, calendar,
                privacy, audience, latency);
        mAddLiveEventThread.start();
    }

    private void stopYoutubeLiveEventAddRequest() {
        if (mAddLiveEventThread != null) {
            mAddLiveEventThread.requestStop();
            mAddLiveEventThread = null;
        }
    }

    /**
     * Request the details of the selected live event.
     *
     * @param activity        The activity to display the live event list.
     * @param youTubeEventData The selected event.
     */
    public void youtubeLiveEventSelect(@NonNull Activity activity, YouTubeEventData youTubeEventData) {
        if (!NetworkUtil.isNetworkAvailable(activity, true)) {
            openNetworkErrorDialog(activity);
            return;
        }
        // The event is kept so a later REQUEST_DETAIL_YOUTUBE_AUTH result can run the detail
        // request again for the same event.
        this.mYouTubeEventData = youTubeEventData;
        startRequestLiveEventDetailThread(activity);
    }

    private void startRequestLiveEventDetailThread(
            @NonNull Activity activity) {
        // Nothing starts if no event has been selected yet.
        if (mYouTubeEventData != null) {
            mRequestLiveEventDetailThread = new RequestLiveEventDetailThread(
                    activity, this, mYouTubeEventData, mProgressDialogBackKeyListener);
            mRequestLiveEventDetailThread.start();
        }
    }

    private void stopRequestLiveEventDetailThread() {
        if (mRequestLiveEventDetailThread != null) {
            mRequestLiveEventDetailThread.requestStop();
            mRequestLiveEventDetailThread = null;
        }
    }

    private void startYouTubeTokenExchangeThread(@NonNull Activity activity, int requestCode) {
        // requestCode is passed on so the exchange knows whether it follows a first sign-in or a
        // replacement.
        mYouTubeTokenExchangeThread = new YouTubeTokenExchangeThread(activity, this, requestCode);
        mYouTubeTokenExchangeThread.start();
    }

    private void stopYouTubeTokenExchangeThread() {
        if (mYouTubeTokenExchangeThread != null) {
            mYouTubeTokenExchangeThread.requestStop();
            mYouTubeTokenExchangeThread = null;
        }
    }

    /**
     * On activity result.
     *
     * @param activity 対象のActivity
     * @param requestCode Result request code
     * @param resultCode Result result code
     * @param data Result data
     */
    public void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result code is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case GoogleApiHelper.REQUEST_YOUTUBE_CHANNEL_AUTH:
                    case GoogleApiHelper.REQUEST_YOUTUBE_CHANNEL_AUTH_REPLACE:
                        // A null exception from the intent means authorization succeeded. The
                        // response is then stored in the auth state before the token exchange
                        // thread starts.
                        AuthorizationException ex = AuthorizationException.fromIntent(data);
                        if (ex == null) {
                            AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
                            YoutubeAuthManager youtubeAuthManager = YoutubeAuthManager.getInstance(activity);
                            youtubeAuthManager.updateAuthState(response, ex);
                            startYouTubeTokenExchangeThread(activity, requestCode);
                        } else {
                            ex.printStackTrace();
                            DialogType dialogType = DialogType.ERROR_AUTH_TOKEN_NG;
                            // ACCESS_DENIED, compared with equals against AppAuth's constant, gets
                            // its own dialog. Every other authorization error shows the generic
                            // token error.
                            if (AuthorizationException.AuthorizationRequestErrors.ACCESS_DENIED.equals(ex)) {
                                dialogType = DialogType.ERROR_ACCESS_DENIED;
                            }
                            YouTubeDialog youTubeDialog = new YouTubeDialog();
                            youTubeDialog.openDialog(activity, dialogType);
                        }
                        break;
                    case GoogleApiHelper.REQUEST_DETAIL_YOUTUBE_AUTH:
                        startRequestLiveEventDetailThread(activity);
                        break;
                    case GoogleApiHelper.REQUEST_YOUTUBE_AUTH:
                        startRequestLiveEventsThread(activity);
                        break;
                    case GoogleApiHelper.REQUEST_ADD_YOUTUBE_EVENT:
                        // The event row is redrawn from the stored title. An empty default means
                        // an unset title shows as blank.
                        updateLayout(activity, KeyString.YOUTUBE_LIVE_EVENT, R.id.youtube_live_event, "");
                        break;
                }
                break;
        }
    }

    /**
     * Stop internal threads.
     */
    public void stopInternalThreads() {
        // Stops all four worker threads. Each stop does nothing if its thread is not running.
        stopRequestLiveEventsThread();
        stopRequestLiveEventDetailThread();
        stopYoutubeLiveEventAddRequest();
        stopYouTubeTokenExchangeThread();
    }
}
