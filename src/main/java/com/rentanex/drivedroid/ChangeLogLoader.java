/*
 * Reads the bundled changelog.json asset into a ChangeLog, optionally keeping only recent
 * versions, and renders a ChangeLog as styled text with bold version names and bulleted change
 * lines. The reader used for the Gson parse is closed in finally, even when parsing fails.
 */
package com.rentanex.drivedroid;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentanex.drivedroid.changelog.ChangeLog;
import com.rentanex.drivedroid.changelog.Version;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class ChangeLogLoader implements Serializable {
    public static ChangeLog load(Context context) throws IOException {
        // A filter version of 1 makes loadFiltered keep every entry.
        return loadFiltered(context, 1);
    }

    public static ChangeLog loadFiltered(Context context, int filterVersion) throws IOException {
        final Collection<Version> versions;
        ChangeLog changeLog = new ChangeLog();

        InputStreamReader reader = new InputStreamReader(context.getAssets().open("changelog.json"));
        try {
            versions = new Gson().fromJson(reader, new TypeToken<Collection<Version>>() {}.getType());
        } finally {
            reader.close();
        }
        
        if (filterVersion == 1) {
            changeLog.versions = versions;
        } else {
            ArrayList<Version> filteredVersions = new ArrayList<Version>();
            // Keeps only the leading run of entries whose code is at least filterVersion and stops
            // at the first older one, so the asset is expected newest first; for example, codes
            // 12, 11, 9, 8 with filter 10 keep only 12 and 11.
            for (Version version : versions) {
                if (version.code < filterVersion) {
                    break;
                }

                filteredVersions.add(version);
            }

            changeLog.versions = filteredVersions;
        }

        return changeLog;
    }

    public static SpannableStringBuilder toSpannable(ChangeLog changeLog) {
        final SpannableStringBuilder spannable = new SpannableStringBuilder();
        for (Version version : changeLog.versions) {
            int start = spannable.length();

            spannable.append(version.name);
            int end = spannable.length();

            // Spans are exclusive at both ends, so the newline appended right after does not join
            // the bold or bullet range.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.append("\n");

            for (String change : version.changes) {
                start = spannable.length();
                spannable.append(change);
                end = spannable.length();

                spannable.setSpan(new MarginBulletSpan(6), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.append("\n");
            }

            // An extra blank line separates one version's block from the next.
            spannable.append("\n");
        }

        return spannable;
    }

    static class MarginBulletSpan extends BulletSpan {
        MarginBulletSpan(int gapWidth) {
            super(6);
        }
    }
}
