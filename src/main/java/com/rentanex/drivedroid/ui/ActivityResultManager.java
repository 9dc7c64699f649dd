/*
 * Maps request codes to one-shot result listeners: registerActivityResult hands out increasing
 * codes starting at 0, and the host activity forwards its results to onActivityResult.
 */
package com.rentanex.drivedroid.ui;

import com.rentanex.common.managers.OnActivityResultListener;

import android.content.Intent;
import android.util.SparseArray;

public class ActivityResultManager implements ActivityResultRegistrar {
    SparseArray<OnActivityResultListener> listeners = new SparseArray<OnActivityResultListener>();

    private int nextRequestCode = 0;

    /**
     * Hands a result to the listener registered for its request code; false when there is none.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        OnActivityResultListener listener = listeners.get(requestCode);
        if (listener == null) {
            return false;
        }
        // Removed before the call, so each listener fires at most once per registration.
        listeners.remove(requestCode);
        listener.onActivityResult(resultCode, data);
        return true;
    }

    public int registerActivityResult(OnActivityResultListener listener) {
        int requestCode = nextRequestCode;
        nextRequestCode++;
        // Keys rise with each call, which suits SparseArray.append.
        listeners.append(requestCode, listener);

        return requestCode;
    }
}
