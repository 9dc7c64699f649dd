/*
 * Asks the user to confirm cancelling an image creation. The message comes from the "text" extra.
 * OK sends a "cancel" action carrying the "task" extra to CreateImageService and then closes; the
 * cancel button only closes.
 */
package com.rentanex.drivedroid.components.images.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentanex.common.activities.BaseActivity;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.components.images.services.CreateImageService;

public class CreateImageCancelActivity extends BaseActivity implements View.OnClickListener {
  Button okButton;
  Button cancelButton;
  TextView messageView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.createimage_cancel);

    okButton = (Button) findViewById(R.id.ok);
    cancelButton = (Button) findViewById(R.id.cancel);
    messageView = (TextView) findViewById(R.id.text);

    okButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    messageView.setText(getIntent().getStringExtra("text"));
  }

  @Override
  public void onClick(View v) {
    // Views are matched by identity against the buttons looked up in onCreate.
    if (v == okButton) {
      startService(new Intent(this, CreateImageService.class)
          .setAction("cancel")
          .putExtra("task", getIntent().getIntExtra("task", 0))
      );

      finish();
    } else if (v == cancelButton) {
      finish();
    }
  }
}
