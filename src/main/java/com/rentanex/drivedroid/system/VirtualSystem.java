/*
 * Holds the simulated state that VirtualInit changes: values written to paths, and the system
 * properties that setprop updates.
 */
package com.rentanex.drivedroid.system;

import java.util.HashMap;
import java.util.Map;

public class VirtualSystem {
    Map<String, String> variables = new HashMap<String, String>();
    SystemProperties properties;

    public VirtualSystem(SystemProperties properties) {
        this.properties = properties;
    }

    public final String getVariable(String name) {
        // Returns null when nothing was written to that path.
        return variables.get(name);
    }
}
