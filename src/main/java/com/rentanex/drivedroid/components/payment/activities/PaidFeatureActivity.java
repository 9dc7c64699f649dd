/*
 * Shows the paid-feature prompt and wires its two buttons. OK passes this activity to
 * Utils.startPurchase, and Cancel closes the screen.
 */
package com.rentanex.drivedroid.components.payment.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rentanex.common.activities.BaseActivity;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.components.payment.helpers.Utils;

public class PaidFeatureActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paid_feature);

        // Both buttons are looked up in paid_feature after setContentView, so a layout without
        // these ids would make the listener calls throw.
        Button okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen stays open after the purchase starts; only Cancel calls finish.
                Utils.startPurchase(PaidFeatureActivity.this);
            }
        });


        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
