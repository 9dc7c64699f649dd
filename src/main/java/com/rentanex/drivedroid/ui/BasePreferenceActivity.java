/*
 * Preference activity base whose setPreferencesFromResource records the resource id in
 * preferencesResource before inflating it into the screen.
 */
package com.rentanex.drivedroid.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public abstract class BasePreferenceActivity extends PreferenceActivity {
    int preferencesResource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @SuppressWarnings("deprecation")
    public void setPreferencesFromResource(int id) {
        preferencesResource = id;
        addPreferencesFromResource(id);
    }
}
