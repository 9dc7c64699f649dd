/*
 * Shows an about screen built from a preference resource, filling in the version and flavor
 * summaries and linking a changelog entry to ChangeLogActivity; the action-bar home button returns
 * to MainActivity.
 */
package com.rentanex.drivedroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.rentanex.drivedroid.MainActivity;
import com.rentanex.drivedroid.R;

public class AboutActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("About DriveDroid");

        addPreferencesFromResource(R.layout.aboutlayout);

        // The summary is the fixed prefix plus the first six characters of the seven-character
        // literal.
        findPreference("version").setSummary("0.9.29-92900-" + "d2ba1fc".substring(0, 6));
        findPreference("flavor").setSummary("Free");

        Preference changelog = findPreference("changelog");
        changelog.setIntent(new Intent(this, ChangeLogActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP finishes any activities stacked above an existing MainActivity instead
                // of piling a new one on top.
                Intent mainActivity = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivity);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
