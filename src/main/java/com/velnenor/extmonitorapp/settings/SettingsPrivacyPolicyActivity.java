/*
 * Shows a privacy screen with a fixed description, two HTML paragraphs of links built from string
 * resources, and a closing description, and lets the Up button go back. onCreate inflates the
 * layout, turns on Up, has BrightnessController apply its stored value, and then calls setText to
 * fill the text views. The two link paragraphs are hidden instead of filled when
 * CtaUtils.isCtaPackageInstalled returns true.
 */
package com.velnenor.extmonitorapp.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.brightness.BrightnessController;
import com.velnenor.extmonitorapp.streaming.CustomLinkMovementMethod;
import com.velnenor.extmonitorapp.util.CtaUtils;
import com.velnenor.extmonitorapp.util.LogUtil;

/**
 * Activity for displaying a privacy policy.
 */
public class SettingsPrivacyPolicyActivity extends FragmentActivity {

    private static final String TAG = SettingsPrivacyPolicyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before setText runs, because findViewById returns null for views
        // that are not yet inflated.
        setContentView(R.layout.settings_privacy_policy_activity);

        // getActionBar returns null when the theme has no action bar, hence the check; without Up
        // enabled, onMenuItemSelected never receives android.R.id.home.
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        BrightnessController brightnessController = new BrightnessController(this);
        brightnessController.applyStoredBrightnessValue();

        setText();
    }

    private void setText() {
        // set the description text.
        TextView descText = (TextView)findViewById(R.id.text);
        descText.setText(R.string.monitor_strings_privacy_policy_rtimp_description_txt);

        // set YouTube links. (link text)
        TextView linkText = (TextView)findViewById(R.id.link_text);
        TextView linkText2 = (TextView)findViewById(R.id.link_text2);

        // When true, both link views are gone and never get text, so only the two description
        // texts are shown.
        if (CtaUtils.isCtaPackageInstalled(this)) {
            linkText.setVisibility(View.GONE);
            linkText2.setVisibility(View.GONE);
        } else {
            String linkTextFormat = getString(R.string.monitor_strings_privacy_policy_youtube_description_ver2_txt);
            String googleToS = getString(R.string.monitor_strings_terms_of_service_title_txt);
            String googlePrivacyPolicy = getString(R.string.monitor_strings_streaming_privacy_policy_title_txt);
            String youtubeToS = getString(R.string.monitor_strings_terms_of_service_title_txt);

            // The format's placeholders are filled in order with three anchors from makeLinkMsg.
            // Newlines are turned into <br> after formatting, because Html.fromHtml treats a raw
            // line break as plain whitespace.
            linkText.setText(Html.fromHtml( String.format(
                    linkTextFormat,
                    makeLinkMsg(getString(R.string.monitor_strings_url_google_tos_txt), googleToS),
                    makeLinkMsg(getString(R.string.monitor_strings_url_google_pp_txt), googlePrivacyPolicy),
                    makeLinkMsg(getString(R.string.monitor_strings_url_youtube_tos_txt), youtubeToS)
                    ).replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            // A TextView acts on taps over link spans only when it has a movement method; here
            // that is CustomLinkMovementMethod.
            linkText.setMovementMethod(new CustomLinkMovementMethod());

            linkTextFormat = getString(R.string.monitor_strings_privacy_policy_youtube_access_rights_description_txt);
            String SecuritySettings = getString(R.string.monitor_strings_privacy_policy_google_security_settings_txt);

            // Built the same way as the first paragraph, with one placeholder filled by the
            // security-settings anchor.
            linkText2.setText(Html.fromHtml(
                    String.format(
                        linkTextFormat,
                        makeLinkMsg(getString(R.string.monitor_strings_url_google_security_settings_txt), SecuritySettings)
                    ).replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            linkText2.setMovementMethod(new CustomLinkMovementMethod());
        }

        // set the Sony's description text.
        TextView sonyText = (TextView)findViewById(R.id.sony_description_text);
        sonyText.setText(R.string.monitor_strings_privacy_policy_sony_description_txt);
    }

    /**
     * The strings are joined as given, for example ("u", "Terms") gives <a href="u">Terms</a>.
     */
    private String makeLinkMsg(String linkUrl, String linkText) {
        return "<a href=\"" + linkUrl + "\">" + linkText + "</a>";
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        LogUtil.d(TAG, new String[]{".onMenuItemSelected"});
        // Only the Up item is handled here; returning false marks any other item as not consumed.
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            break;
        }

        return false;
    }
}
