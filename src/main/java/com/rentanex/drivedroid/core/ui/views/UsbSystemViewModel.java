/*
 * Holds the display data for one USB system, with identity resting only on id for both equals and
 * hashCode. compareTo passes another's priority first to Utils.compare, which is the reverse of
 * the usual argument order.
 */
package com.rentanex.drivedroid.core.ui.views;

import com.rentanex.drivedroid.core.Utils;

public class UsbSystemViewModel implements Comparable<UsbSystemViewModel> {
    public int priority;
    public String id;
    public String title;
    public String description;

    @Override
    public boolean equals(Object o) {
        if (o instanceof UsbSystemViewModel) {
            return id.equals(((UsbSystemViewModel) o).id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int compareTo(UsbSystemViewModel another) {
        // Swapping the arguments inverts whatever order Utils.compare gives, so sorting with this
        // flips the order that ascending priority would give.
        return Utils.compare(another.priority, priority);
    }
}
