/*
 * Manages YouTube OAuth sign-in with AppAuth, keeping one AuthState serialized as JSON in
 * Preferences. startYoutubeChannelAuthorization opens the Google authorization page in a Chrome
 * Custom Tab under the caller's request code. When the response comes back, updateAuthState stores
 * it, and exchangeToken trades the stored authorization code for tokens and then requests the
 * channel name on a new thread. tokenReload refreshes expired tokens. All stored reads and writes
 * go through loadAuthState and saveAuthState, and the inner holder keeps at most one
 * AuthorizationService, created on demand and disposed after each flow.
 */
package com.velnenor.extmonitorapp.streaming.youtube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.streaming.youtube.auth.ClientIdObfuscator;
import com.velnenor.extmonitorapp.streaming.youtube.callback.ChannelNameRequestCallback;
import com.velnenor.extmonitorapp.util.LogUtil;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.browser.BrowserAllowList;
import net.openid.appauth.browser.VersionedBrowserMatcher;

import org.json.JSONException;

public class YoutubeAuthManager {
    private static final String TAG = YoutubeAuthManager.class.getSimpleName();
    /**
     * Single shared instance, created on the first getInstance call with that call's context.
     */
    private static YoutubeAuthManager sInstance = null;

    /**
     * Suffix appended to the decoded value in getClientId to form the full Google client ID.
     */
    private static final String PREFIX = ".apps.googleusercontent.com";
    private static final String REQUEST_SCOPE = "https://www.googleapis.com/auth/youtube";
    private static final String AUTHORIZATION_ENDPOINT = "https://accounts.google.com/o/oauth2/v2/auth";
    private static final String TOKEN_ENDPOINT = "https://www.googleapis.com/oauth2/v4/token";
    /**
     * Custom-scheme redirect URI sent with every authorization request.
     */
    private static final String REDIRECT_URI = "com.velnenor.extmonitorapp:/Google";

    /**
     * Holds the AuthorizationService used by the flows below; each flow stops it when it is done.
     */
    private AuthorizationServiceHolder mAuthServiceHolder = new AuthorizationServiceHolder();

    private final Preferences mPrefs;

    /**
     * Encoded input that getClientId decodes.
     */
    private static final String ENCODE_STRING = "!`saj!y=n;f<*:mia\u007f(0&9g#=zj8?3xs5{(>?t%ya}ks%";

    private YoutubeAuthManager(Context context) {
        mPrefs = Preferences.getInstance(context);
    }

