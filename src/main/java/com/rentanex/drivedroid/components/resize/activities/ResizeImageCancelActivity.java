/*
 * Confirmation screen for cancelling an image resize task. It shows the message from the "text"
 * extra. OK sends a "cancel" action with the same task id to ResizeImageService and then closes;
 * Cancel just closes.
 */
package com.rentanex.drivedroid.components.resize.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentanex.common.activities.BaseActivity;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.ResizeImageService;

public class ResizeImageCancelActivity extends BaseActivity implements View.OnClickListener {
    Button okButton, cancelButton;
    TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_resize_cancel);

        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        messageView = (TextView) findViewById(R.id.text);

        // One listener serves both buttons, and onClick tells them apart by comparing the clicked
        // view with the stored fields.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        messageView.setText(getIntent().getStringExtra("text"));
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            startService(new Intent(this, ResizeImageService.class)
                    .setAction("cancel")
                    .putExtra("task", getIntent().getIntExtra("task", 0)));
            finish();
        } else if (v == cancelButton) {
            finish();
        }
    }
}
