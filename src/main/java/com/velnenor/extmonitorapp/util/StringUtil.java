/*
 * Measures how wide one string resource renders in each locale found in the system assets, to find
 * the translation most likely to overflow a TextView. checkLocaleStringWidth resolves the string
 * through a Context for each locale and measures it with the view's own TextPaint. It then sorts
 * the results widest first and logs each one with its language names. Nothing is returned; the log
 * is the only output.
 */
package com.velnenor.extmonitorapp.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextPaint;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StringUtil {
    /**
     * Tag text for logging.
     */
    private static final String TAG = StringUtil.class.getSimpleName();

    private static final boolean ENABLE_LOCALE_23H = false;

    private static final String[] LOCALE_23H = new String[] {
            "ja",
            "EN-UK",
            "zh-TW",
            "de",
            "zh-CN",
            "FR-FR",
            "EN-US",
            "sv",
            "pl",
            "nl",
            "nb",
            "ru",
            "da",
            "vi",
            "fi",
            "ES-ES",
            "cs",
            "it",
            "hu",
            "ro",
            "th",
            "bg"
    };

    /**
     * One measured translation: its width in whole pixels from the view's paint, the locale it was
     * resolved for, and the text itself.
     */
    private static class StringInfo {
        int width;
        Locale locale;
        String str;
    }

    private static class StringInfoComparator implements Comparator<StringInfo> {
        StringInfoComparator() {
        }

        // Sorts by width, widest first
        @Override
        public int compare(StringInfo x, StringInfo y) {
            return Integer.compare(y.width, x.width);
        }
    }

    /**
     * The comparator holds no state, so one shared instance serves every sort.
     */
    private static final StringInfoComparator sSortDesc = new StringInfoComparator();

    /**
     * notice supplies only the paint (font, size, style) used for measuring, and its text is left
     * unchanged; id must be a string resource that context can resolve.
     */
    public static void checkLocaleStringWidth(Context context, TextView notice, int id) {
        // The English lookup only feeds the first log line; str is reassigned for each locale in
        // the loop.
        String str = getLocaleString(context, id, Locale.ENGLISH);
        LogUtil.i(TAG, "checkLocaleStringWidth check str=" + str);
        List<Locale> langList = getSupportedLocaleList();

        List<StringInfo> stringList = new ArrayList<StringInfo>();
        String langJP;
        for(Locale locale : langList) {
            StringInfo strInfo = new StringInfo();
            str = getLocaleString(context, id, locale);
            strInfo.width = getTextWidth(notice, str);
            strInfo.locale = locale;
            strInfo.str = str;
            stringList.add(strInfo);
        }
        // Example: widths 120, 80 and 150 sort to 150, 120, 80, so index 0 in the log is the
        // widest translation.
        Collections.sort(stringList, sSortDesc);
        for (int i = 0; i < stringList.size(); i++) {
            StringInfo strInfo = stringList.get(i);
            // langJP names the language in Japanese, and lang is the full display name written in
            // the locale's own language, e.g. Deutsch for German.
            Locale l = Locale.forLanguageTag(strInfo.locale.toString());
            langJP = l.getDisplayLanguage(Locale.JAPAN);
            String lang = l.getDisplayName(strInfo.locale);
            LogUtil.i(TAG, "checkLocaleStringWidth i=" + i + " width=" + strInfo.width
                    + " locale=" + strInfo.locale.toString()
                    + " langJP=" + langJP
                    + " lang=" + lang
                    + " str=" + strInfo.str);
            Locale.forLanguageTag(strInfo.locale.toLanguageTag());
        }
    }

    private static List<Locale> getSupportedLocaleList() {
        // The locales come from the system's framework assets, not this app's resources; a locale
        // the app has no translation for resolves to the app's default string.
        final String[] supportedLanguageArray = Resources.getSystem().getAssets().getLocales();
        final List<Locale> supportedLocaleList = new ArrayList<Locale>();
        for(final String lang : supportedLanguageArray) {
            final Locale locale = Locale.forLanguageTag(lang);
            supportedLocaleList.add(locale);
        }
        return supportedLocaleList;
    }

    private static String getLocaleString(Context context, int id, Locale locale) {
        // Copies the configuration so the caller's Resources keep their locale;
        // createConfigurationContext returns a separate Context whose lookups use the given
        // locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context = context.createConfigurationContext(config);
        return context.getString(id);
    }

    private static int getTextWidth(TextView notice, String component) {
        TextPaint paint = notice.getPaint();
        // measureText returns a float that the cast truncates, e.g. 123.7 becomes 123; the width
        // is that of a single unwrapped line.
        int width = (int) paint.measureText(component);
        return width;
    }
}
