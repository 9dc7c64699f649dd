/*
 * Returns a request code tied to the given result listener.
 */
package com.rentanex.drivedroid.ui;

import com.rentanex.common.managers.OnActivityResultListener;

public interface ActivityResultRegistrar {
    int registerActivityResult(OnActivityResultListener listener);
}
