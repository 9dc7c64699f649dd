/*
 * Called at most once per request; data is null when the finished activity returned no Intent.
 */
package com.rentanex.common.managers;

import android.content.Intent;

/**
 * Receives the result of an activity started through ActivityResultManager.
 */
public interface OnActivityResultListener {
    void onActivityResult(int resultCode, Intent data);
}
