/*
 * Replays init actions against a VirtualSystem instead of the device: triggering a name runs each
 * matching action's commands in order. Only write, which records a value per path in the system's
 * variables, and setprop, which adds or updates a property, have effects; other commands are
 * skipped.
 */
package com.rentanex.drivedroid.system;

import java.util.ArrayList;
import java.util.List;

public class VirtualInit {
    private SystemProperties properties;
    private InitRc initRc;

    private VirtualSystem system;

    public VirtualInit(SystemProperties properties, InitRc initRc, VirtualSystem system) {
        this.properties = properties;
        this.initRc = initRc;
        this.system = system;
    }

    public final void triggerAction(String name) {
        ArrayList<InitRc.Action> actions = new ArrayList<InitRc.Action>();
        // Matching actions run in list order, so those from imported files come last.
        for (InitRc.Action action : initRc.actions) if (action.name.equals(name)) actions.add(action);
        for (InitRc.Action action : actions) runAction(action);
    }

    private void runAction(InitRc.Action action) {
        for (InitRc.Action.Command command : action.commands) {
            String name = command.name;
            List<String> args = command.arguments;
            if (name == null) continue;
            if (name.equals("write")) {
                // The path is stored unexpanded while the value is expanded; write and setprop
                // both need at least two arguments, or List.get throws.
                system.variables.put(args.get(0), properties.expand(args.get(1)));
            }
            if (name.equals("setprop")) {
                String propertyName = args.get(0);
                String value = properties.expand(args.get(1));
                SystemProperties.Property property = system.properties.findProperty(propertyName);
                if (property == null) {
                    property = new SystemProperties.Property(propertyName, value);
                    system.properties.properties.add(property);
                    // Added to both the list and the map so later findProperty calls see it.
                    system.properties.propertiesByName.put(propertyName, property);
                } else {
                    property.value = value;
                }
            }
        }
    }
}
