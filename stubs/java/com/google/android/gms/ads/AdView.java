// Stand-in for Google Mobile Ads' AdView: ads are not rebuilt. It only lets the app's ad code run
// (the app never creates one).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Empty here, unlike Mobile Ads' lifecycle calls.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
