/*
 * Represents a USB mode as an ordered list of UsbFunction objects. equals compares the lists
 * element by element with ==, so [mtp, adb] differs from [adb, mtp] and from a list holding a
 * different object with the same name. hashCode combines the element hashes in order. toString
 * gives a bracketed comma list and getTitle gives one name per line.
 */
package com.rentanex.drivedroid.core.usb;

import com.rentanex.drivedroid.usb.UsbFunction;

import java.util.ArrayList;
import java.util.List;

public class UsbMode {
    /**
     * The field is public and mutable, and both constructors give the mode its own list.
     */
    public List<UsbFunction> functions;

    public String getTitle() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (UsbFunction function : functions) {
            if (first) {
                first = false;
            } else {
                sb.append("\n");
            }
            sb.append(function.name);
        }
        return sb.toString();
    }

    /**
     * Copies the list, so later changes to the caller's list do not affect this mode.
     */
    public UsbMode(List<UsbFunction> functions) {
        this.functions = new ArrayList<UsbFunction>(functions);
    }

    public UsbMode(UsbFunction... functions) {
        ArrayList<UsbFunction> fs = new ArrayList<UsbFunction>();
        for (UsbFunction function : functions) {
            fs.add(function);
        }
        this.functions = fs;
    }

    /**
     * Uses List.contains, so it relies on UsbFunction.equals, unlike equals(UsbMode), which uses
     * ==.
     */
    public boolean hasFunction(UsbFunction function) {
        return functions.contains(function);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UsbMode)
            return equals((UsbMode)o);
        return false;
    }

    public boolean equals(UsbMode other) {
        if (functions.size() != other.functions.size())
            return false;
        for (int i = 0; i < functions.size(); i++)
            if (functions.get(i) != other.functions.get(i))
                return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        for (int i = 0; i < functions.size(); i++)
            result = 31 * result + functions.get(i).hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (UsbFunction f : functions) {
            if (sb.length() != 0)
                sb.append(",");
            sb.append(f.toString());
        }
        sb.insert(0, "[");
        sb.append("]");
        return sb.toString();
    }
}
