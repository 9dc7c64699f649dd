/*
 * An ordered list of USB functions forming one mode. Equality, hashing and the string form all
 * depend on both the order and the identity of those functions.
 */
package com.rentanex.drivedroid.usb;

import java.util.ArrayList;
import java.util.List;

public class UsbMode {

    public List<UsbFunction> functions;

    public UsbMode(List<UsbFunction> functions) {
        // Copies the list, so later changes to the caller's list do not alter this mode.
        this.functions = new ArrayList<UsbFunction>(functions);
    }

    public UsbMode(UsbFunction... functions) {
        List<UsbFunction> list = new ArrayList<UsbFunction>();

        for (UsbFunction f : functions) {
            list.add(f);
        }

        this.functions = list;
    }

    public final boolean contains(UsbFunction function) {
        return functions.contains(function);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UsbMode && hasSameFunctions((UsbMode) o);
    }

    /**
     * Order matters, and functions are compared by reference. A mode of massStorage then
     * androidDebugging is not equal to one of androidDebugging then massStorage.
     */
    public final boolean hasSameFunctions(UsbMode o) {
        if (functions.size() != o.functions.size())
            return false;

        for (int i = 0; i < functions.size(); i++) {
            if (functions.get(i) != o.functions.get(i))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;

        // Uses the same 31-based formula as List.hashCode, so modes that are equal under
        // hasSameFunctions also hash equally.
        for (int i = 0; i < functions.size(); i++)
            hash = hash * 31 + functions.get(i).hashCode();

        return hash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (UsbFunction function : functions) {
            if (builder.length() != 0)
                builder.append(",");

            builder.append(function.toString());
        }
        // Two functions give "[a,b]", with no space after the comma, and an empty list gives "[]".
        // UsbModes.findMode matches config strings against exactly this form.
        builder.insert(0, "[");
        return builder.append("]").toString();
    }

}
