/*
 * OK starts core's CreateImageService with action "cancel" and the "task" extra, which is 0 when
 * the extra is missing, then finishes. Every other view goes to CreateImageCancelActivity's own
 * handling.
 */
package com.rentanex.drivedroid.core.ui;

import android.content.Intent;
import android.view.View;

import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.core.CreateImageService;
import com.rentanex.drivedroid.ui.CreateImageCancelActivity;

/**
 * The cancel screen for the core module's image creation: OK asks core's CreateImageService.
 */
public class CancelImageCreationActivity extends CreateImageCancelActivity {
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ok) {
            startService(new Intent(this, CreateImageService.class)
                    .setAction("cancel")
                    .putExtra("task", getIntent().getIntExtra("task", 0)));
            finish();
        } else {
            super.onClick(view);
        }
    }
}
