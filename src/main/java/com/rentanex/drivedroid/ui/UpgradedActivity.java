/*
 * Shows the after-upgrade screen: a buy button that opens the store, a close button, and the
 * changelog entries newer than the version in the "last_version" extra. The filtered changelog
 * ends with a clickable "More ..." link that replaces the text with the full changelog, which gets
 * no such link. Load failures are logged and leave the text view unchanged.
 */
package com.rentanex.drivedroid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentanex.drivedroid.ChangeLogLoader;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.Utils;
import com.rentanex.drivedroid.changelog.ChangeLog;

import java.io.IOException;

public class UpgradedActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("DriveDroid upgraded");
        setContentView(R.layout.upgradedlayout);

        Button buyButton = ((Button)findViewById(R.id.buy));
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openPaidVersionInStore(UpgradedActivity.this);
            }
        });

        ((Button)findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpgradedActivity.this.finish();
            }
        });

        TextView ltv = ((TextView)findViewById(R.id.changelog));
        // Without a link movement method, the ClickableSpan on "More ..." would not receive taps.
        ltv.setMovementMethod(new LinkMovementMethod());
        // Starts one past the last seen version: last_version 5 loads from 6, and a missing extra
        // gives 0 and so loads from 1.
        loadChangeLogSince(getIntent().getIntExtra("last_version", 0) + 1);
    }

    final void loadFullChangeLog() {
        try {
            loadChangeLog(ChangeLogLoader.load(UpgradedActivity.this), false);
        } catch (IOException e) {
            DLog.logException("Failed to load changelog", e);
        }
    }

    private void loadChangeLogSince(int startVersion) {
        try {
            loadChangeLog(ChangeLogLoader.loadFiltered(UpgradedActivity.this, startVersion), true);
        } catch (IOException e) {
            DLog.logException("Failed to load changelog", e);
        }
    }

    /**
     * Sets the whole text each time, so the full changelog replaces the filtered one rather than
     * being added after it.
     */
    private void loadChangeLog(ChangeLog changeLog, boolean addMoreLink) {
        final SpannableStringBuilder changeLogText = ChangeLogLoader.toSpannable(changeLog);
        if (addMoreLink) {
            // The span covers exactly the "More ..." text between insPos and insPos2; exclusive
            // ends keep the appended "\n\n" out of the link.
            int insPos = changeLogText.length();
            changeLogText.append("More ...");
            int insPos2 = changeLogText.length();
            changeLogText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    DLog.log("Loading full changelog");
                    loadFullChangeLog();
                }
            }, insPos, insPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            changeLogText.append("\n\n");
            DLog.log("More created");
        }
        ((TextView)findViewById(R.id.changelog)).setText(changeLogText, TextView.BufferType.SPANNABLE);
    }


}
