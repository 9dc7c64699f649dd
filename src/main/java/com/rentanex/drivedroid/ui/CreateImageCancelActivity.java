/*
 * Confirmation dialog that shows the caller's "text" extra; OK asks CreateImageService to cancel
 * the task named in the "task" extra, while Cancel just closes.
 */
package com.rentanex.drivedroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentanex.drivedroid.CreateImageService;
import com.rentanex.drivedroid.R;

public class CreateImageCancelActivity extends Activity implements View.OnClickListener {
    Button okButton;
    Button cancelButton;
    TextView text;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textdialoglayout);

        this.okButton = ((Button)findViewById(R.id.ok));
        this.cancelButton = ((Button)findViewById(R.id.cancel));

        this.text = ((TextView)findViewById(R.id.text));

        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

        Intent callingIntent = getIntent();
        text.setText(callingIntent.getStringExtra("text"));
    }

    public void onClick(View view) {
        // The buttons are told apart by identity, so both share this one listener.
        if (view == this.okButton) {
            // The task number is passed through from the launching intent, defaulting to 0 when
            // absent, and the service receives it under the "cancel" action.
            startService(new Intent(this, CreateImageService.class)
                    .setAction("cancel")
                    .putExtra("task", getIntent().getIntExtra("task", 0)));
            finish();
        } else if (view == this.cancelButton) {
            finish();
        }
    }
}