    /**
     * Later calls ignore their context and return the first instance.
     */
    public static YoutubeAuthManager getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new YoutubeAuthManager(c);
        }
        return sInstance;
    }

    /**
     * オーソドライズID取得
     *
     * @return AuthState
     */
    AuthState loadAuthState() {
        // 排他制御: synchronized を利用する
        synchronized (this) {
            String jsonString = mPrefs.getString(Preferences.KeyString.YOUTUBE_AUTHORIZATION);
            final AuthState state;
            // A missing or empty string and unparseable JSON both produce a new, empty AuthState,
            // so callers always receive a non-null state.
            if (TextUtils.isEmpty(jsonString)) {
                LogUtil.e(TAG, "authString is null or empty");
                state = new AuthState();
            } else {
                LogUtil.d(TAG, "authString loaded");
                try {
                    state = AuthState.jsonDeserialize(jsonString);
                } catch (JSONException je) {
                    LogUtil.e(TAG, je);
                    return new AuthState();
                }
            }
            return state;
        }
    }

    /**
     * Uses the same lock as loadAuthState, so a write and a read of the stored JSON never overlap.
     */
    private void saveAuthState(AuthState authState) {
        // 排他制御: synchronized を利用する
        synchronized (this) {
            mPrefs.putString(Preferences.KeyString.YOUTUBE_AUTHORIZATION, authState.jsonSerializeString()
            );
        }
    }

    /**
     * Reads the stored state, folds in the authorization response or error, and writes it back.
     */
    public void updateAuthState(AuthorizationResponse authorizationResponse, AuthorizationException ex) {
        AuthState authState = loadAuthState();
        authState.update(authorizationResponse, ex);
        saveAuthState(authState);
    }

    /**
     * Token-response counterpart; exchangeToken calls it with whatever the token endpoint
     * returned.
     */
    public void updateAuthState(TokenResponse tokenResponse, AuthorizationException ex) {
        AuthState authState = loadAuthState();
        authState.update(tokenResponse, ex);
        saveAuthState(authState);
    }

    void startYoutubeChannelAuthorization(final Activity activity, int requestCode) {
        AuthorizationServiceConfiguration serviceConfiguration =
                new AuthorizationServiceConfiguration(
                        Uri.parse(AUTHORIZATION_ENDPOINT), // authorization endpoint
                        Uri.parse(TOKEN_ENDPOINT)); // token endpoint

        String clientId = getClientId();
        Uri redirectUri = Uri.parse(REDIRECT_URI);

        // Requests an authorization code (response type code) for the YouTube scope.
        AuthorizationRequest.Builder builder =
                new AuthorizationRequest.Builder(
                        serviceConfiguration,
                        clientId,
                        ResponseTypeValues.CODE,
                        redirectUri).setScopes(REQUEST_SCOPE);

        try {
            // The service is disposed right after the intent is built and the activity started;
            // the response arrives later as an activity result tagged with requestCode.
            activity.startActivityForResult(mAuthServiceHolder.startAuthorizationService(activity).getAuthorizationRequestIntent(builder.build()), requestCode);
            mAuthServiceHolder.stopAuthorizationService();
        } catch (ActivityNotFoundException e) {
            mAuthServiceHolder.stopAuthorizationService();
            YouTubeDialog youTubeDialog = new YouTubeDialog();
            youTubeDialog.openDialog(activity, YouTubeDialog.DialogType.ERROR_GOOGLE_CHROME_DISABLE, new YouTubeDialog.DialogListener() {
                @Override
                public void onOk() {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:com.android.chrome"));
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onSettings() {

                }

                @Override
                public void onDismiss() {

                }

                @Override
                public void onSelect(int which) {

                }
            });
        }
    }

    void exchangeToken(final Activity activity, ChannelNameRequestCallback callBack) {
        AuthState authState = loadAuthState();
        // Builds the code-for-token request from the last stored authorization response, so
        // updateAuthState must first have recorded a successful authorization response.
        TokenRequest request = authState.getLastAuthorizationResponse().createTokenExchangeRequest();
        mAuthServiceHolder
                .startAuthorizationService(activity)
                .performTokenRequest(request, (tokenResponse, ex1) -> {
                    // The result is saved before branching, so a failed exchange is recorded in
                    // the stored state as well.
                    updateAuthState(tokenResponse, ex1);
                    // When successfully authenticated, create an Asynchronous object and call the API to get the channel name
                    if (tokenResponse != null) {
                        // The account update and the channel-name request run on a new thread, and
                        // the callback learns the outcome from there.
                        new Thread(() -> {
                            YouTubeStreamingDataManager dataManager = YouTubeStreamingDataManager.Companion.getInstance(activity);
                            dataManager.updateYoutubeAccount(activity);
                            dataManager.getStreamApi().requestChannelName(callBack);
                        }).start();
                    } else {
                        LogUtil.e(TAG, "response is null");
                        callBack.onAuthStateError();
                    }
                    // Runs in both branches, once the token call has returned; the worker thread
                    // may still be running.
                    mAuthServiceHolder.stopAuthorizationService();
                });
    }

    private String getClientId() {
        // Decodes the stored constant and appends the client-ID suffix.
        String value = new ClientIdObfuscator().decrypt(ENCODE_STRING);
        return value + PREFIX;
    }

    public void tokenReload(Context context, TokenReloadCallBack tokenReloadCallBack) {
        LogUtil.d(TAG, "tokenReload");
        AuthState authState = loadAuthState();
        // When the tokens are still fresh, onSuccess fires at once without creating the service.
        if (authState.getNeedsTokenRefresh()) {
            LogUtil.d(TAG, "authState.getNeedsTokenRefresh() = true");
            // AppAuth refreshes the tokens, and the state is saved only when no exception occurs,
            // so the refreshed tokens persist.
            authState.performActionWithFreshTokens(mAuthServiceHolder.startAuthorizationService(context), (accessToken, idToken, exception) -> {
                if (exception == null) {
                    saveAuthState(authState);
                    // A null callback is accepted; the state is then only saved.
                    if(tokenReloadCallBack!=null) {
                        LogUtil.d(TAG, "onSuccess() call");
                        tokenReloadCallBack.onSuccess();
                    }
                } else {
                    exception.printStackTrace();
                    if(tokenReloadCallBack!=null) {
                        tokenReloadCallBack.onError();
                    }
                }
                mAuthServiceHolder.stopAuthorizationService();
            });

        } else {
            if(tokenReloadCallBack!=null) {
                LogUtil.d(TAG, "onSuccess() call");
                tokenReloadCallBack.onSuccess();
            }
        }
    }

    /**
     * Creates one AuthorizationService, limited to Chrome Custom Tabs, on first use and disposes
     * it on stop; both methods lock the holder, so a start and a stop from different threads do
     * not interleave.
     */
    private class AuthorizationServiceHolder {

        private AuthorizationService mAuthorizationService = null;

        private AuthorizationService startAuthorizationService(Context context) {
            synchronized (this) {
                if (mAuthorizationService == null) {
                    AppAuthConfiguration appAuthConfiguration = new AppAuthConfiguration.Builder()
                            .setBrowserMatcher(new BrowserAllowList(
                                VersionedBrowserMatcher.CHROME_CUSTOM_TAB)
                            ).build();
                    mAuthorizationService = new AuthorizationService(context, appAuthConfiguration);
                }
                return mAuthorizationService;
            }
        }

        private void stopAuthorizationService() {
            synchronized (this) {
                if (mAuthorizationService != null) {
                    // Reset to null after dispose so the next start builds a new service.
                    mAuthorizationService.dispose();
                    mAuthorizationService = null;
                }
            }
        }
    }

    /**
     * Result of tokenReload; onSuccess is also called when no refresh was needed.
     */
    public interface TokenReloadCallBack {
        void onSuccess();

        void onError();
    }
}
