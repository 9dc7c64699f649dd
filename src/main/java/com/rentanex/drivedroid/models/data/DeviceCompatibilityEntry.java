/*
 * JSON-decoded map of device fields, with typed lookups that fall back to a default when a key is
 * missing or null.
 */
package com.rentanex.drivedroid.models.data;

import java.util.HashMap;

public class DeviceCompatibilityEntry extends HashMap<String, Object> {

    public <T> T get(String key, T defaultValue) {
        Object value = get(key);
        return value != null ? (T) value : defaultValue;
    }

    public boolean isSupported() {
        return get("supported", false);
    }

    public String getMessage() {
        return get("message", null);
    }
}
