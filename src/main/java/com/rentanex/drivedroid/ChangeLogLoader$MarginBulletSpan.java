package com.rentanex.drivedroid;

import android.text.style.BulletSpan;

/**
 * The bullet gap is always 6, whatever gapWidth is passed.
 */
class ChangeLogLoader$MarginBulletSpan extends BulletSpan {
    ChangeLogLoader$MarginBulletSpan(int gapWidth) {
        super(6);
    }

    @Override
    public int getLeadingMargin (boolean first) {
         return super.getLeadingMargin(first);
    }
}
