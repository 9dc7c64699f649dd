/*
 * Displays the changelog loaded by ChangeLogLoader as styled text, with a close button that
 * finishes the activity.
 */
package com.rentanex.drivedroid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentanex.drivedroid.ChangeLogLoader;
import com.rentanex.drivedroid.R;

import java.io.IOException;

public class ChangeLogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changeloglayout);

        setTitle("ChangeLog");

        TextView changelog = (TextView) findViewById(R.id.changelog);
        try {
            // BufferType.SPANNABLE stores the text as a Spannable so its spans can be changed
            // later; an IOException thrown here shows a fixed error message instead.
            changelog.setText(ChangeLogLoader.toSpannable(ChangeLogLoader.load(this)), TextView.BufferType.SPANNABLE);
        } catch (IOException e) {
            changelog.setText("Failed to parse changelog");
        }

        Button close = (Button) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }
}
