package com.rentanex.drivedroid.ui;

import com.rentanex.common.managers.OnActivityResultListener;

import android.util.SparseArray;

public class ActivityResultManager implements ActivityResultRegistrar {
    SparseArray<OnActivityResultListener> listeners = new SparseArray<OnActivityResultListener>();

    private int nextRequestCode = 0;

    /**
     * Request codes run 0, 1, 2… with one per call. Listeners are never removed here, so each call
     * adds an entry, and append stays cheap because keys only grow.
     */
    public int registerActivityResult(OnActivityResultListener listener) {
        int requestCode = nextRequestCode;
        nextRequestCode++;
        listeners.append(requestCode, listener);

        return requestCode;
    }
}
