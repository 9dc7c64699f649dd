/*
 * Keeps Android system properties as a list plus a map by name, loads them from the getprop
 * command, and replaces $name and ${name} references in strings with their values. Code that adds
 * a property must update both collections, as VirtualInit does, or findProperty will not see it.
 */
package com.rentanex.drivedroid.system;

import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemProperties {
    public List<Property> properties;
    public Map<String, Property> propertiesByName;

    /**
     * Group 1 is the name inside ${...}, which ends at the first }, and group 2 is a bare name of
     * letters, digits, underscores and dots, so in $ro.hw/x the name is ro.hw.
     */
    private static final Pattern EXPANSION_PATTERN =
            Pattern.compile("\\$(?:\\{([^\\{]*)\\}|([a-zA-Z0-9_\\.]+))");

    public SystemProperties()
    {
        properties = new ArrayList<Property>();
        propertiesByName = new HashMap<String, Property>();
    }

    public SystemProperties(List<Property> properties)
    {
        this.properties = properties;
        this.propertiesByName = new HashMap<String, Property>();
        // When names repeat, the map keeps the last entry while the list keeps all of them.
        for (Property p : this.properties) propertiesByName.put(p.name, p);
    }

    public final Property findProperty(String name) {
        return propertiesByName.get(name);
    }

    public static SystemProperties load() throws IOException {
        // Matches getprop lines of the form [name]: [value]; lines in any other shape, such as a
        // value containing ] or spanning lines, are not loaded.
        Pattern p = Pattern.compile("^\\[([^\\]]*)\\]: \\[([^\\]]*)\\]$", Pattern.MULTILINE);
        Matcher m = p.matcher(Utils.readAll(Runtime.getRuntime().exec("getprop").getInputStream()));
        List<Property> properties = new ArrayList<Property>();
        while (m.find()) {
            String name = m.group(1);
            String value = m.group(2);
            properties.add(new Property(name, value));
        }
        return new SystemProperties(properties);
    }

    /**
     * A missing property expands to an empty string with a warning; x${a}y with a set to 1 gives
     * x1y.
     */
    public final String expand(String input) {
        Matcher m = EXPANSION_PATTERN.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name;
            if (m.group(1) == null) name = m.group(2);
            else name = m.group(1);
            Property p = findProperty(name);

            String newValue;
            String value = p == null ? null : p.value;
            if (value == null) {
                DLog.log("Warning: expanding property '" + name + "' that does not exist");
                newValue = "";
            }
            else {
                newValue = value;
            }
            // quoteReplacement keeps $ and \ in values literal, so appendReplacement does not read
            // them as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(newValue));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static class Property {
        public String name;
        public String value;

        public Property(String name, String value)
        {
            this.name = name;
            this.value = value;
        }
    }
}
